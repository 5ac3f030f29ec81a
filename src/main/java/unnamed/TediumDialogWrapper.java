/*
 * Creates a TediumDialog and reaches it only through ReportActions. show only binds the post,
 * config and listener, while showAtView opens the dialog at an anchor, so show must be called
 * first.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.Map;

public class TediumDialogWrapper {

    private final ReportActions dialog;


    public TediumDialogWrapper(Context context) {
        this.dialog = new TediumDialog(context);
    }


    public void show(PostDataBean post, Map<String, String> configMap, OnReasonSelectedListener listener) {
        dialog.bindPost(post, configMap, listener);
    }

    public void showAtView(View anchorView) {
        dialog.showFromView(anchorView);
    }
}
