// Stand-in for the WeChat SDK's WXMediaMessage: a shared message (link, title, text, thumbnail).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public Bitmap thumb;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Keeps the Bitmap itself; the WeChat SDK stores the thumbnail as thumbData bytes.
     */
    public void setThumbImage(Bitmap thumb) {
        this.thumb = thumb;
    }
}
