/*
 * Adds a role description and the state of an application to join a role to the base member
 * fields. The parcel constructor calls MemberInfo's first and then reads these four fields, in
 * exactly the order writeToParcel writes them after super.writeToParcel.
 */
package cn.galbelor.zyspeed.json.topic;

import android.os.Parcel;

import cn.galbelor.zyspeed.networking.data.MemberInfo;

import com.google.gson.annotations.SerializedName;

/**
 * A member in a topic's role lists (masters, admins, escorts, contributors) or an application to
 * join one of them.
 */
public class TopicMemberInfoBean extends MemberInfo {

    /** What the member does in the topic, shown under an admin or escort. */
    @SerializedName("describe")
    public String describe;

    /** The reason an applicant gave. */
    @SerializedName("reason")
    public String applyReason;

    /** An application that was agreed to. */
    @SerializedName("agreed")
    public boolean applyAgreed;

    /** An application that was refused. */
    @SerializedName("denied")
    public boolean applyDenied;

    public TopicMemberInfoBean() {
    }

    protected TopicMemberInfoBean(Parcel in) {
        // The superclass reads its fields first, so this order must match writeToParcel. A field
        // added on only one side shifts every later read.
        super(in);
        describe = in.readString();
        applyReason = in.readString();
        // Booleans travel as ints with 1 for true. Any other int read back gives false.
        applyAgreed = in.readInt() == 1;
        applyDenied = in.readInt() == 1;
    }

    /**
     * Returns describe unchanged. It stays null when the reply has no describe key.
     */
    public String getEscortDescribe() {
        return describe;
    }

    public String getApplyReason() {
        return applyReason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(describe);
        dest.writeString(applyReason);
        dest.writeInt(applyAgreed ? 1 : 0);
        dest.writeInt(applyDenied ? 1 : 0);
    }

    /**
     * This CREATOR builds the subclass. A parcel written by a TopicMemberInfoBean has to be read
     * through it, so that the four extra fields are read as well.
     */
    public static final Creator<TopicMemberInfoBean> CREATOR = new Creator<TopicMemberInfoBean>() {
        @Override
        public TopicMemberInfoBean createFromParcel(Parcel in) {
            return new TopicMemberInfoBean(in);
        }

        @Override
        public TopicMemberInfoBean[] newArray(int size) {
            return new TopicMemberInfoBean[size];
        }
    };
}
