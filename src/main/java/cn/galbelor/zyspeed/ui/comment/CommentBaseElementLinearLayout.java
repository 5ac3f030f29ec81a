/*
 * Lays out one comment's body vertically: expandable text, either an image grid or a single
 * dubbing video, and an optional sound clip. User actions go out through the caller-supplied
 * CommonClickAction and CommonLongClickAction. setContent shows or hides each part on every bind,
 * and clear resets the sound state when the view is released. Playback goes through the singleton
 * CommentSoundPlayer, which shares SoundVisualController with other views, and VoicePlayer is
 * paused before a clip starts or resumes. In edit mode, text clicks are disabled and play taps
 * report a content click instead of playing.
 */
package cn.galbelor.zyspeed.ui.comment;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.CommentSound;
import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.ui.comment.soundnewvisual.SoundNewVisualView;
import cn.galbelor.zyspeed.ui.widget.customtv.ExpandableTextView;
import cn.galbelor.zyspeed.widget.DubbingCommentView;
import cn.galbelor.zyspeed.widget.ResizeMultiDraweeView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommentMemberData;
import unnamed.CommentSoundPlayer;
import unnamed.SoundPlayEvents;
import unnamed.SoundVisualController;
import unnamed.VoicePlayer;

public class CommentBaseElementLinearLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        ExpandableTextView.OnSingleClickListener, SoundPlayEvents.Listener {


    private Context context;
    private ResizeMultiDraweeView imageGrid;
    private ExpandableTextView contentView;
    private SoundNewVisualView mSoundNewView;
    private CommentSound sound;
    private DubbingCommentView dubbingView;
    private View soundContainer;
    /**
     * A singleton shared by every comment view. onPlayOrPause fetches the same instance again into
     * a local variable.
     */
    private CommentSoundPlayer soundPlayer = CommentSoundPlayer.getInstance();
    private SoundVisualController visualController;
    /**
     * Read by setContent when it binds text, and by every play tap, so set it before setContent
     * for the text to follow it.
     */
    private boolean editMode;

    public CommentBaseElementLinearLayout(Context context) {
        this(context, null);
    }

