package cn.galbelor.zyspeed.api.post;

import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.ui.media.component.VideoLikeMemberRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Likes of videos.
 */
public interface VideoLikeService {

    /**
     * A page of the members who liked the video, from the request's offset.
     */
    @POST("/video/liked_members")
    Observable<MemberListJson> getVideoLikedMembers(@Body VideoLikeMemberRequest request);

    /**
     * Takes back the current member's like of the video.
     */
    @POST("/video/cancel_like")
    Observable<EmptyJson> videoCancelLike(@Body VideoLikeMemberRequest request);

    /**
     * Takes back the current member's dislike of the video.
     */
    @POST("/video/cancel_dislike")
    Observable<EmptyJson> videoCancelDisLike(@Body VideoLikeMemberRequest request);
}
