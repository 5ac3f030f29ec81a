/*
 * Shows a Toast's view by adding it straight to the WindowManager, then removes it after a delay
 * posted to a Handler. The toast, its view, the handler and the current instance are static, so
 * one window is tracked at a time. show either adds the window or, when one is already up, swaps
 * its text and restarts the timer. cancel removes the window and resets all shared state.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class WindowToast {

    private static String tag = "";//标签
    private static WindowToast instance;
    private static Toast showingToast;
    private static View toastView;//页面View
    private static Handler handler;//消息传递器
    private Toast toast;
    private WindowManager windowManager;//系统的窗体管理器
    private CharSequence text;//toast显示的文字
    private Long duration = 2000L;//toast显示的时长
    private WindowManager.LayoutParams layoutParams;//界面的参数设置文件

    //内部构造对象
    private WindowToast(Context context, CharSequence text, int duration) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.text = text;
        // Maps the Toast constants to 2000 ms for short and 3500 ms for long; any other value
        // keeps the field's 2000 ms default.
        if (duration == Toast.LENGTH_SHORT) {
            this.duration = 2000L;
        } else if (duration == Toast.LENGTH_LONG) {
            this.duration = 3500L;
        }

        // Only an instance created while nothing is showing gets its own toast and layout params.
        // Others leave them null and reuse the showing window.
        if (showingToast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toastView = toast.getView();

            layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.windowAnimations = -1;
            layoutParams.setTitle("ToastNew");
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.y = 200;

            tag = "" + context.hashCode();
            instance = this;
        }

        if (handler == null) {
            // Handler() binds to the calling thread's Looper, so construction must happen on a
            // looper thread, and the delayed message runs this instance's cancel.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    cancel();
                }
            };
        }
    }

    public static String getTag() {
        return tag;
    }

    public static WindowToast getInstance() {
        return instance;
    }

    public static WindowToast makeText(Context context, String text, int duration) {
        return new WindowToast(context, text, duration);
    }

    public void show() {
        if (showingToast == null) {
            showingToast = toast;
            try {
                windowManager.addView(toastView, layoutParams);
            } catch (Exception e) {
            }
            if (handler == null) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        cancel();
                    }
                };
            }
        } else {
            // A repeat show clears the pending timeout and updates the text, so a short toast
            // shown again after 1 s stays until 2 s after the second call.
            handler.removeCallbacksAndMessages(null);
            showingToast.setText(text);
        }

        handler.sendEmptyMessageDelayed(1, duration);
    }

    //设置toast的位置
    public void setGravity(int gravity, int xOffset, int yOffset) {
        // Takes effect only on the instance that owns the params and only before show, because the
        // window is not updated once added.
        if (layoutParams != null) {
            layoutParams.gravity = gravity;
            layoutParams.x = xOffset;
            layoutParams.y = yOffset;
        }
    }

    //取消toast显示
    public void cancel() {
        // removeView failures, as when the view was never added, are ignored so the shared state
        // is still reset.
        try {
            windowManager.removeView(toastView);
        } catch (Exception e) {
        }

        if (handler != null) {
            //删除现有的消息
            handler.removeCallbacksAndMessages(null);
        }
        if (showingToast != null) {
            showingToast.cancel();
        }
        //清除对象。
        toast = null;
        showingToast = null;
        toastView = null;
        handler = null;
        tag = "";
        instance = null;
    }
}
