/*
 * Turns DanmakuItem objects into scrolling comments on a DanmakuView from the flame danmaku
 * library. init() sets up the library with a parser that yields nothing, so content only arrives
 * through addDanmakus() and addDanmaku(). Each item becomes a DanmakuItemNode whose time is its
 * pos less one second and whose text gets a border and, when likes are shown, a coloured like
 * count. Batch adds skip ids already recorded in shownIds. Touch handling hit-tests visible items
 * on down and, on up, reports a mostly vertical drag longer than half the item's paint height to
 * the swipe listener.
 */
package cn.galbelor.zyspeed.ui.danmaku;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.galbelor.zyspeed.background.danmaku.DanmakuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import unnamed.BorderSpan;
import unnamed.CachedTextRenderer;
import unnamed.DanmakuItemNode;
import unnamed.DebugLog;
import unnamed.DisplayUtil;
import unnamed.HighlightSpan;
import unnamed.NumberFormatUtil;

/**
 * Scrolling danmaku view. Both start() and addDanmakus() called before the renderer is prepared
 * are deferred and replayed in prepared().
 */
public class HotDanmakuView extends DanmakuView {

    /**
     * Colours cycled by colorIndex for items that show likes; the fifth such item wraps back to
     * the first colour.
     */
    private static final int[] danmakuColors = {0xFFE7B635, 0xFF42ACF5, 0xFFBA00FF, 0xFF2ECC62};

    /**
     * Reused by findTouchedDanmakus for every hit test so no rectangle is allocated per item.
     */
    private RectF touchRect;
    private int colorIndex = 0;

    /**
     * Set only once super.start has run; it makes repeated starts no-ops and gates pause() and
     * resume().
     */
    private boolean started;
    private boolean pendingStart;
    /**
     * Ids already taken by addDanmakus, mapped to their createTime; an id counts as new only if it
     * is absent or mapped to a negative value. addDanmaku(DanmakuItem) neither reads nor writes
     * this map.
     */
    private volatile HashMap<Long, Long> shownIds = new HashMap<>();
    /**
     * Only the latest batch given before preparation is kept; a second early call replaces the
     * first.
     */
    private ArrayList<DanmakuItem> pendingDanmakus;

    private float downX, downY;
    private DanmakuContext danmakuContext;
    private IDanmakus touchedDanmakus;
    private OnDanmakuSwipeListener swipeListener;

    /**
     * Size in sp; zero means the default of 14 sp is used in buildDanmaku.
     */
    private int customTextSize = 0;

    public HotDanmakuView(Context context) {
        super(context);
        init();
    }

