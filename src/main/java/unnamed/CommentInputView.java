/*
 * Builds a comment input bar with an edit field, a media thumbnail strip at the top of the content
 * layout, a voice input panel below it, and one slot that shows either a share entry or a send
 * button. The inputMode field drives the click, touch and back handling: it is 1 by default and 2
 * or 3 while the voice panel is open. refreshSendButton recomputes the share-or-send choice
 * whenever text, media, voice, mode or keyboard height changes. Sending collects the trimmed text,
 * the selected media and the recorded clip, and passes them with replyTargetId and lastChangeTime
 * to SendCallback. setDubbingInfo separately sorts a post's or comment's media into a dubbingMode
 * held in dubbingState. bindViews must run before the public methods that touch views, because
 * those fields stay null until it does.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;
import cn.galbelor.zyspeed.ui.home.answer.QuestionDetailActivity;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.post.postdetail.InnerCommentDetailActivity;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import skin.support.widget.SkinCompatSupportable;

/**
 * Acts as its own click listener for the share, add-image, voice-toggle and send views, and
 * re-tints the edit row when the skin changes.
 */
public class CommentInputView extends BaseCommentView implements View.OnClickListener, SkinCompatSupportable {
    protected LinearLayout contentView;
    protected FrameLayout rootView;
    private Button sendButton;
    private View shareWrap;
    private CommentMediaThumbView mediaSelectorView;
    private SendCallback sendCallback;
    private View.OnClickListener shareClickListener;
    protected EditText editText;
    protected ImageView voiceToggle;
    protected ImageView addImageButton;
    protected ImageView voiceFlag;
    protected LinearLayout editContainer;
    private View voiceContainer;
    private VoiceInputView textVoiceInputView;
    /**
     * Id handed to onSend as the reply target. clearData resets it to 0 and setReplyTarget sets
     * it.
     */
    private long replyTargetId;
    /**
     * Epoch milliseconds from updateLastChangeTime, sent as a decimal string. It stays 0 until a
     * voice clip is ready or send is pressed.
     */
    private long lastChangeTime;
    /**
     * Picks the voice toggle's branch: false asks for permissions, true opens showVoicePanel
     * directly. The voice onFail callback clears it, and showVoicePanel's delayed task sets it.
     */
    private boolean permissionGranted = false;
    /**
     * Once setSendBlocked sets this, nothing here clears it, so the send button keeps replacing
     * the share entry.
     */
    private boolean sendBlocked = false;
    private boolean commentable;
    /**
     * Last measured height of the visible window frame. A value of 0 means nothing has been
     * measured yet, so the next reading is stored without comparison.
     */
    private int lastKeyboardHeight = 0;
    /**
     * 1 is plain text entry. 2 is set by showTextInputPanel and 3 by showVoicePanel.
     * resetInputState and a successful send return it to 1.
     */
    protected int inputMode = 1;
    // Hook for subclasses to show or hide the extra input panel.
    protected void setPanelVisible(boolean visible) {
    }
    /**
     * Notified only when the thumbnail view reports that its media were cleared.
     */
    private OnInputChangeListener inputChangeListener;
    /**
     * Result of setDubbingInfo. sourceType 1 comes from the post branch and 2 from the comment
     * branch, and dubbingMode is 0, 1, 2 or 3.
     */
    public static class DubbingState {
        public int sourceType;
        public int dubbingMode;
        public PostDataBean postData;
        public Media coverMedia;
        public Comment comment;
    }
    private static final String[] commentHints = {
            "都让让，神评是你的",
            "快评论，你的机会来了",
            "评论一下，我踢你上去",
            "掐指一算，神评非你莫属",
            "没有你的评论是不完整的",
            "看帖是喜欢，评论才是真爱"
    };
    private static final String[] commentHintsShort = {
            "没有你的评论是不完整的",
            "看帖是喜欢，评论才是真爱"
    };
    /**
     * One reused instance. setDubbingInfo overwrites its fields in place and leaves them untouched
     * when neither branch matches.
     */
    private DubbingState dubbingState = new DubbingState();
    /**
     * In onSend, content is null when the trimmed text is empty, and timestamp is lastChangeTime
     * as a string. onImagesChosen gets the current selection once storage permission is granted.
     */
    public interface SendCallback {
        void onSend(long targetId, String content, String timestamp, VoiceClip voiceClip, ArrayList<LocalMedia> mediaList);
        void onImagesChosen(ArrayList<LocalMedia> mediaList);
    }
    public interface OnInputChangeListener {
        void onInputChanged();
    }
    /**
     * The callback is invoked without a null check on send and image pick. The share listener is
     * checked, so it may be null.
     */
    public CommentInputView(Context context, SendCallback callback, View.OnClickListener shareClickListener) {
        super(context);
        this.sendCallback = callback;
        this.shareClickListener = shareClickListener;
    }
    @Override
    protected View createView(LayoutInflater inflater) {
        // Inflating with a null parent means the layout's root attributes are not applied as
        // layout params of any parent.
        return inflater.inflate(R.layout.new_view_input_with_image, null);
    }
    public void handleTouchEvent(MotionEvent event) {
        InputTouchUtils.handleTouch(event, editText);
    }
    @Override
    protected void bindViews(View contentView) {
        // rootView and contentView must be found first, because the two init calls below add child
        // views to contentView. refreshSendButton runs last so its null guard sees every field
        // set.
        rootView = (FrameLayout) contentView.findViewById(R.id.flInputCommentRootView);
        this.contentView = (LinearLayout) contentView.findViewById(R.id.llViewContent);
        this.contentView.setTag("input_comment_view_container");
        editContainer = contentView.findViewById(R.id.llInputEditTextContainer);
        voiceToggle = contentView.findViewById(R.id.ivChangeTextOrVoice);
        addImageButton = contentView.findViewById(R.id.add_image);
        editText = contentView.findViewById(R.id.etInput);
        sendButton = contentView.findViewById(R.id.send);
        voiceContainer = contentView.findViewById(R.id.voice_container);
        voiceFlag = contentView.findViewById(R.id.ivSoundFlag);
        shareWrap = contentView.findViewById(R.id.share_wrap);
        initMediaSelector();
        initTextVoiceInput();
        bindListeners();
        refreshSendButton();
        applySkin();
    }
    public void setDefaultHint(int type) {
        editText.setHint("写个评论吧");
    }
    /**
     * Type 1 needs non-null postData and type 2 needs a non-null comment. Any other combination
     * changes nothing. Example: post, dubbing 1, localPostType 1, two images gives 3. One plain
     * image gives 1, no images gives 0, and dubbing other than 1 gives 0.
     */
    public void setDubbingInfo(int sourceType, PostDataBean postData, Comment targetComment) {
        if (sourceType == 1 && postData != null) {
            dubbingState.sourceType = sourceType;
            dubbingState.postData = postData;
            dubbingState.comment = targetComment;
            // Only the first built media is kept as the cover. It is null when the image list is
            // empty.
            ArrayList<Media> media = buildPostMedia(getContext(), postData, postData.imgList,
                    postData.imgVideos, "post", "god-dubbing");
            dubbingState.coverMedia = media.size() > 0 ? media.get(0) : null;
            if (postData.dubbing != 1) {
                dubbingState.dubbingMode = 0;
            } else if (postData.localPostType() == 1) {
                if (postData.imgList.size() > 1) {
                    dubbingState.dubbingMode = 3;
                } else if (postData.imgList.size() == 0) {
                    dubbingState.dubbingMode = 0;
                } else {
                    ServerImage firstImage = postData.imgList.get(0);
                    // A null first image, or a video entry with no matching ServerVideo, leaves
                    // dubbingMode at whatever an earlier call stored.
                    if (firstImage != null) {
                        if (firstImage.video == 1) {
                            ServerVideo video = postData.getImgVideoBy(firstImage.postImageId);
                            if (video != null) {
                                // Duration 150 gives mode 2, while 100, 1 or 0 gives mode 1.
                                if (video.duration > 100) {
                                    dubbingState.dubbingMode = 2;
                                } else {
                                    dubbingState.dubbingMode = 1;
                                }
                            }
                        } else {
                            dubbingState.dubbingMode = 1;
                        }
                    }
                }
            } else {
                dubbingState.dubbingMode = 0;
            }
        } else if (sourceType == 2 && targetComment != null) {
            dubbingState.sourceType = sourceType;
            dubbingState.postData = postData;
            dubbingState.comment = targetComment;
            // Uses the comment's own image list and video map, and the comment text as the media
            // title.
            ArrayList<Media> media = buildCommentMedia(getContext(), targetComment, targetComment.mImages,
                    targetComment.mServerVideos, "review", "god-dubbing");
            dubbingState.coverMedia = media.size() > 0 ? media.get(0) : null;
            if (targetComment.dubbing != 1) {
                dubbingState.dubbingMode = 0;
            } else if (targetComment.mImages.size() > 1) {
                dubbingState.dubbingMode = 3;
            } else if (targetComment.mImages.size() == 0) {
                dubbingState.dubbingMode = 0;
            } else {
                ServerImage img = targetComment.mImages.get(0);
                if (img != null) {
                    if (img.video == 1) {
                        ServerVideo video = targetComment.getImgVideoBy(img.postImageId);
                        if (video != null) {
                            if (video.duration > 100) {
                                dubbingState.dubbingMode = 2;
                            } else {
                                dubbingState.dubbingMode = 1;
                            }
                        }
                    } else {
                        dubbingState.dubbingMode = 1;
                    }
                }
            }
        }
    }
    /**
     * Checks run in order: gifVideo, then long gif, plain gif, video, and finally jpeg. Example:
     * an image that is both long and a gif gets mimeType 3, not 2, because the long check comes
     * first. fromGodReview is true on every item only when the list holds exactly one image.
     */
    private static ArrayList<Media> buildPostMedia(Context context, PostDataBean postData,
            List<ServerImage> images, Map<Long, ServerVideo> videos,
            String type, String source) {
        ArrayList<Media> result = new ArrayList<>();
        boolean singleImage = images.size() == 1;
        for (ServerImage serverImage : images) {
            Media media = new Media(type);
            if (serverImage.gifVideo) {
                media.mimeType = 6;
                media.fmt = "gif";
            } else if (serverImage.isLongImage() && serverImage.isGif()) {
                media.mimeType = 3;
                media.fmt = "gif";
            } else if (serverImage.isGif()) {
                media.mimeType = 2;
                media.fmt = "gif";
            } else if (serverImage.isVideo()) {
                media.mimeType = 4;
                // The video stays null when the map has no entry for this postImageId.
                media.video = videos.get(serverImage.postImageId);
                media.fmt = "mp4";
            } else {
                media.mimeType = 1;
                media.fmt = "jpeg";
            }
            media.setImage(serverImage);
            media.mediaId = serverImage.postImageId;
            media.width = serverImage.width;
            media.height = serverImage.height;
            media.title = postData == null ? null : postData.postContent;
            media.fromGodReview = singleImage;
            // Falls back to the default source only for a null or empty argument. The shown
            // callers always pass "god-dubbing".
            media.source = TextUtils.isEmpty(source) ? MediaPathUtils.getDefaultSource(context) : source;
            result.add(media);
        }
        return result;
    }
    /**
     * Same classification and field filling as buildPostMedia, except the title comes from the
     * comment content.
     */
    private static ArrayList<Media> buildCommentMedia(Context context, Comment comment,
            ArrayList<ServerImage> images, Map<Long, ServerVideo> videos,
            String type, String source) {
        ArrayList<Media> result = new ArrayList<>();
        boolean singleImage = images.size() == 1;
        for (ServerImage serverImage : images) {
            Media media = new Media(type);
            if (serverImage.gifVideo) {
                media.mimeType = 6;
                media.fmt = "gif";
            } else if (serverImage.isLongImage() && serverImage.isGif()) {
                media.mimeType = 3;
                media.fmt = "gif";
            } else if (serverImage.isGif()) {
                media.mimeType = 2;
                media.fmt = "gif";
            } else if (serverImage.isVideo()) {
                media.mimeType = 4;
                media.video = videos.get(serverImage.postImageId);
                media.fmt = "mp4";
            } else {
                media.mimeType = 1;
                media.fmt = "jpeg";
            }
            media.setImage(serverImage);
            media.mediaId = serverImage.postImageId;
            media.width = serverImage.width;
            media.height = serverImage.height;
            media.title = comment == null ? null : comment._commentContent;
            media.fromGodReview = singleImage;
            media.source = TextUtils.isEmpty(source) ? MediaPathUtils.getDefaultSource(context) : source;
            result.add(media);
        }
        return result;
    }
    public void setHintText(String hint) {
        editText.setHint(hint);
    }
    public void showInputKeyboard() {
        InputTouchUtils.showKeyboard(editText);
    }
    /**
     * onMediaCleared hides the extra panel only in mode 1 while no detail-screen keyboard is up,
     * then refreshes the button and notifies the listener. onMediaChanged does nothing.
     */
    private void initMediaSelector() {
        mediaSelectorView = new CommentMediaThumbView(getContext(), new CommentMediaThumbView.CommentThumbListener() {
            @Override
            public void onMediaCleared() {
                if (inputMode == 1 && !isInDetailScreen()) {
                    setPanelVisible(false);
                }
                refreshSendButton();
                if (inputChangeListener != null) {
                    inputChangeListener.onInputChanged();
                }
            }
            @Override
            public void onMediaChanged() {
            }
        });
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        // Index 0 places the thumbnail strip above everything already inflated into contentView.
        contentView.addView(mediaSelectorView.getView(), 0, layoutParams);
    }
    /**
     * Runs when a voice clip becomes ready and on every send press, so the timestamp reflects the
     * later of the two.
     */
    private void updateLastChangeTime() {
        lastChangeTime = System.currentTimeMillis();
        DebugLog.d("最后更改时间:" + lastChangeTime);
    }
    private void initTextVoiceInput() {
        // onRecognized appends the recognized words to the trimmed existing text and moves the
        // cursor to the end. Example: existing "ab " plus "cd" becomes "abcd". onRerecord empties
        // the field.
        textVoiceInputView = new VoiceInputView(getContext(), new VoiceInputView.VoiceInputListener() {
            @Override
            public void onRecognized(String text) {
                String existingText = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(existingText)) {
                    text = existingText + text;
                } else {
                    editText.setText(text);
                }
                editText.setText(text);
                editText.setSelection(text != null ? text.length() : 0);
            }
            @Override
            public void onRerecord() {
                editText.setText(null);
            }
            @Override
            public void onVoiceReady() {
                updateLastChangeTime();
            }
            @Override
            public void onFail() {
                // Clearing the flag makes the next voice toggle ask for permissions again.
                permissionGranted = false;
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        contentView.getChildCount();
        // Added without an index, so the voice panel sits below the edit row and the thumbnail
        // strip.
        contentView.addView(textVoiceInputView.getView(), layoutParams);
    }
    private void bindListeners() {
        voiceToggle.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        shareWrap.setOnClickListener(this);
        // Tapping the field while the voice panel is open, outside a detail-screen keyboard,
        // returns to mode 1 and shows the soft keyboard.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInDetailScreen() && (inputMode == 2 || inputMode == 3)) {
                    collapseInput();
                }
            }
        });
        // Only ACTION_DOWN is examined. A touch inside the content is consumed. Outside it, mode 2
        // or 3 collapses without opening the keyboard, and in a MediaBrowseActivity host the whole
        // root is hidden. In mode 1 with a detail keyboard up, the keyboard and panel are hidden.
        // Every other case returns false.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Rect rect = new Rect();
                    contentView.getGlobalVisibleRect(rect);
                    if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        return true;
                    }
                    if (inputMode == 2 || inputMode == 3) {
                        resetInputState(false);
                        if (getContext() instanceof MediaBrowseActivity) {
                            rootView.setVisibility(View.GONE);
                        }
                        return true;
                    } else if (isInDetailScreen()) {
                        DisplayUtil.hideSoftInput(getContext(), editText);
                        setPanelVisible(false);
                        return true;
                    }
                }
                return false;
            }
        });
        // Each call adds another global layout listener, so this must run once per bound view.
        observeKeyboardHeight();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refreshing on every edit keeps the share-or-send slot in step with the typed
                // text.
                refreshSendButton();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * Returns true only when the host is one of the three detail activities and that activity
     * reports its keyboard as visible. Any other context gives false.
     */
    private boolean isInDetailScreen() {
        Context context = getContext();
        if (context instanceof PostDetailActivity) {
            return ((PostDetailActivity) context).isKeyboardVisible();
        } else if (context instanceof InnerCommentDetailActivity) {
            return ((InnerCommentDetailActivity) context).isKeyboardVisible();
        } else if (context instanceof QuestionDetailActivity) {
            return ((QuestionDetailActivity) context).isKeyboardVisible();
        }
        return false;
    }
    private void collapseInput() {
        resetInputState(true);
    }
    /**
     * A true argument shows the soft keyboard. The voice flag stays visible when a clip is
     * recorded, so the recording is still signalled after the panel hides. Callers refresh the
     * send button themselves.
     */
    public void resetInputState(boolean resetImage) {
        if (resetImage) {
            DisplayUtil.showSoftInput(editText, getContext());
        }
        boolean hasVoice = textVoiceInputView.hasVoice();
        voiceFlag.setVisibility(hasVoice ? View.VISIBLE : View.GONE);
        voiceToggle.setImageResource(R.drawable.icon_comment_publisher_voice);
        voiceToggle.setSelected(false);
        textVoiceInputView.hideAll();
        inputMode = 1;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wrap:
                if (shareClickListener != null) {
                    shareClickListener.onClick(shareWrap);
                }
                break;
            case R.id.add_image:
                // The selected state, set through setAddImageSelected, blocks the picker. The same
                // applies to the voice toggle below.
                if (addImageButton.isSelected()) {
                    return;
                }
                // Storage permission is requested in forced mode. Only on grant is the current
                // selection handed to onImagesChosen, and a denial just shows a toast.
                PermissionRequester.request(DialogHost.getActivity(getContext()), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ArrayList<LocalMedia> mediaList = mediaSelectorView.getSelectedMedia();
                        sendCallback.onImagesChosen(mediaList);
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean alwaysDenied) {
                        ToastUtil.show("拒绝该权限后无法正常选择大图和视频");
                    }
                    @Override
                    public void onRationale() {
                    }
                })
                        .setRationale("打开存储权限后才可以正常选择大图和视频")
                        .permissions("android.permission.WRITE_EXTERNAL_STORAGE")
                        .setForce(true)
                        .start();
                break;
            case R.id.ivChangeTextOrVoice:
                if (voiceToggle.isSelected()) {
                    return;
                }
                // In mode 1 the toggle opens a panel. In mode 2 or 3 it collapses back to text
                // entry and shows the keyboard.
                if (inputMode == 1) {
                    if (!permissionGranted) {
                        PermissionRequester.request(DialogHost.getActivity(getContext()), new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                showTextInputPanel();
                                refreshSendButton();
                            }
                            @Override
                            public void onDenied(List<String> permissions, boolean alwaysDenied) {
                                ToastUtil.show("开启以下权限才能正常发布语音内容");
                            }
                            @Override
                            public void onRationale() {
                            }
                        })
                                .setRationale("开启以下权限才能正常发布语音内容")
                                .permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
                                .setForce(true)
                                .start();
                    } else {
                        showVoicePanel();
                        refreshSendButton();
                    }
                    // Runs straight away, even while the permission request is still pending.
                    hideKeyboardInDetail();
                } else {
                    collapseInput();
                    setPanelVisible(false);
                    refreshSendButton();
                }
                break;
            case R.id.send:
                // Text is trimmed, and whitespace-only input counts as no text and is sent as
                // null.
                String text = editText.getText().toString().trim();
                boolean hasText = !TextUtils.isEmpty(text);
                if (!hasText) {
                    text = null;
                }
                updateLastChangeTime();
                ArrayList<LocalMedia> mediaList = mediaSelectorView.getSelectedMedia();
                boolean hasMedia = mediaList.size() > 0;
                VoiceClip voiceClip = textVoiceInputView.getVoiceData();
                boolean hasVoice = voiceClip != null;
                // With no text, media or voice clip, the press only shows a toast. The mode is
                // unchanged and the callback is not called.
                if (!hasText && !hasMedia && !hasVoice) {
                    ToastUtil.show("还没有输入评论");
                    return;
                }
                // Only the mode is reset here. The typed text, media, clip and toggle icon stay
                // until the caller runs clearData or resetInput.
                inputMode = 1;
                sendCallback.onSend(replyTargetId, text, String.valueOf(lastChangeTime), voiceClip, mediaList);
                break;
        }
    }
    /**
     * The mode changes at once, so touch and back handling see it during the 200 ms wait before
     * the panel appears. The Activity cast requires an Activity host.
     */
    private void showTextInputPanel() {
        DisplayUtil.hideKeyboard((Activity) getContext());
        inputMode = 2;
        voiceFlag.setVisibility(View.GONE);
        textVoiceInputView.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                setPanelVisible(true);
                voiceToggle.setImageResource(R.drawable.icon_comment_publisher_keyboard);
                textVoiceInputView.show();
            }
        }, 200);
    }
    /**
     * Same delayed display as showTextInputPanel, but without hiding the keyboard.
     * permissionGranted is set only once the delayed task runs.
     */
    private void showVoicePanel() {
        inputMode = 3;
        voiceFlag.setVisibility(View.GONE);
        textVoiceInputView.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                setPanelVisible(true);
                voiceToggle.setImageResource(R.drawable.icon_comment_publisher_keyboard);
                textVoiceInputView.show();
                permissionGranted = true;
            }
        }, 200);
    }
    private void hideKeyboardInDetail() {
        if (isInDetailScreen()) {
            DisplayUtil.hideSoftInput(getContext(), editText);
        }
    }
    /**
     * Showing is always honoured, but hiding is ignored unless in mode 1, so an open voice panel
     * stays visible.
     */
    public void setPanelShown(boolean shown) {
        if (shown) {
            setPanelVisible(true);
        } else if (inputMode == 1) {
            setPanelVisible(false);
        }
    }
    /**
     * Returns true when the press was used to close the voice panel. In mode 1 on a detail screen
     * it hides the panel but returns false, so the host still handles back.
     */
    public boolean handleBackPress() {
        if (inputMode == 2 || inputMode == 3) {
            collapseInput();
            setPanelVisible(false);
            return true;
        } else {
            if (inputMode == 1 && isInDetailScreen()) {
                setPanelVisible(false);
            }
            return false;
        }
    }
    /**
     * The share entry is left clickable. enableInput below undoes each change, with a different
     * hint.
     */
    public void disableInput() {
        voiceToggle.setClickable(false);
        addImageButton.setClickable(false);
        sendButton.setClickable(false);
        editText.setEnabled(false);
        editText.setHint("已禁止评论...");
    }
    public void enableInput() {
        voiceToggle.setClickable(true);
        addImageButton.setClickable(true);
        sendButton.setClickable(true);
        editText.setEnabled(true);
        editText.setHint("评论...");
    }
    public void setPlaceholder(String hint) {
        editText.setHint(hint);
    }
    public void clearMediaSelection() {
        if (mediaSelectorView != null) {
            mediaSelectorView.clearSelection();
        }
    }
    /**
     * Also casts the context to Activity. It clears all input, then deselects both toggles so
     * their clicks work again.
     */
    public void resetInput() {
        DisplayUtil.hideKeyboard((Activity) getContext());
        clearData();
        setVoiceSelected(false);
        setAddImageSelected(false);
    }
    public void setSendBlocked() {
        this.sendBlocked = true;
        refreshSendButton();
    }
    /**
     * Keeps a non-empty existing hint and otherwise falls back to the default. It also stops the
     * shared audio player and hides the voice flag and extra panel. inputMode is not touched here.
     */
    public void clearData() {
        editText.setText("");
        replyTargetId = 0;
        String currentHint = null;
        if (editText.getHint() != null) {
            currentHint = editText.getHint().toString();
        }
        String hint = !TextUtils.isEmpty(currentHint) ? currentHint : "发表评论…";
        editText.setHint(hint);
        mediaSelectorView.setLocalMedia(new ArrayList<LocalMedia>());
        textVoiceInputView.reset();
        textVoiceInputView.hideAll();
        AudioPlayer.getInstance().stop();
        setPanelVisible(false);
        voiceFlag.setVisibility(View.GONE);
        voiceToggle.setSelected(false);
    }
    /**
     * clearData runs first, so any pending text, media and clip are discarded before the new
     * target and hint are set and the keyboard opens.
     */
    public void setReplyTarget(long targetId, String hint) {
        clearData();
        replyTargetId = targetId;
        editText.setHint(hint);
        DisplayUtil.showSoftInput(editText, getContext());
    }
    /**
     * A non-empty list shows the panel. An empty list does not hide it.
     */
    public void setSelectedMedia(ArrayList<LocalMedia> mediaList) {
        mediaSelectorView.setLocalMedia(mediaList);
        if (mediaList.size() > 0) {
            setPanelVisible(true);
        }
        refreshSendButton();
    }
    /**
     * Panel visibility depends only on the local list's size, not on the server images.
     */
    public void restoreMedia(ArrayList<LocalMedia> localMedia, ArrayList<ServerImage> serverImages) {
        mediaSelectorView.setMediaWithServer(localMedia, serverImages);
        if (localMedia.size() > 0) {
            setPanelVisible(true);
        }
        refreshSendButton();
    }
    @Override
    public void applySkin() {
        // editContainer is null until bindViews, so a skin change before that does nothing.
        if (editContainer != null) {
            editContainer.setBackgroundColor(ResourceHelper.getInstance().getColor(R.color.CB));
        }
    }
    public void observeKeyboardHeight() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootView != null) {
                    // The 60 ms delay lets the window frame settle before it is read. Example:
                    // 1800 then 1000 differs by 800, which triggers a refresh. 1800 then 1750
                    // differs by 50, so nothing refreshes but 1750 is stored.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Rect rect = new Rect();
                            rootView.getWindowVisibleDisplayFrame(rect);
                            int currentHeight = rect.height();
                            if (lastKeyboardHeight == 0 || lastKeyboardHeight == currentHeight) {
                                lastKeyboardHeight = currentHeight;
                                return;
                            }
                            // A large jump in visible height means the soft keyboard was shown or hidden.
                            int heightDiff = Math.abs(lastKeyboardHeight - currentHeight);
                            if (heightDiff > 200) {
                                refreshSendButton();
                            }
                            lastKeyboardHeight = currentHeight;
                        }
                    }, 60);
                }
            }
        });
    }
    /**
     * Safe to call before bindViews because of the null guard. The share entry is shown only when
     * there is nothing to send, input is in mode 1, no detail-screen keyboard is up and sending
     * isn't blocked; in every other case the send button is shown.
     */
    public void refreshSendButton() {
        if (editText == null || mediaSelectorView == null ||
                textVoiceInputView == null || shareWrap == null ||
                sendButton == null) {
            return;
        }
        String text = editText.getText().toString().trim();
        boolean hasMedia = mediaSelectorView.getSelectedMedia().size() > 0;
        boolean hasVoice = textVoiceInputView.getVoiceData() != null;
        boolean inDetail = isInDetailScreen();
        // Example: empty text, no media, no clip, mode 1, no detail keyboard and not blocked shows
        // share. Typing one character flips the slot to send.
        boolean showShareButton = TextUtils.isEmpty(text) && !hasMedia && !hasVoice &&
                inputMode != 2 && inputMode != 3 && !inDetail && !sendBlocked;
        if (showShareButton) {
            shareWrap.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            shareWrap.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Called only from the media-cleared path, not on text or voice changes.
     */
    public void setOnInputChangeListener(OnInputChangeListener listener) {
        this.inputChangeListener = listener;
    }
    public void setCommentable(boolean commentable) {
        this.commentable = commentable;
    }
    /**
     * Selected state makes onClick return early for the voice toggle. setAddImageSelected below
     * does the same for the add-image button.
     */
    public void setVoiceSelected(boolean selected) {
        voiceToggle.setSelected(selected);
    }
    public void setAddImageSelected(boolean selected) {
        addImageButton.setSelected(selected);
    }
}
