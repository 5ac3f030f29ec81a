/*
 * Runs the splash screen's startup checks and calls back once the device is ready to proceed.
 * StorageChecker runs first; low storage shows a blocking dialog that closes the activity. If the
 * current device ID registers with NetCrypto, phone-state and storage permissions are requested.
 * After they are granted, the device ID is recomputed from the IMEI or Android ID, the result is
 * reported, and the client ID is re-bound. The caller's onResult then fires; otherwise it fires
 * straight away.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.galbelor.zyspeed.common.debug.AppLogReporter;
import cn.galbelor.zyspeed.ui.base.SplashActivity;

import com.izuiyou.common.base.BaseApplication;
import com.izuiyou.network.NetCrypto;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashStartupChecker {
    public static void checkStartup(final SplashActivity activity, final SplashStartupChecker.StartupCallback callback) {
        StorageChecker.check(new StartupCallback() {
            @Override
            public void onResult(boolean success) {
                final String oldDid = DeviceIdManager.getInstance().getDeviceId2();
                // When registration fails, permissions are not requested and startup proceeds at
                // once.
                if (NetCrypto.registerDID(oldDid.getBytes())) {
                    SplashStartupChecker.requestPermissions(activity, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Context ctx = BaseApplication.getAppContext();
                            String imei = DeviceIdProvider.getInstance().getImei(ctx);
                            // The IMEI is preferred; the Android ID is used only when the IMEI is
                            // empty.
                            String newDid = imei;
                            if (TextUtils.isEmpty(newDid)) {
                                newDid = DeviceIdProvider.getInstance().getAndroidId(ctx);
                            }

                            // The comparison ignores case, so an ID differing only in letter case
                            // is not rewritten.
                            if (!oldDid.equalsIgnoreCase(newDid)) {
                                DeviceIdManager.getInstance().updateDeviceId(ctx, newDid);
                            }

                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("old_did", oldDid);
                                obj.put("new_did", newDid);
                                obj.put("android_id", DeviceIdProvider.getInstance().getAndroidId(ctx));
                                obj.put("imei", imei);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            DebugLog.log(obj);

                            AppLogReporter.reportAppRuntimeLog("zy_did_monitor", obj.toString());

                            // The current client ID is read before reset and bound again
                            // afterwards, so it carries over across the reset.
                            String clientId = ClientIdManager.getClientId();
                            ClientIdManager.reset();
                            ClientIdManager.bindClientId(clientId);

                            SplashStartupChecker.proceed(activity, callback, true);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {

                        }

                        @Override
                        public void onRationale() {
                        }
                    });
                } else {
                    SplashStartupChecker.proceed(activity, callback, success);
                }
            }

            @Override
            public void onStorageInsufficient() {
                // Shown only while the activity is still alive; whichever option the user picks,
                // the activity is finished.
                if (activity != null && !activity.isFinishing()) {
                    ProgressHud.dismissHud(activity);

                    new AlertDialogView("提示", "你的剩余空间不足,不能正常使用应用,请清理手机存储空间", activity, new AlertDialogView.AlertCallback() {
                        @Override
                        public void onResult(boolean option) {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }, true, true).show();
                }

            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }
        });
    }

    private static void proceed(Activity activity, SplashStartupChecker.StartupCallback callback, boolean init) {
        // Always reports true to the caller; neither the init flag nor the storage check result
        // changes this.
        callback.onResult(true);
    }

    private static void requestPermissions(final Activity activity, final PermissionCallback callback) {
        // With a null activity no request is made, so the callback is never called and startup
        // does not continue.
        if (null != activity) {
            // Denial shows a dialog, and any answer to it re-requests permissions; a rationale
            // also re-requests. The flow therefore repeats until both permissions are granted.
            PermissionRequester.request(activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    callback.onGranted();
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    new AlertDialogView("提示", "你的设备未通过验证,不能正常使用应用,请先授权", activity, new AlertDialogView.AlertCallback() {
                        @Override
                        public void onResult(boolean option) {
                            requestPermissions(activity, callback);
                        }
                    }, true, true).show();
                }

                @Override
                public void onRationale() {
                    requestPermissions(activity, callback);
                }
            }).setRationale("你的设备未通过验证,请开启权限后进行验证").permissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}).setForce(true).start();
        }
    }

    public interface StartupCallback {
        void onResult(boolean success);

        void onProgress(int progress);

        void onStorageInsufficient();
    }


}
