/*
 * Describes one media item, such as a picked or uploaded file, in two forms: a JSON object whose
 * keys come from the SerializedName annotations, and a Parcelable for passing between components.
 * The Parcel carries every field, including videoType, and its write order and read order must
 * match. toString lists the fields for logs but leaves out videoType.
 */
package cn.galbelor.zyspeed.ui.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocalMedia implements Parcelable {

    @SerializedName("mediaId")
    public int mediaID;

    /**
     * Package-private, unlike the other fields, but it is still serialized and parceled.
     */
    @SerializedName("bucketId")
    int bucketId;

    @SerializedName("path")
    public String path;

    @SerializedName("createTime")
    public long createTime;

    @SerializedName("size")
    public long size;

    @SerializedName("type")
    public int type;

    @SerializedName("mimeType")
    public String mimeType;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("rotate")
    public int rotate;

    @SerializedName("duration")
    public long duration;

    @SerializedName("resId")
    public String resId;

    @SerializedName("ossKey")
    public String ossKey;

    @SerializedName("resType")
    public String resType;

    @SerializedName("fmt")
    public String fmt;

    @SerializedName("uri")
    public String uri;

    @SerializedName("md5")
    public String md5;

    @SerializedName("videoThumbUrl")
    public String videoThumbUrl;

    @SerializedName("id")
    public long id;

    @SerializedName("serverUrl")
    public String serverUrl;

    @Expose(deserialize = false, serialize = false)
    public int videoType;

    @Override
    public String toString() {
        // Lists every field except videoType. It is for debugging output only.
        return "LocalMedia{" +
                "mediaID=" + mediaID +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", type=" + type +
                ", mimeType='" + mimeType + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", rotate=" + rotate +
                ", duration=" + duration +
                ", resId='" + resId + '\'' +
                ", ossKey='" + ossKey + '\'' +
                ", resType='" + resType + '\'' +
                ", fmt='" + fmt + '\'' +
                ", uri='" + uri + '\'' +
                ", md5='" + md5 + '\'' +
                ", videoThumbUrl='" + videoThumbUrl + '\'' +
                ", id=" + id +
                ", serverUrl='" + serverUrl + '\'' +
                ", bucketID=" + bucketId +
                ", createTime=" + createTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 21 values in a fixed order. The Parcel constructor reads the same 21 values in
        // that order, and changing one side alone shifts every later field.
        dest.writeInt(this.mediaID);
        dest.writeInt(this.bucketId);
        dest.writeString(this.path);
        dest.writeLong(this.createTime);
        dest.writeLong(this.size);
        dest.writeInt(this.type);
        dest.writeString(this.mimeType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.rotate);
        dest.writeLong(this.duration);
        dest.writeString(this.resId);
        dest.writeString(this.ossKey);
        dest.writeString(this.resType);
        dest.writeString(this.fmt);
        dest.writeString(this.uri);
        dest.writeString(this.md5);
        dest.writeString(this.videoThumbUrl);
        dest.writeLong(this.id);
        dest.writeString(this.serverUrl);
        dest.writeInt(this.videoType);
    }

    /**
     * Needed by callers that build a LocalMedia field by field. Every field starts at the Java
     * default, which is 0, false or null.
     */
    public LocalMedia() {
    }

    /**
     * Reads back in write order; the int, long and String types must match each write as well.
     */
    protected LocalMedia(Parcel in) {
        this.mediaID = in.readInt();
        this.bucketId = in.readInt();
        this.path = in.readString();
        this.createTime = in.readLong();
        this.size = in.readLong();
        this.type = in.readInt();
        this.mimeType = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.rotate = in.readInt();
        this.duration = in.readLong();
        this.resId = in.readString();
        this.ossKey = in.readString();
        this.resType = in.readString();
        this.fmt = in.readString();
        this.uri = in.readString();
        this.md5 = in.readString();
        this.videoThumbUrl = in.readString();
        this.id = in.readLong();
        this.serverUrl = in.readString();
        this.videoType = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel source) {
            return new LocalMedia(source);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
