/*
 * Builds an ordered list of playable sources from a ServerVideo and walks it with an index.
 * readSources fills the list from the video's priority up to 4, skipping empty addresses, and
 * getCurrentSource reads the index. switchToNextSource advances it after a failure, and
 * resetSource rebuilds the list without rewinding. The index only moves forward, so a failed
 * source is tried again only if resetSource pulls the index back onto it.
 */
package unnamed;

import android.text.TextUtils;

import cn.galbelor.zyspeed.background.data.ServerVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources a video can play from, in the order they are tried: from the video's priority on,
 * its external address (1), its H5 page (2), its own source (3) and its plain address (4), each
 * only when the video has it. switchToNextSource moves on after a failure.
 */
public class VideoSourceSelector {

    /**
     * One source: its address, when the address expires (0 for never, -1 for not known) and the
     * key it is cached under.
     */
    public static class Source {
        private final String url;
        private final long expiredTime;
        private final String cacheKey;
        /**
         * True only for the entry built at priority 2, which has no cache key and an unknown
         * expiry.
         */
        private final boolean h5Source;

        Source(String url, long expiredTime, String cacheKey, boolean h5Source) {
            this.url = url;
            this.expiredTime = expiredTime;
            this.cacheKey = cacheKey;
            this.h5Source = h5Source;
        }

        public boolean isValid() {
            // Null and empty addresses are both invalid, so add never lists them.
            return !TextUtils.isEmpty(url);
        }

        public String getUrl() {
            return url;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public String getCacheKey() {
            return cacheKey;
        }

        public boolean isH5Source() {
            return h5Source;
        }
    }

    private final ServerVideo video;
    private final List<Source> sources = new ArrayList<>();
    private int current;

    public VideoSourceSelector(ServerVideo video) {
        this.video = video;
        readSources();
    }

    private void readSources() {
        sources.clear();
        // A priority of 0 or below starts at 3, so the external address and H5 page are tried only
        // when the video's priority reaches them; e.g. priority 2 gives H5 page, own source, plain
        // address. A priority above 4 leaves the list empty.
        int first = video.priority <= 0 ? 3 : video.priority;
        for (int priority = first; priority <= 4; priority++) {
            // The cache key ends in the priority, so the same address listed at two priorities is
            // cached under two keys.
            String key = video.getVideoKey() + "_" + priority;
            switch (priority) {
                case 1:
                    add(new Source(video.extUrl, video.expire, key, false));
                    break;
                case 2:
                    if (video.h5Video != null) {
                        add(new Source(video.h5Video.url, -1, null, true));
                    }
                    break;
                case 3:
                    add(new Source(video.srcUrl, video.expire, key, false));
                    break;
                default:
                    // The plain address only when it differs from the own source tried before.
                    if (first == 4 || !TextUtils.equals(video.videoUrl, video.srcUrl)) {
                        // When the list starts at 4, the own source was never added, so the plain
                        // address is kept even when it equals srcUrl.
                        add(new Source(video.videoUrl, video.expire, key, false));
                    }
                    break;
            }
        }
    }

    private void add(Source source) {
        if (source.isValid()) {
            sources.add(source);
        }
    }

    /**
     * The source in use; an invalid one when the video has none.
     */
    public Source getCurrentSource() {
        // With an empty list, index 0 is already past the end, so a new invalid Source with expiry
        // 0 is returned instead of throwing.
        if (current < sources.size()) {
            return sources.get(current);
        }
        return new Source(null, 0, null, false);
    }

    /**
     * Moves on to the next source; false when there is none left.
     */
    public boolean switchToNextSource() {
        // Example: with three sources and current 2, the test 3 < 3 fails, so the index stays on
        // the last source and false is returned.
        if (current + 1 < sources.size()) {
            current++;
            return true;
        }
        return false;
    }

    public boolean isLastSource() {
        // With an empty list this is 0 >= -1, true, so a video without sources counts as being on
        // its last one.
        return current >= sources.size() - 1;
    }

    /**
     * Reads the sources from the video again (its priority or addresses may have changed),
     * staying at the same place in the list.
     */
    public void resetSource() {
        readSources();
        // If the rebuilt list is shorter, the index drops to its last entry, or to 0 when the list
        // is empty; e.g. index 3 with two new sources becomes 1. An index still in range may now
        // point at a different source.
        if (current >= sources.size()) {
            current = Math.max(0, sources.size() - 1);
        }
    }

    public ServerVideo.H5VideoInfo getH5VideoInfo() {
        return video.h5Video;
    }

    public long getVideoId() {
        return video.id;
    }

    public boolean isH265() {
        // Exact, case-sensitive match; any other codec, or null, gives false.
        return "h265".equals(video.codec);
    }
}
