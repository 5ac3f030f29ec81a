/*
 * Describes one image, gif or video shown in the media viewer. It is built from server image and
 * video data together with post and comment context, and passed between screens as a Parcelable.
 * The main constructor sorts the image into a mimeType and fmt pair. getFilePath and hasLocalFile
 * look up a cached local copy through a key made from this object. selected and flagged are not
 * written to the Parcel, so both are false after unparceling.
 */
package cn.galbelor.zyspeed.ui.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.ui.post.ads.AdMediaVideoBean;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.io.File;

import unnamed.MediaCacheKeys;
import unnamed.MediaFileCache;

public class Media implements Parcelable {
    /**
     * Not parceled, so it is false after a round trip.
     */
    public transient boolean selected;
    /**
     * final, so each constructor, including the Parcel one, must assign it exactly once.
     */
    public final String tag;

    public long mediaId;
    public int height;
    public int width;

    public ServerImage image;
    public String fmt;
    public String title;
    public boolean fromGodReview;
    public String source;
    /** The page the media was opened from, for statistics. */
    public String referer;

    public CommentInfo comment;
    public long sourceId;
    /**
     * Not written by writeToParcel, so it reads as false after unparceling.
     */
    public boolean flagged;
    /**
     * Set by the main constructor: 1 for jpeg, 2 for gif, 3 for a long gif and 4 for video.
     */
    public int mimeType;
    public ServerVideo video;

    public AdMediaVideoBean adVideo; //广告视频

    /**
     * Sets only the tag; every other field keeps its default.
     */
    public Media(String tag) {
        this.tag = tag;
    }

    /*************************
     * helper methods
     **************************/
    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public ServerImage getImage() {
        return image;
    }

    public void setImage(ServerImage image) {
        this.image = image;
    }

    public ServerVideo getVideo() {
        return video;
    }

    public String getFilePath() {
        // The path comes from the media file cache for this object's key.
        return MediaFileCache.pathFor(MediaCacheKeys.of(this));
    }

    public boolean hasLocalFile() {
        // False when there is no path or no file at that path. getFilePath is evaluated twice.
        return !TextUtils.isEmpty(getFilePath()) && new File(getFilePath()).exists();
    }

    public CommentInfo getComment() {
        return comment;
    }

    public boolean hasComment() {
        return comment != null;
    }

    public boolean hasAdVideo() {
        return adVideo != null;
    }

    public Media(ServerImage image, ServerVideo video, PostDataBean postData, boolean fromGodReview,
                 String source, Comment comment,
                 long sourceId, String tag) {
        // The long-gif test must come first; otherwise a long gif would match the plain gif branch
        // and get 2. The video argument is kept only when the image is a video. image must be
        // non-null.
        if (image.isLongImage() && image.isGif()) {
            mimeType = 3;
            fmt = "gif";
        } else if (image.isGif()) {
            mimeType = 2;
            fmt = "gif";
        } else if (image.isVideo()) {
            mimeType = 4;
            this.video = video;
            fmt = "mp4";
        } else {
            mimeType = 1;
            fmt = "jpeg";
        }
        setImage(image);
        this.mediaId = image.postImageId;
        this.width = image.width;
        this.height = image.height;
        // title is null when there is no post.
        this.title = postData == null ? null : postData.postContent;
        this.fromGodReview = fromGodReview;
        // The Comment is copied into a CommentInfo, so later changes to the Comment do not reach
        // this Media.
        this.comment = comment == null ? null : new CommentInfo(comment);
        this.sourceId = sourceId;
        this.source = source;
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mediaId);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        // writeParcelable accepts null, so image, comment, video and adVideo may all be absent.
        dest.writeParcelable(this.image, flags);
        dest.writeString(this.fmt);
        dest.writeString(this.title);
        dest.writeByte(this.fromGodReview ? (byte) 1 : (byte) 0);
        dest.writeString(this.source);
        dest.writeString(this.referer);
        // tag goes between referer and comment, and the Parcel constructor reads it at the same
        // position.
        dest.writeString(this.tag);
        dest.writeParcelable(this.comment, flags);
        dest.writeLong(this.sourceId);
        dest.writeInt(this.mimeType);
        dest.writeParcelable(this.video, flags);
        dest.writeParcelable(this.adVideo, flags);
    }

    protected Media(Parcel in) {
        this.mediaId = in.readLong();
        this.height = in.readInt();
        this.width = in.readInt();
        // Each nested Parcelable is read with its own class's loader so its CREATOR can be found.
        this.image = in.readParcelable(ServerImage.class.getClassLoader());
        this.fmt = in.readString();
        this.title = in.readString();
        this.fromGodReview = in.readByte() != 0;
        this.source = in.readString();
        this.referer = in.readString();
        this.tag = in.readString();
        this.comment = in.readParcelable(CommentInfo.class.getClassLoader());
        this.sourceId = in.readLong();
        this.mimeType = in.readInt();
        this.video = in.readParcelable(ServerVideo.class.getClassLoader());
        this.adVideo = in.readParcelable(AdMediaVideoBean.class.getClassLoader());
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public boolean isLongImage() {
        // Long means height is more than 2.5 times width. Example: 400x1100 gives 2.75, so true;
        // 400x1000 gives exactly 2.5, so false. The float cast keeps 1100/400 from truncating to
        // 2, and the positive-size checks keep zero dimensions out of the ratio.
        return 0 < width && 0 < height && 2.5 < (float) height / width;
    }

    /**
     * True for source "assess" or tag "h5_godreview"; false for a null media.
     */
    public static boolean isGodReviewMedia(Media media) {
        return media != null && (TextUtils.equals(media.source, "assess")
                || TextUtils.equals("h5_godreview", media.tag));
    }

    public long getCommentId() {
        // Returns -1 when there is no comment.
        return comment == null ? -1 : comment.commentId;
    }
}
