/*
 * Reads a TagCloudLayout's spacing and line-strategy attributes from XML once, at construction,
 * and exposes them through getters.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cn.galbelor.zyspeed.R;

public class TagCloudAttributes {
    // 垂直间距(默认9)
    private int lineSpacing;
    // 水平间距(默认9)
    private int tagSpacing;
    // 行填充方式(默认0)
    private int lineStrategy;

    public TagCloudAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagCloudLayout);
        try {
            // The fallback of 9 is passed as raw pixels, so an unset spacing does not scale with
            // screen density.
            lineSpacing = typedArray.getDimensionPixelSize(R.styleable.TagCloudLayout_lineSpacing, 9);
            tagSpacing = typedArray.getDimensionPixelSize(R.styleable.TagCloudLayout_tagSpacing, 9);
            lineStrategy = typedArray.getInt(R.styleable.TagCloudLayout_strategy, 0);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            typedArray.recycle();
        }
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getTagSpacing() {
        return tagSpacing;
    }

    public int getLineStrategy() {
        return lineStrategy;
    }
}
