/*
 * Hosts the mobile and fuel-card recharge screens as two pages of a ViewPager, with a
 * HorizontalLayout tab strip above them. Selecting a tab moves the pager, and swiping the pager
 * selects the matching tab, so tab positions must match adapter order. An intent extra "supplier"
 * decides which tab starts selected. Contact picks returned to this activity are forwarded to the
 * mobile recharge fragment.
 */
package com.prilalio.recharge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.FragmentListAdapter;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * ARouter opens this activity under this route path.
 */
@Route(path = "/chongzhi/home")
public class RechargeActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Kept so onActivityResult can hand a picked contact to the same fragment instance the pager
     * shows.
     */
    private MobileRechargeFragment mobileRechargeFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.act_recharge;
    }

    @Override
    protected void initViews() {
        setToolbar(toolbar);
        mobileRechargeFragment = new MobileRechargeFragment();
        FragmentListAdapter mFragmentAdapter = new FragmentListAdapter(getSupportFragmentManager());
        // Adapter order fixes page positions: 0 is mobile recharge and 1 is fuel card, matching
        // the tab order in setupSuppliers.
        mFragmentAdapter.addFragment(mobileRechargeFragment);
        mFragmentAdapter.addFragment(new FuelRechargeFragment());

        viewPager.setAdapter(mFragmentAdapter);
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item tab) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Assumes a tab exists at every pager position; getTabAt returns a tab that is
                // used at once.
                suppliersHorizontalLayout.getTabAt(position).select();
            }
        });
        setupSuppliers();
    }

    private void setupSuppliers() {
        // Clearing first means a repeat call does not add a second set of tabs.
        suppliersHorizontalLayout.removeAllTabs();
        LayoutInflater inflater = LayoutInflater.from(this);
        String[] titles = {"话费&流量", "加油卡"};
        int[] icons = {R.drawable.tel_icon, R.drawable.fuel_icon};
        String supplier = getIntent().getStringExtra("supplier");
        // The count 2 must match titles, icons and the adapter's two fragments; adding a supplier
        // means changing all of them.
        for (int i = 0; i < 2; i++) {
            View view = inflater.inflate(R.layout.layout_item_supplier, null);
            ((TextView) view.findViewById(android.R.id.text1)).setText(titles[i]);
            ((ImageView) view.findViewById(R.id.iv_supplier_icon)).setBackgroundResource(icons[i]);
            // When the supplier extra equals "jiayouka", the second tab (fuel card) is added as
            // selected and the first as not selected. Otherwise the strip's default selection
            // applies.
            if (supplier != null && TextUtils.equals("jiayouka", supplier)) {
                if (i == 0) {
                    suppliersHorizontalLayout.addTab(suppliersHorizontalLayout.newTab().setCustomView(view), false);
                } else {
                    suppliersHorizontalLayout.addTab(suppliersHorizontalLayout.newTab().setCustomView(view), true);
                }
            } else {
                suppliersHorizontalLayout.addTab(suppliersHorizontalLayout.newTab().setCustomView(view));
            }
        }
    }

    public void navigateTo(String url) {
        // Despite its name, this only shows a progress dialog, with the url as its argument;
        // closePage dismisses it.
        showProgressDialog(url);
    }

    public void closePage() {
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 40 is forwarded. The returned data Uri goes to
        // the mobile fragment kept from initViews.
        if (Activity.RESULT_OK == resultCode && 40 == requestCode) {
            Uri contactUri = data.getData();
            mobileRechargeFragment.loadContactName(contactUri);
        }
    }
}
