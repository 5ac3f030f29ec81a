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
import com.jude.swipbackhelper.EnterAndExitZoomLayout;

import unnamed.BaseMediaFragment;
import unnamed.ImageUrls;

/**
 * A gif of the media browser, animated as soon as it is loaded, inside a drag-to-dismiss zoom
 * layout like the image pages.
 */
public class GifBrowserFragment extends BaseMediaFragment implements EnterAndExitZoomLayout.ZoomListener {
    private DragZoomLayout dragZoomLayout;
    private SimpleDraweeView gifView;

    public static GifBrowserFragment newInstance(int index, Media media) {
        GifBrowserFragment fragment = new GifBrowserFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("MEDIA_KEY", media);
        arguments.putInt("INDEX_KEY", index);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getFileExtension() {
        return "gif";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_browser_gif, container, false);
        dragZoomLayout = (DragZoomLayout) view.findViewById(R.id.dragZoomLayout);
        gifView = (SimpleDraweeView) view.findViewById(R.id.gif_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Media media = getArgumentMedia();
        if (media == null) {
            return;
        }
        if (media.getHeight() > 0) {
            gifView.setAspectRatio((float) media.getWidth() / media.getHeight());
        }
        onLoadStart();
        gifView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(ImageUrls.build(media.mediaId, media.getImage(), 1).getUrl()))
                .setAutoPlayAnimations(true)
                .build());
        if (media.getImage() != null) {
            dragZoomLayout.setThumbRect(media.getImage().viewRect);
        }
        if (media.getHeight() > 0) {
            dragZoomLayout.setWidthAndHeightRatio((float) media.getWidth() / media.getHeight());
        }
        dragZoomLayout.setContentView(gifView);
        dragZoomLayout.setDragEnable(true);
        dragZoomLayout.setOnTransformListener(new EnterAndExitZoomLayout.TransformListener() {
            @Override
            public void onTransformStart(EnterAndExitZoomLayout.Status status) {
            }

            @Override
            public void onTransformEnd(EnterAndExitZoomLayout.Status status) {
                if (status == EnterAndExitZoomLayout.Status.STATE_OUT && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onEnter() {
        if (dragZoomLayout != null) {
            dragZoomLayout.startEnter();
        }
    }

    @Override
    public void onAlphaChanged(int mode) {
        if (dragZoomLayout != null) {
            dragZoomLayout.startExit();
        }
    }

    /**
     * Has no effect before the view exists.
     */
    public void setOnDragListener(DragZoomLayout.DragListener dragListener) {
        if (dragZoomLayout != null) {
            dragZoomLayout.setOnDragListener(dragListener);
        }
    }
}
