package com.izuiyou.network.api;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;
import rx.Observable;
import unnamed.AdResponse;

/**
 * Requests to whole URLs outside the app's API, such as ad tracking links.
 */
public interface HttpService {

    /**
     * GET of url, sent with the given User-Agent.
     */
    @GET
    Observable<AdResponse> rxGet(@Url String url, @Header("User-Agent") String userAgent);
}
