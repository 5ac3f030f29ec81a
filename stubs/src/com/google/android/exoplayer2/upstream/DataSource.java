/* Stand-in for ExoPlayer 2.8's DataSource (not served): reads the bytes a DataSpec names. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /**
     * Opens the data; returns its length in bytes, or C.LENGTH_UNSET when not known.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Reads up to length bytes; -1 at the end of the data.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
