/*
 * Keeps one device id per process, cached in a field and backed by the updated_device_id_v2
 * preference. getDeviceId2 resolves it lazily: the cached field first, then the preference, then a
 * fresh id from DeviceIdProvider. That fresh id is cached but not written to preferences.
 * setDeviceIdType chooses the source and persists the result; updateDeviceId and reloadDeviceId
 * replace the cached value through DeviceIdProvider.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.izuiyou.common.base.BaseApplication;

/**
 * 设备ID管理器
 */
public class DeviceIdManager {
    private String deviceId;
    private static DeviceIdManager instance;

    private DeviceIdManager() {}

    public static DeviceIdManager getInstance() {
        if (instance == null) {
            synchronized (DeviceIdManager.class) {
                if (instance == null) {
                    instance = new DeviceIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * A blank value at either of the first two steps falls through to the next source; the
     * provider's result is returned even if it is blank.
     */
    public String getDeviceId2() {
        if (!HashUtil.isBlank(deviceId)) {
            return deviceId;
        }

        SharedPreferences sp = AccountManager.getPreferences();
        deviceId = sp.getString("updated_device_id_v2", null);
        if (!HashUtil.isBlank(deviceId)) {
            return deviceId;
        }

        // This id is not saved to the preference, so hasStoredDeviceId stays false until
        // setDeviceIdType runs.
        deviceId = DeviceIdProvider.getInstance().getDeviceId(BaseApplication.getAppContext());
        return deviceId;
    }

    public boolean hasStoredDeviceId() {
        return !TextUtils.isEmpty(AccountManager.getPreferences().getString("updated_device_id_v2", null));
    }

    /**
     * idType must be non-null. Example: "remove" sets the id to null, the empty check below then
     * replaces it with the provider's device id, and that id is stored. An unrecognised type keeps
     * the current cached id and stores it.
     */
    public void setDeviceIdType(String idType) {
        Context context = BaseApplication.getAppContext();
        if (idType.equals("did")) {
            deviceId = DeviceIdProvider.getInstance().getDeviceId(context);
        } else if (idType.equals("uuid")) {
            deviceId = DeviceIdProvider.getInstance().getUuid(context);
        } else if (idType.equals("remove")) {
            deviceId = null;
        }
        SharedPreferences sp = AccountManager.getPreferences();
        SharedPreferences.Editor editor = sp.edit();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIdProvider.getInstance().getDeviceId(context);
        }
        editor.putString("updated_device_id_v2", deviceId);
        editor.apply();
    }

    /**
     * The provider is reset before the new id is saved; the preference is left unchanged.
     */
    public void updateDeviceId(Context context, String deviceId) {
        DeviceIdProvider.getInstance().reset(context);
        this.deviceId = deviceId;
        DeviceIdProvider.getInstance().saveDeviceId(context, deviceId);
    }

    public static void initTracking(Context c, boolean isMainProgress) {
        if (isMainProgress) {
            SessionTracker.init(c, ChannelProvider.getInstance().getChannel());
        }
    }

    /**
     * Returns "" when SessionTracker has no session id, so callers never get null.
     */
    public static String getSessionId() {
        return !TextUtils.isEmpty(SessionTracker.getSessionId()) ? SessionTracker.getSessionId() : "";
    }

    /**
     * Replaces the cached id with whatever the provider loads, with no blank check.
     */
    public void reloadDeviceId() {
        deviceId = DeviceIdProvider.getInstance().loadDeviceId();
    }

}
