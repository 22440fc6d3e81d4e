/*
 * Shows one restaurant, read from the intent as a Restaurant parcelable under RESTAURANT, as two
 * swipeable tabs. The first is a menu fragment built from all the intent extras; the second is an
 * info fragment loaded from a web address built from the restaurant id. Switching to the info tab
 * closes the menu's popup. Back presses go first to whichever BackHandledFragment registered
 * itself through setSelectedFragment.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.TabsAdapter;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.ui.base.BackHandledFragment;
import com.ralrovio.android.prilalio.life.ui.base.BackHandledHelper;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;

public class ChoiceFoodActivity extends SwipeBackActivity implements BackHandledHelper {

    public static final String AGAIN_FOOD_LIST = "food_list";
    public static final String RESTAURANT = "_restaurant";
    @BindView(R.id.toolbar) Toolbar toolbar;
    private BackHandledFragment mBackHandledFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.act_choice_food;
    }

    @Override
    protected void afterViews() {
        // The restaurant extra must be present, because its name is read at once for the toolbar
        // title.
        Restaurant restaurant = getIntent().getParcelableExtra(ChoiceFoodActivity.RESTAURANT);
        toolbar.setTitle(restaurant.name);
        setSupportToolbar(toolbar);
        // Order matters: index 0 must be the FoodMenuFragment, because the tab listener casts
        // getItem(0) to it.
        final TabsAdapter mAdapter = new TabsAdapter(getSupportFragmentManager());
        mAdapter.addFragment(FoodMenuFragment.newInstance(getIntent().getExtras()), getString(R.string.food_menu));
        Bundle arg = new Bundle(1);
        arg.putString("web_url", "http://web.shop.example/info/waimai/restaurant?restaurant_id=" + restaurant.id + "&supplier=ele");
        mAdapter.addFragment(RestaurantInfoFragment.newInstance(arg), getString(R.string.business));
        ViewPager mViewPager = ButterKnife.findById(this, R.id.mViewPager);
        mViewPager.setAdapter(mAdapter);

        TabLayout tabLayout = ButterKnife.findById(this, R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the info tab, the second fragment added above.
                if (tab.getPosition() == 1) {
                    ((FoodMenuFragment) mAdapter.getItem(0)).closePopupWindow();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandledFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The registered fragment gets the back press first. The activity's default handling runs
        // only if no fragment is registered or the fragment returns false.
        if (mBackHandledFragment == null || !mBackHandledFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
