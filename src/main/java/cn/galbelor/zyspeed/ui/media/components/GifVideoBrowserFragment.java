/*
 * Browser page for a gif that the server delivers as a video file. The view is a TextureView
 * inside an aspect-ratio frame. The player exists only while the page is visible: play() creates
 * it muted and release() drops it. The TextureView's Surface and the player can appear in either
 * order, so whichever comes second connects them: the texture callback when the player already
 * exists, otherwise play(). Reaching the end seeks back to zero, so the clip loops.
 */
package cn.galbelor.zyspeed.ui.media.components;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.widget.AspectRatioFrameLayout;

import com.google.android.exoplayer2.Player;
import com.jude.swipbackhelper.DragZoomLayout;

import unnamed.VideoCacheManager;
import unnamed.VideoPlayer;

/**
 * A gif the server gives as a video: played silently over and over while the page is in front.
 */
public class GifVideoBrowserFragment extends GifPageFragment {
    private AspectRatioFrameLayout videoFrame;
    private TextureView textureView;
    /**
     * Null whenever nothing is playing. play() treats null as "not started", so release() must
     * clear it.
     */
    private VideoPlayer player;
    /**
     * Wraps the TextureView's texture while the texture is available; null before
     * onSurfaceTextureAvailable and after the texture is destroyed.
     */
    private Surface surface;

    public static GifVideoBrowserFragment newInstance(int index, Media media) {
        return withArguments(new GifVideoBrowserFragment(), index, media);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_browser_gif_video, container, false);
        dragZoomLayout = (DragZoomLayout) view.findViewById(R.id.dragZoomLayout);
        videoFrame = (AspectRatioFrameLayout) view.findViewById(R.id.fl_video_container);
        textureView = (TextureView) view.findViewById(R.id.textureView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Media media = getArgumentMedia();
        if (media == null) {
            return;
        }
        if (media.getHeight() > 0) {
            // The frame takes the media's shape, e.g. 640x360 gives about 1.78. A zero height
            // leaves the frame's ratio unchanged.
            videoFrame.setAspectRatio((float) media.getWidth() / media.getHeight());
        }
        // The zoom layout wraps the whole video_frame view rather than only the texture, so the
        // shaped frame is what zooms and drags.
        showInZoomLayout(media, view.findViewById(R.id.video_frame));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                // If the player already exists, the new surface goes to it at once; otherwise
                // play() picks it up later.
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The player is detached before the surface is released, so it never draws into a
                // released surface. Returning true lets the TextureView release the texture
                // itself.
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Visibility drives playback: becoming visible starts a player, and being hidden releases
        // it completely, so a page scrolled away holds no player.
        if (visible) {
            play();
        } else {
            release();
        }
    }

    private void play() {
        Media media = getArgumentMedia();
        ServerVideo video = media == null || media.getImage() == null ? null : media.getImage().videoInfo;
        // There is nothing to play without a video URL. A second play() while a player exists is
        // ignored, so two players never run at once.
        if (video == null || TextUtils.isEmpty(video.getUrl()) || player != null) {
            return;
        }
        player = new VideoPlayer(getContext());
        // Volume 0 keeps the gif silent.
        player.setVolume(0);
        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // On STATE_ENDED the player seeks back to 0, and since playWhenReady stays true,
                // playback starts again, which makes the loop. The null check covers an end event
                // that arrives after release().
                if (playbackState == Player.STATE_ENDED && player != null) {
                    player.seekTo(0);
                }
            }
        });
        player.prepare(VideoCacheManager.getInstance().createSource(Uri.parse(video.getUrl()), video.expire,
                video.getVideoKey(), null, null));
        // surface may still be null here; in that case the texture callback supplies it once the
        // texture is available.
        player.setSurface(surface);
        player.setPlayWhenReady(true);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released before super, so it does not outlive the view it draws to, even
        // when no visibility change arrived.
        release();
        super.onDestroyView();
    }
}
