/*
 * Browser page for a gif shown as an animated image. It inflates its own layout, gives Fresco the
 * gif's URL with autoplay on, and lets GifPageFragment place the view in the zoom layout.
 * newInstance puts the page index and the media in the arguments, and onViewCreated reads the
 * media back from them.
 */
package cn.galbelor.zyspeed.ui.media.components;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.media.Media;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.swipbackhelper.DragZoomLayout;

import unnamed.ImageUrls;

/**
 * A gif of the media browser, animated as soon as it is loaded.
 */
public class GifBrowserFragment extends GifPageFragment {
    private SimpleDraweeView gifView;

    public static GifBrowserFragment newInstance(int index, Media media) {
        return withArguments(new GifBrowserFragment(), index, media);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_browser_gif, container, false);
        // dragZoomLayout is the base class's field. It has to be set here, before showInZoomLayout
        // and the zoom callbacks use it.
        dragZoomLayout = (DragZoomLayout) view.findViewById(R.id.dragZoomLayout);
        gifView = (SimpleDraweeView) view.findViewById(R.id.gif_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Media media = getArgumentMedia();
        // Without media the page stays empty and the zoom layout is never set up.
        if (media == null) {
            return;
        }
        onLoadStart();
        gifView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(ImageUrls.build(media.mediaId, media.getImage(), 1).getUrl()))
                .setAutoPlayAnimations(true)
                .build());
        showInZoomLayout(media, gifView);
    }
}
