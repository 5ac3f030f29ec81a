package unnamed;

import cn.galbelor.zyspeed.api.review.ReviewService;
import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.background.member.MemberCommentListJson;
import cn.galbelor.zyspeed.json.review.InnerCommentListResult;
import cn.galbelor.zyspeed.json.review.PostNewReviewListResult;
import cn.galbelor.zyspeed.json.review.PostReviewListResult;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * Requests for a post's comment lists, and a member's comments.
 */
public class CommentApi {

    private final ReviewService service = ApiClient.create(ReviewService.class);
    private final MemberService memberService = ApiClient.create(MemberService.class);

    /**
     * A page of the member's comments, sorted "new" (newest first) or "hot" (most liked first).
     */
    public Observable<MemberCommentListJson> getUserComments(long memberId, String sort, long offset) {
        return memberService.getComments(body("mid", memberId, "sort", sort, "offset", offset));
    }

    public Observable<PostReviewListResult> fetchHotComments(long postId, int offset) {
        return service.hotReviews(body("pid", postId, "offset", offset));
    }

    public Observable<PostReviewListResult> fetchHotCommentsFiltered(long postId, int offset, String filter, int page) {
        return service.hotReviews(body("pid", postId, "offset", offset, "filter", filter, "page", page));
    }

    public Observable<PostNewReviewListResult> fetchNewComments(long postId, long offset) {
        return service.newReviews(body("pid", postId, "offset", offset));
    }

    public Observable<PostNewReviewListResult> fetchNewCommentsFiltered(long postId, long offset, String filter, int page) {
        return service.newReviews(body("pid", postId, "offset", offset, "filter", filter, "page", page));
    }

    /**
     * The comments from commentId on, newest first; key is the server's token for the place.
     */
    public Observable<PostNewReviewListResult> fetchCommentsAround(long postId, long commentId, String key, long offset) {
        return service.reviewsAround(body("pid", postId, "rid", commentId, "key", key, "offset", offset));
    }

    /**
     * The comment with its replies from offset on.
     */
    public Observable<InnerCommentListResult> fetchInnerComments(long postId, long commentId, long offset) {
        return service.subReviews(body("pid", postId, "rid", commentId, "offset", offset));
    }

    /**
     * A request body of name, value pairs.
     */
    public static JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
