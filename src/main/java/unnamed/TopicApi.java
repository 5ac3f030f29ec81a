/*
 * Builds the request bodies for topic requests and hands each one to the TopicService client,
 * returning its Observable as is. Every call passes its fields to CommentApi.body as name and
 * value pairs. The names are the server's field names: "tid" for a topic, "pid" for a post, "mid"
 * for a member and "offset" for paging. One method goes through MemberService instead of the
 * shared client.
 */
package unnamed;

import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.api.topic.TopicService;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.topic.MemberTopicListJson;
import cn.galbelor.zyspeed.json.topic.TopicApplyListJson;
import cn.galbelor.zyspeed.json.topic.TopicFollowerListJson;
import cn.galbelor.zyspeed.json.topic.TopicListResult;
import cn.galbelor.zyspeed.json.topic.TopicListSearchResult;
import cn.galbelor.zyspeed.json.topic.TopicPartListJson;
import cn.galbelor.zyspeed.json.topic.TopicReportPostListResult;
import cn.galbelor.zyspeed.json.topic.TopicTypeJson;

import org.json.JSONObject;

import rx.Observable;

/**
 * Requests about topics.
 */
public class TopicApi {

    /**
     * One service client is created per TopicApi instance and shared by all its calls.
     */
    private final TopicService service = ApiClient.create(TopicService.class);

    public Observable<TopicPartListJson> getTopicParts(long topicId) {
        // The body carries only the topic id, under "tid".
        JSONObject body = CommentApi.body("tid", topicId);
        return service.getTopicParts(body);
    }

    /**
     * Files the post under the given part of its topic.
     */
    public Observable<TopicPartListJson> updatePostPart(long topicId, long postId, int partId) {
        // partId goes out as "part_id", and the answer has the same type as getTopicParts.
        JSONObject body = CommentApi.body("tid", topicId, "pid", postId, "part_id", partId);
        return service.updatePostPart(body);
    }

    /**
     * A page of the topic's members from offset; the first page also lists those in roles.
     */
    public Observable<TopicFollowerListJson> loadFollowers(long topicId, int offset) {
        // The offset goes out unchanged, and no page size is sent in the body.
        return service.getFollowers(CommentApi.body("tid", topicId, "offset", offset));
    }

    /**
     * Opens ("open") or closes ("close") the recruiting of admins.
     */
    public Observable<Void> updateRecruitStatus(long topicId, String status) {
        // The status string is sent as given; nothing here limits it to the two values.
        return service.updateRecruitStatus(CommentApi.body("tid", topicId, "status", status));
    }

    /**
     * A master's decision about a member: "fire", "agree" or "refuse".
     */
    public Observable<Void> operateMember(long topicId, long memberId, String op) {
        // Same body shape as operateEscort; only the service call and the answer type differ.
        return service.operateMember(CommentApi.body("tid", topicId, "mid", memberId, "op", op));
    }

    public Observable<EmptyJson> operateEscort(long topicId, long memberId, String op) {
        // Same fields as operateMember, but through the escort call, and it answers with an
        // EmptyJson instead of Void.
        return service.operateEscort(CommentApi.body("tid", topicId, "mid", memberId, "op", op));
    }

    /**
     * The member's own step in the topic: "retire" asks to resign.
     */
    public Observable<EmptyJson> operateSelf(long topicId, String op) {
        // Unlike operateMember, no "mid" is sent, only the topic and the step.
        return service.operateSelf(CommentApi.body("tid", topicId, "op", op));
    }

    /**
     * The applications of the type ("escort", "admin").
     */
    public Observable<TopicApplyListJson> loadApplies(long topicId, String type) {
        // type is sent as given, under "type".
        return service.getApplies(CommentApi.body("tid", topicId, "type", type));
    }

    public Observable<TopicReportPostListResult> loadReportedPosts(long topicId, int offset) {
        // Paged by offset like loadFollowers; the answer has the same type as loadDeletedPosts.
        return service.getReportedPosts(CommentApi.body("tid", topicId, "offset", offset));
    }

    /**
     * Pins the post with the title and cover image, or changes them when it is pinned already.
     */
    public Observable<Void> setTopPost(long topicId, long postId, String text, long imageId) {
        // The title goes out as "text" and the cover as "img_id"; the same call serves both first
        // pinning and later edits.
        return service.topPost(CommentApi.body("tid", topicId, "pid", postId, "text", text, "img_id", imageId));
    }

    public Observable<Void> cancelTopPost(long topicId, long postId) {
        // Needs only the topic and post ids, with no title or image.
        return service.cancelTopPost(CommentApi.body("tid", topicId, "pid", postId));
    }

    /**
     * A page of the topics the member follows.
     */
    public Observable<MemberTopicListJson> getUserTopics(long memberId, long offset) {
        // The member's topics are keyed by "mid" and the offset alone, with no topic id.
        JSONObject body = CommentApi.body("mid", memberId, "offset", offset);
        // Goes through a MemberService built on each call rather than the shared TopicService
        // field.
        return ApiClient.create(MemberService.class).getTopics(body);
    }

    /**
     * Changes the topic's name and brief, for its master.
     */
    public Observable<EmptyJson> updateTopic(long topicId, String name, String brief) {
        // The new name is sent under "topic" and the brief under "brief".
        return service.updateTopic(CommentApi.body("tid", topicId, "topic", name, "brief", brief));
    }

    /**
     * A page of the posts the member took down in the topic.
     */
    public Observable<TopicReportPostListResult> loadDeletedPosts(long topicId, long memberId, int offset) {
        // Both the topic and the member are sent, so the page holds only that member's removals in
        // that topic.
        return service.getDeletedPosts(CommentApi.body("tid", topicId, "mid", memberId, "offset", offset));
    }

    public Observable<TopicTypeJson> getTopicType(long topicId) {
        JSONObject body = CommentApi.body("tid", topicId);
        // Same single-field body as getTopicParts.
        return service.getTopicType(body);
    }

    /**
     * A page of a category's topics.
     */
    public Observable<TopicListResult> getTopicList(long cid, long offset) {
        // cid picks the category; the offset pages as in the other list calls, but here as a long.
        return service.getTopicList(CommentApi.body("cid", cid, "offset", offset));
    }

    /**
     * A page of the topics found by a keyword.
     */
    public Observable<TopicListSearchResult> searchTopics(String keyword, long offset) {
        // The keyword goes out under "q" as given, with the offset for paging.
        JSONObject body = CommentApi.body("q", keyword, "offset", offset);
        return service.searchTopics(body);
    }

    /**
     * Moves the member's post to another topic.
     */
    public Observable<EmptyJson> modifyTopic(long postId, long topicId, int postType) {
        // The post id comes first in the arguments. postType goes out as "type", beside the target
        // topic's "tid".
        JSONObject body = CommentApi.body("pid", postId, "tid", topicId, "type", postType);
        return service.modifyPostTopic(body);
    }
}
