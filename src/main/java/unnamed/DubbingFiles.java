/*
 * Builds the paths of the dubbing editor's work files, all in one folder that getOutputDir creates
 * on each call, and creates DubElement records that point at them. An element's single sound,
 * video and encoded sound use fixed names. Recorded parts and cuts get unique names from the clock
 * plus a shared counter taken under the class lock.
 */
package unnamed;

import android.content.Context;

import cn.galbelor.zyspeed.ui.goddubbing.data.DubElement;

import com.izuiyou.common.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * The dubbing editor's work files: one folder under the app's files, holding the recorded parts,
 * the cut clips and the mixed sound.
 */
public class DubbingFiles {
    /**
     * Shared by newSegmentPath and newCutPath and incremented only under the class lock, so two
     * paths made in the same millisecond still differ. For example, part_T_1.wav is followed by
     * cut_T_2.mp4.
     */
    private static int counter;

    /**
     * A new piece of material: a video (type 1 or 2) or an image (type 3) at path, with no parts
     * yet, full volumes, and the paths its sound (videoPath, an AAC), the dubbed video (audioPath)
     * and the encoded sound of an image (subtitle) are written to.
     */
    public static DubElement createElement(int type, String path) {
        DubElement element = new DubElement();
        element.type = type;
        // name holds the path of the material.
        element.name = path;
        element.parts = new ArrayList<>();
        // These names are fixed, so every element created points at the same three files, and a
        // new element's output replaces the previous one's.
        element.videoPath = new File(getOutputDir(), "dub_voice.aac").getAbsolutePath();
        element.audioPath = new File(getOutputDir(), "dub_video.mp4").getAbsolutePath();
        element.subtitle = new File(getOutputDir(), "dub_sound.aac").getAbsolutePath();
        element.volume = 1f;
        element.speed = 1f;
        return element;
    }

    /**
     * Where the next recorded part (a WAV) goes.
     */
    public static synchronized String newSegmentPath() {
        return new File(getOutputDir(), "part_" + System.currentTimeMillis() + "_" + (++counter) + ".wav").getAbsolutePath();
    }

    /**
     * Where the next cut of the material goes.
     */
    public static synchronized String newCutPath() {
        return new File(getOutputDir(), "cut_" + System.currentTimeMillis() + "_" + (++counter) + ".mp4").getAbsolutePath();
    }

    public static File getOutputDir() {
        Context context = BaseApplication.getAppContext();
        // Uses the app-specific external files folder when there is one, and internal files
        // otherwise. Either way the work files sit in a dubbing subfolder.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "dubbing");
        dir.mkdirs();
        return dir;
    }
}
