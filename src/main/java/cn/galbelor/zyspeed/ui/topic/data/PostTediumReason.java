/*
 * Gson model of one reason, read from the keys id and title. The title plays no part in equality,
 * so lists and sets find a reason by its id alone.
 */
package cn.galbelor.zyspeed.ui.topic.data;

import com.google.gson.annotations.SerializedName;

/**
 * One "not interested" reason offered for a post. Two reasons are equal when their label ids are
 * equal, so a reason from the post and the same reason from the app config match.
 */
public class PostTediumReason {

    @SerializedName("id")
    public long labelID;

    @SerializedName("title")
    public String labelName;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PostTediumReason)) {
            return false;
        }
        return labelID == ((PostTediumReason) o).labelID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, so equal ids always give
        // equal hashes, as equals requires.
        return (int) (labelID ^ (labelID >>> 32));
    }
}
