/*
 * Looks in the clipboard for a watchword, asks the server for the activity info tied to it and
 * offers the result in an alert. checkClipboard reads the first clip item, and when no earlier
 * watchword is pending and the text holds a keyword from each list plus two copies of one
 * separator, it stores the text, takes the part between the separators and starts fetchActivity.
 * pendingWatchword acts as the lock that blocks further checks: it is cleared on every outcome
 * except a shown alert, which clears it when closed. The activity is held weakly so a pending
 * request does not keep it alive.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import cn.galbelor.zyspeed.ui.holidayactivities.ActivityWatchwordInfo;
import cn.galbelor.zyspeed.webview.WebActivity;

import com.izuiyou.common.base.BaseApplication;
import com.izuiyou.webview.WebRequest;

import java.lang.ref.WeakReference;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 剪切板暗语检测
 */
public class WatchwordClipboardChecker {

    /**
     * Created lazily in getInstance with double-checked locking.
     */
    private static WatchwordClipboardChecker instance;

    /**
     * containsKeywords needs one entry from firstKeywords and one from secondKeywords; matching is
     * on lower-cased text, so the Latin entries must stay lower case.
     */
    private static final String[] firstKeywords = {"最", "蕞", "橶","zui"};
    private static final String[] secondKeywords = {"右", "柚", "佑","you"};
    /**
     * A watchword must hold one of these separators at least twice.
     */
    private static final String[] separators = {"→_→", "➡️"};

    private String pendingWatchword;
    private WeakReference<Activity> activityRef;

    private WatchwordRepository watchwordRepository;

    public static WatchwordClipboardChecker getInstance() {
        if (instance == null) {
            synchronized (WatchwordClipboardChecker.class) {
                if (instance == null) {
                    instance = new WatchwordClipboardChecker();
                }
            }
        }
        return instance;
    }

    private WatchwordClipboardChecker() {
    }

    /*
     * 检测剪切板内容
     * */
    public boolean checkClipboard(Activity activity) {

        String watchword = readClipboardText();
        // A new check starts only when the clipboard has text and no earlier watchword is pending;
        // the activity reference is replaced even when the text then fails validation.
        if (!TextUtils.isEmpty(watchword)
                && TextUtils.isEmpty(pendingWatchword)) {

            activityRef = new WeakReference<>(activity);

            if (isValidWatchword(watchword)) {
                pendingWatchword = watchword;
                String targetWatchword = extractWatchword(pendingWatchword);
                fetchActivity(targetWatchword);
            }
        }
        return false;
    }

    public void clearPending() {
        pendingWatchword = null;
    }

    private String readClipboardText() {

        Context context = BaseApplication.getAppContext();
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            // Only the first item of the primary clip is read.
            return String.valueOf(item.getText());
        }
        return null;
    }

    private void clearClipboard() {
        Context context = BaseApplication.getAppContext();
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clearing writes an empty plain-text clip, which readClipboardText reads back as empty,
        // so the same text is not matched again.
        ClipData clip = ClipData.newPlainText(null, "");
        clipboard.setPrimaryClip(clip);
    }

    /*
     * 检查关键字
     * */
    private boolean containsKeywords(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Lower-casing lets upper-case Latin input match the lower-case entries.
            str = str.toLowerCase();
            boolean firstMatched = false;

            for (int i = 0; i < firstKeywords.length; i++) {
                if (str.contains(firstKeywords[i])) {
                    firstMatched = true;
                    break;
                }
            }

            // Without a first keyword the second list is not searched.
            if (!firstMatched) {
                return false;
            }

            boolean secondMatched = false;
            for (int j = 0; j < secondKeywords.length; j++) {
                if (str.contains(secondKeywords[j])) {
                    secondMatched = true;
                    break;
                }
            }

            return firstMatched && secondMatched;
        }

        return false;
    }

    /*
     * 是否是有效规则
     * */
    private boolean isValidWatchword(String str) {

        if (!TextUtils.isEmpty(str) && containsKeywords(str)) {
            for (String separator : separators) {
                int firstIndex = str.indexOf(separator);
                int lastIndex = str.lastIndexOf(separator);

                // For the separator test, it must appear twice and not at the very start:
                // "K→_→abc→_→" passes, while "K→_→abc" fails because its first and last index are
                // equal.
                if ((firstIndex > 0 && lastIndex > 0 && lastIndex > firstIndex)) {
                    return true;
                }
            }
        }

        return false;
    }

    /*
     * 截取两个分隔符之间的暗语
     * */
    private String extractWatchword(String str) {

        if (!TextUtils.isEmpty(str)) {
            // The padding keeps a part after a final separator, which split would otherwise drop:
            // "  K→_→abc→_→  " splits into three parts and returns "abc", where the unpadded text
            // gives only two.
            str = "  " + str + "  ";

            for (String separator : separators) {
                String[] keys = str.split(separator);
                // Separators are tried in array order and the first giving more than two parts
                // wins; with no match null is returned and fetchActivity clears the pending state.
                if (keys != null && keys.length > 2) {
                    return keys[1];
                }
            }
        }

        return null;
    }

    /**
     * The watchword's alert: its title and content, its button opening its URL in the web
     * screen. Either way out of it ends the pending watchword.
     */
    private void showAlert(final Activity activity, final ActivityWatchwordInfo info) {
        AlertDialogView alert = AlertDialogView.showDialog(info.title, info.content, activity,
                new AlertDialogView.AlertCallback() {
                    @Override
                    public void onResult(boolean confirm) {
                        clearPending();
                        if (confirm) {
                            WebActivity.start(activity, WebRequest.create(info.title, info.getActivtyUrl()));
                        }
                    }
                });
        alert.setConfirmTip(info.button);
    }

    private void fetchActivity(final String watchword) {

        // An empty extraction ends the check at once so later checks are not blocked.
        if (TextUtils.isEmpty(watchword)) {
            clearPending();
            return;
        }

        // The repository is created on the first fetch and reused afterwards.
        if (watchwordRepository == null) {
            watchwordRepository = new WatchwordRepository();
        }

        watchwordRepository.getWatchwordInfo(watchword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ActivityWatchwordInfo>() {
                    @Override
                    public void onNext(ActivityWatchwordInfo info) {
                        // A null or invalid reply clears the pending watchword and leaves the
                        // clipboard as is.
                        if (info == null || !info.isValid()) {
                            clearPending();
                        } else {
                            Activity activity = activityRef.get();
                            // The clipboard is cleared for any valid reply, even when the activity
                            // is gone or finishing, so the same text is not looked up again.
                            clearClipboard();
                            if (info.isValid()
                                    && activity != null
                                    && !activity.isFinishing()) {
                                // The alert shows. pendingWatchword stays set until it is closed,
                                // so later checks stay blocked meanwhile.
                                showAlert(activity, info);
                                return;
                            }
                            // With no usable activity no alert shows, and the pending state is
                            // cleared here instead.
                            clearPending();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup clears the pending watchword but keeps the clipboard, so
                        // a later check can retry the same text.
                        clearPending();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }
}
