/*
 * Checks three refusals in one test with a shared host activity. With storage granted and the
 * microphone denied, launching the editor requests permissions, the request is answered as denied,
 * and no recorded start may name the editor. A 3 s video makes the cut screen hide its finish
 * button and show its tip. An intent without an output path makes the cut screen finish at once
 * with an error toast.
 */
package cn.galbelor.zyspeed.dubbing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.goddubbing.DubbingCutActivity;
import cn.galbelor.zyspeed.ui.goddubbing.DubbingEditorActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dubbing screens' refusals: no editor without the microphone, no cut of a video too short,
 * no cut screen without its paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DubbingErrorsTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void refusals() throws Exception {
        // The microphone permission is denied: the editor does not open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // launch asks for permissions first, and the user's answer is played below.
        DubbingEditorActivity.launch(host, Dubbing.video("denied.mp4", 10000, 640, 360), null, 1);
        Dubbing.idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        // A single DENIED entry is given as the answer, whatever permissions the request listed.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        Dubbing.idle();
        // Drains every recorded start; a start with no component is allowed, and only one naming
        // the editor fails.
        for (Intent started; (started = shadowOf(host).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null
                    || !DubbingEditorActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        // After the denial, the toast is the refusal that can still be observed.
        assertEquals("开启以下权限才能配音哦", ShadowToast.getTextOfLatestToast());

        // A 3 s video cannot be cut: the finish button is hidden and the tip says why.
        Intent cut = new Intent(host, DubbingCutActivity.class)
                .putExtra("key_video_path", Dubbing.video("short.mp4", 3000, 640, 360))
                .putExtra("key_video_output_path", host.getCacheDir() + "/short_cut.mp4");
        // Both paths are given, so only the 3000 ms length can cause the refusal; CutTest's 10000
        // ms video is accepted.
        DubbingCutActivity shortCut = Robolectric.buildActivity(DubbingCutActivity.class, cut).setup().get();
        TextView tip = (TextView) shortCut.findViewById(R.id.tv_tip);
        // The tip appears only after the length has been read, so the test waits for it.
        ServerRule.waitFor(() -> "视频长度过短无法裁剪".equals(tip.getText().toString()));
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, shortCut.findViewById(R.id.btn_finish).getVisibility());

        // Without an output path the cut screen refuses to open.
        Intent noOutput = new Intent(host, DubbingCutActivity.class).putExtra("key_video_path", "/x.mp4");
        // Only the input path is given; setup() still runs the lifecycle, during which the
        // activity marks itself as finishing.
        Activity refused = Robolectric.buildActivity(DubbingCutActivity.class, noOutput).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    }
}
