// Stand-in for support-v4 ActivityCompat: hands on to the platform's permission request.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // This stub always calls the platform method, which exists only from API 23; support-v4
        // also answers on older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
