/*
 * Shows up to two APK files that ApkScanner reports as not installed, each in a row with install
 * and delete actions, plus a button that opens MyDownloadActivity. loadApkList scans and preloads
 * icons on an io thread, then passes the list to showApkList on the main thread. showApkList
 * copies the list into apkList, shows or hides the view and fills the two ApkItemHolders.
 * VisibleListener receives true when the view hides and false when it shows. Icons pass between
 * the scan thread and binding through a soft-reference cache, and show, click and delete events
 * are reported with reportSrc.
 */
package cn.galbelor.zyspeed.ui.post.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.my.download.MyDownloadActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import unnamed.AlertDialogView;
import unnamed.ApkScanner;
import unnamed.ApkScanner.ApkInfo;
import unnamed.EventTracker;

public class InstallApkView extends LinearLayout {

    /**
     * apk info list.
     */
    private List<ApkInfo> apkList = new LinkedList<>();
    /**
     * item holders.
     */
    private List<ApkItemHolder> itemHolders = new LinkedList<>();

    private VisibleListener visibleListener;
    /**
     * Needed to open MyDownloadActivity and the delete dialog; while it is null or finishing,
     * those clicks do nothing.
     */
    private Activity activity;
    private View installButton;
    /**
     * Sent as the source with every tracked event; setReportSrc turns null into an empty string.
     */
    private String reportSrc = "";

    /**
     * icon cache map.
     */
    private Map<String, SoftReference<Drawable>> iconCache = new ConcurrentHashMap<>();

    public InstallApkView(Context context) {
        super(context);
        inflateViews();
    }

