/*
 * Runs the danmaku input bar that attach inflates into a container. The send button and the
 * keyboard's send action both call send, which passes the trimmed text to the host in white at loc
 * 0 and raises the sending flag. While that flag is up, losing focus does not end the input. The
 * host then calls refresh, which lowers the flag, empties the field, drops focus and hides the
 * keyboard. Losing focus at any other time, or a downward swipe on the bar, calls finish, which
 * tells the listener and then the host. After onDestroy drops the listener and views, send and
 * refresh do nothing.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

/**
 * The media browser's danmaku bar: a text field and a send button over the page. Sending hands
 * the text to the host, which sends it as a danmaku at the current playback position; refresh
 * then clears the bar. Leaving the field (or swiping the bar down) ends the input: the listener
 * hears onFinish and the host goes back to playback.
 */
public class PanelController {

    /**
     * The screen the bar sends for.
     */
    public interface PanelHost extends MediaDataProvider {
        /**
         * content in color ("#RRGGBB") at loc (its place on screen; 0 for scrolling).
         */
        void sendDanmaku(String content, String color, long loc);

        void onReturnToPlayback();
    }

    public interface PanelListener {
        void onFinish();
    }

    /**
     * White, the only color this bar ever sends in.
     */
    private static final String DEFAULT_COLOR = "#FFFFFF";

    private final Activity activity;
    private final PanelHost host;
    private final GestureHelper gestureHelper;
    private PanelListener listener;
    private View view;
    /**
     * Null until attach runs with a container, and again after onDestroy; send and refresh check
     * it before use.
     */
    private EditText input;
    /**
     * Set by send and cleared only by refresh; while true, the focus listener does not call
     * finish.
     */
    private boolean sending;

    public PanelController(Activity activity, PanelHost host, GestureHelper gestureHelper) {
        this.activity = activity;
        this.host = host;
        this.gestureHelper = gestureHelper;
    }

    /**
     * Puts the bar into container (nothing without one).
     */
    public void attach(ViewGroup container) {
        if (container == null) {
            return;
        }
        // attachToRoot is false, so the addView below is what adds the bar, exactly once.
        view = LayoutInflater.from(activity).inflate(R.layout.view_danmaku_panel, container, false);
        container.addView(view);
        input = (EditText) view.findViewById(R.id.danmaku_input);
        view.findViewById(R.id.danmaku_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the field handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus lost while a send waits for refresh does not end the input.
                if (!hasFocus && !sending) {
                    finish();
                }
            }
        });
        if (gestureHelper != null) {
            gestureHelper.attach(view);
            gestureHelper.setListener(new GestureHelper.Listener() {
                @Override
                public void onSwipe(boolean up, float distance) {
                    // Only a downward swipe ends the input; the distance is not used.
                    if (!up) {
                        input.clearFocus();
                        finish();
                    }
                }
            });
        }
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    /**
     * After a send: the bar is cleared and the input ends.
     */
    public void refresh() {
        // Lowered first, so that clearing focus below reaches the focus listener with sending
        // false and, if the field had focus, ends the input through finish.
        sending = false;
        if (input != null) {
            input.setText("");
            input.clearFocus();
            DisplayUtil.hideSoftInput(input);
        }
    }

    private void send() {
        if (input == null) {
            return;
        }
        // Trimmed, so text made only of spaces counts as empty: a toast is shown and nothing is
        // sent.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show("请输入弹幕内容");
            return;
        }
        sending = true;
        // The field is not emptied here; the text stays until the host calls refresh.
        host.sendDanmaku(text, DEFAULT_COLOR, 0);
    }

    private void finish() {
        // The listener hears first, then the host goes back to playback; with no listener, only
        // the host is told.
        if (listener != null) {
            listener.onFinish();
        }
        host.onReturnToPlayback();
    }

    /**
     * The bar's view stays in its container and the gesture helper keeps its view; only the
     * references and the swipe listener are dropped.
     */
    public void onDestroy() {
        if (gestureHelper != null) {
            gestureHelper.setListener(null);
        }
        listener = null;
        view = null;
        input = null;
    }
}
