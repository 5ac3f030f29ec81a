/*
 * Records a dub over a generated ten-second video and checks the result end to end. The take
 * helper presses the record button twice around Dubbing.record. The test then reads back the WAV
 * header and the samples the microphone shadow produced, inspects the wave view's levels, and
 * deletes the take and records it again. The editor's fields material, player and totalDuration
 * are read by reflection, so renaming them in the activity breaks this test at run time rather
 * than at compile time.
 */
package cn.galbelor.zyspeed.dubbing;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.goddubbing.DubbingEditorActivity;
import cn.galbelor.zyspeed.ui.goddubbing.data.DubElement;
import cn.galbelor.zyspeed.ui.goddubbing.data.DubbingPart;
import cn.galbelor.zyspeed.ui.goddubbing.widget.DubbingWaveView;
import cn.galbelor.zyspeed.ui.goddubbing.widget.WaveLine;
import cn.galbelor.zyspeed.ui.goddubbing.widget.WaveValue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DubPlayer;
import unnamed.MathUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A dub recorded over a video: the record button starts and stops a take, the take is a
 * WAV file of the take's length with its 44-byte header filled, the wave view shows the levels;
 * the delete button removes the take after confirmation and it is recorded again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowMicrophone.class)
public class RecordTest {
    /**
     * One ServerRule serves the whole class; its static waitFor is the polling used throughout.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void recordsAndRerecordsATake() throws Exception {
        // A 10000 ms clip at 640 by 360, which is the length the duration check below waits for.
        String video = Dubbing.video("record_source.mp4", 10000, 640, 360);
        DubbingEditorActivity editor = Dubbing.openEditor(video, 1).get();
        Dubbing.giveSurface(editor.findViewById(R.id.preview_surface));
        // Recording must not start until three things hold: the player exists, it reports playback
        // state 3, and the editor has taken the clip's full 10000 ms as its total. The player is
        // null-checked first because the field is unset until the editor creates it.
        ServerRule.waitFor(() -> player(editor) != null && player(editor).getPlaybackState() == 3
                && ReflectionHelpers.<Long>getField(editor, "totalDuration") == 10000L);
        // The same material object is read again after each action, so its parts list shows takes
        // as they are added and removed.
        DubElement material = ReflectionHelpers.getField(editor, "material");

        DubbingPart first = take(editor, material);
        File wav = new File(first.path);
        assertTrue(wav.exists());
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // WAV header fields are little-endian, so the buffer's order must be set before the
        // getShort and getInt reads at fixed offsets.
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4));
        assertEquals("WAVE", new String(bytes, 8, 4));
        // Offset 22 holds the channel count and 24 the sample rate: a stereo take at 44100 Hz,
        // which matches the 4-byte frames the microphone shadow paces itself by.
        assertEquals(2, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        // Offset 40 is the data chunk's size. The expected value comes from the take's duration
        // through MathUtil.scaleAndAlign with 44100 and 2, so the two must agree exactly.
        int dataLength = header.getInt(40);
        assertEquals(MathUtil.scaleAndAlign(first.duration, 44100, 2), dataLength);
        // The RIFF size at offset 4 counts everything after its own 8 bytes: the remaining 36
        // header bytes plus the data. For example, 352800 data bytes give 352836.
        assertEquals(dataLength + 36, header.getInt(4));
        boolean heard = false;
        // Scans only the data section, bounded by the file's real length in case it is shorter
        // than the header claims. One non-zero byte is enough, and the shadow's high bytes are
        // never zero.
        for (int i = 44; i < Math.min(bytes.length, 44 + dataLength); i++) {
            heard |= bytes[i] != 0;
        }
        assertTrue("the tone reaches the file", heard);
        // After a take, the record button's label changes from starting a recording to continuing
        // one.
        assertTrue(((android.widget.TextView) editor.findViewById(R.id.btn_record)).getText().toString().contains("继续录音"));

        DubbingWaveView wave = (DubbingWaveView) editor.findViewById(R.id.awv);
        assertTrue(wave.hasRecordedBar());
        // Finds the highest level over every point of every wave line; silence would leave it at
        // 0.
        float loudest = 0;
        for (WaveLine line : wave.getWaveData().lines) {
            for (WaveValue value : line.points) {
                loudest = Math.max(loudest, value.value);
            }
        }
        assertTrue("the wave shows the levels", loudest > 0);

        // Re-record: delete the take (confirming), then record it again.
        for (int i = 0; i < 3 && !material.parts.isEmpty(); i++) {
            // Up to three rounds of delete, each confirmed when a confirm view has appeared,
            // stopping as soon as the parts list is empty. The bound means a take that never goes
            // away ends in the assertion below instead of looping forever.
            editor.findViewById(R.id.btn_del).performClick();
            Dubbing.idle();
            // findViewById returns null when no confirmation is shown, and the confirm click is
            // then skipped.
            if (editor.findViewById(R.id.tvConfirm) != null) {
                editor.findViewById(R.id.tvConfirm).performClick();
                Dubbing.idle();
            }
        }
        assertTrue(material.parts.isEmpty());
        assertFalse(wave.hasRecordedBar());
        // Removing the only take also moves playback back to the start.
        assertEquals(0, player(editor).getCurrentPosition());

        DubbingPart second = take(editor, material);
        // The new take is written to a different file rather than over the first one.
        assertNotEquals(first.path, second.path);
        // More than the 44 header bytes means samples were written.
        assertTrue(new File(second.path).length() > 44);
        assertEquals(1, material.parts.size());
    }

    /**
     * Records one take and returns it. The first press starts recording, Dubbing.record(2000) lets
     * the microphone run, the second press stops, and idling lets the part be added. The new part
     * is expected at index before, the old size, so takes are appended at the end.
     */
    private static DubbingPart take(DubbingEditorActivity editor, DubElement material) throws Exception {
        int before = material.parts.size();
        editor.findViewById(R.id.btn_record).performClick();
        Dubbing.record(2000);
        editor.findViewById(R.id.btn_record).performClick();
        Dubbing.idle();
        assertEquals(before + 1, material.parts.size());
        DubbingPart part = material.parts.get(before);
        assertNotNull(part.path);
        // At least 1500 ms of the 2000 passed to Dubbing.record, leaving slack for the start and
        // stop not landing exactly.
        assertTrue(part.duration >= 1500);
        return part;
    }

    /**
     * Reads the private field named player by reflection, giving its current value on each call.
     */
    private static DubPlayer player(DubbingEditorActivity editor) {
        return ReflectionHelpers.getField(editor, "player");
    }
}
