package cn.galbelor.zyspeed.ui.post.postdetail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.galbelor.zyspeed.R;

import unnamed.DisplayUtil;
import unnamed.ToastUtil;
import unnamed.VoiceClip;
import unnamed.VoiceInputView;

/**
 * The comment bar of the post and comment pages: a text field, a send button and a toggle that
 * opens the voice panel (hold to record; the speech SDK turns the clip into text, which joins the
 * field). Sending with neither text nor a clip is refused.
 */
public class CommentBar {

    public interface SendListener {
        /**
         * text: trimmed, null when there is none; voiceClip: null when none was recorded.
         */
        void onSend(String text, VoiceClip voiceClip);
    }

    private final Activity activity;
    private final EditText editText;
    private final ImageView voiceToggle;
    private final FrameLayout voiceContainer;
    private final VoiceInputView voiceInputView;
    private final String defaultHint;

    public CommentBar(Activity activity, View root, final SendListener listener) {
        this.activity = activity;
        editText = (EditText) root.findViewById(R.id.etInput);
        voiceToggle = (ImageView) root.findViewById(R.id.ivChangeTextOrVoice);
        voiceContainer = (FrameLayout) root.findViewById(R.id.voice_container);
        defaultHint = editText.getHint() == null ? null : editText.getHint().toString();
        voiceInputView = new VoiceInputView(activity, new VoiceInputView.VoiceInputListener() {
            @Override
            public void onVoiceReady() {
            }

            @Override
            public void onRecognized(String text) {
                String existing = editText.getText().toString().trim();
                String joined = existing + (text == null ? "" : text);
                editText.setText(joined);
                editText.setSelection(joined.length());
            }

            @Override
            public void onRerecord() {
                editText.setText(null);
            }

            @Override
            public void onFail() {
            }
        });
        voiceContainer.addView(voiceInputView.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        voiceContainer.setVisibility(View.GONE);
        voiceToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVoicePanelShown(voiceContainer.getVisibility() != View.VISIBLE);
            }
        });
        root.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                VoiceClip voiceClip = voiceInputView.getVoiceData();
                if (TextUtils.isEmpty(text) && voiceClip == null) {
                    ToastUtil.show("还没有输入评论");
                    return;
                }
                listener.onSend(TextUtils.isEmpty(text) ? null : text, voiceClip);
            }
        });
    }

    private void setVoicePanelShown(boolean shown) {
        voiceToggle.setSelected(shown);
        if (shown) {
            DisplayUtil.hideKeyboard(activity);
            voiceContainer.setVisibility(View.VISIBLE);
            voiceInputView.show();
        } else {
            voiceInputView.hideAll();
            voiceContainer.setVisibility(View.GONE);
        }
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Empties the field and the recording, closes the voice panel and puts the default hint back.
     */
    public void clear() {
        editText.setText("");
        editText.setHint(defaultHint);
        voiceInputView.reset();
        setVoicePanelShown(false);
        DisplayUtil.hideKeyboard(activity);
    }

    public void focus() {
        editText.requestFocus();
        DisplayUtil.showSoftInput(editText);
    }
}
