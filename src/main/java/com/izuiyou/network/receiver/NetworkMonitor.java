package com.izuiyou.network.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.izuiyou.common.base.BaseApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity and tells listeners the new network type: 0 none, 1 wifi, 2 mobile,
 * 3 any other.
 */
public class NetworkMonitor {
    private static final CopyOnWriteArrayList<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();

    public interface NetworkChangeListener {
        void onNetworkChanged(int type);
    }

    public static void register(Application application) {
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = getNetworkType(context);
                for (NetworkChangeListener listener : listeners) {
                    listener.onNetworkChanged(type);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void addListener(NetworkChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static boolean isConnected() {
        return getNetworkType(BaseApplication.getAppContext()) != 0;
    }

    public static boolean isWifiConnected() {
        return getNetworkType(BaseApplication.getAppContext()) == 1;
    }

    private static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    /**
     * Tells the listeners the current network type again.
     */
    public static void refreshNetworkState() {
        int type = getNetworkType(BaseApplication.getAppContext());
        for (NetworkChangeListener listener : listeners) {
            listener.onNetworkChanged(type);
        }
    }
}
