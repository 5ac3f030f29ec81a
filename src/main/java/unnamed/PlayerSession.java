/*
 * generateSource must complete before the address getters and needsLoading mean anything; until
 * then sourceUrl and playUrl are null. Its result goes into the AdValidation, which isValid and
 * isPreloaded read. release only raises a flag that makes isValid false from then on. equals and
 * hashCode use the video key alone, so a session with no video equals only itself.
 */
package unnamed;

import android.text.TextUtils;

import cn.galbelor.zyspeed.background.data.ServerVideo;

import rx.Completable;

/**
 * One video given to the shared player: generateSource works out the address to play (a local
 * file as it is, a web address through the caching proxy) and validates it. Two sessions of the
 * same video (its key) are equal, so playing it again reuses the prepared player. A session made
 * with an earlier session's validation plays again what was played.
 */
public class PlayerSession {
    private final ServerVideo video;
    private final AdValidation validation;
    private final boolean replay;
    private String sourceUrl;
    private String playUrl;
    /**
     * volatile, so a release on one thread is seen by isValid on another.
     */
    private volatile boolean released;

    public PlayerSession(ServerVideo video) {
        this(video, new AdValidation(), false);
    }

    public PlayerSession(ServerVideo video, AdValidation validation) {
        this(video, validation, true);
    }

    private PlayerSession(ServerVideo video, AdValidation validation, boolean replay) {
        this.video = video;
        // Never null, so generateSource and the getters use it without checks.
        this.validation = validation == null ? new AdValidation() : validation;
        this.replay = replay;
    }

    /**
     * Runs where it is subscribed (the player thread, which waits for it).
     */
    public Completable generateSource() {
        return Completable.fromAction(new rx.functions.Action0() {
            @Override
            public void call() {
                if (video == null) {
                    validation.set(false, false, null);
                    return;
                }
                sourceUrl = video.getUrl();
                // Any non-empty address that does not start with http counts as a local file and
                // as already cached; for example, /sdcard/v.mp4 plays as given.
                boolean local = !TextUtils.isEmpty(sourceUrl) && !sourceUrl.startsWith("http");
                boolean cached = local || VideoCacheManager.getInstance().isCached(sourceUrl, video.getVideoKey());
                // The address is played directly, without the proxy, when it is local, empty, or
                // no proxy server is available.
                if (local || TextUtils.isEmpty(sourceUrl) || ProxyServerManager.getInstance().getProxyServer() == null) {
                    playUrl = sourceUrl;
                } else {
                    playUrl = ProxyServerManager.getInstance().getProxyServer().getProxyUrl(sourceUrl);
                }
                // An H5 page counts only at priority 2 and with a non-empty page address; the
                // session is then valid even with no address to play.
                boolean showH5 = video.priority == 2 && video.h5Video != null && !TextUtils.isEmpty(video.h5Video.url);
                // Valid when there is an address to play or an H5 page; the H5 info is passed only
                // when the page is shown.
                validation.set(!TextUtils.isEmpty(playUrl) || showH5, cached, showH5 ? video.h5Video : null);
            }
        });
    }

    public boolean isValid() {
        return !released && validation.getState().isValid();
    }

    public AdValidation getValidation() {
        return validation;
    }

    /**
     * A web address has to be loaded before it plays.
     */
    public boolean needsLoading() {
        // playUrl is null before generateSource, so this is false until then.
        return playUrl != null && playUrl.startsWith("http");
    }

    public boolean isPreloaded() {
        return validation.getState().isCached();
    }

    public boolean isReplay() {
        return replay;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void release() {
        released = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayerSession) || video == null) {
            return false;
        }
        PlayerSession other = (PlayerSession) o;
        // TextUtils.equals treats two null keys as equal, so videos without a key match each
        // other; hashCode gives both 0, which agrees with that.
        return other.video != null && TextUtils.equals(video.getVideoKey(), other.video.getVideoKey());
    }

    @Override
    public int hashCode() {
        return video == null || video.getVideoKey() == null ? 0 : video.getVideoKey().hashCode();
    }
}