    public InstallApkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public InstallApkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews();
    }


    /**
     * Setting a listener replays the current list, so the listener learns the present visibility
     * at once. A copy is passed because showApkList clears apkList before adding its argument,
     * which would empty the list if apkList itself were passed.
     */
    public void setVisibleListener(VisibleListener listener) {
        visibleListener = listener;
        if (visibleListener != null) {
            showApkList(new ArrayList<>(apkList));
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setReportSrc(String reportSrc) {
        this.reportSrc = TextUtils.isEmpty(reportSrc) ? "" : reportSrc;
    }

    private void inflateViews() {
        // Inflates into this view itself, so the rows and the install button exist as children
        // before bindViews looks them up.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_my_new_content_download_to_install, this);
        bindViews();
    }

    private void bindViews() {
        installButton = findViewById(R.id.my_download_install);
        // The layout provides two rows, and showApkList reads holders 0 and 1 by index.
        itemHolders.add(new ApkItemHolder(findViewById(R.id.item1)));
        itemHolders.add(new ApkItemHolder(findViewById(R.id.item2)));
        installButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        MyDownloadActivity.open(activity);
                    }
                }
            }
        });
        // The view starts hidden until a list arrives.
        showApkList(null);
    }

    /**
     * load apk list in io thread.
     */
    public void loadApkList() {
        // The scan runs on an io thread and loads every icon into iconCache there, so bind on the
        // main thread finds them cached unless the soft references were cleared. An error reaches
        // the empty onError and leaves the current list on screen.
        Observable.create(new Observable.OnSubscribe<List<ApkInfo>>() {
            @Override
            public void call(Subscriber<? super List<ApkInfo>> subscriber) {
                subscriber.onStart();
                List<ApkInfo> list = ApkScanner.findUninstalledApks(2);
                if (list != null && !list.isEmpty()) {
                    for (ApkInfo apkInfo : list) {
                        loadIcon(apkInfo.path);
                    }
                }
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ApkInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<ApkInfo> apkInfos) {
                        showApkList(apkInfos);
                    }
                });
    }

    /**
     * show apk list.
     */
    public void showApkList(List<ApkInfo> apkInfos) {
        // apkList is cleared first, so a null or empty argument hides the view and notifies the
        // listener with true.
        apkList.clear();
        if (apkInfos != null) {
            apkList.addAll(apkInfos);
        }
        if (apkList == null || apkList.isEmpty()) {
            setVisibility(GONE);
            if (visibleListener != null) {
                visibleListener.onVisibilityChanged(true);
            }
            return;
        }
        setVisibility(VISIBLE);
        // apkList not empty...
        if (visibleListener != null) {
            visibleListener.onVisibilityChanged(false);
        }
        List<String> appNames = new ArrayList<>();
        // With one APK the second row is hidden. With two or more, only the first two are shown
        // and reported; for example, three APKs give two rows and two names in the show event.
        if (apkList.size() == 1) {
            itemHolders.get(0).bind(apkList.get(0));
            itemHolders.get(1).bind(null);
            appNames.add(apkList.get(0).packageName);
        } else {
            itemHolders.get(0).bind(apkList.get(0));
            itemHolders.get(1).bind(apkList.get(1));
            appNames.add(apkList.get(0).packageName);
            appNames.add(apkList.get(1).packageName);
        }

        // The show event carries the package names of the rows just bound, under
        // download_app_name.
        Map<String, Object> shareMap = new HashMap<>();
        shareMap.put("download_app_name", appNames);
        EventTracker.trackViewEvent(this, "show", "download_app", reportSrc, shareMap);
    }

    /**
     * Returns the cached icon for path, reloading it when there is no entry or the soft reference
     * was cleared; a failed load caches nothing and returns null. It is called from both the io
     * thread and the main thread, and the ConcurrentHashMap lets both share the cache.
     */
    public Drawable loadIcon(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (iconCache != null) {
            SoftReference<Drawable> icon = iconCache.get(path);
            if (icon == null || icon.get() == null) {
                iconCache.remove(path);
                Drawable iconDrawable = ApkScanner.loadApkIcon(path);
                if (iconDrawable != null) {
                    iconCache.put(path, new SoftReference<Drawable>(iconDrawable));
                }
            }
            // Re-read after the possible reload; it is null when nothing could be cached.
            icon = iconCache.get(path);
            if (icon != null && icon.get() != null) {
                return icon.get();
            }
        }
        return null;
    }

    /**
     * apk item holder.
     */
    class ApkItemHolder {
        public View itemView;
        public WebImageView cover;
        public TextView nameView;
        public TextView installView;
        public ImageView deleteView;
        /**
         * Set at the end of bind; the install and delete clicks act only when it is non-null.
         */
        private ApkInfo apkInfo;

        public ApkItemHolder(View itemView) {
            this.itemView = itemView;
            cover = itemView.findViewById(R.id.cover);
            nameView = itemView.findViewById(R.id.tv_apkname);
            installView = itemView.findViewById(R.id.tv_install);
            deleteView = itemView.findViewById(R.id.icon_delete);
            // A tap anywhere on the row runs the install button's handler.
            this.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    installView.performClick();
                }
            });
            installView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (apkInfo != null) {
                        ApkScanner.installApk(apkInfo.path);

                        List<String> appNames = new ArrayList<>();
                        appNames.add(apkInfo.packageName);

                        Map<String, Object> shareMap = new HashMap<>();
                        shareMap.put("download_app_name", appNames);
                        EventTracker
                                .trackViewEvent(v, "click", "download_app", reportSrc, shareMap);
                    }
                }
            });
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (apkInfo != null && activity != null && !activity.isFinishing()) {
                        // After the user confirms, the APK is deleted, its icon is dropped from
                        // the cache and a fresh scan rebuilds the rows. The delete event is
                        // tracked with the activity as context.
                        AlertDialogView.showDialog("提示", "是否要删除安装包?", activity, new AlertDialogView.AlertCallback() {
                            @Override
                            public void onResult(boolean flag) {
                                if (flag) {
                                    ApkScanner.deleteApk(apkInfo);
                                    iconCache.remove(apkInfo.path);
                                    loadApkList();

                                    List<String> appNames = new ArrayList<>();
                                    appNames.add(apkInfo.packageName);

                                    Map<String, Object> shareMap = new HashMap<>();
                                    shareMap.put("download_app_name", appNames);
                                    EventTracker.trackContextEvent(activity, "delete",
                                            "download_app", reportSrc, shareMap);
                                }
                            }
                        });
                    }
                }
            });
        }

        public void bind(ApkInfo apkInfo) {
            // A null entry hides the row, as happens to the second row when only one APK exists.
            if (apkInfo == null) {
                itemView.setVisibility(GONE);
                return;
            }
            itemView.setVisibility(VISIBLE);
            // Falls back to the file name when the app label is empty.
            nameView.setText(
                    TextUtils.isEmpty(apkInfo.appLabel) ? apkInfo.fileName : apkInfo.appLabel);
            // This resource image stays when no icon can be loaded; a loaded icon replaces it.
            cover.setImageURI("res:///2131165664");
            Drawable icon = loadIcon(apkInfo.path);
            if (icon != null) {
                cover.setImageDrawable(icon);
            }
            this.apkInfo = apkInfo;
        }
    }

    /**
     * isHide is true when the view went GONE because the list is empty, and false when it became
     * visible.
     */
    public static interface VisibleListener {
        public void onVisibilityChanged(boolean isHide);
    }
}
