/*
 * Shared base for the browser's gif pages. A subclass creates its instance through withArguments,
 * sets dragZoomLayout in onCreateView and calls showInZoomLayout once its content view exists.
 * After that, the zoom callbacks drive the layout's enter and exit animations. When an exit
 * finishes in the out state, the hosting activity is finished.
 */
package cn.galbelor.zyspeed.ui.media.components;

import android.os.Bundle;
import android.view.View;

import cn.galbelor.zyspeed.ui.media.Media;

import com.jude.swipbackhelper.DragZoomLayout;
import com.jude.swipbackhelper.EnterAndExitZoomLayout;

import unnamed.BaseMediaFragment;

/**
 * A gif page of the media browser, inside a drag-to-dismiss zoom layout like the image pages: it
 * zooms in from the thumbnail and, zoomed out, closes the browser.
 */
public abstract class GifPageFragment extends BaseMediaFragment implements EnterAndExitZoomLayout.ZoomListener {
    /**
     * Set by the subclass's onCreateView and null before that, which is why each callback checks
     * it.
     */
    protected DragZoomLayout dragZoomLayout;

    /**
     * Generic so that each subclass's newInstance gets its own type back without a cast.
     */
    static <T extends GifPageFragment> T withArguments(T fragment, int index, Media media) {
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

    /**
     * Puts the page's content in the zoom layout, in the media's shape, and lets it be dragged.
     */
    protected void showInZoomLayout(Media media, View content) {
        // The thumbnail's rect is where the enter zoom starts. With no image, the layout keeps
        // whatever rect it already had.
        if (media.getImage() != null) {
            dragZoomLayout.setThumbRect(media.getImage().viewRect);
        }
        // A zero height would divide by zero, so the ratio is then left unset; for example,
        // 480x240 gives 2.0.
        if (media.getHeight() > 0) {
            dragZoomLayout.setWidthAndHeightRatio((float) media.getWidth() / media.getHeight());
        }
        dragZoomLayout.setContentView(content);
        dragZoomLayout.setDragEnable(true);
        dragZoomLayout.setOnTransformListener(new EnterAndExitZoomLayout.TransformListener() {
            @Override
            public void onTransformStart(EnterAndExitZoomLayout.Status status) {
            }

            @Override
            public void onTransformEnd(EnterAndExitZoomLayout.Status status) {
                // Only a finished exit into STATE_OUT closes the browser. getActivity() is checked
                // because the fragment may already be detached when the animation ends.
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
        // Any alpha change starts the exit animation; the mode argument is never looked at.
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
