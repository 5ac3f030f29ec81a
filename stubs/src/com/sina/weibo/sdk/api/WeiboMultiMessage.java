/* Stand-in for the Weibo SDK (not served): the text and image of a Weibo post to share. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
