/*
 * Gson fills the three fields from the server's tag list. The Parcel constructor and writeToParcel
 * copy them to and from a Parcel, so a tag can travel in a Bundle.
 */
package cn.galbelor.zyspeed.background.data.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One tab of the home screen as the server lists it: its title and the feed it shows (ename).
 * Parcelable, as fragments get it in their arguments.
 */
public class NavigatorTag implements Parcelable {

    @SerializedName("id")
    public long id;

    /** The title shown on the tab. */
    @SerializedName("name")
    public String name;

    /** Which feed the tab shows: index, follow-topic, index-topic, index-interaction, ... */
    @SerializedName("ename")
    public String ename;

    public NavigatorTag() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them (id, name, ename); changing one
     * order without the other mixes up the values.
     */
    protected NavigatorTag(Parcel in) {
        id = in.readLong();
        name = in.readString();
        ename = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(ename);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild single tags and arrays of tags from a Parcel.
     */
    public static final Creator<NavigatorTag> CREATOR = new Creator<NavigatorTag>() {
        @Override
        public NavigatorTag createFromParcel(Parcel in) {
            return new NavigatorTag(in);
        }

        @Override
        public NavigatorTag[] newArray(int size) {
            return new NavigatorTag[size];
        }
    };
}
