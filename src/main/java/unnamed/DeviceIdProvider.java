/*
 * Hands out a stable device id and a random install id, both kept in one private preferences file
 * so they survive restarts. getDeviceId reads the kept id first and builds one only when none is
 * kept. It prefers the Android ID and falls back to getUuid, then writes the result back, so later
 * calls give the same value until reset removes it or saveDeviceId overwrites it. The id methods
 * are synchronized on the one shared instance, so two first calls cannot build and keep different
 * ids. getImei and getAndroidId only read the system and keep nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.izuiyou.common.base.BaseApplication;

import java.util.UUID;

/**
 * Makes and keeps this device's ids, in a preferences file of its own. The device id is made
 * once, from the Android ID or else a random UUID, and kept until reset.
 */
public class DeviceIdProvider {
    /**
     * PREFS names the file and KEY_DEVICE_ID a key inside it, so sharing one string causes no
     * clash.
     */
    private static final String PREFS = "device_id";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_UUID = "uuid";
    /**
     * The Android ID that many devices of one old Android release share, so it names no device.
     */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static final DeviceIdProvider instance = new DeviceIdProvider();

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    /**
     * The kept device id; the first call makes and keeps one.
     */
    public synchronized String getDeviceId(Context context) {
        SharedPreferences sp = prefs(context);
        String deviceId = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
            // getAndroidId returns "" rather than null, so the empty check covers a missing id.
            // When the uuid is used, the device id equals getUuid's kept value.
            if (TextUtils.isEmpty(deviceId) || SHARED_ANDROID_ID.equalsIgnoreCase(deviceId)) {
                deviceId = getUuid(context);
            }
            // apply writes to disk later, but the in-memory preferences already hold the value, so
            // the next call in this process reads it.
            sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * A random id made on first use and kept, without dashes.
     */
    public synchronized String getUuid(Context context) {
        SharedPreferences sp = prefs(context);
        String uuid = sp.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            // A 36-character UUID string loses its four dashes and becomes 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * Forgets the kept device id; the next getDeviceId makes a new one.
     */
    public synchronized void reset(Context context) {
        // Only the device id key goes; the uuid stays. So when the Android ID is unusable, the
        // next getDeviceId rebuilds the same id from the kept uuid.
        prefs(context).edit().remove(KEY_DEVICE_ID).apply();
    }

    public synchronized void saveDeviceId(Context context, String deviceId) {
        prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    /**
     * The kept device id, or null when none is kept. Makes none.
     */
    public synchronized String loadDeviceId() {
        // Reads through the application context, so it needs no caller context but does need
        // BaseApplication to hold one.
        return prefs(BaseApplication.getAppContext()).getString(KEY_DEVICE_ID, null);
    }

    /**
     * The phone's IMEI, or "" when the system does not give it (no permission, no phone, or a
     * release that keeps it from apps).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the permission, getDeviceId throws SecurityException, a RuntimeException,
            // which the catch turns into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The system's Android ID, or "" when there is none.
     */
    @SuppressLint("HardwareIds")
    public String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
