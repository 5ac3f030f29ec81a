/*
 * Adds a post to one of the member's favourite albums, on top of FavoriteAlbumDialog's album list.
 * Tapping an album sends the add and, on success, updates that album's count and closes the
 * dialog. The add button asks for a name, creates the album on the server, puts it first in the
 * shared favourites cache and hands it to the list. Errors only show a toast and leave the dialog
 * open.
 */
package cn.galbelor.zyspeed.ui.post;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import cn.galbelor.zyspeed.background.favorite.Favorite;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.FavoriteApi;
import unnamed.FavoriteAlbumDialog;
import unnamed.FavoriteCache;
import unnamed.ToastUtil;

/**
 * Adds a post to one of the member's favourite albums: tapping an album adds it there; the add
 * button makes a new album first.
 */
public class PostFavoriteDialog extends FavoriteAlbumDialog {

    private final PostDataBean post;
    /**
     * One client per dialog, used both to add posts and to create albums.
     */
    private final FavoriteApi favoriteApi = new FavoriteApi();

    public PostFavoriteDialog(Context context, PostDataBean post) {
        super(context);
        this.post = post;
    }

    @Override
    protected void onFavoriteItemClick(int position) {
        // The album is taken from the adapter at tap time, and its id is used again when the
        // answer arrives.
        final Favorite favorite = adapter.getData().get(position);
        favoriteApi.addPost(favorite.id, post._id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Favorite>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(Favorite album) {
                        // The count comes from the server's answer, not from adding one locally.
                        updatePostCount(favorite.id, album.post_count);
                        ToastUtil.show("收藏成功");
                        // The dialog hides only on success; after an error the member can pick
                        // another album.
                        hide();
                    }
                });
    }

    @Override
    protected void onAddClick() {
        final EditText input = new EditText(context);
        input.setHint("收藏夹名称");
        new AlertDialog.Builder(context)
                .setTitle("新建收藏夹")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so a name of only spaces counts as empty and sends
                        // no request. The input dialog still closes, since its standard buttons
                        // dismiss it.
                        String name = input.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtil.show("请输入收藏夹名称");
                            return;
                        }
                        createAlbum(name);
                    }
                })
                .show();
    }

    private void createAlbum(String name) {
        favoriteApi.create(name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Favorite>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(Favorite album) {
                        // The new album goes first in the shared cache, so other users of
                        // FavoriteCache see it at the top, and addFavorite then passes it to this
                        // dialog's list.
                        FavoriteCache.getInstance().getFavorites().add(0, album);
                        addFavorite(album);
                    }
                });
    }
}
