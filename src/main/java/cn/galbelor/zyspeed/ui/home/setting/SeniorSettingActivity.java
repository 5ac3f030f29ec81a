/*
 * Hosts an advanced settings screen that toggles a stored proxy flag and then exits the process,
 * checks or requests exemption from battery optimization, opens the system permission and
 * notification settings, and exports logs. Log export runs as a chain. First the storage
 * permission is requested. Then the log and crash directories are zipped on an IO thread into a
 * fixed file in the public Downloads folder, and a share chooser is started for result. Finally,
 * onActivityResult with the same request code deletes the zip and hides the progress HUD shown at
 * the start.
 */
package cn.galbelor.zyspeed.ui.home.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import com.izuiyou.common.base.BaseApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import unnamed.BatteryOptimizationHelper;
import unnamed.DialogHost;
import unnamed.LogZipper;
import unnamed.PermissionCallback;
import unnamed.PermissionRequester;
import unnamed.ProgressHud;
import unnamed.SocialManager;
import unnamed.StorageManager;
import unnamed.ServerConfig;
import unnamed.ToastUtil;
import unnamed.BaseActivity;

public class SeniorSettingActivity extends BaseActivity {
    @BindView(R.id.close_proxy)
    ImageView closeProxy;
    @BindView(R.id.proxy_tips)
    TextView proxyTips;
    @BindView(R.id.send_log)
    View send_log;

    /**
     * Handle returned by ButterKnife.bind; onDestroy calls unbind on it, which drops the bound
     * views and click listeners. It stays null if onCreate never reached the bind call.
     */
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_senior_setting);
        // Binding must come after setContentView because the views are looked up in the inflated
        // layout; the reads of closeProxy and proxyTips just below depend on it.
        unbinder = ButterKnife.bind(this);
        boolean isEnable = ServerConfig.getInstance().isProxyEnabled();
        // The icon's selected state mirrors the stored flag: selected means proxies are allowed,
        // and the tip text states the same.
        closeProxy.setSelected(isEnable);
        proxyTips.setText(isEnable ? "当前允许使用网络代理" : "当前禁用网络代理");
        send_log.setVisibility(View.VISIBLE);
    }


    @OnClick(R.id.back)
    public void onBackClicked() {
        onBackPressed();
    }

    @OnClick(R.id.save_battery)
    public void onSaveBatteryClicked() {
        // If the app is already exempt, only a toast is shown; otherwise the helper requests the
        // exemption using the given prompt text.
        if (BatteryOptimizationHelper.isIgnoringBatteryOptimizations(this)) {
            ToastUtil.showToast("已经关闭省点优化,允许最右后台运行");
        } else {
            BatteryOptimizationHelper.requestIgnoreBatteryOptimizations(this, "允许最右后台运行");
        }
    }

    @OnClick(R.id.app_permission_manager)
    public void goAppPermissionManager() {
        DialogHost.openAppPermissionSettings(BaseApplication.getAppContext());
    }

    @OnClick(R.id.notification_permission_manager)
    public void goNotificationPermissionManager() {
        DialogHost.openNotificationSettings(BaseApplication.getAppContext());
    }

    @OnClick(R.id.send_log)
    public void sendLog() {
        // Zipping writes to external storage, so the whole export runs only after
        // WRITE_EXTERNAL_STORAGE is granted. The rationale text and setForce(true) are set on the
        // request chain before start().
        PermissionRequester.request(this, new PermissionCallback() {
            @Override
            public void onGranted() {

                // The HUD stays up until the share result arrives in onActivityResult or the zip
                // step fails in onError.
                ProgressHud.showHud(SeniorSettingActivity.this);

                // Observable.just(true) only supplies one trigger item; zipLogs ignores the
                // Boolean and returns a File, which becomes the item passed to onNext. subscribeOn
                // moves the zipping to an IO thread, and observeOn delivers the result on the main
                // thread, where starting an activity is allowed.
                Observable.just(true).map(new Func1() {
                    @Override
                    public Object call(Object obj) {
                        return zipLogs((Boolean) obj);
                    }

                    public File zipLogs(Boolean sb) {
                        File logDir = StorageManager.getInstance().getDirectory("log");
                        File crashDir = StorageManager.getInstance().getDirectory("crash");
                        // The output path is fixed, so an earlier export is deleted first and each
                        // run writes to an absent target.
                        File zipFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zuiyou_log.zip");
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                        LogZipper.zip(zipFile, logDir, crashDir);
                        return zipFile;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {

                            @Override
                            public void onNext(Object obj) {
                                shareLogFile((File) obj);
                            }


                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showError(e);
                                ProgressHud.dismissHud(SeniorSettingActivity.this);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            public void shareLogFile(File zipFile) {
                                // A FileProvider content URI is passed instead of a file path so
                                // the receiving app can read the zip; the authority string must
                                // match the provider declared for this package.
                                Uri attachment = FileProvider.getUriForFile(getApplicationContext(), "cn.galbelor.zyspeed.fileprovider", zipFile);
                                // When the platform check succeeds, the send intent is pinned to
                                // one explicit component; otherwise any app accepting ACTION_SEND
                                // with any MIME type can take it. Both branches use request code
                                // 100, which onActivityResult matches.
                                if (SocialManager.getInstance().isPlatformAvailable(SeniorSettingActivity.this, "qq")) {
                                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                                    emailIntent.setComponent(comp);
                                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, attachment);
                                    emailIntent.setType("*/*");
                                    startActivityForResult(Intent.createChooser(emailIntent, "发送"), 100);
                                } else {
                                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, attachment);
                                    emailIntent.setType("*/*");
                                    startActivityForResult(Intent.createChooser(emailIntent, "发送"), 100);
                                }
                            }
                        });
            }

            @Override
            public void onDenied(List<String> permission, boolean always) {

            }

            @Override
            public void onRationale() {

            }
        }).setRationale("开启以下权限才能发送").permissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).setForce(true).start();

    }

    @OnClick(R.id.close_proxy)
    public void onCloseProxyClicked() {
        // Flips the stored flag and then reads it back for the icon, so the icon shows the value
        // that was actually stored.
        boolean isEnable = ServerConfig.getInstance().isProxyEnabled();
        ServerConfig.getInstance().setProxyEnabled(!isEnable);
        closeProxy.setSelected(ServerConfig.getInstance().isProxyEnabled());
        ToastUtil.showRestartingToast("重启中...");
        // The process exits 1500 ms later on the main thread, which leaves time for the restarting
        // toast to appear.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                Runtime.getRuntime().exit(0);
            }
        }, 1500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the code both share branches use. The result code is not checked, so
        // the zip is removed and the HUD dismissed whether the share completed or was cancelled.
        if (requestCode == 100) {
            File zipFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zuiyou_log.zip");
            if (zipFile.exists()) {
                zipFile.delete();
            }
            ProgressHud.dismissHud(SeniorSettingActivity.this);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check keeps onDestroy from failing if onCreate ended before binding.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
