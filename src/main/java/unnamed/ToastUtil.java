package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.izuiyou.common.base.BaseApplication;
import com.izuiyou.network.ClientErrorException;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {

    public static void show(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(BaseApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showMessage(String message) {
        show(message);
    }

    public static void showText(String message) {
        show(message);
    }

    /**
     * Shown while the app is about to end its process to restart, so it stays up for longer.
     */
    public static void showRestartingToast(String message) {
        Toast.makeText(BaseApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * The server's message for a {@link ClientErrorException}, a network notice for anything else.
     */
    public static void showError(Throwable e) {
        show(e instanceof ClientErrorException ? e.getMessage() : "网络错误");
    }

    public static void showError(String message) {
        show(message);
    }

    public static void showWarning(String message) {
        show(message);
    }
}
