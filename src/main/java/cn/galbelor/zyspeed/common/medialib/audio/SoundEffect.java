/*
 * Holds PCM between a producer and a consumer. putSamples writes whole frames into pending,
 * dropping or repeating frames when the speed is not 1. receiveSamples hands out a snapshot of
 * pending a piece at a time. The fractional frame position carries over from one put to the next,
 * so the stepping stays even across buffer edges. initialize and release empty everything.
 */
package cn.galbelor.zyspeed.common.medialib.audio;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * The recorder's sound effect: a queue of PCM that changes the speed of what passes through it.
 * putSamples takes len bytes from the start of a buffer; receiveSamples fills a buffer from its
 * start and returns the byte count, 0 when nothing is left. At speed 1 the samples pass unchanged;
 * another speed keeps every speed-th sample frame, so the sound is len / speed long (its pitch
 * moving with it).
 */
public class SoundEffect {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] queued = new byte[0];
    private int queuedAt;
    /**
     * Where the next kept frame starts, counted from the start of the next buffer; after a put it
     * lies between 0 and speed.
     */
    private double frameCursor;

    public void initialize() {
        pending.reset();
        queued = new byte[0];
        queuedAt = 0;
        frameCursor = 0;
    }

    /**
     * @param speed          how much faster the sound plays
     * @param pitch          the pitch change (the inverse of speed, as resampling gives)
     * @param bytesPerSample 1 for 8-bit, 2 for 16-bit PCM
     */
    public synchronized void putSamples(ByteBuffer buffer, float speed, float pitch, int len,
                                        int bytesPerSample, int channels, int sampleRate) {
        // Bytes past the last whole frame are dropped, and the max keeps the division from using a
        // zero frame size.
        int frameSize = Math.max(1, bytesPerSample * channels);
        int frames = len / frameSize;
        byte[] frame = new byte[frameSize];
        if (speed == 1f) {
            for (int i = 0; i < frames * frameSize; i++) {
                pending.write(buffer.get(i));
            }
            return;
        }
        // Example at speed 1.5 with 10 frames: the cursor takes 0, 1.5, 3, 4.5, 6, 7.5 and 9, so
        // frames 0, 1, 3, 4, 6, 7 and 9 are kept, and it ends at 10.5. At speed 0.5 each frame is
        // written twice. The loop needs a speed above 0 to advance.
        for (; frameCursor < frames; frameCursor += speed) {
            int at = (int) frameCursor * frameSize;
            for (int i = 0; i < frameSize; i++) {
                frame[i] = buffer.get(at + i);
            }
            pending.write(frame, 0, frameSize);
        }
        // Carries the overshoot (0.5 in the example) into the next buffer.
        frameCursor -= frames;
    }

    public synchronized int receiveSamples(ByteBuffer buffer, int capacity, int bytesPerSample, int channels) {
        // A new snapshot is taken only once the last one is used up, so a caller gets 0 only when
        // both are empty.
        if (queuedAt >= queued.length) {
            queued = pending.toByteArray();
            queuedAt = 0;
            pending.reset();
        }
        int count = Math.min(capacity, queued.length - queuedAt);
        for (int i = 0; i < count; i++) {
            // The puts are absolute and start at index 0, so the buffer's position doesn't move,
            // and capacity must fit within its limit.
            buffer.put(i, queued[queuedAt + i]);
        }
        queuedAt += count;
        return count;
    }

    public synchronized void release() {
        initialize();
    }
}
