/*
 * Static helpers for a post's vote and share-sheet actions. vote changes the local post at once
 * and then sends the matching request. showShareSheet builds the sheet and sends every tapped item
 * id to onOption, which dispatches on it. Share targets and the post's own options share one id
 * space, so the option constants must not collide with the target ids handled there. "Not
 * interested" goes through showTedium, and the post is removed only after the server accepts it.
 * body builds the JSON bodies from key and value pairs.
 */
package cn.galbelor.zyspeed.ui.post;

import android.app.Activity;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.post.PostService;
import cn.galbelor.zyspeed.ui.share.InsideShareInfo;
import cn.galbelor.zyspeed.ui.share.model.PostShareDataModel;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ActionGuard;
import unnamed.ApiClient;
import unnamed.ClipboardHelper;
import unnamed.OnReasonSelectedListener;
import unnamed.PostEvent;
import unnamed.ReportHelper;
import unnamed.ShareBottomSheet;
import unnamed.ShareHelper;
import unnamed.ShareLogger;
import unnamed.ShareTags;
import unnamed.SocialManager;
import unnamed.TediumDialogWrapper;
import unnamed.ToastUtil;
import unnamed.TopicPartSheet;
import unnamed.UrlUtils;

/**
 * What a member does with a post from its operate bar: vote it up or down, and the share sheet:
 * the share targets, and the post's own options (favourite, not interested where the post can
 * leave its list, report, and moving it to another part of its topic for the topic's admins).
 */
public class PostActions {

    /** The post's own options in the share sheet's second row. */
    static final int OPTION_FAVORITE = 7;
    /**
     * These values must stay clear of the share target ids 1 to 5, 18 and 101 that onOption also
     * switches on.
     */
    static final int OPTION_REPORT = 12;
    static final int OPTION_TEDIUM = 13;
    static final int OPTION_TOPIC_PART = 14;

    /**
     * Told when the member is no longer interested in the post, which then leaves its list.
     */
    public interface OnPostRemovedListener {
        void onPostRemoved(PostDataBean post);
    }

    /**
     * The member's vote on the post is now liked (1 up, -1 down, 0 none) with count votes: the
     * post keeps it and the server hears it; the views of the post show it.
     */
    public static void vote(PostDataBean post, int liked, int count, String from) {
        final long pid = post._id;
        // The post is changed before the request goes out, so its views can show the vote at once.
        // A failed request only shows a toast and does not restore the old values.
        post.isLiked = liked;
        post.likeCount = count;
        PostService service = ApiClient.create(PostService.class);
        JSONObject body = body("pid", pid, "from", from);
        // For example, liked = 1 sends like, -1 sends dislike, and 0 or any other value sends
        // cancelLike.
        Observable<JSONObject> call = liked == 1 ? service.like(body) : liked == -1 ? service.dislike(body) : service.cancelLike(body);
        call.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // The event goes out only when the call completes, not on error.
                EventBus.getDefault().post(new PostEvent(pid));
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

    /**
     * Opens the share sheet of the post; anchor is the view it was opened from. Without a removed
     * listener the sheet offers no "not interested".
     */
    public static void showShareSheet(final Activity activity, final PostDataBean post, final String from,
                                      final View anchor, final OnPostRemovedListener removedListener) {
        // Every tap passes the item id to onOption, along with the post, source, anchor and
        // listener captured here.
        ShareBottomSheet sheet = new ShareBottomSheet(activity, new ShareBottomSheet.ItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                onOption(activity, post, from, anchor, removedListener, itemId);
            }
        });
        ArrayList<ShareBottomSheet.ShareOption> options = new ArrayList<>();
        options.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_favor, "收藏", OPTION_FAVORITE));
        // Leaving this option out when the listener is null matters, because showTedium calls the
        // listener without a null check.
        if (removedListener != null) {
            options.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_tedium, "不喜欢", OPTION_TEDIUM));
        }
        options.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_report, "举报", OPTION_REPORT));
        // Moving to another part appears only when the post has a topic, the member's isadm is 1,
        // and the topic has at least one part.
        if (post.topicInfo != null && post.topicInfo.isadm == 1 && post.topicInfo.partNum > 0) {
            options.add(new ShareBottomSheet.ShareOption(R.drawable.icon_option_topic_part, "移动分区", OPTION_TOPIC_PART));
        }
        // The first row holds the default share targets and the second holds the post's own
        // options built above.
        sheet.setOptions(ShareBottomSheet.getDefaultShareOptions(), options);
        sheet.show();
    }

    private static void onOption(final Activity activity, final PostDataBean post, String from, View anchor,
                                 final OnPostRemovedListener removedListener, int option) {
        switch (option) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // The option id goes into the share model, and the same id looks up the target
                // name for the log.
                SocialManager.getInstance().share(activity, 1, new PostShareDataModel(post, option));
                ShareLogger.logShare(post._id, 0, from, ShareTags.targetNames.get(option));
                break;
            case 101:
                // The in-app share runs only when ActionGuard.check returns true for this source
                // and id.
                if (ActionGuard.check(activity, from, 101)) {
                    InsideShareInfo info = new InsideShareInfo();
                    info.setFrom(from);
                    ShareHelper.shareFromPost(activity, post, info);
                }
                break;
            case 18:
                ClipboardHelper.copy("https://" + UrlUtils.getShareDomain() + "/post/" + post._id);
                ToastUtil.show("链接已复制");
                ShareLogger.logShare(post._id, 0, from, ShareTags.targetNames.get(option));
                break;
            case OPTION_FAVORITE:
                if (ActionGuard.check(activity, from, OPTION_FAVORITE)) {
                    new PostFavoriteDialog(activity, post).show();
                }
                break;
            case OPTION_TEDIUM:
                showTedium(activity, post, anchor, removedListener);
                break;
            case OPTION_REPORT:
                ReportHelper.reportPost(activity, post);
                break;
            case OPTION_TOPIC_PART:
                new TopicPartSheet(activity, post).show();
                break;
            // Unknown ids do nothing.
            default:
                break;
        }
    }

    private static void showTedium(Activity activity, final PostDataBean post, View anchor,
                                   final OnPostRemovedListener removedListener) {
        TediumDialogWrapper wrapper = new TediumDialogWrapper(activity);
        wrapper.show(post, null, new OnReasonSelectedListener() {
            @Override
            public void onReasonSelected(ArrayList<String> reasons, String extraContent) {
                // tid is 0 when the post has no topic, and the chosen reasons travel as a JSON
                // array.
                JSONObject body = body("pid", post._id, "tid", post.topicInfo == null ? 0 : post.topicInfo.topicID,
                        "reasons", new JSONArray(reasons), "content", extraContent);
                ApiClient.create(PostService.class).tedium(body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<JSONObject>() {
                            @Override
                            public void onCompleted() {
                                ToastUtil.show("将减少此类内容推荐");
                                // The post leaves its list only after the server has accepted the
                                // reasons. On error it stays.
                                removedListener.onPostRemoved(post);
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
        });
        // The reason dialog opens anchored to the view the share sheet was opened from.
        wrapper.showAtView(anchor);
    }

    /**
     * pairs must alternate String keys and values, for example body("pid", 42L, "from", "x") gives
     * {"pid":42,"from":"x"}. A key that is not a String fails the cast, and an odd count overruns
     * the array.
     */
    private static JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (org.json.JSONException e) {
            // If put throws, the body keeps only the pairs added before the failure.
            e.printStackTrace();
        }
        return body;
    }
}
