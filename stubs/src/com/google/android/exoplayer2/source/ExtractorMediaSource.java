/* Stand-in for ExoPlayer 2.8's ExtractorMediaSource (not served): reads a media file through a DataSource; of its content only the MP4 header (length and picture size) is understood. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The whole file is read through the data source, so the source's listeners see the transfer.
 * The length comes from the movie header box (moov/mvhd) and the picture size from the first
 * track header with one (moov/trak/tkhd); a file without a movie header fails to load.
 */
public final class ExtractorMediaSource implements MediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public MediaInfo load(LoadListener listener) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        // Everything read stays in memory until the end; the library streams, extracting samples
        // into a bounded buffer as they arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            long total = dataSource.open(new DataSpec(uri));
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
                if (listener != null) {
                    listener.onBytesLoaded(out.size(), total == C.LENGTH_UNSET ? out.size() : total);
                }
            }
        } finally {
            dataSource.close();
        }
        MediaInfo info = parse(ByteBuffer.wrap(out.toByteArray()));
        if (info == null) {
            throw new IOException("No movie header in " + uri);
        }
        return info;
    }

    private static MediaInfo parse(ByteBuffer data) {
        long[] movie = new long[1];
        int[] size = new int[2];
        movie[0] = -1;
        parseBoxes(data, 0, data.limit(), movie, size);
        return movie[0] < 0 ? null : new MediaInfo(movie[0], size[0], size[1]);
    }

    private static void parseBoxes(ByteBuffer data, int start, int end, long[] movie, int[] size) {
        int position = start;
        while (position + 8 <= end) {
            long boxSize = data.getInt(position) & 0xffffffffL;
            String type = new String(new byte[]{data.get(position + 4), data.get(position + 5),
                    data.get(position + 6), data.get(position + 7)});
            // A size of 1 (a 64-bit size follows) or 0 (the box runs to the end of the file) stops
            // the scan; the library reads both.
            if (boxSize < 8 || position + boxSize > end) {
                return;
            }
            int body = position + 8;
            int boxEnd = (int) (position + boxSize);
            if ("moov".equals(type) || "trak".equals(type)) {
                parseBoxes(data, body, boxEnd, movie, size);
            } else if ("mvhd".equals(type)) {
                int version = data.get(body);
                long timescale;
                long duration;
                if (version == 1) {
                    timescale = data.getInt(body + 20) & 0xffffffffL;
                    duration = data.getLong(body + 24);
                } else {
                    timescale = data.getInt(body + 12) & 0xffffffffL;
                    duration = data.getInt(body + 16) & 0xffffffffL;
                }
                movie[0] = timescale == 0 ? 0 : duration * 1000 / timescale;
            } else if ("tkhd".equals(type) && size[0] == 0) {
                int version = data.get(body);
                int sizeAt = body + (version == 1 ? 88 : 76);
                if (sizeAt + 8 <= boxEnd) {
                    size[0] = data.getInt(sizeAt) >>> 16;
                    size[1] = data.getInt(sizeAt + 4) >>> 16;
                }
            }
            position = boxEnd;
        }
    }
}
