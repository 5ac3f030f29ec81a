package cn.galbelor.zyspeed.api.topic;

import cn.galbelor.zyspeed.background.topic.RecommendTopicInitDataInPublishModel;
import cn.galbelor.zyspeed.background.topic.TopicDetail;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.topic.FeedTopicList;
import cn.galbelor.zyspeed.json.topic.QueryFobiddenJson;
import cn.galbelor.zyspeed.json.topic.TopicApplyListJson;
import cn.galbelor.zyspeed.json.topic.TopicFollowerListJson;
import cn.galbelor.zyspeed.json.topic.TopicListResult;
import cn.galbelor.zyspeed.json.topic.TopicListSearchResult;
import cn.galbelor.zyspeed.json.topic.TopicPartListJson;
import cn.galbelor.zyspeed.json.topic.TopicReportPostListResult;
import cn.galbelor.zyspeed.json.topic.TopicTop;
import cn.galbelor.zyspeed.json.topic.TopicTypeJson;
import cn.galbelor.zyspeed.ui.home.zuiyou.topic.entity.TopicFeedResult;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Topic endpoints.
 */
public interface TopicService {

    /**
     * Body: tid.
     */
    @POST("/topic/parts")
    Observable<TopicPartListJson> getTopicParts(@Body JSONObject body);

    /**
     * Body: tid, pid, part_id. Answers with the topic's parts.
     */
    @POST("/topic/update_post_part")
    Observable<TopicPartListJson> updatePostPart(@Body JSONObject body);

    /**
     * The followed-topics feed: the member's followed topics, or recommended ones when none.
     * Body: direction, c_types, up_offset, down_offset, suggest_offset.
     */
    @POST("/topic/feed")
    Observable<TopicFeedResult> getTopicFeed(@Body JSONObject body);

    /**
     * The topic with the member's role in it, its brief, pinned posts, admins and escorts, and a
     * page of its posts. Body: tid, from, offset (0: the first page), part_id, pid.
     */
    @POST("/topic/detail")
    Observable<TopicDetail.Result> getTopicDetail(@Body JSONObject body);

    /**
     * Topics related to one. Body: tid.
     */
    @POST("/topic/related")
    Observable<FeedTopicList> getRelatedTopic(@Body JSONObject body);

    /**
     * Follows a topic. Body: tid, from, click_cb, pos.
     */
    @POST("/topic/follow")
    Observable<EmptyJson> topicfollow(@Body JSONObject body);

    /**
     * Unfollows a topic. Body: tid, from, click_cb, pos.
     */
    @POST("/topic/cancel_follow")
    Observable<EmptyJson> topicUnfollow(@Body JSONObject body);

    /**
     * Records that a topic was shared. Body: tid.
     */
    @POST("/topic/share")
    Observable<EmptyJson> share(@Body JSONObject body);

    /**
     * Pins a followed topic on top of the member's followed topics. Body: tid.
     */
    @POST("/topic/top")
    Observable<TopicTop> top(@Body JSONObject body);

    /**
     * Unpins a followed topic. Body: tid.
     */
    @POST("/topic/untop")
    Observable<EmptyJson> untop(@Body JSONObject body);

    /**
     * A page of the topic's members; the first also lists those in roles. Body: tid, offset.
     */
    @POST("/topic/members")
    Observable<TopicFollowerListJson> getFollowers(@Body JSONObject body);

    /**
     * Opens or closes the recruiting of admins. Body: tid, status ("open", "close").
     */
    @POST("/topic/recruit")
    Observable<Void> updateRecruitStatus(@Body JSONObject body);

    /**
     * A master's decision about a member: "fire" an admin, "agree" to or "refuse" an application.
     * Body: tid, mid, op.
     */
    @POST("/topic/operate_member")
    Observable<Void> operateMember(@Body JSONObject body);

    /**
     * Dismisses an escort. Body: tid, mid, op ("fire").
     */
    @POST("/topic/operate_escort")
    Observable<EmptyJson> operateEscort(@Body JSONObject body);

    /**
     * The member's own step: "retire" asks to resign. Body: tid, op.
     */
    @POST("/topic/operate_self")
    Observable<EmptyJson> operateSelf(@Body JSONObject body);

    /**
     * The applications to a topic's escort team or admins. Body: tid, type ("escort", "admin").
     */
    @POST("/topic/applies")
    Observable<TopicApplyListJson> getApplies(@Body JSONObject body);

    /**
     * A page of the topic's reported posts with the report counts. Body: tid, offset.
     */
    @POST("/topic/reported_posts")
    Observable<TopicReportPostListResult> getReportedPosts(@Body JSONObject body);

    /**
     * Pins a post of the topic, or changes a pinned post's title and cover. Body: tid, pid, text,
     * img_id.
     */
    @POST("/topic/top_post")
    Observable<Void> topPost(@Body JSONObject body);

    /**
     * Unpins a post. Body: tid, pid.
     */
    @POST("/topic/cancel_top_post")
    Observable<Void> cancelTopPost(@Body JSONObject body);

    /**
     * A master changes the topic's name and brief. Body: tid, topic, brief.
     */
    @POST("/topic/update")
    Observable<EmptyJson> updateTopic(@Body JSONObject body);

    /**
     * A page of the posts a member took down in the topic. Body: tid, mid, offset.
     */
    @POST("/topic/deleted_posts")
    Observable<TopicReportPostListResult> getDeletedPosts(@Body JSONObject body);

    /**
     * The kind of the topic. Body: tid.
     */
    @POST("/topic/type")
    Observable<TopicTypeJson> getTopicType(@Body JSONObject body);

    /**
     * Whether the member is forbidden to post in the topic. Body: tid.
     */
    @POST("/topic/is_forbidden")
    Observable<QueryFobiddenJson> isForbidden(@Body JSONObject body);

    /**
     * What the topic picker opens with: categories, the first one's id and its first topics.
     * Body: type.
     */
    @POST("/topic/publish_init")
    Observable<RecommendTopicInitDataInPublishModel.InitData> getPublishTopicInitData(@Body JSONObject body);

    /**
     * A page of a category's topics (the square's 0: all topics, 1001: the followed ones).
     * Body: cid, offset.
     */
    @POST("/topic/list")
    Observable<TopicListResult> getTopicList(@Body JSONObject body);

    /**
     * A page of the topics found by a keyword, for the topic picker. Body: q, offset.
     */
    @POST("/topic/search")
    Observable<TopicListSearchResult> searchTopics(@Body JSONObject body);

    /**
     * Moves the member's post to another topic. Body: pid, tid, type.
     */
    @POST("/topic/modify_post_topic")
    Observable<EmptyJson> modifyPostTopic(@Body JSONObject body);
}
