// Stand-in for support-v4 FragmentManager: gives the fragments it shows their activity and builds their views.
package android.support.v4.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class FragmentManager {
    private final Activity activity;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    /** Creates the fragment's view and adds it to the container. */
    void show(Fragment f, ViewGroup container) {
        f.activity = activity;
        // Saved state is always null, and no other lifecycle calls come; support-v4 also runs
        // onCreate, onStart and the rest.
        f.view = f.onCreateView(activity.getLayoutInflater(), container, null);
        if (f.view != null) {
            f.onViewCreated(f.view, null);
            container.addView(f.view);
        }
    }

    void remove(Fragment f, ViewGroup container) {
        container.removeView(f.view);
        f.view = null;
        f.activity = null;
    }
}
