/*
 * A Gson model in which list holds the invitees read from the reply's list key, each with a
 * numeric id, a numeric avatar and a name.
 */
package cn.galbelor.zyspeed.ui.home.answer.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The members a question's asker may invite to answer it.
 */
public class InvitationListBean {

    @SerializedName("list")
    public List<Invitee> list;

    /** One member to invite: id, avatar and name. */
    public static class Invitee {
        @SerializedName("id")
        public long id;

        @SerializedName("avatar")
        public long avatar;

        @SerializedName("name")
        public String name;
    }
}
