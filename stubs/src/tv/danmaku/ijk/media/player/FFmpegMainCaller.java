/* Stand-in for the FFmpeg command caller of the ijkplayer fork (native FFmpeg, not served): it writes each output file its callers wait for. */
package tv.danmaku.ijk.media.player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Nothing is encoded or decoded. The PCM WAV steps (concat, pad, volume, mix) are done on the
 * 16-bit samples; the steps that touch a video copy its MP4 container, whose movie header keeps
 * the length the stand-in player reads (a cut writes the segment's length into it); audio taken
 * out of a video is silence of the video's length; "AAC" is the PCM WAV as is; an image becomes
 * an MP4 header with the given length and size. Times are in ms.
 */
public class FFmpegMainCaller {
    private static final int RATE = 44100;
    private static final int CHANNELS = 2;

    public interface FFMpegCallback {
        void onFrame(int progress);
    }

    private FFMpegCallback callback;

    public void setFFMpegCallback(FFMpegCallback callback) {
        this.callback = callback;
    }

    /**
     * Writes the segment [start, start + duration) of the video; progress is reported as the
     * time done within the segment.
     */
    public int cutVideo(String input, int start, int duration, int rotate, String shape, String output) {
        // start, rotate and shape are ignored in this stub: the whole input is copied and only the
        // header length changes, where FFmpeg would write just the chosen segment.
        byte[] data = read(input);
        if (data == null) {
            return -1;
        }
        setMovieDuration(data, duration);
        write(output, data);
        if (callback != null) {
            callback.onFrame(duration);
        }
        return 0;
    }

    /**
     * Same as cutVideo for a video with two sound tracks; here end is the segment's length.
     */
    public int cutDualAudioVideo(String input, int start, int end, int rotate, String shape, String output) {
        return cutVideo(input, start, end, rotate, shape, output);
    }

    public static int concatMedia(ArrayList<String> inputs, String output, String listFile) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (String input : inputs) {
            byte[] data = read(input);
            if (data != null && data.length > 44) {
                pcm.write(data, 44, data.length - 44);
            }
        }
        // listFile is ignored in this stub, and 0 is returned even when an input is missing or not
        // a WAV.
        writeWav(output, pcm.toByteArray());
        return 0;
    }

    /**
     * Pads (or cuts) the WAV to the given number of sample frames.
     */
    public static int padAudio(String input, String output, int frames) {
        byte[] data = read(input);
        byte[] pcm = new byte[Math.max(0, frames) * CHANNELS * 2];
        if (data != null && data.length > 44) {
            System.arraycopy(data, 44, pcm, 0, Math.min(pcm.length, data.length - 44));
        }
        writeWav(output, pcm);
        return 0;
    }

    public static int wavToAac(String input, String output) {
        return copy(input, output);
    }

    public static int addAudioTrack(String video, String audio, String output) {
        // The audio file is ignored in this stub, so the output is the video unchanged, where
        // FFmpeg would mux that audio in.
        return copy(video, output);
    }

    public static int mergeAVSource(String video, String audio, String output, float volume, boolean loop) {
        // audio, volume and loop are ignored in this stub; the output is the video file unchanged.
        return copy(video, output);
    }

    public static int extractVideo(String input, String output) {
        return copy(input, output);
    }

    public static int extractAudio(String input, String output) {
        writeWav(output, new byte[(int) (movieDuration(read(input)) * RATE / 1000) * CHANNELS * 2]);
        return 0;
    }

    public static int extractDualAudio(String input, String videoOutput, String firstAudio, String secondAudio) {
        copy(input, videoOutput);
        extractAudio(input, firstAudio);
        extractAudio(input, secondAudio);
        return 0;
    }

    public static int changeVolume(String input, String output, float volume) {
        byte[] data = read(input);
        if (data == null || data.length < 44) {
            return -1;
        }
        ByteBuffer samples = ByteBuffer.wrap(data, 44, data.length - 44).slice().order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 1 < samples.limit(); i += 2) {
            samples.putShort(i, clip(samples.getShort(i) * volume));
        }
        write(output, data);
        return 0;
    }

    public static int mergeAudio(String first, String second, String output) {
        byte[] a = read(first);
        byte[] b = read(second);
        int lengthA = a == null ? 0 : Math.max(0, a.length - 44);
        int lengthB = b == null ? 0 : Math.max(0, b.length - 44);
        ByteBuffer pcm = ByteBuffer.allocate(Math.max(lengthA, lengthB) & ~1).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 1 < pcm.limit(); i += 2) {
            float sum = 0;
            if (i + 1 < lengthA) {
                sum += (short) ((a[44 + i] & 0xff) | (a[45 + i] << 8));
            }
            if (i + 1 < lengthB) {
                sum += (short) ((b[44 + i] & 0xff) | (b[45 + i] << 8));
            }
            pcm.putShort(i, clip(sum));
        }
        writeWav(output, pcm.array());
        return 0;
    }

    public static int jpgToMp4(String image, String output, int duration, String scale) {
        int width = 0;
        int height = 0;
        if (scale != null && scale.contains("x")) {
            width = Integer.parseInt(scale.substring(0, scale.indexOf('x')));
            height = Integer.parseInt(scale.substring(scale.indexOf('x') + 1));
        }
        // The image is never read in this stub, so a missing image still returns 0 and the output
        // holds no picture frames.
        write(output, movie(duration, width, height));
        return 0;
    }

    private static short clip(float value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }

    private static int copy(String input, String output) {
        byte[] data = read(input);
        if (data == null) {
            return -1;
        }
        write(output, data);
        return 0;
    }

    private static byte[] read(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(String path, byte[] data) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeWav(String path, byte[] pcm) {
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) CHANNELS)
                .putInt(RATE).putInt(RATE * CHANNELS * 2).putShort((short) (CHANNELS * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length).put(pcm);
        write(path, wav.array());
    }

    /**
     * A movie header (timescale 1000) and one track header with the picture size.
     */
    private static byte[] movie(long duration, int width, int height) {
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) duration);
        ByteBuffer tkhd = ByteBuffer.allocate(92);
        tkhd.putInt(92).put("tkhd".getBytes());
        tkhd.putInt(8 + 76, width << 16).putInt(8 + 80, height << 16);
        ByteBuffer trak = ByteBuffer.allocate(8 + 92);
        trak.putInt(100).put("trak".getBytes()).put(tkhd.array());
        ByteBuffer moov = ByteBuffer.allocate(8 + 108 + 100);
        moov.putInt(216).put("moov".getBytes()).put(mvhd.array()).put(trak.array());
        return moov.array();
    }

    private static long movieDuration(byte[] data) {
        int at = data == null ? -1 : find(data, "mvhd");
        if (at < 0) {
            return 0;
        }
        ByteBuffer box = ByteBuffer.wrap(data);
        int body = at + 4;
        long timescale = box.getInt(body + 12) & 0xffffffffL;
        return timescale == 0 ? 0 : (box.getInt(body + 16) & 0xffffffffL) * 1000 / timescale;
    }

    /**
     * Writes a new length (ms) into a version 0 movie header.
     */
    private static void setMovieDuration(byte[] data, long duration) {
        int at = find(data, "mvhd");
        if (at < 0 || data[at + 4] != 0) {
            return;
        }
        ByteBuffer box = ByteBuffer.wrap(data);
        int body = at + 4;
        long timescale = box.getInt(body + 12) & 0xffffffffL;
        box.putInt(body + 16, (int) (duration * timescale / 1000));
    }

    private static int find(byte[] data, String type) {
        byte[] key = type.getBytes();
        for (int i = 0; i + 4 <= data.length; i++) {
            if (data[i] == key[0] && data[i + 1] == key[1] && data[i + 2] == key[2] && data[i + 3] == key[3]) {
                return i;
            }
        }
        return -1;
    }
}
