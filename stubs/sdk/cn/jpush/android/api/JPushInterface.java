// Stand-in for JPush's JPushInterface: a local push client that takes the alias and tags and answers done.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    /** The alias last set, as the JPush server would hold it for this device. */
    public static volatile String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub always answers 0; real JPush can report error codes.
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
