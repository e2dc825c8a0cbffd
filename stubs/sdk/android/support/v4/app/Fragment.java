// Stand-in for support-v4 Fragment: a plain class whose view the stand-in FragmentManager builds and attaches.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This stub calls only onCreateView and onViewCreated, unlike the support Fragment's full
 * lifecycle.
 */
public class Fragment {
    Activity activity;
    View view;
    private Bundle arguments;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public final Activity getActivity() {
        return activity;
    }

    public final View getView() {
        return view;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }
}
