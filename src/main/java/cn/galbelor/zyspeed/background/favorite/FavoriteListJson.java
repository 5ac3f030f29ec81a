/*
 * Adapts the server's page of albums to the ListResult paging contract: the list, whether another
 * page exists, and the offset to ask for it with.
 */
package cn.galbelor.zyspeed.background.favorite;

import cn.galbelor.zyspeed.json.ListResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the signed-in member's favorite albums. The server says whether more follow and
 * where the next page starts.
 */
public class FavoriteListJson implements ListResult<Favorite> {

    @SerializedName("list")
    public ArrayList<Favorite> list = new ArrayList<>();

    @SerializedName("more")
    public int more;

    @SerializedName("offset")
    public long offset;

    @Override
    public ArrayList<Favorite> getList() {
        return list == null ? new ArrayList<Favorite>() : list;
    }

    /**
     * loadedCount is ignored and only the server's flag counts; any value other than 1 means no
     * more pages.
     */
    @Override
    public boolean hasMore(int loadedCount) {
        return more == 1;
    }

    @Override
    public String getOffset(int loadedCount) {
        return String.valueOf(offset);
    }
}
