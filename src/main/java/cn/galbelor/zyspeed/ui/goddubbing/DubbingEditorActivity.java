package cn.galbelor.zyspeed.ui.goddubbing;
// TEMP STUB (not to be committed)
public class DubbingEditorActivity extends unnamed.BaseActivity {
    public static void launch(final android.app.Activity activity, final String materialPath, final cn.galbelor.zyspeed.ui.media.Media video, int type) {}
}
