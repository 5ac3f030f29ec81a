/*
 * Plays a page's file input against the web screen in three rounds: picking a file, taking a
 * photo, and closing the chooser. Each round calls the web chrome client's onShowFileChooser with
 * a fresh PageInput and the image-only parameters of imageInput. It then takes the chooser intent
 * the activity started for a result and feeds a result back through receiveResult. The device
 * setup before the rounds (mounted storage, permissions, a resolvable camera activity) is what
 * gets the camera offered; WebPageErrorsTest makes the same call without the camera activity.
 */
package cn.galbelor.zyspeed.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.galbelor.zyspeed.ServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page's file input opens the chooser of FileChooserDelegate (a file, or a photo from the
 * camera); the page gets the picked file or the photo taken.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageFileChooserTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * The file input's accepted types, as the web view describes the input.
     */
    static WebChromeClient.FileChooserParams imageInput() {
        // Only getMode and getAcceptTypes carry values; the accept type is what the test later
        // expects as the type of the GET_CONTENT intent.
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    /**
     * What the page's input receives.
     */
    static class PageInput implements ValueCallback<Uri[]> {
        /**
         * The last value delivered, which is null both before any call and after a delivery of
         * null; calls tells those two cases apart.
         */
        Uri[] files;
        /**
         * Counts deliveries; the cancel round expects exactly one.
         */
        int calls;

        @Override
        public void onReceiveValue(Uri[] value) {
            files = value;
            calls++;
        }
    }

    @Test
    public void fileInputGetsThePickedFileOrThePhotoTaken() throws Exception {
        // A device with its storage mounted, the permissions granted, and a camera app.
        // As on a device, the public folders lie on the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Marks the external storage mounted, so a photo file can be placed under the public
        // Pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A resolvable activity for ACTION_IMAGE_CAPTURE; WebPageErrorsTest shows that without
        // one, no chooser is started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        WebActivity activity = WebPages.open(WebPages.BASE + "jsapi.html").get();
        WebView webView = WebPages.webView(activity);
        // Robolectric keeps the link's own start in the same record; it is not the chooser.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }

        // Picking a file.
        PageInput input = new PageInput();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, input, imageInput());
        // Each round takes the next recorded start-for-result, which after the draining above is
        // the chooser itself.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a GET_CONTENT intent whose type equals the input's accept type.
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked file comes back as the result intent's data and reaches the page as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, input.files);

        // Taking a photo: the camera writes the file the chooser's first choice names.
        input = new PageInput();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, input, imageInput());
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The capture intent is the first of the chooser's initial intents.
        Intent capture = (Intent) initial[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is told to write to a content URI under the app's fileprovider authority.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cn.galbelor.zyspeed.fileprovider", photo.getAuthority());
        // Builds the file the URI names from the public Pictures folder and the URI's last path
        // segment, so the test relies on the provider mapping that segment there.
        File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                photo.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            // Two bytes are enough for the photo file to exist and not be empty.
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8});
        }
        // The camera's result carries no data intent, so the page's answer comes from the output
        // URI that was given to the camera.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertNotNull(input.files);
        assertEquals(photo, input.files[0]);

        // Closing the chooser leaves the input empty.
        input = new PageInput();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, input, imageInput());
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel still answers the input exactly once, with null, and does not leave it
        // unanswered.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, input.calls);
        assertNull(input.files);
    }
}
