package cn.galbelor.zyspeed.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.ImageData;
import cn.galbelor.zyspeed.background.data.ImageDataList;
import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.ui.autoplay.MediaMetaData;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.media.MediaBrowseWhenSelectActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Picked pictures previewed while choosing them for a post: each page toggles its
 * selection, up to the limit, and the count follows. No first-commit screen starts the preview in
 * this mode (the comment input starts it to browse only), so the test sends the extras the
 * preview reads, with the media built as the comment input builds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class SelectPreviewTest {

    @Test
    public void selectionTogglesUpToTheLimit() throws Exception {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        ArrayList<Media> pages = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia local = new LocalMedia();
            local.path = file.getPath();
            local.size = file.length();
            local.width = 40;
            local.height = 30;
            picked.add(local);
            Media media = new Media("preview");
            media.mimeType = 1;
            media.setImage(new ServerImage());
            media.getImage().imageDataList = new ImageDataList();
            media.getImage().imageDataList.origin = new ImageData();
            media.getImage().imageDataList.origin.urls = new ArrayList<>(Collections.singletonList(file.getPath()));
            pages.add(media);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaBrowseWhenSelectActivity.class)
                .putExtra("key_current_index", 0)
                .putExtra("key_max_limit", 1)
                .putExtra("key_media_list", new MediaMetaData(new PostDataBean(), pages, 0))
                .putExtra("key_local_media_list", picked);
        MediaBrowseWhenSelectActivity activity = Robolectric.buildActivity(MediaBrowseWhenSelectActivity.class, intent)
                .setup().get();
        MediaBrowser.idle();
        TextView count = (TextView) activity.findViewById(R.id.tvPicCount);
        assertEquals("0", count.getText().toString());

        // The first picture selected: the mark and the count follow.
        activity.findViewById(R.id.ivSelect).performClick();
        assertTrue(activity.findViewById(R.id.ivSelect).isSelected());
        assertEquals("1", count.getText().toString());

        // On the second page the limit is reached: it stays unselected.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        MediaBrowser.drag(pager, pager.getWidth() * 0.8f, 300, -pager.getWidth() * 0.7f, 0);
        MediaBrowser.play(1000);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.findViewById(R.id.ivSelect).isSelected());
        activity.findViewById(R.id.ivSelect).performClick();
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.ivSelect).isSelected());
        assertEquals("1", count.getText().toString());

        // Back on the first page it is deselected, and the second can be chosen.
        MediaBrowser.drag(pager, pager.getWidth() * 0.2f, 300, pager.getWidth() * 0.7f, 0);
        MediaBrowser.play(1000);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.ivSelect).isSelected());
        activity.findViewById(R.id.ivSelect).performClick();
        assertEquals("0", count.getText().toString());
        pager.setCurrentItem(1);
        activity.findViewById(R.id.ivSelect).performClick();
        assertTrue(activity.findViewById(R.id.ivSelect).isSelected());
        assertEquals("1", count.getText().toString());

        // Done: the choice stays in the media the preview was given.
        activity.findViewById(R.id.tvFinish).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(activity.getMetaData().mediaList.get(0).selected);
        assertTrue(activity.getMetaData().mediaList.get(1).selected);
    }
}
