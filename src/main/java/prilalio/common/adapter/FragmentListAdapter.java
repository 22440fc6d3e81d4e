package prilalio.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.s;
import android.support.v4.app.w;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for a list of {@link Fragment}s which is backed by a {@link List}.
 */
public class FragmentListAdapter extends w {

    /**
     * Fragments must be added before the adapter is attached; adding does not notify observers.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(s fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment ap(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
