/*
 * Holds the share values with plain getters and setters, and carries them across an intent as a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order: three longs,
 * two ints, one byte, then three strings. Changing the order or the type of one side without the
 * other shifts every field read after it.
 */
package cn.galbelor.zyspeed.ui.share;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an in-app share sends to a member: what is shared (sid, with its post pid and comment
 * rid), its kind (shareType, as ShareHelper numbers them), the post's type, where the share
 * started, the sender's note and, for an image, the image's info. Parcelable so the member lists
 * can take it in their intents.
 */
public class InsideShareInfo implements Parcelable {

    private long sid;
    private long pid;
    private long rid;
    private int postType;
    private int shareType;
    private boolean hasMedia;
    private String from;
    private String msg;
    /**
     * JSONObject is not Parcelable, so it travels as its string form.
     */
    private JSONObject imageInfo;

    public InsideShareInfo() {
    }

    protected InsideShareInfo(Parcel in) {
        sid = in.readLong();
        pid = in.readLong();
        rid = in.readLong();
        postType = in.readInt();
        shareType = in.readInt();
        // A boolean is written as a byte; any nonzero byte reads back as true.
        hasMedia = in.readByte() != 0;
        from = in.readString();
        msg = in.readString();
        // A null string means there is no image; a string that fails to parse also leaves
        // imageInfo null, without an error.
        String image = in.readString();
        if (image != null) {
            try {
                imageInfo = new JSONObject(image);
            } catch (JSONException e) {
                imageInfo = null;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sid);
        dest.writeLong(pid);
        dest.writeLong(rid);
        dest.writeInt(postType);
        dest.writeInt(shareType);
        dest.writeByte(hasMedia ? (byte) 1 : (byte) 0);
        dest.writeString(from);
        dest.writeString(msg);
        // Writes null when there is no image, which the reading side turns back into null.
        dest.writeString(imageInfo == null ? null : imageInfo.toString());
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up to rebuild the object from an intent's parcel.
     */
    public static final Creator<InsideShareInfo> CREATOR = new Creator<InsideShareInfo>() {
        @Override
        public InsideShareInfo createFromParcel(Parcel in) {
            return new InsideShareInfo(in);
        }

        @Override
        public InsideShareInfo[] newArray(int size) {
            return new InsideShareInfo[size];
        }
    };

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public boolean hasMedia() {
        return hasMedia;
    }

    public void setHasMedia(boolean hasMedia) {
        this.hasMedia = hasMedia;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSONObject getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(JSONObject imageInfo) {
        this.imageInfo = imageInfo;
    }
}
