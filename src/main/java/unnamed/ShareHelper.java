/*
 * Fills InsideShareInfo requests for sharing posts, topics, comments, media and activities; each
 * entry point picks a numeric share type and ids, then opens InsideShareActivity. share turns a
 * filled InsideShareInfo into content. Types 9 and 8 are answered locally without a request. All
 * other types go to ShareService as a JSON body whose type name comes from getShareTypeName.
 * Results return through ShareCallback on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import cn.galbelor.zyspeed.api.share.ShareContentJson;
import cn.galbelor.zyspeed.api.share.ShareService;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.media.CommentInfo;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.share.InsideShareActivity;
import cn.galbelor.zyspeed.ui.share.InsideShareInfo;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import org.json.JSONException;
import org.json.JSONObject;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public final class ShareHelper {

    // 分享配置相关的

    public static void shareFromPost(Context context, PostDataBean post, InsideShareInfo shareInfo) {
        // Post shares reuse the caller's info object, with sid set to the post id; c_type 10 maps
        // to share type 2 (sent as "answer") and any other value to 1 ("post").
        shareInfo.setSid(post._id);
        shareInfo.setPostType(post.c_type);

        if (post.c_type == 10) {
            shareInfo.setShareType(2);
        } else {
            shareInfo.setShareType(1);
        }

        // A null image list and an empty one both count as no media.
        shareInfo.setHasMedia(post.imgVideos != null && !post.imgVideos.isEmpty());

        InsideShareActivity.open(context, shareInfo);
    }

    /**
     * Share type 4 is sent to the server as "topic", and the post type is forced to 0.
     */
    public static void shareFromId(Context context, long id, InsideShareInfo shareInfo) {
        shareInfo.setSid(id);
        shareInfo.setPostType(0);
        shareInfo.setShareType(4);

        InsideShareActivity.open(context, shareInfo);
    }

    /**
     * sid is always the comment id; pid comes from the post when one is given, otherwise from the
     * comment's own _pid.
     */
    public static void shareFromComment(Context context, PostDataBean post, Comment comment, InsideShareInfo shareInfo) {
        shareInfo.setSid(comment._id);
        if (post != null) {
            shareInfo.setPid(post._id);
            shareInfo.setPostType(post.c_type);

            // A flagged comment on a known post is shared as type 2 ("answer") rather than 5
            // ("review").
            if (comment.flagged) {
                shareInfo.setShareType(2);
            } else {
                shareInfo.setShareType(5);
            }
        } else {
            shareInfo.setShareType(5);
            shareInfo.setPid(comment._pid);
        }

        InsideShareActivity.open(context, shareInfo);
    }

    /**
     * Builds a fresh InsideShareInfo tagged as coming from media browsing, so no caller-owned info
     * object is changed.
     */
    public static void shareFromMedia(Context context, int postType, long pid, Media media, boolean shareImage) {

        InsideShareInfo info = new InsideShareInfo();
        info.setFrom("mediabrowse");

        // When shareImage is set, mime types 1 to 3 share the image itself as type 9, keyed by its
        // postImageId.
        if (shareImage && (media.mimeType == 1
                || media.mimeType == 2
                || media.mimeType == 3)) {
            info.setSid(media.getImage().postImageId);
            info.setShareType(9);
        } else {
            CommentInfo commentInfo = media.getComment();
            // An unflagged comment is shared as a review, with sid and rid both set to the comment
            // id and pid set to its parent.
            if (commentInfo != null && !commentInfo.flagged) {
                info.setPid(commentInfo.parentId);
                info.setSid(commentInfo.commentId);
                info.setRid(commentInfo.commentId);
                info.setShareType(5);
            } else {
                // With pid 0 and no unflagged comment, this branch sets no ids and no share type.
                if (pid != 0) {
                    // A flagged comment's id fills both sid and pid; without a comment, the post
                    // pid fills both.
                    if (commentInfo != null) {
                        info.setSid(commentInfo.commentId);
                        info.setPid(commentInfo.commentId);
                    } else {
                        info.setSid(pid);
                        info.setPid(pid);
                    }
                    if (postType == 10) {
                        info.setShareType(2);
                    } else {
                        info.setShareType(1);
                    }
                }

            }
        }

        // The post type is 0 for every media share, whatever postType was passed; postType only
        // picks between share types 1 and 2.
        info.setPostType(0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("w", media.width);
            jsonObject.put("h", media.height);

            // Only mime type 1 is labelled jpg; every other type, including 2 and 3, is labelled
            // gif.
            if (media.mimeType == 1) {
                jsonObject.put("fmt", "jpg");
            } else {
                jsonObject.put("fmt", "gif");
            }

            // Read after the branches above, so id matches whichever sid they chose.
            jsonObject.put("id", info.getSid());
        } catch (JSONException e) {
            // Put failures are only printed; the partly filled object is still attached below.
            e.printStackTrace();
        }

        info.setImageInfo(jsonObject);

        InsideShareActivity.open(context, info);
    }

    public static void shareFromActivity(Activity context, InsideShareInfo shareInfo) {
        // Activity shares are always type 8, which share answers locally as a link message.
        shareInfo.setShareType(8);
        InsideShareActivity.open(context, shareInfo);
    }

    public interface ShareCallback {
        void onShareContent(ShareContentJson json);

        void onError(Throwable throwable);
    }

    //给服务器发送分享消息的代码在这里
    public static void share(InsideShareInfo shareInfo, final ShareCallback callback) {

        // Types 9 and 8 return at once with a locally built ShareContentJson and never reach the
        // server.
        int shareType = shareInfo.getShareType();
        if (shareType == 9) {
            ShareContentJson json = new ShareContentJson();
            json.msg = shareInfo.getMsg();
            json.mtype = 2;
            json.content = "[图]";
            // The cover is the URL of the image whose id is in sid, with true passed to
            // ImageUrls.image.
            json.cover = ImageUrls.image(shareInfo.getSid(), true).getUrl();

            if (callback != null)
                callback.onShareContent(json);

            return;
        } else if (shareType == 8) {
            ShareContentJson json = new ShareContentJson();
            json.msg = shareInfo.getMsg();
            json.mtype = 12;
            json.content = "[链接]";

            if (callback != null)
                callback.onShareContent(json);
            return;
        }

        // For every other type, the request body holds sid and the type name, plus pid only for
        // type 5.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", shareInfo.getSid());
            if (shareInfo.getShareType() == 5) {
                jsonObject.put("pid", shareInfo.getPid());
            }

            // Type 3 also maps to "post", and unmapped types such as 10 send an empty string.
            jsonObject.put("type", getShareTypeName(shareInfo));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Results are observed on the main thread, so callbacks may touch views; onCompleted does
        // nothing, and a null callback drops both results and errors.
        ApiClient.create(ShareService.class)
                .insideShare(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShareContentJson>() {
                    @Override
                    public void onNext(ShareContentJson shareContentJson) {
                        handleContent(shareContentJson);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    public void handleContent(ShareContentJson shareContentJson) {
                        if (callback != null) {
                            callback.onShareContent(shareContentJson);
                        }
                    }
                });
    }

    /**
     * Maps the numeric share type to the server's type name, e.g. 5 to "review"; unlisted values
     * fall through to the empty default.
     */
    private static String getShareTypeName(InsideShareInfo shareInfo) {
        String typeName = "";
        switch (shareInfo.getShareType()) {
            case 1:
                typeName = "post";
                break;
            case 2:
                typeName = "answer";
                break;
            case 3:
                typeName = "post";
                break;
            case 4:
                typeName = "topic";
                break;
            case 5:
                typeName = "review";
                break;
            case 6:
                typeName = "ugcvideo";
                break;
            case 7:
                typeName = "ugcreview";
                break;
            case 8:
                typeName = "link";
                break;
            case 9:
                typeName = "image";
                break;
            case 11:
                typeName = "broadcast";
                break;
            default:
                break;
        }

        return typeName;
    }
}
