/*
 * Shows a fixed, ordered set of fragments as ViewPager pages, each with an optional title.
 * Fragments and titles sit in two parallel lists that every add, insert and clear changes
 * together, so one index finds both. Pages come from the fragment list and titles from the title
 * list. Removing all pages detaches the fragments through the FragmentManager before the pager is
 * told its data changed.
 */
package prilalio.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter for Fragments with Titles
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i of this list pairs with index i of titles, and both lists always grow and shrink
     * together.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void addFragmentNoTitle(Fragment fragment){
        fragments.add(fragment);
        titles.add(null);
    }

    /**
     * Puts the page at index 0 and shifts every existing page and title one place to the right.
     */
    public void insertFragment(Fragment fragment, String title) {
        fragments.add(0, fragment);
        titles.add(0, title);
    }

    public void removeAllFragments(FragmentManager fm) {
        // All fragments are removed in one transaction, which commits even after the host state
        // has been saved.
        final FragmentTransaction trans = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            trans.remove(fragment);
        }
        trans.commitAllowingStateLoss();
        titles.clear();
        fragments.clear();

        // Runs the removal right away, so the pager that is told to redraw below no longer finds
        // the old fragments attached.
        fm.executePendingTransactions();
        notifyDataSetChanged();
    }

    /**
     * Same as removeAllFragments.
     */
    public void clearFragments(FragmentManager fm) {
        removeAllFragments(fm);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null when the page was added without a title.
        return titles.isEmpty() ? null : titles.get(position);
    }
}
