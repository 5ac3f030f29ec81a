/*
 * Sends a profile change as a type and value pair through FeedService. The JSON answer is mapped
 * to a null Void, so callers see only success or an error.
 */
package unnamed;

import cn.galbelor.zyspeed.api.feed.FeedService;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * Updates the member's profile fields.
 */
public class UserInfoApi {

    /**
     * type 0 sets the age group (1 to 4), type 1 the gender.
     */
    public Observable<Void> updateInfo(int type, int value) {
        JSONObject body = CommentApi.body("type", type, "value", value);
        return ApiClient.create(FeedService.class).updateInfo(body).map(new Func1<JSONObject, Void>() {
            @Override
            public Void call(JSONObject jsonObject) {
                return null;
            }
        });
    }
}
