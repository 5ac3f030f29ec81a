/*
 * Receives every callback from the native media ad SDK through one listener object. Load results
 * go to the single AdLoadListener given at construction; per-ad events are looked up by the ad's
 * hashCode, as a string, in a map filled by putStatusListener and emptied by removeStatusListener.
 * An event for an ad with no registered listener is dropped.
 */
package unnamed;

import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将 NativeMediaADListener 的回调分发给按广告 hashCode 注册的监听器
 */

public class NativeMediaAdDispatcher implements NativeMediaAD.NativeMediaADListener {

    public interface AdLoadListener {
        void onADLoaded(List<NativeMediaADData> list);

        void onNoAD(AdError adError);
    }

    public interface AdStatusListener {
        void onADStatusChanged(NativeMediaADData adItem);

        void onADError(NativeMediaADData adItem, AdError error);

        void onADVideoLoaded(NativeMediaADData adItem);

        void onADExposure(NativeMediaADData adItem);

        void onADClicked(NativeMediaADData adItem);
    }

    private NativeMediaAdDispatcher.AdLoadListener loadListener = null;
    /**
     * Keyed by the string form of the ad's hashCode, so each key holds at most one listener and
     * two ads with equal hash codes share that key.
     */
    private Map<String, AdStatusListener> statusListeners = new HashMap<String, AdStatusListener>();

    public NativeMediaAdDispatcher(AdLoadListener listener) {
        loadListener = listener;
    }

    /**
     * 为广告注册状态监听器
     */
    public void putStatusListener(NativeMediaADData nativeMediaAd, NativeMediaAdDispatcher.AdStatusListener listener) {
        // A null ad or null listener is ignored and leaves any existing registration unchanged.
        if (nativeMediaAd == null || listener == null) {
            return;
        }
        statusListeners.remove(String.valueOf(nativeMediaAd.hashCode()));
        // Registering again for the same ad replaces the previous listener.
        statusListeners.put(String.valueOf(nativeMediaAd.hashCode()), listener);
    }

    public void removeStatusListener(NativeMediaADData nativeMediaAd) {
        if (nativeMediaAd == null) {
            return;
        }
        statusListeners.remove(String.valueOf(nativeMediaAd.hashCode()));
    }

    //获取回调事件
    private NativeMediaAdDispatcher.AdStatusListener getStatusListener(NativeMediaADData nativeMediaAd) {
        // Returns null for a null ad or an unregistered hash code; every forwarding method below
        // checks for that.
        if (nativeMediaAd != null) {
            return statusListeners.get(String.valueOf(nativeMediaAd.hashCode()));
        }
        return null;
    }

    @Override
    public void onADLoaded(List<NativeMediaADData> adList) {
        // With no load listener, results are dropped silently.
        if (loadListener != null) {
            loadListener.onADLoaded(adList);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (loadListener != null) {
            loadListener.onNoAD(adError);
        }
    }

    //以下回调转发给对应广告的状态监听器
    @Override
    public void onADStatusChanged(NativeMediaADData adItem) {
        // This method and the four below follow the same pattern: look up the listener by ad,
        // forward the event only if one is found.
        NativeMediaAdDispatcher.AdStatusListener statusListener = getStatusListener(adItem);
        if (statusListener != null) {
            statusListener.onADStatusChanged(adItem);
        }
    }

    @Override
    public void onADError(NativeMediaADData adItem, AdError error) {
        NativeMediaAdDispatcher.AdStatusListener statusListener = getStatusListener(adItem);
        if (statusListener != null) {
            statusListener.onADError(adItem, error);
        }
    }

    @Override
    public void onADVideoLoaded(NativeMediaADData adItem) {
        NativeMediaAdDispatcher.AdStatusListener statusListener = getStatusListener(adItem);
        if (statusListener != null) {
            statusListener.onADVideoLoaded(adItem);
        }
    }

    @Override
    public void onADExposure(NativeMediaADData adItem) {
        NativeMediaAdDispatcher.AdStatusListener statusListener = getStatusListener(adItem);
        if (statusListener != null) {
            statusListener.onADExposure(adItem);
        }
    }

    @Override
    public void onADClicked(NativeMediaADData adItem) {
        NativeMediaAdDispatcher.AdStatusListener statusListener = getStatusListener(adItem);
        if (statusListener != null) {
            statusListener.onADClicked(adItem);
        }
    }

}
