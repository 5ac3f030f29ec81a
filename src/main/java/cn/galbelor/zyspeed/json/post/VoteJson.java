/*
 * Wraps the poll under the vote key; vote is null when the key is absent.
 */
package cn.galbelor.zyspeed.json.post;

import cn.galbelor.zyspeed.json.recommend.VoteInfoBean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a vote: the poll with its counts and the member's choice.
 */
public class VoteJson {

    @SerializedName("vote")
    public VoteInfoBean vote;
}
