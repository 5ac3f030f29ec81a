/*
 * Turns a zip of image frames into a one-shot AnimationDrawable on this view and reports when it
 * ends. playAnimation decodes every frame first, then starts the animation and posts a Runnable
 * timed to its length. That Runnable, kept in pendingEnd, swaps in the end drawable and calls the
 * listener. A new call cancels a pending end from the one before, so only the latest animation's
 * end is reported.
 */
package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Tab icon that can play a frame animation read from a zip of images.
 */
public class AnimationTabImageView extends AppCompatImageView {
    /**
     * Each frame shows this long, and the end Runnable waits this long times the frame count.
     */
    private static final int FRAME_DURATION_MS = 40;

    public interface AnimationListener {
        void onAnimationEnd();
    }

    private AnimationListener animationListener;
    private Runnable pendingEnd;

    public AnimationTabImageView(Context context) {
        super(context);
    }

    public AnimationTabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationTabImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }

    /**
     * Plays once the images in the zip, in the order of their entry names, one every 40 ms, and
     * closes the stream. At the end the last frame stays, or endDrawable when it is not null, and
     * the listener is told. A zip without images changes nothing.
     */
    public void playAnimation(ZipInputStream inputStream, final Drawable endDrawable) throws IOException {
        List<Bitmap> frames = new ArrayList<>();
        try {
            // The TreeMap orders frames by entry name whatever their order in the zip. Two entries
            // with the same name keep the later one.
            TreeMap<String, Bitmap> byName = new TreeMap<>();
            ZipEntry entry;
            while ((entry = inputStream.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // An entry that does not decode as an image gives null and is skipped.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    byName.put(entry.getName(), bitmap);
                }
            }
            frames.addAll(byName.values());
        } finally {
            inputStream.close();
        }
        // Returns before touching the view, so the current drawable and any pending end stay as
        // they were.
        if (frames.isEmpty()) {
            return;
        }

        // Removing the earlier end keeps it from replacing the new animation with its end drawable
        // or calling the listener early.
        if (pendingEnd != null) {
            removeCallbacks(pendingEnd);
        }
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(true);
        for (Bitmap frame : frames) {
            animation.addFrame(new BitmapDrawable(getResources(), frame), FRAME_DURATION_MS);
        }
        setImageDrawable(animation);
        animation.start();

        pendingEnd = new Runnable() {
            @Override
            public void run() {
                pendingEnd = null;
                if (endDrawable != null) {
                    setImageDrawable(endDrawable);
                }
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
            }
        };
        // For example, 25 frames end after 25 × 40 = 1000 ms. The delay runs on the view's message
        // queue, apart from the drawable's own timing.
        postDelayed(pendingEnd, (long) FRAME_DURATION_MS * frames.size());
    }
}
