package unnamed;

import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.background.member.MemberCommentListJson;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * Requests about comments.
 */
public class CommentApi {

    private final MemberService memberService = ApiClient.create(MemberService.class);

    /**
     * A page of the member's comments, sorted "new" (newest first) or "hot" (most liked first).
     */
    public Observable<MemberCommentListJson> getUserComments(long memberId, String sort, long offset) {
        JSONObject body = new JSONObject();
        try {
            body.put("mid", memberId);
            body.put("sort", sort);
            body.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return memberService.getComments(body);
    }
}
