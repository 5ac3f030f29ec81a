/*
 * Replaces three native AudioRecord calls so that recording works under Robolectric: the minimum
 * buffer size, start, and a read. The read fills the direct buffer with a square wave and then
 * sleeps for as long as those bytes would take to capture.
 */
package cn.galbelor.zyspeed.dubbing;

import android.media.AudioRecord;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A microphone for the recorder: Robolectric's own AudioRecord shadow gives a minimum buffer of
 * rate * channels * bytes / 8, which for 44100 Hz is no whole number of frames, so AudioRecord
 * refuses it; a device's is always whole frames. This one gives 100 ms of frames and hears a loud
 * tone, delivered at the pace a real microphone would.
 */
@Implements(AudioRecord.class)
public class ShadowMicrophone {

    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        // Bytes per frame: one per channel for 8-bit PCM, two otherwise. For example, stereo
        // 16-bit gives 4.
        int frame = channelCount * (audioFormat == android.media.AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        // Dividing the rate by 10 first keeps the result a whole number of frames: 44100 / 10 =
        // 4410 frames, times 4 bytes is 17640, or 100 ms.
        return sampleRateInHz / 10 * frame;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_direct_buffer(Object jBuffer, int sizeInBytes, boolean isBlocking) {
        ByteBuffer buffer = (ByteBuffer) jBuffer;
        // Writes 16-bit little-endian samples with a low byte of 0 and a high byte of +0x30 for 20
        // samples, then -0x30 for 20, giving a period of 40 samples. The phase restarts at each
        // read, and an odd last byte is left untouched.
        for (int i = 0; i + 1 < sizeInBytes; i += 2) {
            buffer.put(i, (byte) 0);
            buffer.put(i + 1, (byte) ((i / 2) % 40 < 20 ? 0x30 : -0x30));
        }
        try {
            // Paces reads at 4 bytes per frame and 44100 frames per second, so 17640 bytes sleep
            // 100 ms. The sleep is at least 1 ms, so even tiny reads pause.
            Thread.sleep(Math.max(1, sizeInBytes * 1000L / (44100 * 4)));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the recording thread can still see that it was asked
            // to stop.
            Thread.currentThread().interrupt();
        }
        // Always reports the full request as read.
        return sizeInBytes;
    }
}
