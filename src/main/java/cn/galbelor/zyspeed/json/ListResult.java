package cn.galbelor.zyspeed.json;

import java.util.ArrayList;

/**
 * One page of a paged list as the server returns it.
 */
public interface ListResult<T> {

    /**
     * The items of this page; never null.
     */
    ArrayList<T> getList();

    /**
     * Whether pages follow this one. loadedCount is the number of items the list already holds;
     * results that carry the server's own flag ignore it.
     */
    boolean hasMore(int loadedCount);

    /**
     * The offset to ask for the next page with. loadedCount is as for hasMore.
     */
    String getOffset(int loadedCount);
}
