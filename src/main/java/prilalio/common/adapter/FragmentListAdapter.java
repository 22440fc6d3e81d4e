package prilalio.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for a list of {@link Fragment}s which is backed by a {@link List}.
 */
public class FragmentListAdapter extends FragmentStatePagerAdapter {

    /**
     * Fragments must be added before the adapter is attached; adding does not notify observers.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /**
     * Removes the fragments from the manager and empties the list, so new pages can be added.
     */
    public void reset(FragmentManager fm) {
        final FragmentTransaction trans = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            trans.remove(fragment);
        }
        trans.commitAllowingStateLoss();
        fragments.clear();
        fm.executePendingTransactions();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
