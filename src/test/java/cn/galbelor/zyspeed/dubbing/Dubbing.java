/*
 * Holds the helpers the dubbing tests share. video() writes a minimal MP4 header into the cache
 * and registers the same duration and size with the shadow retriever through describe().
 * openEditor() reaches the editor through the media browser and keeps that browser in a static
 * field, so a later step can return results to it. giveSurface, drag, record, play and idle then
 * act for the system and the user. A video must exist before the editor opens, and a surface must
 * be given before a test waits on playback.
 */
package cn.galbelor.zyspeed.dubbing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.media.BrowserForDubbing;
import cn.galbelor.zyspeed.ui.goddubbing.DubbingEditorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the dubbing tests share: a local video, the editor opened as the media browser opens it,
 * the surface the system gives, drags, and the clock.
 */
final class Dubbing {

    /** The media browser the last editor was opened from. */
    static cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity browser;

    private Dubbing() {
    }

    /**
     * An MP4 header (movie length, picture size) such as a camera writes; the platform retriever
     * is told the same values.
     */
    static String video(String name, int durationMs, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Lays out mvhd as in the ISO MP4 format: size 108, the type, then version/flags, creation
        // and modification times (all 0). Next come timescale 1000 and the duration, so durationMs
        // is read back as milliseconds; the rest stays zero.
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs);
        ByteBuffer tkhd = ByteBuffer.allocate(92);
        tkhd.putInt(92).put("tkhd".getBytes());
        // tkhd is 92 bytes, with the width at offset 84 and the height at 88, each in 16.16 fixed
        // point; hence the shift by 16, so 640 becomes 0x02800000.
        tkhd.putInt(84, width << 16).putInt(88, height << 16);
        ByteBuffer moov = ByteBuffer.allocate(216);
        // moov is 8 bytes of header plus the 108-byte mvhd plus a trak of 8 + 92 = 100 bytes, 216
        // in all.
        moov.putInt(216).put("moov".getBytes()).put(mvhd.array()).putInt(100).put("trak".getBytes()).put(tkhd.array());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(moov.array());
        }
        // The shadow retriever answers from registered values rather than from the file, so the
        // same numbers are registered for this path.
        describe(file.getAbsolutePath(), durationMs, width, height);
        return file.getAbsolutePath();
    }

    static void describe(String path, int durationMs, int width, int height) {
        // Values are stored as strings under the path, which is the key a later lookup for this
        // file must use.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    }

    /**
     * The editor as the media browser opens it: the browser, reached from the home feed's video
     * post, gets a recorded video back (request 123 for type 1, 101 for type 2) and launches the
     * editor on it; the storage and microphone permissions are granted.
     */
    static ActivityController<DubbingEditorActivity> openEditor(String path, int type) throws Exception {
        // Granted before the browser starts so the editor's permission checks pass;
        // DubbingErrorsTest denies the microphone to take the other branch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Kept in the static field so PreviewTest can deliver the editor's result to this same
        // browser.
        browser = BrowserForDubbing.openVideoPost();
        // Type 1 replies with request code 123, any other type with 101.
        browser.onActivityResult(type == 1 ? 123 : 101, Activity.RESULT_OK,
                new Intent().putExtra("key_video_output_path", path));
        Intent intent = nextStarted(browser, DubbingEditorActivity.class).intent;
        // setup() runs create, start and resume, so the returned editor is already visible.
        return Robolectric.buildActivity(DubbingEditorActivity.class, intent).setup();
    }

    /**
     * The next start of that screen (starts are recorded app-wide: earlier ones are passed over).
     */
    static org.robolectric.shadows.ShadowActivity.IntentForResult nextStarted(Activity from, Class<?> screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Consumes recorded starts until one targets the screen; the starts skipped here are gone
        // for later calls.
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (started != null && !screen.getName().equals(started.intent.getComponent().getClassName()));
        // A null means the recorded starts ran out without a match.
        if (started == null) {
            throw new AssertionError(screen.getSimpleName() + " not started");
        }
        return started;
    }

    /**
     * The system creates the screen's video surface.
     */
    static void giveSurface(View surfaceView) {
        final Surface surface = new Surface(new SurfaceTexture(0));
        // A dynamic proxy answers getSurface with the new surface; every other method returns
        // false if it returns boolean and null otherwise.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getSurface")) {
                        return surface;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf((SurfaceView) surfaceView).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that removes itself during surfaceCreated
        // does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * A finger drags the view by dx pixels.
     */
    static void drag(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        // The down, move and up events share one downTime and come 50 ms apart; they start at (10,
        // 10) and only x changes, by dx.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    /**
     * Records for about millis on the editor's clock, letting the recorder's threads run.
     */
    static void record(long millis) throws Exception {
        // Works in steps of 100 ms, so 3000 ms gives 30 steps. Each step advances the main looper
        // 100 ms and sleeps 40 ms of real time so threads off the looper make progress.
        for (long done = 0; done < millis; done += 100) {
            play(100);
            Thread.sleep(40);
        }
        idle();
    }

    /** Lets time pass on the main looper's clock. */
    static void play(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void idle() throws Exception {
        // Goes through ServerRule.waitFor first, then drains every task queued on the main looper
        // so posted results reach the views before the caller checks them.
        ServerRule.waitFor(() -> true);
        ShadowLooper.idleMainLooper();
    }
}
