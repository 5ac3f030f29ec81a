package unnamed;

import android.app.Activity;

import cn.galbelor.zyspeed.api.report.ReportService;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Reports posts and comments: the report dialog offers the configured reasons and a text, and
 * what the member picks goes to the server.
 */
public class ReportHelper {

    /**
     * Reports the item id of kind type ("review" for a comment) of the post pid, written by mid
     * (the anonymous identity when anonymous).
     */
    public static void report(Activity activity, long mid, String type, long id, long pid, boolean anonymous) {
        if (!ActionGuard.check(activity, "report", 12)) {
            return;
        }
        ReportDialog dialog = new ReportDialog(activity);
        dialog.setReasons(reasons(), listener(type, id, pid, mid, anonymous));
        dialog.show();
    }

    /**
     * Reports a post; its topic's kind joins the reasons.
     */
    public static void reportPost(Activity activity, PostDataBean post) {
        if (!ActionGuard.check(activity, "report", 12)) {
            return;
        }
        ReportDialog dialog = new ReportDialog(activity);
        long writer = post._member == null ? 0 : post._member.id;
        dialog.bindPost(post, reasons(), listener("post", post._id, post._id, writer, false));
        dialog.show();
    }

    private static Map<String, String> reasons() {
        return AppConfigManager.getInstance().getReportDelPostReasons();
    }

    private static OnReasonSelectedListener listener(final String type, final long id, final long pid,
                                                     final long mid, final boolean anonymous) {
        return new OnReasonSelectedListener() {
            @Override
            public void onReasonSelected(ArrayList<String> reasons, String extraContent) {
                JSONObject body = CommentApi.body("type", type, "id", id, "pid", pid, "mid", mid,
                        "anonymous", anonymous ? 1 : 0, "reasons", new JSONArray(reasons), "content", extraContent);
                ApiClient.create(ReportService.class).report(body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<JSONObject>() {
                            @Override
                            public void onCompleted() {
                                ToastUtil.show("举报成功");
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showError(e);
                            }

                            @Override
                            public void onNext(JSONObject result) {
                            }
                        });
            }
        };
    }
}
