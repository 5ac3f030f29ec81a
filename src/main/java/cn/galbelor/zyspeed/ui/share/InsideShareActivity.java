/*
 * open passes the share info in the intent, and checkArguments reads it back, returning false when
 * it is absent. getViews wires up the member list, and initData fills it from
 * ShareService.members. A tap on a member takes two steps in order: ShareHelper.share builds the
 * shared content, then ShareService.send delivers it together with the ids and the note. The
 * sending flag blocks further taps from the first tap until a failure, and success closes the
 * screen.
 */
package cn.galbelor.zyspeed.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.share.ShareContentJson;
import cn.galbelor.zyspeed.api.share.ShareService;
import cn.galbelor.zyspeed.json.account.MemberListJson;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiClient;
import unnamed.BaseActivity;
import unnamed.GsonUtils;
import unnamed.ImageUrls;
import unnamed.ShareHelper;
import unnamed.ToastUtil;

/**
 * The in-app share screen: the members the member follows; tapping one sends them what is shared
 * as a message.
 */
public class InsideShareActivity extends BaseActivity {

    private InsideShareInfo shareInfo;
    private MemberAdapter adapter;
    /**
     * Set on a tap and cleared only on failure; after a success the screen finishes, so it never
     * needs clearing.
     */
    private boolean sending;

    public static void open(Context context, InsideShareInfo shareInfo) {
        Intent intent = new Intent(context, InsideShareActivity.class);
        // The key must match the one checkArguments reads.
        intent.putExtra("info", shareInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inside_share;
    }

    @Override
    protected boolean checkArguments(Bundle savedInstanceState) {
        shareInfo = getIntent().getParcelableExtra("info");
        return shareInfo != null;
    }

    @Override
    protected void getViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new MemberAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                sendTo(adapter.getData().get(position));
            }
        });
        ((PowerRecyclerView) findViewById(R.id.power_recyclerview)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The followed members are asked for with an empty body.
        ApiClient.create(ShareService.class).members(new JSONObject())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(MemberListJson json) {
                        adapter.setNewData(json.list);
                        // The empty text follows what the adapter holds after the new data is set.
                        findViewById(R.id.tv_empty).setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Gets the message for what is shared, then sends it to the member.
     */
    private void sendTo(final MemberInfo member) {
        // A second tap while a send is running is dropped, so one member cannot be sent the share
        // twice.
        if (sending) {
            return;
        }
        sending = true;
        ShareHelper.share(shareInfo, new ShareHelper.ShareCallback() {
            @Override
            public void onShareContent(ShareContentJson json) {
                JSONObject body = new JSONObject();
                // If put throws, the body is still sent with the fields added before the failure.
                try {
                    body.put("to", member.id);
                    body.put("sid", shareInfo.getSid());
                    body.put("pid", shareInfo.getPid());
                    body.put("type", shareInfo.getShareType());
                    // The content from ShareHelper is sent as a JSON object, not as a string.
                    body.put("content", GsonUtils.toJsonObject(json));
                    // putOpt leaves msg out when the note is null.
                    body.putOpt("msg", shareInfo.getMsg());
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                ApiClient.create(ShareService.class).send(body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<JSONObject>() {
                            @Override
                            public void onCompleted() {
                                // Shown only on completion, after the server has answered; the
                                // answer's body is ignored.
                                ToastUtil.show("已分享给" + member.nickName);
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Cleared so the member can be tapped again to retry.
                                sending = false;
                                ToastUtil.showError(e);
                            }

                            @Override
                            public void onNext(JSONObject result) {
                            }
                        });
            }

            @Override
            public void onError(Throwable throwable) {
                // The content step failed, so no send was made; the next tap tries again.
                sending = false;
                ToastUtil.showError(throwable);
            }
        });
    }

    private static class MemberAdapter extends BaseQuickAdapter<MemberInfo, BaseViewHolder> {

        MemberAdapter() {
            super(R.layout.item_inside_share_member);
        }

        @Override
        protected void convert(BaseViewHolder helper, MemberInfo member) {
            helper.setText(R.id.tv_name, member.nickName);
            ((WebImageView) helper.getView(R.id.iv_avatar)).setWebImage(ImageUrls.avatar(member.id, member.avatarId));
        }
    }
}
