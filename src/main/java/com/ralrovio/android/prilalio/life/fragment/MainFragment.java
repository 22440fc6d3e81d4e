/*
 * Main screen with a tab bar over a pager that holds two nested child pages, plus a menu button.
 * Once the views are bound, the adapter is filled and set on the pager, then the tab layout is
 * linked to it, so tab titles come from getPageTitle. As the side menu slides, setMenuAlpha fades
 * the root layout's space and the menu button together. A click asks the hosting activity to
 * toggle the menu, so the code needs a DragMainLayout root and a MainActivity host.
 */
package com.ralrovio.android.prilalio.life.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ImageButton;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.activity.MainActivity;
import com.ralrovio.android.prilalio.life.base.BaseFragment;
import com.ralrovio.android.prilalio.life.widget.MyViewPager;
import com.ralrovio.android.prilalio.life.widget.drawstatuslayout.DragMainLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fm_main)
public class MainFragment extends BaseFragment {

    @ViewById(R.id.tabs)
    TabLayout tabLayout;
    @ViewById(R.id.viewpager)
    MyViewPager viewPager;
    @ViewById(R.id.iv_menu)
    ImageButton menuButton;

    /**
     * Keeps fragments and titles in parallel lists. addFragment appends to both, so index i in one
     * matches index i in the other, and the page count comes from the fragments list.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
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
            return titles.get(position);
        }
    }

    @AfterViews
    void initViews() {
        // The adapter must be on the pager before setupWithViewPager, so that tabs are built from
        // its page titles.
        setupTabs();
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupTabs() {
        // Uses getChildFragmentManager() for the fragment manager, so the "我的" and "全部" pages are nested under this
        // fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(MineFragment.newInstance(), "我的");
        adapter.addFragment(AllFragment.newInstance(),"全部");
        viewPager.setAdapter(adapter);
    }

    /**
     * The slide offset is used as the alpha directly, so 0 hides both views and 1 shows them
     * fully.
     */
    public void setMenuAlpha(float slideOffset) {
        ((DragMainLayout)getView()).setSpaceAlpha(slideOffset);
        menuButton.setAlpha(slideOffset);
    }

    @Click(R.id.iv_menu)
    void onMenuClick() {
        // Casts without checking; any other host activity would throw here.
        MainActivity activity=(MainActivity) getActivity();
        activity.toggleMenu();
    }
}
