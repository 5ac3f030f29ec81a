package cn.galbelor.zyspeed.api.favorite;

import cn.galbelor.zyspeed.background.favorite.Favorite;
import cn.galbelor.zyspeed.background.favorite.FavoriteListJson;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Favorite album endpoints.
 */
public interface FavoriteService {

    /**
     * Body: mid (the member), offset (0 for the first page).
     */
    @POST("/favor/list")
    Observable<FavoriteListJson> getFavorites(@Body JSONObject body);

    /**
     * Adds the post to the member's album. Body: id (the album), pid. Answers with the album.
     */
    @POST("/favor/add_post")
    Observable<Favorite> addPost(@Body JSONObject body);

    /**
     * A new album of the member. Body: name. Answers with the album.
     */
    @POST("/favor/create")
    Observable<Favorite> create(@Body JSONObject body);
}
