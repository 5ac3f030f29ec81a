/*
 * Describes what a media browser opens, and travels between screens as a Parcelable. The
 * constructor copies the given media list. extraInfo and remoteLoad stay null and false unless
 * their setters are called. The parcel methods carry the post, the list, the index and both
 * settings in one fixed order.
 */
package cn.galbelor.zyspeed.ui.autoplay;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the media browser shows: the post, its media in order and the one to open first (index).
 * extraInfo is what the opener adds for statistics; remoteLoad asks the browser to fetch the
 * post's further videos and append them.
 */
public class MediaMetaData implements Parcelable {
    public PostDataBean postData;
    public ArrayList<Media> mediaList;
    public int index;
    private String extraInfo;
    private boolean remoteLoad;

    public MediaMetaData(PostDataBean postData, List<Media> mediaList, int index) {
        this.postData = postData;
        // The list is copied, so later changes to the caller's list do not reach this object. A
        // null list becomes an empty one.
        this.mediaList = mediaList == null ? new ArrayList<Media>() : new ArrayList<>(mediaList);
        // index is stored without a check. It may lie outside mediaList, for example 0 with an
        // empty list.
        this.index = index;
    }

    /**
     * The post the media come from.
     */
    public PostDataBean getSource() {
        return postData;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean needsRemoteLoad() {
        return remoteLoad;
    }

    public void setRemoteLoad(boolean remoteLoad) {
        this.remoteLoad = remoteLoad;
    }

    protected MediaMetaData(Parcel in) {
        // Fields are read in writeToParcel's order. postData is read with PostDataBean's class
        // loader so that its Parcelable class can be found.
        postData = in.readParcelable(PostDataBean.class.getClassLoader());
        // createTypedArrayList rebuilds the list with Media.CREATOR, pairing with writeTypedList.
        // A null list written reads back as null.
        mediaList = in.createTypedArrayList(Media.CREATOR);
        index = in.readInt();
        extraInfo = in.readString();
        // The flag travels as one byte, 1 for true. Any nonzero byte reads back as true.
        remoteLoad = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(postData, flags);
        dest.writeTypedList(mediaList);
        dest.writeInt(index);
        dest.writeString(extraInfo);
        dest.writeByte(remoteLoad ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaMetaData> CREATOR = new Creator<MediaMetaData>() {
        @Override
        public MediaMetaData createFromParcel(Parcel in) {
            return new MediaMetaData(in);
        }

        @Override
        public MediaMetaData[] newArray(int size) {
            return new MediaMetaData[size];
        }
    };
}
