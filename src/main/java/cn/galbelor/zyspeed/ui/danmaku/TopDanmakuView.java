/*
 * Shows one danmaku at a time in an inflated overlay, picked from a pos-ordered set by playback
 * position. Callers feed the position to updatePlayback() after jumps and to updatePosition() on
 * ticks. When no item is loaded, the first item with pos at or after the position is put into
 * playbackState by startDanmaku(). It is shown while the position lies in [pos, pos + duration)
 * and hidden outside that range, and then the next item is loaded. Items with sound keep their
 * range open until their audio download finishes, and likes, dislikes and reports go through the
 * bound item.
 */
package cn.galbelor.zyspeed.ui.danmaku;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.danmaku.DanmakuItem;
import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;
import cn.galbelor.zyspeed.ui.widget.updown.DanmakuViewUpDown;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import unnamed.AccountManager;
import unnamed.AlertDialogView;
import unnamed.AnimatedEmojiSpan;
import unnamed.DanmakuLikeApi;
import unnamed.ErrorToaster;
import unnamed.ReportHelper;
import unnamed.SoundDownloader;

public class TopDanmakuView extends FrameLayout implements SoundDownloader.DownloadListener {

    /**
     * State of the single loaded item. isEmpty means the last search found nothing, which stops
     * updatePosition searching. hasDanmaku means an item is loaded, displayed means it has been
     * bound and shown, and position and duration in ms give its visible range.
     */
    class PlaybackState {
        public boolean isEmpty;
        public boolean hasDanmaku;
        public boolean displayed;
        public int position;
        public int duration;
        public DanmakuItem danmaku;
        public SoundDownloader soundDownloader;

        private PlaybackState() {
        }
    }

    public interface OnSoundDanmakuListener {
    }

    /**
     * Orders items by pos alone, with null first. Because the TreeSet uses it for equality, an
     * item with the same pos as one already in the set is treated as a duplicate and not added.
     */
    class DanmakuPosComparator implements Comparator {
        private DanmakuPosComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((DanmakuItem) o1, (DanmakuItem) o2);
        }

