// Stand-in for ShareSDK's Platform: a share target that "sends" each share locally and reports it done.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores params and always reports onComplete with an empty result, where ShareSDK sends the
     * content and may report onError or onCancel.
     */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String s) { values.put("title", s); }
        public void setText(String s) { values.put("text", s); }
        public void setImageData(Bitmap b) { values.put("imageData", b); }
        public void setImagePath(String s) { values.put("imagePath", s); }
        public void setUrl(String s) { values.put("url", s); }
        public void setTitleUrl(String s) { values.put("titleUrl", s); }
        public void setSite(String s) { values.put("site", s); }
        public void setSiteUrl(String s) { values.put("siteUrl", s); }
        public void setShareType(int t) { values.put("shareType", t); }
    }
}
