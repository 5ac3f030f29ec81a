/*
 * Fragment base for media pages: it reads its Media from the arguments on each call and finds the
 * host through the activity. Each getter gives a default when either one is absent.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.galbelor.zyspeed.ui.media.Media;

/**
 * A page of the media browser: one image, gif or video of the host's media. The host activity
 * provides the media (MediaDataProvider); the page's own media comes in its arguments
 * ("MEDIA_KEY", "INDEX_KEY").
 */
public class BaseMediaFragment extends BaseFragment {

    /**
     * The host as the provider of the media; null while detached or in another host.
     */
    public MediaDataProvider getDataProvider() {
        FragmentActivity activity = getActivity();
        return activity instanceof MediaDataProvider ? (MediaDataProvider) activity : null;
    }

    protected Media getArgumentMedia() {
        Bundle arguments = getArguments();
        // Read fresh on every call; without arguments or without the key, each getter below falls
        // back to its default.
        return arguments == null ? null : (Media) arguments.getParcelable("MEDIA_KEY");
    }

    public long getMediaId() {
        Media media = getArgumentMedia();
        // Without media the id is 0, and the tag below is null.
        return media == null ? 0 : media.mediaId;
    }

    public String getMediaTag() {
        Media media = getArgumentMedia();
        return media == null ? null : media.tag;
    }

    /**
     * The extension a download of the page's media is saved with.
     */
    public String getFileExtension() {
        Media media = getArgumentMedia();
        // A missing media or missing format gives jpg; otherwise the format string is used as it
        // stands.
        return media == null || media.fmt == null ? "jpg" : media.fmt;
    }

    /**
     * The page's media begins to load.
     */
    protected void onLoadStart() {
    }

    /**
     * The page's media is loaded (or failed).
     */
    protected void onLoadFinish() {
    }
}