    public CommentBaseElementLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        visualController = SoundVisualController.getInstance();
        initView();
    }

    private void initView() {
        // Inflates with this view as the root, so the layout's children attach directly here
        // before the orientation is set to vertical.
        LayoutInflater.from(context).inflate(R.layout.view_base_comment_layout, this);
        setVerticalLayout();
        getViews();
        bindListeners();
    }

    private void setVerticalLayout() {
        setOrientation(LinearLayout.VERTICAL);
    }

    private void getViews() {
        soundContainer = findViewById(R.id.sound_view_container);
        mSoundNewView = (SoundNewVisualView) findViewById(R.id.newSoundView);
        contentView = (ExpandableTextView) findViewById(R.id.expandTextView);
        imageGrid = (ResizeMultiDraweeView) findViewById(R.id.flPicContainer);
        // The grid is switched to comment style once, at creation.
        imageGrid.setCommentStyle(true);
        dubbingView = (DubbingCommentView) findViewById(R.id.dubbingCommentView);
    }

    private void bindListeners() {
        contentView.setOnSingleClickListener(this);
        contentView.setOnLongClickListener(this);
        dubbingView.setOnClickListener(this);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setContent(String title, String content,
                           CommentMemberData member,
                           final List<ServerImage> images, CommentSound sound, ExpandableTextView.ExpandState state) {
        // Reset on every bind so a reused view reports its first play tap again.
        soundPlayReported = false;
        // Content counts as present if either the title or the content is non-empty. Images need a
        // non-null, non-empty list.
        boolean hasContent = !(TextUtils.isEmpty(title) && TextUtils.isEmpty(content));
        boolean hasImages = images != null && images.size() > 0;
        if (hasContent) {
            contentView.bindContent(title, content, state);
            contentView.setVisibility(View.VISIBLE);
            // Text clicks are disabled while in edit mode.
            contentView.clickEnabled = !editMode;
        } else {
            contentView.setVisibility(View.GONE);
        }
        if (hasImages) {
            ServerImage serverImage = images.get(0);
            // a single video of type 2 is shown as a dubbing view
            if (images.size() == 1 &&
                    serverImage != null &&
                    serverImage.isVideo() && serverImage.videoInfo != null
                    && serverImage.videoInfo.type == 2) {
                dubbingView.setVisibility(View.VISIBLE);
                dubbingView.bind(serverImage, member);
                imageGrid.setVisibility(View.GONE);
            } else {
                dubbingView.setVisibility(View.GONE);
                imageGrid.setVisibility(View.VISIBLE);
                imageGrid.setImageUris(images);
                // A new listener replaces the old one on every bind. It captures this bind's
                // images list, which is why that parameter is final.
                imageGrid.setOnItemClickListener(new ResizeMultiDraweeView.ItemClickListener() {
                    @Override
                    public void onLongPress2() {

                    }

                    @Override
                    public void onItemClick(int position, Rect rect) {
                        // Every tap collects screen bounds for every image index, not just the
                        // tapped one, and hands them over with the tapped position.
                        List<Rect> linkList = new ArrayList<>();
                        for (int i = 0; i < images.size(); i++) {
                            linkList.add(imageGrid.getScreenBounds(i));
                        }
                        commonClickAction.onImageClick(CommentBaseElementLinearLayout.this, position, linkList);
                    }
                });
            }
        } else {
            imageGrid.setVisibility(View.GONE);
            dubbingView.setVisibility(View.GONE);
        }

        boolean hasSound = (sound != null);
        if (hasSound) {
            soundContainer.setVisibility(VISIBLE);
            // The play listener is registered again on every bind that has a sound.
            mSoundNewView.setOnPlayOrPauseListener(this);
            mSoundNewView.setSoundTime(sound.getDuration());
            this.sound = sound;
            String url = sound.getUrl();
            // If the player already holds this url, the view copies its playing flag, position and
            // duration and reattaches the visual controller. A recycled view therefore keeps
            // showing progress; any other url resets the view.
            if (!TextUtils.isEmpty(url) && soundPlayer.isCurrentUrl(url)) {
                boolean isPlaying = soundPlayer.isPlaying();
                long position = soundPlayer.getCurrentPosition();
                long total = soundPlayer.getDuration();
                mSoundNewView.setPlayState(isPlaying, position, total);
                visualController.attach(mSoundNewView);
            } else {
                mSoundNewView.reset();
            }
        } else {
            soundContainer.setVisibility(GONE);
        }
    }

    private CommonClickAction commonClickAction;
    private CommonLongClickAction commonLongClickAction;

    public void setCommonLongClickAction(CommonLongClickAction action) {
        this.commonLongClickAction = action;
    }

    public void setCommonClickAction(CommonClickAction action) {
        this.commonClickAction = action;
    }

    private boolean soundPlayReported;

    //==================================sound view ============================
    @Override
    public void onPlayOrPause() {
        // In edit mode a tap only reports a content click, with no playback and no visual change.
        if (editMode) {
            if (commonClickAction != null) {
                commonClickAction.onContentClick();
            }
            return;
        }

        mSoundNewView.onPlayOrPauseClicked();

        //播放声音
        CommentSoundPlayer soundPlayer = CommentSoundPlayer.getInstance();
        // For the same url, taps are ignored while preparing and otherwise toggle pause and
        // resume. For a different url, the current clip is stopped, VoicePlayer is paused, the
        // visuals are attached to this view, and the new url plays.
        if (soundPlayer.isCurrentUrl(sound.getUrl())) {
            if (soundPlayer.isPreparing()) return;
            if (soundPlayer.isPlaying()) {
                soundPlayer.pause();
            } else {
                //pause the other player if playing
                if (VoicePlayer.getInstance().isPlaying()) {
                    VoicePlayer.getInstance().pause();
                }
                soundPlayer.resume();
            }
        } else {
            soundPlayer.stop();
            //pause the other player if playing
            if (VoicePlayer.getInstance().isPlaying()) {
                VoicePlayer.getInstance().pause();
            }
            visualController.attach(mSoundNewView);
            CommentSoundPlayer.getInstance().play(sound.getUrl());
        }

        // notify the click action only once
        if (!soundPlayReported) {
            // setContent and clear reset the flag, so this fires once per bind.
            soundPlayReported = true;
            if (commonClickAction != null) {
                commonClickAction.onContentClick();
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean start) {
        // true from the player maps to onPlayStarted and false to onPlayStopped. Each is skipped
        // when no action is set.
        if (start) {
            if (commonClickAction != null) {
                commonClickAction.onPlayStarted();
            }
        } else {
            if (commonClickAction != null) {
                commonClickAction.onPlayStopped();
            }
        }
    }

    public void clear() {
        String url = soundPlayer.getCurrentUrl();
        // The shared visuals are cleared only when this view's clip is the player's current url,
        // so releasing one view does not clear another view's playback display.
        if (!TextUtils.isEmpty(url) && sound != null
                && TextUtils.equals(sound.getUrl(), url)) {
            visualController.clear();
        }
        sound = null;
        soundPlayReported = false;
    }

    @Override
    public void onClick(View view) {
        // Only the dubbing view is registered with this handler, so other ids do nothing here.
        if (view.getId() == R.id.dubbingCommentView) {
            if (commonClickAction != null) {
                commonClickAction.onDubbingClick();
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (commonLongClickAction != null) {
            commonLongClickAction.onContentLongClick(this);
        }
        // Returns true even with no action set, so the long press is always consumed.
        return true;
    }

    /**
     * Callbacks for content taps, image taps with the tapped index and every image's bounds,
     * dubbing taps, and playback start and stop.
     */
    public interface CommonClickAction {

        public void onContentClick();

        public void onImageClick(View view, int index, List<Rect> linkList);

        public void onDubbingClick();

        public void onPlayStarted();

        public void onPlayStopped();
    }

    public interface CommonLongClickAction {

        public void onContentLongClick(View view);

    }

    public void setTextColor(int color) {
        contentView.setTextColor(color);
    }

    public void setMaxLines(int maxLines) {
        // Null checks guard calls on the content and grid views.
        if (contentView != null) {
            contentView.setTextMaxLine(maxLines);
        }
    }

    public void setMaxShowDrawabeCount(int maxCount) {
        if (imageGrid != null) {
            imageGrid.setCommentMaxDraweeCount(maxCount);
        }
    }
}
