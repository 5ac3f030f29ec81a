/* Stand-in for ExoPlayer 2.8's DataSpec (not served): which bytes of which uri to read. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;
    /** The key the data is cached under; null for the uri itself. */
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET, null);
    }

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }
}
