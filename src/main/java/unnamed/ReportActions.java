/*
 * Contract for a report picker: bind a post with its reason map and listener, then show it.
 */
package unnamed;

import android.view.View;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.Map;

public interface ReportActions {
    void bindPost(PostDataBean post, Map<String, String> reasons, OnReasonSelectedListener listener);
    void showFromView(View view);
}
