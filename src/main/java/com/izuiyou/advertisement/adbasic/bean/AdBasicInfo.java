/*
 * A plain bean whose public fields the ad code fills and reads directly. Its only logic is the id
 * accessors and an age check against create_time.
 */
package com.izuiyou.advertisement.adbasic.bean;

import java.util.List;
import java.util.Map;

/**
 * One ad as the app handles it, whatever its source: the texts and images shown, its
 * interaction type and image mode, the server's ad id, and the source's own ad object (adCore).
 * Serialized to JSON as the "public" part of an ad report; adCore and adOutObj are runtime state
 * and are left out of it.
 *
 * @param <T> the type of the source's ad object
 */
public class AdBasicInfo<T> {
    /** The source's ad object (an SDK ad or a wrapper around one). */
    public transient T adCore;
    /** Per-view state kept with the ad, such as its download state. */
    public transient Object adOutObj;

    public long aid;
    public String title;
    public String desc;
    public String source;
    public String label;
    public ADImage icon;
    public List<ADImage> images;
    /** Interaction type: what a tap does (3 opens a landing page, 4 downloads an app...). */
    public int type;
    /** Image mode or pattern type of the creative. */
    public int mode;
    public long create_time;
    /** The source and slot the ad came from. */
    public AdCodeMap adTypeCode;
    public String extra;
    public Map<String, String> filter_words;
    public String filter_title;
    public int adLikeState;
    public int adLikeCount;
    public int showdownloadbtn;
    public int autoplay;

    public long getAId() {
        return aid;
    }

    public void setAId(long aid) {
        this.aid = aid;
    }

    /**
     * True once more than timeoutMs have passed since create_time.
     */
    public boolean isAdTimeOut(long timeoutMs) {
        // create_time must be in milliseconds on the same wall clock. Worked: an ad created at
        // 1,000,000 and checked at 1,300,000 with timeoutMs 300,000 gives a difference of 300,000,
        // which is not greater, so the result is false; one millisecond later it is true. A
        // create_time of 0 makes any ordinary timeout pass.
        return System.currentTimeMillis() - create_time > timeoutMs;
    }
}
