// Stand-in for ShareSDK's entry class: hands out local platforms that send nothing off the machine.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        // Any name gives a new platform in this stub; real ShareSDK gives null for a name it does
        // not know.
        return new Platform(name);
    }
}
