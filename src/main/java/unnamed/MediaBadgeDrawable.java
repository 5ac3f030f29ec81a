/*
 * Draws badges over a media thumbnail within its bounds, chosen by the type given at construction.
 * Types 1 and 2 draw a flag icon in the bottom-right corner. Types 3 and 4 draw a centered play
 * icon over a bottom gradient and a duration at the bottom right; type 3 adds play and danmaku
 * counts at the bottom left. For any type, a review count above 0 adds a badge in the top-right
 * corner. The setters only store values, which the next draw reads; they do not call
 * invalidateSelf.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import cn.galbelor.zyspeed.R;

/**
 * 媒体的角标(复用在媒体相关展示)
 * 长图/gif图 => 右下角标记
 * 视频 => 中间播放按钮、播放数、弹幕数、视频时长
 * 另外可在右上角展示评论数
 */

public class MediaBadgeDrawable extends Drawable {

    private int mType;
    /**
     * Shared by all labels: color CW, 11sp, anti-aliased; its font metrics also fix the bottom
     * text baseline.
     */
    private TextPaint mPaint;

    private int playCount;
    private int danmakuCount;
    private int reviewCount;
    private long duration;

    public MediaBadgeDrawable(int type) {
        mType = type;
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ResourceHelper.getInstance().getColor(R.color.CW));
        mPaint.setTextSize(DensityUtil.sp2px(11));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int left = bounds.left;
        int top = bounds.top;
        int right = bounds.right;
        int bottom = bounds.bottom;
        int width = bounds.width();
        int height = bounds.height();
        int y = 0;
        int x = 0;
        int padding = DensityUtil.dp2px(4);
        int offset = 0;
        switch (mType) {
            case 2:
            case 1:
                int flag = mType == 1 ? R.drawable.ic_long_image_flag : R.drawable.ic_gif_flag;
                Drawable drawable = ResourceHelper.getInstance().getDrawable(flag);
                // Pinned to the bottom-right corner at its own size, with a 4dp gap from both
                // edges.
                drawable.setBounds(right - drawable.getIntrinsicWidth() - padding, bottom - drawable.getIntrinsicHeight() - padding, right - padding, bottom - padding);
                drawable.draw(canvas);
                break;
            case 4:
            case 3:
                //先画中间的播放按钮
                int iconRes = mType == 3 ? R.drawable.ic_video_flag_big : R.drawable.ic_video_flag_small;
                Drawable icon = ResourceHelper.getInstance().getDrawable(iconRes);
                int iconW = icon.getIntrinsicWidth();
                int iconH = icon.getIntrinsicHeight();

                // Centered: for bounds 300 wide at left 0 and an icon 60 wide, left is (300-60)/2
                // = 120 and right (300+60)/2 = 180.
                icon.setBounds((width - iconW) / 2 + left, top + (height - iconH) / 2, (width + iconW) / 2 + left, top + (height + iconH) / 2);
                icon.draw(canvas);

                //播放渐变图
                Drawable revitcon = ResourceHelper.getInstance().getDrawable(R.drawable.recommend_video_cover);
                // Full width, at its own height along the bottom edge, drawn before the text so
                // the labels sit on the gradient.
                revitcon.setBounds(left, bottom - revitcon.getIntrinsicHeight(), right, bottom);
                revitcon.draw(canvas);

                // (ascent + descent)/2 is negative: with ascent -10 and descent 3 it is -3.5, cut
                // to -3 by the cast, so the baseline sits 3px plus 4dp above the bottom.
                y = bottom + (int) ((mPaint.descent() + mPaint.ascent()) / 2) - DensityUtil.dp2px(4);

                if (mType == 3) {
                    if (playCount > 0) {
                        x = left + DensityUtil.dp2px(6);
                        String infoStr = NumberFormatUtil.formatCount(playCount) + "播放";
                        Rect rect = new Rect();
                        mPaint.getTextBounds(infoStr, 0, infoStr.length(), rect);
                        canvas.drawText(infoStr, x, y, mPaint);
                        // The danmaku text starts after the play text's measured width plus a 12dp
                        // gap, and is drawn only when the play count is above 0.
                        offset = rect.width() + DensityUtil.dp2px(12);
                        if (danmakuCount > 0) {
                            infoStr = NumberFormatUtil.formatCount(danmakuCount) + "弹幕";
                            canvas.drawText(infoStr, x + offset, y, mPaint);
                        }
                    }
                }

                if (duration > 0) {
                    // duration is scaled by 1000 before formatDuration, e.g. 65 becomes 65000.
                    String str = NumberFormatUtil.formatDuration(duration * 1000L);
                    int strWidth = (int) mPaint.measureText(str);
                    // Right-aligned 6dp from the edge by measuring the text's width first.
                    x = right - DensityUtil.dp2px(6) - strWidth;
                    canvas.drawText(str, x, y, mPaint);
                }

                break;
        }

        if (reviewCount > 0) {
            Drawable reviewDrawable = ResourceHelper.getInstance().getDrawable(R.drawable.god_review_more_tips_bg);
            reviewDrawable.setBounds(right - reviewDrawable.getIntrinsicWidth(), top, right, top + reviewDrawable.getIntrinsicHeight());
            reviewDrawable.draw(canvas);

            String infoStr = NumberFormatUtil.formatCount(reviewCount) + "+";
            int strWidth = (int) mPaint.measureText(infoStr);
            x = right - DensityUtil.dp2px(6) - strWidth;
            // Baseline fixed 10dp below the top; right-aligned 6dp from the edge like the
            // duration.
            y = DensityUtil.dp2px(10) + top;
            canvas.drawText(infoStr, x, y, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }


    public void setDanmakuCount(int danmakuCount) {
        this.danmakuCount = danmakuCount;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }


    public void setReviewCount(int count) {
        reviewCount = count;
    }
}
