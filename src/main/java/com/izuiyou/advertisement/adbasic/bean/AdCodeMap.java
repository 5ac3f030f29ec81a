/*
 * Pairs a slot id with an int source code; the check methods compare mode against the three
 * constants.
 */
package com.izuiyou.advertisement.adbasic.bean;

import android.text.TextUtils;

/**
 * One ad source of a placement: the source's slot id and which source it is (mode).
 */
public class AdCodeMap {
    /** The Pangle (TT) SDK. */
    public static final int MODE_TT = 1;
    /** The Tencent (GDT) SDK. */
    public static final int MODE_TX = 2;
    /** InMobi, served through the app's own server. */
    public static final int MODE_INMOBI = 3;

    public String adslot;
    public int mode;

    /**
     * A slot id and a known source are both needed.
     */
    public boolean isAdvalid() {
        // Both halves must hold. Mode 2 with an empty or null adslot fails, and so does a
        // non-empty slot with mode 0 or 4.
        return !TextUtils.isEmpty(adslot) && (isTTAd() || isTXAd() || isInmobiAd());
    }

    public boolean isTTAd() {
        return mode == MODE_TT;
    }

    public boolean isTXAd() {
        return mode == MODE_TX;
    }

    public boolean isInmobiAd() {
        return mode == MODE_INMOBI;
    }
}
