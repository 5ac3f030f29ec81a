package cn.galbelor.zyspeed.api.favorite;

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
}