    public HotDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotDanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        touchRect = new RectF();
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, 5);

        HashMap<Integer, Boolean> ovlPair = new HashMap<>();
        // Overlap prevention is switched on for danmaku type keys 1 and 5 only.
        ovlPair.put(1, true);
        ovlPair.put(5, true);

        danmakuContext = DanmakuContext.create();
        // API 19 and below get a different library update method.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            danmakuContext.updateMethod = 2;
        }

        // Duplicate merging is off, so identical texts each get their own item, and at most 14
        // items are kept visible at once.
        danmakuContext
                .setDanmakuStyle(0, 3.0F)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5F)
                .setScaleTextSize(1.2F)
                .setCacheStuffer(new CachedTextRenderer(), null)
                .setMaximumVisibleSizeInScreen(14)
                .preventOverlapping(ovlPair);

        setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // The replay is posted to the view's UI thread. start() runs before the pending
                // batch is added, and each flag is cleared only after its replay call.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingStart) {
                            start();
                            pendingStart = false;
                        }

                        if (pendingDanmakus != null) {
                            // isPrepared() is now true, so this call de-duplicates and renders
                            // instead of storing the list again.
                            addDanmakus(pendingDanmakus);
                            pendingDanmakus = null;
                        }
                    }
                });
            }

            @Override
            public void drawingFinished() {
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }
        });

        // The HotDrawTask parser returns an empty list, so the view starts with no items.
        prepare(new HotDrawTask(), danmakuContext);
        enableDanmakuDrawingCache(false);
    }


    /**
     * 自定义字号
     */
    public void setCustomTextSize(int customTextSize) {
        this.customTextSize = customTextSize;
    }

    public boolean isStarted() {
        return started;
    }


    /**
     * Only clears the flag without stopping the library, so the next start() call reaches
     * super.start again and pause() and resume() are ignored until then.
     */
    public void markStopped(){
        started = false;
    }

    @Override
    public void start(long startMs) {
        if (started) { // prevent call start() multi times
            return;
        }

        // Before preparation only the request is kept; started stays false, so pause() and
        // resume() do nothing until prepared() replays the start.
        if (isPrepared()) {
            super.start(startMs);
            started = true;
        } else {
            // Only the fact that a start was asked for is kept. prepared() calls start() without
            // this startMs.
            pendingStart = true;
        }
    }

    @Override
    public void resume() {
        // pause() and resume() are passed on only after a real start, so calls made before
        // preparation do not reach the library.
        if (isStarted()) {
            super.resume();
        }
    }

    @Override
    public void pause() {
        if (isStarted()) {
            super.pause();
        }
    }

    @Override
    public void release() {
        // All items are removed before the library's own release runs.
        removeAllDanmakus(true);
        super.release();
    }


    /**
     * Adds a batch as type 0 items. Example: ids 7, 7, 9 with non-negative createTime add the
     * first 7 and 9; the second 7 is skipped because the first one was just put in shownIds.
     */
    public void addDanmakus(ArrayList<DanmakuItem> items) {
        if (!isPrepared()) {
            pendingDanmakus = items;
            return;
        }

        int size = items.size();
        List<DanmakuItem> added = new ArrayList<>();
        // The loop stops at the smaller of the starting size and the current size.
        for (int i = 0; i < size && i < items.size(); ++i) {
            DanmakuItem danmakuItem = items.get(i);

            if(danmakuItem == null){
                continue;
            }
            if (shownIds.get(danmakuItem.id) == null || shownIds.get(danmakuItem.id) < 0) {
                shownIds.put(danmakuItem.id, danmakuItem.createTime);
                added.add(danmakuItem);
            }
        }

        DebugLog.log("add danmu:" + added.size());

        // Items with empty text were already put in shownIds above, so a later item with the same
        // id is skipped even if its text is filled in.
        for (DanmakuItem item : added) {
            if (TextUtils.isEmpty(item.text)) {
                continue;
            }
            BaseDanmaku danmaku = buildDanmaku(item, (byte) 0);
            addDanmaku(danmaku);
        }
    }

    /**
     * Adds one item as type 1. It bypasses shownIds and the pending list, so the same id can be
     * added again.
     */
    public void addDanmaku(DanmakuItem item) {
        if (TextUtils.isEmpty(item.text)) {
            return;
        }

        super.addDanmaku(buildDanmaku(item, (byte) 1));
    }

    private BaseDanmaku buildDanmaku(DanmakuItem item, byte type) {
        // Only the factory danmaku's duration is used; the returned object is a new
        // DanmakuItemNode carrying that duration.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1, danmakuContext);
        DanmakuItemNode itemNode = new DanmakuItemNode(danmaku.duration);
        itemNode.text = buildDanmakuText(item, itemNode);
        itemNode.padding = DisplayUtil.dpToPx(3f, getContext());
        itemNode.type = type;
        itemNode.hasBackground = false;

        // Type 1 items, from addDanmaku, get 1.5 dp padding instead of 3 dp and a white text
        // shadow.
        if (type == 1) {
            itemNode.padding = DisplayUtil.dpToPx(1.5f, getContext());
            itemNode.textShadowColor = Color.WHITE;

        }

        // Items appear one second before their pos, clamped at zero: pos 4000 gives time 3000, pos
        // 500 gives time 0.
        itemNode.setTime(Math.max(0, item.pos - 1000));

        if (customTextSize != 0) {
            itemNode.textSize = DisplayUtil.spToPx(customTextSize, getContext());
        } else {
            itemNode.textSize = DisplayUtil.spToPx(14f, getContext());
        }
        itemNode.danmakuItem = item;

        return itemNode;
    }

    /**
     * Builds the item text, followed by "^" and the formatted like count when showLikes is 1.
     */
    private SpannableStringBuilder buildDanmakuText(DanmakuItem item, DanmakuItemNode itemNode) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        boolean hasSound = item.hasSound;

        int textStart = stringBuilder.length();
        stringBuilder.append(item.text);
        int textEnd = stringBuilder.length();
        if (item.showLikes == 1) {
            int likeStart = stringBuilder.length();
            stringBuilder.append("^" + NumberFormatUtil.formatCount(item.likes));
            // colorIndex only grows. At 5 it picks index 1 and becomes 6.
            int backgroundColor = danmakuColors[colorIndex++ % danmakuColors.length];
            // 点赞背景色保留 RGB，透明度设为 0x99
            stringBuilder.setSpan(new HighlightSpan(0xffffffff, 0xffffff & backgroundColor | 0x99000000), likeStart, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The opaque colour becomes the text colour that BorderSpan uses below, so liked
            // items' text matches their highlight.
            itemNode.textColor = backgroundColor;
        } else {
            itemNode.textColor = Color.WHITE;
        }
        // The border covers only the item text, not the like suffix appended after textEnd.
        stringBuilder.setSpan(new BorderSpan(itemNode.textColor, Color.DKGRAY), textStart, textEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return stringBuilder;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The library handles the event first. Returning true on ACTION_DOWN keeps the rest of the
        // gesture coming to this view.
        boolean handled = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The hit test runs at the down point, so a swipe reports the item that was under
                // the finger when the gesture began.
                touchedDanmakus = findTouchedDanmakus(downX, downY);
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                if (touchedDanmakus != null && !touchedDanmakus.isEmpty()) {
                    float x = event.getX();
                    float y = event.getY();
                    BaseDanmaku danmaku = touchedDanmakus.first();
                    // Example: paintHeight 40 needs more than 20 px of vertical travel, and more
                    // vertical than horizontal travel, to count as a swipe.
                    float itemHeight = danmaku.paintHeight / 2.0f;
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    if (dy > dx && swipeListener != null) {
                        if (event.getY() - downY > itemHeight) {
                            swipeListener.onSwipeDown(danmaku, downX, downY);
                            handled = true;
                        } else if (event.getY() - downY < -itemHeight) {
                            swipeListener.onSwipeUp(danmaku, downX, downY);
                            handled = true;
                        }
                    }
                }
                // Cleared on every ACTION_UP so the next gesture starts a fresh hit test.
                touchedDanmakus = null;
                break;
            default:
                break;
        }
        return handled;
    }

    public void setOnDanmakuSwipeListener(OnDanmakuSwipeListener listener) {
        swipeListener = listener;
    }

    /**
     * Returns every currently visible item whose left, top, right and bottom box contains the
     * point. The result is empty when nothing is visible or nothing matches.
     */
    private IDanmakus findTouchedDanmakus(float x, float y) {
        final IDanmakus touched = new Danmakus();
        touchRect.setEmpty();
        IDanmakus danmakuList = getCurrentVisibleDanmakus();
        if (danmakuList == null || danmakuList.isEmpty()) {
            return touched;
        }

        danmakuList.forEach(new IDanmakus.Consumer<Object, Object>() {
            @Override
            public int accept(Object o) {
                return collectIfTouched((BaseDanmaku) o);
            }

            public int collectIfTouched(BaseDanmaku item) {
                if (item == null) {
                    return 0;
                }
                // Several items can overlap the point; onTouchEvent uses only the first one in the
                // result.
                touchRect.set(item.getLeft(),
                        item.getTop(),
                        item.getRight(),
                        item.getBottom());
                if (touchRect.contains(x, y)) {
                    touched.addItem(item);
                }
                return 0;
            }
        });

        return touched;
    }

    /**
     * Parser given to prepare() that supplies an empty list, leaving all content to the add
     * methods.
     */
    class HotDrawTask extends BaseDanmakuParser {

        private HotDrawTask() {
        }

        @Override
        public IDanmakus parse() {
            return new Danmakus();
        }
    }

    /**
     * Both callbacks get the touched item and the ACTION_DOWN coordinates, not the release point.
     */
    public interface OnDanmakuSwipeListener {
        void onSwipeUp(BaseDanmaku danmaku, float x, float y);

        void onSwipeDown(BaseDanmaku danmaku, float x, float y);
    }
}
