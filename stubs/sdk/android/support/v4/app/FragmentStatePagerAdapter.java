// Stand-in for support-v4 FragmentStatePagerAdapter: each page shows the view of the fragment getItem gives.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fm;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = getItem(position);
        fm.show(f, container);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view but saves no fragment state, which the support adapter keeps.
        fm.remove((Fragment) object, container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
