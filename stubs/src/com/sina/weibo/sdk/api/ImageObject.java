/* Stand-in for the Weibo SDK (not served): the local image of a Weibo post to share. */
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
