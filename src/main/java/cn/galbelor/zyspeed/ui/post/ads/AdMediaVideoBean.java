package cn.galbelor.zyspeed.ui.post.ads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video of an ad shown among a post's media.
 */
public class AdMediaVideoBean implements Parcelable {

    public AdMediaVideoBean() {
    }

    protected AdMediaVideoBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdMediaVideoBean> CREATOR = new Creator<AdMediaVideoBean>() {
        @Override
        public AdMediaVideoBean createFromParcel(Parcel in) {
            return new AdMediaVideoBean(in);
        }

        @Override
        public AdMediaVideoBean[] newArray(int size) {
            return new AdMediaVideoBean[size];
        }
    };
}
