/*
 * Records microphone audio into a WAV file on a dedicated thread. start posts initialisation and a
 * blocking read loop to that thread, and each chunk passes through SoundEffect with the given gain
 * before it is appended after a 44-byte placeholder header. stop or forceStop sets the shared
 * stopRequested flag, then blocks the caller until the record thread has released the AudioRecord
 * and finishWavFile has padded the data and written the real header. A second thread wakes every
 * volumeInterval milliseconds while recording to post the latest volume, and errors and volume
 * reach their listeners through a handler on the main looper.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import cn.galbelor.zyspeed.common.medialib.audio.SoundEffect;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceRecorder {
    /**
     * onTime runs once per start on the volume thread with wall-clock milliseconds; onVolume runs
     * on the main thread.
     */
    public interface RecordListener {
        void onVolume(int value);

        void onTime(long time);
    }

    /**
     * width is used as the sample rate, height as the channel count, and rotation as bytes per
     * sample.
     */
    private final VideoSpec config;
    private int volumeInterval = 60;
    /**
     * Stays true until the record-thread task returns, so a second start is ignored while the
     * first is still initialising.
     */
    private final AtomicBoolean starting;
    /**
     * True from a successful initRecorder until stopOnRecordThread; it gates stop and the volume
     * reports.
     */
    private final AtomicBoolean started;
    /**
     * Ends both the read loop and the volume loop. start clears it, and both stop methods set it.
     */
    private final AtomicBoolean stopRequested;
    private final HandlerThread recordThread;
    private final Handler recordHandler;
    private final SoundEffect soundEffect;
    private final Handler callbackHandler;
    private Callbacks.ErrorCallback errorListener;
    private AudioRecord audioRecord;
    private ByteBuffer buffer;
    private String outputPath;
    private float gain;
    private RecordListener listener;
    private volatile int volume;

    private HandlerThread volumeThread;
    private Handler volumeHandler;
    /**
     * The volume thread waits on this monitor between reports, and stop notifies it so the loop
     * ends without waiting out the interval.
     */
    private Object mLock;

    public void setVolumeInterval(int duration) {
        volumeInterval = duration;
    }

    private void initVolumeThread() {
        mLock = new Object();
        volumeThread = new HandlerThread("AudioVolumeThread");
        volumeThread.start();
        volumeHandler = new Handler(volumeThread.getLooper());
    }

    public VoiceRecorder(VideoSpec config) {
        this.config = config;
        starting = new AtomicBoolean(false);
        started = new AtomicBoolean(false);
        stopRequested = new AtomicBoolean(false);

        soundEffect = new SoundEffect();
        soundEffect.initialize();

        recordThread = new HandlerThread("AudioRecordThread");
        recordThread.start();

        recordHandler = new Handler(recordThread.getLooper());
        // Delivers callbacks on the main thread: message 100 carries a Throwable for the error
        // listener, and message 200 reports the current volume.
        callbackHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 100 && errorListener != null) {
                    errorListener.onError((Throwable) msg.obj);
                }
                if (msg.what == 200 && listener != null) {
                    listener.onVolume(volume);
                }
                return true;
            }
        });

        initVolumeThread();
    }


    public void setErrorListener(Callbacks.ErrorCallback callback) {
        errorListener = callback;
    }

    private void checkRecordThread() {
        // HandlerThread is itself a Thread, so this check passes only inside tasks posted to
        // recordHandler.
        if (Thread.currentThread() != recordThread) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    public boolean hasStarted() {
        return started.get();
    }

    public void start(final String path, final float gain, final Callbacks.TimeSource timeSource) {
        // A second call while starting or started is ignored, including its path and gain.
        if (starting.get() || started.get()) {
            return;
        }
        starting.set(true);
        stopRequested.set(false);
        recordHandler.post(new Runnable() {
            @Override
            public void run() {
                // initRecorder returns -1 on failure, so the read loop is skipped and only
                // starting is cleared.
                int bufferSize = initRecorder(path, gain);
                if (bufferSize >= 0) {
                    started.set(true);
                    // Blocks this thread until stopRequested is set. The stop task posted later to
                    // the same looper runs only after this returns.
                    readLoop(bufferSize, timeSource);
                }
                starting.set(false);
            }
        });

        volumeHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean timeFlag = true;
                // stopRequested is checked after each wait, outside the lock. Before started turns
                // true, the loop only waits.
                for (; ; ) {
                    synchronized (mLock) {
                        if (started.get()) {
                            if (timeFlag) {                     //start recording
                                if (listener != null) listener.onTime(System.currentTimeMillis());
                                timeFlag = false;           //只回调一次开始时间
                            }
                            callbackHandler.sendEmptyMessage(200);
                        }
                        try {
                            mLock.wait(volumeInterval);     //执行快了，自动wait，有stop来唤醒
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (stopRequested.get()) break;
                }
            }
        });
    }

    private int initRecorder(String path, float gain) {
        checkRecordThread();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        this.outputPath = path;
        this.gain = gain;
        // height 1 selects mono and 2 stereo; rotation 1 selects 8-bit and 2 selects 16-bit PCM.
        // Any other value falls back to the platform default.
        int inChannelConfig = AudioFormat.CHANNEL_IN_DEFAULT;
        if (config.height == 1) {
            inChannelConfig = AudioFormat.CHANNEL_IN_MONO;
        } else if (config.height == 2) {
            inChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }
        int inEncodingBit = AudioFormat.ENCODING_DEFAULT;
        if (config.rotation == 1) {
            inEncodingBit = AudioFormat.ENCODING_PCM_8BIT;
        } else if (config.rotation == 2) {
            inEncodingBit = AudioFormat.ENCODING_PCM_16BIT;
        }
        // This minimum size serves both as the AudioRecord buffer and as the size of every read
        // chunk in readLoop.
        int bufferSize = AudioRecord.getMinBufferSize(config.width, inChannelConfig, inEncodingBit);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, config.width, inChannelConfig, inEncodingBit, bufferSize);
            audioRecord.startRecording();
        } catch (Exception e) {
            notifyError(e);
            return -1;
        }
        int state = audioRecord.getRecordingState();
        // A recorder that starts without throwing but is not in RECORDSTATE_RECORDING is reported
        // as a SecurityException.
        if (state != AudioRecord.RECORDSTATE_RECORDING) {
            notifyError(new SecurityException("no audio record permission"));
            return -1;
        }

        // Creates or truncates the output file with 44 zero bytes, which finishWavFile later
        // overwrites with the real header.
        writeEmptyHeader();

        return bufferSize;
    }

    private void notifyError(Throwable e) {
        final Message message = callbackHandler.obtainMessage(100, e);
        callbackHandler.sendMessage(message);
    }

    public void readLoop(int bufferSize, final Callbacks.TimeSource timeSource) {
        checkRecordThread();
        buffer = ByteBuffer.allocateDirect(bufferSize);
        FileOutputStream outputStream = null;
        boolean firstRead = true;
        // Being a do-while, it reads at least once even if a stop came during initialisation.
        // continue jumps to the loop condition, so empty reads still see a stop.
        do {
            int readLen = audioRecord.read(buffer, buffer.capacity());
            if (readLen <= 0) {
                continue;
            }
            if (firstRead) {
                // Only the first non-empty read passes the time source's start and the elapsed
                // time minus 50 to writeSilence. It then opens the file in append mode, so samples
                // follow whatever the file already holds.
                long recordStartTimeUs = timeSource.getTimeUs();
                if (recordStartTimeUs > 0) {
                    writeSilence(recordStartTimeUs, SystemClock.elapsedRealtime() - 50);
                }
                try {
                    outputStream = new FileOutputStream(outputPath, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    notifyError(e);
                    // On this early return, started stays true until a stop runs.
                    return;
                }
                firstRead = false;
            }

            // Volume is measured on the raw input before receiveSamples reuses the same buffer for
            // output.
            updateVolume(buffer, bufferSize);
            // Both gain and its reciprocal are passed: with gain 2 they are 2 and 0.5.
            soundEffect.putSamples(buffer, gain, 1.0f / gain, readLen, config.rotation, config.height, config.width);
            int sampleLen = 0;
            // Drains every processed batch the effect has ready until it reports zero or less; an
            // IOException on write is only printed.
            do {
                try {
                    sampleLen = soundEffect.receiveSamples(buffer, buffer.capacity(), config.rotation, config.height);
                    if (sampleLen > 0) outputStream.write(copyOf(buffer, sampleLen), 0, sampleLen);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } while (sampleLen > 0);
        } while (!stopRequested.get());

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop(final int desiredVideoTimeMs) {
        // Returns at once when recording never started successfully.
        if (!started.get()) {
            return;
        }
        DebugLog.i("VoiceRecorder","stop");
        // Setting the flag first makes readLoop finish its current read and return, which lets the
        // stop task posted next run on the record thread.
        stopRequested.set(true);
        final CountDownLatch latch = new CountDownLatch(1);
        recordHandler.post(new Runnable() {
            @Override
            public void run() {
                stopOnRecordThread(desiredVideoTimeMs);
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DebugLog.i("VoiceRecorder","stop done");

        synchronized (mLock) {      //make volume not blocking sleep
            mLock.notify();
        }
    }

    /**
     * Runs the same sequence as stop but without the started check, so it also runs when
     * initialisation is pending or has failed.
     */
    public void forceStop(final int desiredVideoTimeMs) {
        DebugLog.i("VoiceRecorder","forceStop");
        stopRequested.set(true);
        final CountDownLatch latch = new CountDownLatch(1);
        recordHandler.post(new Runnable() {
            @Override
            public void run() {
                stopOnRecordThread(desiredVideoTimeMs);
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DebugLog.i("VoiceRecorder","stop done");

        synchronized (mLock) {  //make volume not blocking sleep
            mLock.notify();
        }
    }

    private void stopOnRecordThread(final int desiredVideoTimeMs) {
        checkRecordThread();
        DebugLog.i("VoiceRecorder", "stopOnAudioRecordThread");
        try {
            // Errors here are only printed, so the file is still finished and the flags reset.
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because outputPath is cleared afterwards, a repeated forceStop does not rewrite the
        // header.
        if (outputPath != null) {
            finishWavFile(desiredVideoTimeMs);
        }
        outputPath = null;
        started.set(false);
    }

    public void release() {
        soundEffect.release();
        recordHandler.removeCallbacksAndMessages(null);
        // Quitting the looper ends the record thread, and work posted afterwards does not run.
        recordThread.getLooper().quit();
    }

    private void writeEmptyHeader() {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outputPath);
            byte[] emptyBuf = new byte[44];
            outputStream.write(emptyBuf);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeSilence(long audioStartTime, long recordStartTime) {
        // Nothing is written unless the record start is later than the audio start.
        long delta = recordStartTime - audioStartTime;
        if (delta <= 0) {
            return;
        }
        RandomAccessFile writer = null;
        try {
            writer = new RandomAccessFile(outputPath, "rw");
            // The gap is divided by gain first: a gap of 200 with gain 2 becomes 100.
            long scaledDelta = (long) (delta / gain);
            int desiredLen = (int) MathUtil.scaleAndAlign(scaledDelta, config.width, config.height);
            // Zeros are written in chunks of height * 1024 bytes, for example 2048 bytes for
            // stereo, until desiredLen is reached.
            byte[] buf = new byte[config.height * 1024];
            int writeLen;
            for (int totalWriteLen = 0; totalWriteLen < desiredLen; totalWriteLen += writeLen) {
                writeLen = Math.min(desiredLen - totalWriteLen, buf.length);
                writer.write(buf, 0, writeLen);
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void finishWavFile(int desiredVideoTimeMs) {
        RandomAccessFile writer = null;
        try {
            writer = new RandomAccessFile(outputPath, "rw");
            int fileLen = (int) writer.length();
            // For example, a 1044-byte file holds 1000 bytes of samples.
            int oldSampleLen = fileLen - 44;
            int newSampleLen = (int) MathUtil.scaleAndAlign(desiredVideoTimeMs, config.width, config.height);
            if (newSampleLen > oldSampleLen) {//录音时间可能小于视频时间,补空白
                // Zeros are appended at the end of the file. With 1000 bytes recorded and a target
                // of 1500, 500 bytes are added and the header counts the whole file.
                writer.seek(fileLen);
                byte[] buf = new byte[config.height * 1024];
                int writeLen;
                while (oldSampleLen < newSampleLen) {
                    writeLen = Math.min(newSampleLen - oldSampleLen, buf.length);
                    writer.write(buf, 0, writeLen);
                    oldSampleLen += writeLen;
                }

                newSampleLen = (int) writer.length();
            } else {
                // When the recording is at least as long as the target, the header declares only
                // the target length, and any extra bytes stay in the file after it.
                newSampleLen += 44;
            }
            newSampleLen -= 44;
            // The RIFF size is the data length plus 36. The byte rate is sample rate × bytes per
            // sample × channels, for example 44100 × 2 × 2 = 176400 at 16 bits.
            byte[] header = buildWavHeader(newSampleLen, newSampleLen + 36, config.width,
                    config.height, config.width * config.rotation * config.height, (byte) (8 * config.rotation));
            writer.seek(0);
            writer.write(header);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every multi-byte field is written low byte first: waveLen becomes the data chunk size and
     * totalLen the RIFF size.
     */
    private byte[] buildWavHeader(long waveLen, long totalLen, long audioSampleRate, int channel, long byteRate, byte bitPerSample) {
        byte[] header = new byte[44];
        // RIFF/WAVE header
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // For example, totalLen 1036 (0x40C) is stored as 0x0C, 0x04, 0, 0.
        header[4] = (byte) (totalLen & 0xff);
        header[5] = (byte) ((totalLen >> 8) & 0xff);
        header[6] = (byte) ((totalLen >> 16) & 0xff);
        header[7] = (byte) ((totalLen >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // 'fmt ' chunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // 4 bytes: size of 'fmt ' chunk
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // format = 1
        header[20] = 1;
        header[21] = 0;
        // The channel count's high byte is always 0, and the sample rate follows low byte first.
        header[22] = (byte) channel;
        header[23] = 0;
        header[24] = (byte) (audioSampleRate & 0xff);
        header[25] = (byte) ((audioSampleRate >> 8) & 0xff);
        header[26] = (byte) ((audioSampleRate >> 16) & 0xff);
        header[27] = (byte) ((audioSampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        header[32] = (byte) (channel * bitPerSample / 8); // block align
        header[33] = 0;
        header[34] = bitPerSample; // bits per sample
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (waveLen & 0xff);
        header[41] = (byte) ((waveLen >> 8) & 0xff);
        header[42] = (byte) ((waveLen >> 16) & 0xff);
        header[43] = (byte) ((waveLen >> 24) & 0xff);
        return header;
    }

    /**
     * Treats all totalSize bytes as 16-bit little-endian samples, however many the last read
     * returned, and stores their root mean square. For example, samples 3 and -4 give sqrt(12.5),
     * stored as 3. A chunk under 2 bytes leaves the previous volume.
     */
    private void updateVolume(ByteBuffer buffer, int totalSize) {
        short[] shortBuffer = new short[totalSize / 2];
        buffer.order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(shortBuffer);
        double sum = 0.0;
        for (int i = 0; i < shortBuffer.length; i++) {
            sum += shortBuffer[i] * shortBuffer[i];
        }
        if (shortBuffer.length > 0) {
            sum = sum / shortBuffer.length;
            volume = (int) Math.sqrt(sum);
        }
    }

    /**
     * The first len bytes of the buffer. A direct buffer has no backing array on every VM, so the
     * bytes are copied out.
     */
    private static byte[] copyOf(ByteBuffer buffer, int len) {
        byte[] bytes = new byte[len];
        // The duplicate has its own position and limit, so clearing it reads from index 0 without
        // moving the original buffer's markers.
        ByteBuffer view = buffer.duplicate();
        view.clear();
        view.get(bytes, 0, len);
        return bytes;
    }

    /**
     * The listener is read on the volume thread for onTime and on the main thread for onVolume.
     */
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
