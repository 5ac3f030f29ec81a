/*
 * Confirms a share before it runs. The builder writes straight into the private fields of the one
 * dialog it made at construction, and show() reads them: with neither an enabled filter nor a
 * member it calls proceed directly, otherwise it lays out the confirm view, lets the image
 * listener fill the preview, and runs proceed only from the confirm button. proceed calls the
 * listeners in a fixed order: data listener, process listener for a filtered share, then click
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.ShareFilterJson;
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.share.InsideShareInfo;

/**
 * The step between picking a share target and sharing. A plain share has nothing to confirm:
 * show() hands it on at once and opens no window. A filtered share (one that carries a
 * ShareFilterJson) opens a dialog naming the target, with a preview the image listener fills,
 * and goes ahead only when the user confirms. So does an in-app share to a member (setData), whose
 * dialog names the member.
 */
public class ShareDialog extends Dialog {

    /**
     * Told when the share goes ahead: first onStatusChanged with the share type, then
     * onShareClick.
     */
    public interface ShareClickListener {
        void onShareClick();

        void onStatusChanged(int type);
    }

    /**
     * Asked, as the share goes ahead, to get the data the share of this type sends.
     */
    public interface ShareDataListener {
        void onShareDataAcquire(int shareType);
    }

    /**
     * Asked, when the dialog of a filtered share opens, to fill its preview.
     */
    public interface ShareImageLoadListener {
        void onLoadImage(ImageView preview, ShareFilterJson filter);
    }

    /**
     * Told, as a filtered share goes ahead, which share it is and what it carries.
     */
    public interface ShareProcessListener {
        void onShareProcess(int shareType, ShareFilterJson filter);
    }

    private ShareClickListener clickListener;
    private int shareType;
    private boolean shareFilterEnabled;
    private ShareFilterJson shareFilterJson;
    private ShareProcessListener processListener;
    private ShareImageLoadListener imageLoadListener;
    private ShareDataListener dataListener;
    private MemberInfo member;

    public ShareDialog(Activity activity) {
        super(activity);
        // Must run before any content view is set, which is why it sits in the constructor and the
        // layout is set only in show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Makes this the step of sending info to the member in the app; the info is what the in-app
     * share screen sends once it goes ahead.
     */
    public void setData(MemberInfo member, InsideShareInfo info) {
        this.member = member;
    }

    private boolean isFiltered() {
        // Both the flag and the JSON are needed; either alone makes a plain share.
        return shareFilterEnabled && shareFilterJson != null;
    }

    @Override
    public void show() {
        // Neither case applies, so the share runs at once and the dialog itself is never shown.
        if (!isFiltered() && member == null) {
            proceed();
            return;
        }
        setContentView(R.layout.dialog_share_confirm);
        TextView titleView = (TextView) findViewById(R.id.tv_share_title);
        // A member takes precedence over the target name in the title; for an unknown share type
        // the name is empty, so the title is only its prefix.
        titleView.setText(member != null ? "发送给 " + member.nickName : "分享到" + targetName(shareType));
        ImageView previewView = (ImageView) findViewById(R.id.iv_share_preview);
        if (imageLoadListener != null) {
            // For a member share the filter may be null here, so the listener must cope with a
            // null filter.
            imageLoadListener.onLoadImage(previewView, shareFilterJson);
        }
        findViewById(R.id.btn_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog: none of the listeners is called.
                dismiss();
            }
        });
        findViewById(R.id.btn_share_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before proceeding, so listeners run with the dialog already gone.
                dismiss();
                proceed();
            }
        });
        super.show();
    }

    private void proceed() {
        if (dataListener != null) {
            // Runs for every share, filtered or not, and before any other listener.
            dataListener.onShareDataAcquire(shareType);
        }
        if (isFiltered() && processListener != null) {
            processListener.onShareProcess(shareType, shareFilterJson);
        }
        if (clickListener != null) {
            // Status first, then the click, always as a pair.
            clickListener.onStatusChanged(shareType);
            clickListener.onShareClick();
        }
    }

    /**
     * The names ShareBottomSheet gives its share options.
     */
    private static String targetName(int shareType) {
        // Codes without a case fall through to the empty name.
        switch (shareType) {
            case 1:
                return "QQ";
            case 2:
                return "微信好友";
            case 3:
                return "微博";
            case 4:
                return "朋友圈";
            case 5:
                return "QQ空间";
            case 101:
                return "站内右友";
            default:
                return "";
        }
    }

    public static class ShareDialogBuilder {

        /**
         * Created up front; each setter writes a field of this same instance.
         */
        private final ShareDialog dialog;

        public ShareDialogBuilder(Activity activity) {
            dialog = new ShareDialog(activity);
        }

        public ShareDialogBuilder setShareClickListener(ShareClickListener listener) {
            dialog.clickListener = listener;
            return this;
        }

        public ShareDialogBuilder setShareType(int shareType) {
            dialog.shareType = shareType;
            return this;
        }

        public ShareDialogBuilder setShareFilterEnabled(boolean enabled) {
            dialog.shareFilterEnabled = enabled;
            return this;
        }

        public ShareDialogBuilder setShareFilterJson(ShareFilterJson json) {
            dialog.shareFilterJson = json;
            return this;
        }

        public ShareDialogBuilder setProcessInfo(ShareProcessListener listener) {
            dialog.processListener = listener;
            return this;
        }

        public ShareDialogBuilder setImageLoadListener(ShareImageLoadListener listener) {
            dialog.imageLoadListener = listener;
            return this;
        }

        public ShareDialogBuilder setShareDataListener(ShareDataListener listener) {
            dialog.dataListener = listener;
            return this;
        }

        public ShareDialog build() {
            // Returns the same dialog every time, so setters used after build still change it.
            return dialog;
        }
    }
}
