/*
 * Declares the Retrofit calls for a post's comments: lists by likes, by time or around one
 * comment, one comment's replies, adding and deleting, liking and disliking, and who liked. Each
 * method posts one JSON body to its path and returns an RxJava Observable of the parsed answer,
 * which Retrofit sends only once something subscribes. Comments of answers use their own like and
 * dislike paths under /answer/review, and those return different types.
 */
package cn.galbelor.zyspeed.api.review;

import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.json.post.PostDisLike;
import cn.galbelor.zyspeed.json.review.CommentResult;
import cn.galbelor.zyspeed.json.review.InnerCommentListResult;
import cn.galbelor.zyspeed.json.review.PostNewReviewListResult;
import cn.galbelor.zyspeed.json.review.PostReviewListResult;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Comment ("review") endpoints.
 */
public interface ReviewService {

    /**
     * A post's comments by likes. Body: pid, offset (index), and filter with page for a
     * filtered list.
     */
    @POST("/review/hot")
    Observable<PostReviewListResult> hotReviews(@Body JSONObject body);

    /**
     * A post's comments by time. Body: pid, offset (0 for the newest), and filter with page for a
     * filtered list.
     */
    @POST("/review/new")
    Observable<PostNewReviewListResult> newReviews(@Body JSONObject body);

    /**
     * The newest comments from one comment on. Body: pid, rid, key, offset.
     */
    @POST("/review/around")
    Observable<PostNewReviewListResult> reviewsAround(@Body JSONObject body);

    /**
     * A comment with its replies. Body: pid, rid, offset (0 for the first page).
     */
    @POST("/review/sub_reviews")
    Observable<InnerCommentListResult> subReviews(@Body JSONObject body);

    /**
     * A new comment on a post, or a reply with rid. Body: pid, c_type, review, imgs, videos,
     * audio {url, dur}, at, from, and rid for a reply.
     */
    @POST("/review/add")
    Observable<CommentResult> add(@Body JSONObject body);

    /**
     * Body: pid, rid. Only the writer may delete a comment.
     */
    @POST("/review/delete")
    Observable<JSONObject> delete(@Body JSONObject body);

    /**
     * Body: pid, rid, from, status.
     */
    @POST("/review/like")
    Observable<JSONObject> like(@Body JSONObject body);

    /**
     * Dislikes a post's comment. The answer stays raw JSON, unlike the answer-comment dislike
     * below, which parses into PostDisLike.
     */
    @POST("/review/dislike")
    Observable<JSONObject> dislike(@Body JSONObject body);

    /**
     * Posts to /review/cancel_like. The caller reads the answer as raw JSON.
     */
    @POST("/review/cancel_like")
    Observable<JSONObject> cancelLike(@Body JSONObject body);

    /**
     * A comment of an answer. Body: rid, pid, from.
     */
    @POST("/answer/review/like")
    Observable<JSONObject> likeAnswerReview(@Body JSONObject body);

    /**
     * The only like or dislike call here whose answer parses into a typed result, PostDisLike,
     * rather than raw JSON.
     */
    @POST("/answer/review/dislike")
    Observable<PostDisLike> dislikeAnswerReview(@Body JSONObject body);

    /**
     * The members who liked (up 1) or disliked (up 0) a comment. Body: pid, rid, up.
     */
    @POST("/review/liked_users")
    Observable<MemberListJson> likedUsers(@Body JSONObject body);
}
