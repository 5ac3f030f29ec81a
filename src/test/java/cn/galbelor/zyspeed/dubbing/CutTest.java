/*
 * Opens the dubbing editor on a 10 s, 640x360 video and follows its cut button into the cut
 * screen. There the slide view's left handle is dragged a quarter of the track. The cut screen
 * must finish with RESULT_OK, the output path it was given and the trimmed length in ms, and it
 * must write that file. Handing this result back to the editor must make the cut file its
 * material.
 */
package cn.galbelor.zyspeed.dubbing;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.goddubbing.DubbingCutActivity;
import cn.galbelor.zyspeed.ui.goddubbing.DubbingEditorActivity;
import cn.galbelor.zyspeed.ui.goddubbing.widget.DubbingCutSlideView;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's cut button opens the cut screen; dragging the slide view's left handle
 * picks the later part of the video, and finishing cuts it and returns the output path and the
 * segment's length in ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CutTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void cutsTheChosenSegment() throws Exception {
        String video = Dubbing.video("cut_source.mp4", 10000, 640, 360);
        DubbingEditorActivity editor = Dubbing.openEditor(video, 1).get();
        editor.findViewById(R.id.btn_cut).performClick();
        ShadowActivity.IntentForResult started = Dubbing.nextStarted(editor, DubbingCutActivity.class);
        // The editor chooses the output path and passes it in; the result is compared against this
        // value.
        String output = started.intent.getStringExtra("key_video_output_path");

        DubbingCutActivity cut = Robolectric.buildActivity(DubbingCutActivity.class, started.intent).setup().get();
        TextView duration = (TextView) cut.findViewById(R.id.tv_current_duration);
        // The length comes from the metadata that video() registered, so reading 10 s here shows
        // the screen has loaded the video.
        ServerRule.waitFor(() -> "当前时长:10s".equals(duration.getText().toString()));
        // Creates the preview surface as the system would, before the handle is moved.
        Dubbing.giveSurface(cut.findViewById(R.id.preview_surface));
        Dubbing.idle();

        DubbingCutSlideView slide = (DubbingCutSlideView) cut.findViewById(R.id.cutVideoSlideView);
        // The draggable track is the view's width less 28 dp, converted to pixels with the density
        // of the 360dp-wide screen.
        float whole = slide.getWidth() - cut.getResources().getDisplayMetrics().density * 28;
        float dx = whole / 4;
        Dubbing.drag(cut.findViewById(R.id.vLeft), dx);
        // Positions map linearly onto 10000 ms. A quarter drag gives a start of about 2500 and a
        // duration of about 7500, truncated to int so they compare exactly with the int extra.
        int expectedStart = (int) (dx * (10000 / whole));
        int expectedDuration = (int) ((whole - dx) * (10000 / whole));
        // Guards the arithmetic: a quarter drag must leave roughly 7.5 s.
        assertTrue(expectedDuration > 7000 && expectedDuration < 8000);

        cut.findViewById(R.id.btn_finish).performClick();
        ServerRule.waitFor(cut::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        Intent result = shadowOf(cut).getResultIntent();
        assertEquals(output, result.getStringExtra("key_video_output_path"));
        assertEquals(expectedDuration, result.getIntExtra("key_video_output_path_duration", 0));
        assertTrue(new File(output).exists());
        assertTrue(expectedStart > 2000);

        // The editor takes the cut as its material.
        Dubbing.describe(output, expectedDuration, 640, 360);
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        Dubbing.idle();
        // material is a private field, so it is read by reflection.
        assertEquals(output, org.robolectric.util.ReflectionHelpers.<cn.galbelor.zyspeed.ui.goddubbing.data.DubElement>getField(editor, "material").name);
    }
}
