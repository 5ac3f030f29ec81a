/*
 * Builds a JSON body for each album call with CommentApi.body and sends it through a
 * FavoriteService that ApiClient creates once per FavoriteApi.
 */
package unnamed;

import cn.galbelor.zyspeed.api.favorite.FavoriteService;
import cn.galbelor.zyspeed.background.favorite.Favorite;
import cn.galbelor.zyspeed.background.favorite.FavoriteListJson;

import org.json.JSONObject;

import rx.Observable;

/**
 * Requests about favorite albums.
 */
public class FavoriteApi {

    private final FavoriteService service = ApiClient.create(FavoriteService.class);

    /**
     * One page of the member's albums, starting at offset.
     */
    public Observable<FavoriteListJson> getFavorites(long memberId, long offset) {
        // The body keys are mid for the member and offset for the paging position.
        JSONObject body = CommentApi.body("mid", memberId, "offset", offset);
        return service.getFavorites(body);
    }

    public Observable<Favorite> addPost(long albumId, long postId) {
        // id is the album and pid is the post added to it.
        return service.addPost(CommentApi.body("id", albumId, "pid", postId));
    }

    public Observable<Favorite> create(String name) {
        return service.create(CommentApi.body("name", name));
    }
}
