/*
 * Shows an AnimationDrawable inside a TextView's text and keeps it animating. The span registers
 * itself as the drawable's callback. Each frame redraw request becomes an invalidate of the
 * TextView, and each frame runnable is posted to, or removed from, that view's message queue.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

public class AnimatedEmojiSpan extends DynamicDrawableSpan
		implements Drawable.Callback {

	private final TextView textView;
	private final AnimationDrawable animation;

	public AnimatedEmojiSpan(TextView textView, AnimationDrawable animation) {
		this.textView = textView;
		this.animation = animation;
		this.animation.setCallback(this);
	}

	@Override
	public Drawable getDrawable() {
		return animation;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		textView.invalidate();
	}

	@Override
	public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
		// The drawable passes an absolute uptime, but postDelayed wants a relative delay. For
		// example, when 1500 at uptime 1400 gives 100 ms.
		long delay = when - SystemClock.uptimeMillis();
		textView.postDelayed(runnable, delay);
	}

	@Override
	public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
		textView.removeCallbacks(runnable);
	}
}
