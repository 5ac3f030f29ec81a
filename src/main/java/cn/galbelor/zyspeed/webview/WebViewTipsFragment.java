/*
 * Builds a one-item dialog for a long-pressed web page element and acts on its URL. show wraps the
 * caller's arguments in a new fragment. onCreateDialog reads the hit type and URL from them and
 * picks the single item, and the item's click hands the URL to saveImage or copyLink. Both helpers
 * are static and use only the application context, the clipboard or the downloader, so they hold
 * no reference to the fragment or its activity.
 */
package cn.galbelor.zyspeed.webview;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.WebView;

import com.izuiyou.common.base.BaseApplication;

import java.io.File;

import rx.functions.Action1;
import unnamed.ImageDownloader;
import unnamed.ToastUtil;

/**
 * The choices for what was long-pressed in a web page: an image can be saved to the Pictures
 * folder, anything else has its link copied. Arguments: "HitTestResult" (a
 * WebView.HitTestResult type) and "Data" (the image's or link's URL).
 */
public class WebViewTipsFragment extends DialogFragment {
    private static final String TAG = "WebViewTipsFragment";

    public static void show(FragmentManager manager, Bundle args) {
        WebViewTipsFragment fragment = new WebViewTipsFragment();
        fragment.setArguments(args);
        fragment.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments are read as an empty bundle. The type then falls back to UNKNOWN_TYPE
        // and the data to null, so the dialog shows the copy item.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int type = args.getInt("HitTestResult", WebView.HitTestResult.UNKNOWN_TYPE);
        final String data = args.getString("Data");
        // Both a plain image and an image inside a link count as images. Every other type,
        // UNKNOWN_TYPE included, gets the copy item.
        final boolean image = type == WebView.HitTestResult.IMAGE_TYPE
                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{image ? "保存图片" : "复制链接"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty or missing URL makes the item do nothing once the dialog has
                        // closed.
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        if (image) {
                            saveImage(data);
                        } else {
                            copyLink(data);
                        }
                    }
                })
                .create();
    }

    private static void copyLink(String url) {
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The toast shows only when the clipboard service was found.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
            ToastUtil.show("已复制");
        }
    }

    private static void saveImage(String url) {
        // The name is the URL's last path segment, cut by File.getName to the part after any
        // separator left in it. For example ".../a/b.png?x=1" gives "b.png", since the query is
        // not part of the path.
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
        }
        // With no usable segment, or one naming the current or parent directory, a time-based name
        // ending in .jpg is used instead. An existing file of the same name is not checked for.
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "image_" + System.currentTimeMillis() + ".jpg";
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // The download result is subscribed with two callbacks: the saved path on success and the
        // Throwable on failure, each ending in a toast.
        ImageDownloader.download(url, file.getAbsolutePath()).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                ToastUtil.show("图片已保存到" + path);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtil.show("保存失败");
            }
        });
    }
}
