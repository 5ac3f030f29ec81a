/*
 * Gives the dubbing export fixed intermediate paths in the shared work folder, and each finished
 * video a new timestamped path in the app's movies folder. Because getWorkDir is DubbingFiles'
 * folder, the export paths sit beside the recorded parts, cuts and sound, and clearWorkFiles
 * removes all of them together. The export names are fixed, so every export reuses the same seven
 * paths.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import cn.galbelor.zyspeed.ui.goddubbing.data.DubElement;

import com.izuiyou.common.base.BaseApplication;

import java.io.File;

/**
 * The dubbing preview's files: the intermediate files of an export in the dubbing work folder
 * (see DubbingFiles), and the finished videos in the app's movies folder, which outlive the work
 * files.
 */
public class DubFileManager {

    /**
     * Sets the export's intermediate paths: the picture alone (text), the original and the dubbed
     * sound (thumbUrl, previewUrl), the same at their volumes (sourceUrl, resultUrl), both mixed
     * (cover) and encoded (subtitle).
     */
    public static void preparePaths(DubElement element) {
        // getWorkDir creates the folder if it is missing, so these paths point into an existing
        // directory. The files themselves are not created here.
        File dir = getWorkDir();
        element.text = new File(dir, "export_video.mp4").getAbsolutePath();
        element.thumbUrl = new File(dir, "export_original.wav").getAbsolutePath();
        element.previewUrl = new File(dir, "export_dub.wav").getAbsolutePath();
        element.sourceUrl = new File(dir, "export_original_volume.wav").getAbsolutePath();
        element.resultUrl = new File(dir, "export_dub_volume.wav").getAbsolutePath();
        element.cover = new File(dir, "export_mix.wav").getAbsolutePath();
        element.subtitle = new File(dir, "export_sound.aac").getAbsolutePath();
    }

    /**
     * A new path for a finished dubbed video.
     */
    public static String createOutputPath() {
        Context context = BaseApplication.getAppContext();
        // External storage can be unavailable, and then getExternalFilesDir returns null. In that
        // case a movies folder under internal files is used instead.
        File base = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File dir = base != null ? base : new File(context.getFilesDir(), "movies");
        // mkdirs returns false both when the folder exists and when it cannot be made. The result
        // is ignored, so a failure shows only when the file is written.
        dir.mkdirs();
        // The name differs between calls only by the millisecond clock.
        return new File(dir, "dubbing_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /**
     * A new work path for a cut of the dubbed video.
     */
    public static String createTempVideoPath() {
        // The path lies in the work folder, so clearWorkFiles deletes it along with the export
        // files.
        return new File(getWorkDir(), "preview_cut_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    public static File getWorkDir() {
        return DubbingFiles.getOutputDir();
    }

    /**
     * Deletes every file of the work folder.
     */
    public static void clearWorkFiles() {
        // listFiles returns null if the folder cannot be read. Subfolders are not entered, and
        // failed deletes are ignored.
        File[] files = getWorkDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
