/*
 * Copies the URL and pixel size of the ad SDK's TTImage into a plain object; create fills all
 * three fields in one call.
 */
package com.izuiyou.advertisement.adbasic.bean;

import com.bytedance.sdk.openadsdk.TTImage;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad image: its address and size in pixels.
 */
public class ADImage {
    public String url;
    public int width;
    public int height;

    public static ADImage create(String url, int width, int height) {
        ADImage image = new ADImage();
        image.url = url;
        image.width = width;
        image.height = height;
        return image;
    }

    /**
     * Null for a null SDK image.
     */
    public static ADImage fromTTImage(TTImage image) {
        if (image == null) {
            return null;
        }
        return create(image.getImageUrl(), image.getWidth(), image.getHeight());
    }

    /**
     * One entry per SDK image, in order (null entries stay null); null for a null list.
     */
    public static List<ADImage> fromTTImageList(List<TTImage> images) {
        if (images == null) {
            return null;
        }
        // A new list with one entry per input, so positions match those in the SDK's list.
        List<ADImage> list = new ArrayList<>();
        for (TTImage image : images) {
            list.add(fromTTImage(image));
        }
        return list;
    }
}
