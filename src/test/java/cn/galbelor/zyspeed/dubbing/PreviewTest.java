/*
 * Walks the whole dubbing flow on a 10 s video. The editor plays it and records a 3 s take, and
 * its next button opens the preview. There the mix panel's two sliders, the cut panel's quarter
 * drag and the finish button are driven in turn. The export is checked through the in-memory media
 * store installed just before finish: its single row must point at the dub's output file, with the
 * kept length in both the row and the file's movie header. The preview's result then goes back
 * through the editor to the browser saved by Dubbing.openEditor.
 */
package cn.galbelor.zyspeed.dubbing;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.SeekBar;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.goddubbing.DubbingEditorActivity;
import cn.galbelor.zyspeed.ui.goddubbing.DubbingPreviewActivity;
import cn.galbelor.zyspeed.ui.goddubbing.data.DubElement;
import cn.galbelor.zyspeed.ui.goddubbing.widget.DubbingCutPanel;
import cn.galbelor.zyspeed.ui.goddubbing.widget.SoundMixPanel;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DubPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a take, "next" mixes the dub into the video and opens the preview, which plays it;
 * the mix panel sets the voice and original volumes, the cut panel trims the dub, and "finish"
 * writes the dubbed video, records it in the media store and hands its uri back through the
 * editor to the media browser, which opens the post with it (a media store that takes file paths
 * stands in for the device's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowMicrophone.class)
public class PreviewTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void previewsMixesTrimsAndExports() throws Exception {
        String video = Dubbing.video("preview_source.mp4", 10000, 640, 360);
        DubbingEditorActivity editor = Dubbing.openEditor(video, 1).get();
        Dubbing.giveSurface(editor.findViewById(R.id.preview_surface));
        // Waits for the editor's private player to exist and reach playback state 3, and for the
        // 10000 ms length from the registered metadata, before recording.
        ServerRule.waitFor(() -> ReflectionHelpers.<DubPlayer>getField(editor, "player") != null
                && ReflectionHelpers.<DubPlayer>getField(editor, "player").getPlaybackState() == 3
                && ReflectionHelpers.<Long>getField(editor, "totalDuration") == 10000L);
        editor.findViewById(R.id.btn_record).performClick();
        // Lets about 3 s pass on the looper clock between the two clicks that start and stop
        // recording.
        Dubbing.record(3000);
        editor.findViewById(R.id.btn_record).performClick();
        Dubbing.idle();

        editor.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Starts are recorded app-wide: earlier ones (the feed's) are passed over.
        ServerRule.waitFor(() -> {
            started[0] = shadowOf(editor).getNextStartedActivityForResult();
            return started[0] != null
                    && DubbingPreviewActivity.class.getName().equals(started[0].intent.getComponent().getClassName());
        });

        DubbingPreviewActivity preview = Robolectric.buildActivity(DubbingPreviewActivity.class, started[0].intent).setup().get();
        DubElement dub = ReflectionHelpers.getField(preview, "dubElement");
        // The dub spans the whole 10 s video, not only the 3 s take.
        assertEquals(10000, dub.duration);
        Dubbing.giveSurface(preview.findViewById(R.id.preview_surface));
        ServerRule.waitFor(() -> player(preview) != null && player(preview).getPlaybackState() == 3);
        Dubbing.play(1500);
        // Advancing the looper by 1500 ms must move playback past 1000 ms.
        assertTrue("the dub plays", player(preview).isPlaying() && player(preview).getCurrentPosition() >= 1000);

        // Mix: the voice at 80%, the original at 30%.
        preview.findViewById(R.id.btn_mix_sound).performClick();
        SoundMixPanel mix = (SoundMixPanel) preview.findViewById(R.id.sound_mix_panel);
        assertTrue(mix.isShown());
        ((SeekBar) mix.findViewById(R.id.record_volume_seekbar)).setProgress(80);
        ((SeekBar) mix.findViewById(R.id.bgm_volume_seekbar)).setProgress(30);
        mix.findViewById(R.id.btn_finish).performClick();
        // The voice slider's 80 lands in dub.speed and the original's 30 in dub.volume, each as
        // progress / 100.
        assertEquals(0.8f, dub.speed, 0.001f);
        assertEquals(0.3f, dub.volume, 0.001f);

        // Trim: drop the first quarter.
        preview.findViewById(R.id.btn_cut).performClick();
        DubbingCutPanel cutPanel = (DubbingCutPanel) preview.findViewById(R.id.video_cut_panel);
        assertTrue(cutPanel.isShown());
        // Idled so the panel's slide view is laid out and has a width before it is measured.
        Dubbing.idle();
        android.view.View slide = cutPanel.findViewById(R.id.cutVideoSlideView);
        // The same track width as in CutTest: the view's width less 28 dp.
        float whole = slide.getWidth() - preview.getResources().getDisplayMetrics().density * 28;
        Dubbing.drag(cutPanel.findViewById(R.id.vLeft), whole / 4);
        String before = dub.audioPath;
        cutPanel.findViewById(R.id.btn_finish).performClick();
        // The trim writes a new audio file, so a changed path shows it has finished.
        ServerRule.waitFor(() -> !dub.audioPath.equals(before));
        long kept = dub.duration;
        // Dropping a quarter of 10 s leaves about 7500 ms; the bounds allow for rounding.
        assertTrue("a shorter dub is kept: " + kept, kept > 5000 && kept < 9000);

        // Export.
        LegacyMediaStore store = LegacyMediaStore.install();
        preview.findViewById(R.id.btn_finish).performClick();
        ServerRule.waitFor(preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent result = shadowOf(preview).getResultIntent();
        Uri saved = result.getParcelableExtra("key_saved_video");
        assertNotNull(saved);
        assertEquals(1, store.rows.size());
        ContentValues values = store.rows.get(0);
        File output = new File(values.getAsString(MediaStore.Video.VideoColumns.DATA));
        assertEquals(dub.url, output.getAbsolutePath());
        assertTrue(output.exists());
        // The file's header and the store's row must both carry the trimmed length.
        assertEquals(kept, movieLength(output));
        assertEquals(kept, (long) values.getAsLong(MediaStore.Video.VideoColumns.DURATION));

        // The editor hands the saved video on to the media browser, which opens the post to
        // comment with it.
        shadowOf(editor).receiveResult(started[0].intent, Activity.RESULT_OK, result);
        // Receiving the preview's result makes the editor finish and pass on the same uri.
        assertTrue(editor.isFinishing());
        assertEquals(saved, shadowOf(editor).getResultIntent().getParcelableExtra("key_saved_video"));
        // The editor's result goes to the browser saved by openEditor, under request code 200.
        Dubbing.browser.onActivityResult(200, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Intent post;
        // Skips earlier starts still recorded for the browser until one opens the post; if they
        // run out, post is null and the assert fails.
        do {
            post = shadowOf(Dubbing.browser).getNextStartedActivity();
        } while (post != null && !PostDetailActivity.class.getName().equals(post.getComponent().getClassName()));
        assertNotNull("the post opens with the dubbed video", post);
    }

    private static DubPlayer player(DubbingPreviewActivity preview) {
        // The preview's player is private and may still be null, so it is read by name on each
        // call.
        return ReflectionHelpers.getField(preview, "videoPlayer");
    }

    /**
     * The length (ms) the movie header of an MP4 written with timescale 1000 gives.
     */
    private static long movieLength(File file) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Skips the moov header (8), the mvhd header (8), and the version/flags, creation,
            // modification and timescale fields (16) to reach the 32-bit duration, which is in ms
            // when the timescale is 1000.
            in.seek(8 + 8 + 16);
            return in.readInt();
        }
    }
}