        public int compareItems(DanmakuItem d1, DanmakuItem d2) {
            if (d1 == d2) {
                return 0;
            }
            if (d1 == null) {
                return -1;
            }
            if (d2 == null) {
                return 1;
            }
            // Only the sign of the difference is kept, so pos 5000 against 3000 returns 1.
            int r = d1.pos - d2.pos;
            if (r > 0) {
                return 1;
            }
            if (r < 0) {
                return -1;
            }
            return 0;
        }
    }

    private TreeSet<DanmakuItem> sortedDanmakus;
    private boolean paused;
    private boolean soundPaused;
    private int currentPosition;
    private OnSoundDanmakuListener soundDanmakuListener;

    private AnimationDrawable soundAnimation;
    private AnimatedEmojiSpan soundSpan;
    private TextView contentText;
    private ImageView playAudioButton;
    private PlaybackState playbackState;

    private DanmakuViewUpDown likeBar;
    private View containerView;
    private View godFlagIcon;
    private View reportView;

    public TopDanmakuView(Context context) {
        super(context);
        init();
    }

    public TopDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopDanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopDanmakuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Sorted by pos so showNearestDanmaku can find the next item with tailSet.
        sortedDanmakus = new TreeSet<>(new DanmakuPosComparator());
        playbackState = new PlaybackState();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.top_danmaku_content, this);

        containerView = findViewById(R.id.container_view);
        godFlagIcon = findViewById(R.id.god_flag_icon);
        contentText = (TextView) findViewById(R.id.danmaku_content);
        // Bounds are set to the intrinsic size so the span has a size to draw the animation at.
        soundAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_danmaku_sound);
        soundAnimation.setBounds(0, 0, soundAnimation.getIntrinsicWidth(), soundAnimation.getIntrinsicHeight());
        soundSpan = new AnimatedEmojiSpan(contentText, soundAnimation);
        likeBar = (DanmakuViewUpDown) findViewById(R.id.like_bar);
        playAudioButton = (ImageView) findViewById(R.id.btn_play_audio);
        reportView = findViewById(R.id.tvReport);
        // Reporting is offered only for another user's item, and only when hosted in
        // MediaBrowseActivity; otherwise the click does nothing.
        reportView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DanmakuItem item = playbackState.danmaku;
                if (item != null && item.mid != AccountManager.getInstance().getUserId()) {
                    final long danmakuId = item.id;
                    if (getContext() == null || !(getContext() instanceof MediaBrowseActivity)) {
                        return;
                    }
                    ReportHelper.openReport(getContext(), item.mid, danmakuId);
                }
            }
        });

        // A tap anywhere on the view runs the same checks but asks for confirmation in a dialog
        // before opening the report.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DanmakuItem item = playbackState.danmaku;
                if (item != null && item.mid != AccountManager.getInstance().getUserId()) {
                    final long danmakuId = item.id;
                    if (getContext() == null || !(getContext() instanceof MediaBrowseActivity)) {
                        return;
                    }
                    AlertDialogView.showDialog("提示", "是否举报该弹幕?", (Activity) getContext(), new AlertDialogView.AlertCallback() {
                        @Override
                        public void onResult(boolean confirmed) {
                            if (confirmed) {
                                ReportHelper.openReport(getContext(), item.mid, danmakuId);
                            }
                        }
                    }).show();
                }
            }
        });

        playAudioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button only hides itself when tapped.
                playAudioButton.setVisibility(GONE);
            }
        });
    }

    /**
     * Sends a like only when the user has not voted (liked == 0). On success the item is marked 1
     * and its count goes up; errors are shown as a toast.
     */
    private void likeDanmaku() {
        final DanmakuItem danmaku = playbackState.danmaku;
        if (danmaku == null || danmaku.liked != 0) {
            return;
        }

        DanmakuLikeApi.like(danmaku.id, new DanmakuLikeApi.LikeCallback() {
            @Override
            public void onSuccess(Object o) {
                onLikeSuccess((Void) o);
            }

            @Override
            public void onError(Throwable t) {
                ErrorToaster.show(getContext(), t);
            }

            public void onLikeSuccess(Void v) {
                danmaku.liked = 1;
                danmaku.likes++;
            }
        });
    }

    /**
     * Mirror of likeDanmaku: allowed only when liked is 0, and on success marks the item -1 and
     * lowers its count by one.
     */
    private void dislikeDanmaku() {
        final DanmakuItem danmaku = playbackState.danmaku;
        if (danmaku == null || danmaku.liked != 0) {
            return;
        }

        DanmakuLikeApi.dislike(danmaku.id, new DanmakuLikeApi.LikeCallback() {
            @Override
            public void onSuccess(Object o) {
                onDislikeSuccess((Void) o);
            }

            @Override
            public void onError(Throwable t) {
                ErrorToaster.show(getContext(), t);
            }

            public void onDislikeSuccess(Void v) {
                danmaku.liked = -1;
                danmaku.likes--;
            }
        });
    }

    public void setSoundDanmakuListener(OnSoundDanmakuListener listener) {
        soundDanmakuListener = listener;
    }

    /**
     * Only sets the flag; repeated calls are ignored.
     */
    public void pause() {
        if (paused) {
            return;
        }
        paused = true;
    }

    public void resume() {
        if (!paused) {
            return;
        }

        paused = false;
    }

    /**
     * Clearing isEmpty and hasDanmaku makes the next updatePosition search the set again. When
     * clearDanmakus is true, every stored item is dropped as well.
     */
    public void resetState(boolean clearDanmakus) {
        playbackState.isEmpty = false;
        playbackState.hasDanmaku = false;
        hideCurrent();
        if (clearDanmakus) {
            sortedDanmakus.clear();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabling hides the view. Enabling does not show it; updatePosition or showDanmaku do
        // that once an item is in range.
        if (!enabled) {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * For position jumps: hides the view if the loaded item is out of range or none is loaded,
     * then forces a fresh search from the new position.
     */
    public void updatePlayback(int position) {
        if (shouldHide(position)) {
            setVisibility(INVISIBLE);
        }
        playbackState.isEmpty = false;
        playbackState.hasDanmaku = false;

        updatePosition(position);
    }

    /**
     * Example: item pos 10000 and duration 3000. At 9000 it is only loaded. At 10500 shouldShow
     * binds it and the view appears. At 13000 shouldHide hides it, and the next item at or after
     * 13000 is loaded.
     */
    public void updatePosition(int position) {
        currentPosition = position;
        if (playbackState.isEmpty) {
            // no danmaku
            return;
        }
        // Searches only when nothing is loaded, so ordinary ticks reuse the loaded item.
        if (!playbackState.hasDanmaku) {
            showNearestDanmaku(position);
        }

        if (shouldShow(position)) {
            if (isEnabled()) {
                setVisibility(VISIBLE);
            }
        }

        // The next item is loaded right after a hide so a later tick can show it without another
        // search.
        if (shouldHide(position)) {
            showNearestDanmaku(position);
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows the given item at once, outside the sorted set, with its range starting at
     * currentPosition. A null item leaves nothing loaded and marks the state empty.
     */
    public void showDanmaku(DanmakuItem item) {
        // 为自己的弹幕时隐藏举报
        if (item != null && item.mid == AccountManager.getInstance().getUserId()) {
            reportView.setVisibility(INVISIBLE);
        } else {
            reportView.setVisibility(VISIBLE);
        }
        hideCurrent();
        startDanmaku(item, currentPosition);
        if (item != null) {
            displayCurrent();
        }
        if (getVisibility() != VISIBLE) {
            if (isEnabled()) {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Checks the half-open range [position, position + duration). When it returns true, it has
     * also bound the item through displayCurrent.
     */
    private boolean shouldShow(int position) {
        if (!playbackState.hasDanmaku) {
            return false;
        }
        if (playbackState.displayed) {
            return false;
        }
        if (position >= playbackState.position
                && position < playbackState.position + playbackState.duration) {
            displayCurrent();
            return true;
        }

        return false;
    }

    private void displayCurrent() {
        playbackState.displayed = true;
        updatePlayButton();
        bindDanmaku(playbackState.danmaku);
    }

    /**
     * Returns true when nothing is loaded, and false while an item is loaded but not yet shown.
     * Leaving the range also calls hideCurrent, so displayed is false afterwards.
     */
    private boolean shouldHide(int position) {
        if (!playbackState.hasDanmaku) {
            return true;
        }
        if (!playbackState.displayed) {
            return false;
        }

        // Example: pos 10000 and duration 3000 hide at 13000 or more, or below 10000 after a seek
        // back.
        if (position >= playbackState.position + playbackState.duration
                || position < playbackState.position) {
            hideCurrent();
            return true;
        }

        return false;
    }

    private void hideCurrent() {
        playbackState.displayed = false;
        hidePlayButton();
    }

    /**
     * Only hides the button, when the sound is already downloaded; it never makes the button
     * visible.
     */
    private void updatePlayButton() {
        if (playbackState.soundDownloader != null) {
            if (playbackState.soundDownloader.isDownloaded()) {
                playAudioButton.setVisibility(GONE);
            }
        }
    }

    private void hidePlayButton() {
        playAudioButton.setVisibility(GONE);
    }

    /**
     * A placeholder item carrying only pos is the search key. tailSet includes an item exactly at
     * position, and an empty tail leaves the state empty with position -1.
     */
    private void showNearestDanmaku(int position) {
        DanmakuItem dummy = new DanmakuItem();
        dummy.pos = position;
        SortedSet<DanmakuItem> tail = sortedDanmakus.tailSet(dummy);
        if (tail.isEmpty()) {
            startDanmaku(null, -1);
        } else {
            DanmakuItem first = tail.first();
            startDanmaku(first, first.pos);
        }
    }

    private void bindDanmaku(DanmakuItem danmaku) {
        containerView.setBackgroundResource(R.drawable.hot_danmaku_bg);
        // Only isTop == 1 shows the flag icon; any other value hides it.
        if (danmaku.isTop == 1) {
            godFlagIcon.setVisibility(VISIBLE);
        } else {
            godFlagIcon.setVisibility(GONE);
        }

        SpannableStringBuilder content = new SpannableStringBuilder();
        // For sound items the placeholder text "sound" carries soundSpan, which holds the animated
        // drawable, ahead of the message.
        if (danmaku.hasSound) {
            content.append("sound");
            content.setSpan(soundSpan, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        content.append(danmaku.text);
        contentText.setText(content);

        likeBar.setData(danmaku.liked, danmaku.likes, new DanmakuViewUpDown.OnVoteListener() {
            @Override
            public void onVote(int type, int count, boolean show) {
                // The vote type selects the call: 1 likes, -1 dislikes, anything else is ignored.
                if (type == 1) {
                    likeDanmaku();
                } else if (type == -1) {
                    dislikeDanmaku();
                }
            }

            @Override
            public void onPress(boolean isFirstTime) {
            }
        });
    }

    /**
     * Loads an item or clears the state, with a default 3000 ms range. Any running download for
     * the previous item is cancelled first so its callbacks cannot change the new item.
     */
    private void startDanmaku(DanmakuItem danmaku, int position) {
        if (danmaku != null) {
            playbackState.isEmpty = false;
            playbackState.hasDanmaku = true;
        } else {
            playbackState.isEmpty = true;
            playbackState.hasDanmaku = false;
        }
        playbackState.danmaku = danmaku;
        playbackState.displayed = false;
        playbackState.position = position;
        playbackState.duration = 3000;
        if (playbackState.soundDownloader != null) {
            playbackState.soundDownloader.cancelDownload();
            playbackState.soundDownloader = null;
        }

        if (danmaku == null || !danmaku.hasSound) {
            return;
        }

        SoundDownloader downloader = new SoundDownloader(danmaku.id, danmaku.soundUrl);
        // The download reports back to this view, where onDownloadFinished shortens the range.
        downloader.setListener(this);
        if (!downloader.isDownloaded()) {
            // Integer.MAX_VALUE / 2 is 1073741823, which keeps position + duration from
            // overflowing for positions below 1073741824 while keeping the item up until the
            // download ends.
            playbackState.duration = Integer.MAX_VALUE / 2;
            downloader.startDownload();
        }
        playbackState.soundDownloader = downloader;
    }

    @Override
    public void onDownloadStarted(SoundDownloader downloader, String audioFilePath) {
        DanmakuItem danmaku = playbackState.danmaku;
        if (!playbackState.hasDanmaku) {
            return;
        }

        boolean displayed = playbackState.displayed;

        if (danmaku.id != downloader.getId()) {
            return;
        }
    }

    @Override
    public void onDownloadFinished(SoundDownloader downloader, String audioFilePath) {
        DanmakuItem danmaku = playbackState.danmaku;
        if (!playbackState.hasDanmaku) {
            return;
        }

        // A finished download for any other id than the loaded item is ignored.
        if (danmaku.id != downloader.getId()) {
            return;
        }
        // The item stays up two seconds past the later of now and its start. Example: pos 10000
        // finishing at 14500 gives 6500, so it ends at 16500; finishing at 9000 gives 2000.
        playbackState.duration = Math.max(currentPosition, playbackState.position) - playbackState.position + 2000;
    }
}
