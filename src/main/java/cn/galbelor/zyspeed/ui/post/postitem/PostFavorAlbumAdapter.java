/*
 * Binds each Favorite to one item_post_favor_album row.
 */
package cn.galbelor.zyspeed.ui.post.postitem;

import android.content.Context;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.favorite.Favorite;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Rows of favorite albums: the album name and how many posts it holds.
 */
public class PostFavorAlbumAdapter extends BaseQuickAdapter<Favorite, BaseViewHolder> {

    private final Context context;

    public PostFavorAlbumAdapter(Context context) {
        super(R.layout.item_post_favor_album);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Favorite item) {
        helper.setText(R.id.tv_album_name, item.name);
        // post_count is the format argument of favor_album_post_count, so the resource string
        // decides how the count reads; the context is kept only for this lookup.
        helper.setText(R.id.tv_album_count, context.getString(R.string.favor_album_post_count, item.post_count));
    }
}
