/*
 * Hosts three tab fragments in a ViewPager bound to a bottom tab layout, and switches the app bar
 * icons whenever the selected page changes. A click on the share icon opens a share dialog, and a
 * click on any other app bar icon opens the settings screen. After creation it checks for an
 * update when the network is available and starts the location service, which onDestroy stops.
 * Leaving the app takes two back presses less than 2000 ms apart.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.TabsAdapter;
import com.ralrovio.android.prilalio.life.base.BaseActivity;
import com.ralrovio.android.prilalio.life.fragment.AllFragment_;
import com.ralrovio.android.prilalio.life.fragment.LifeFragment_;
import com.ralrovio.android.prilalio.life.fragment.MineFragment_;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.presenter.UpdateManager;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.widget.AppBar;
import com.ralrovio.android.prilalio.life.widget.bottomtab.MainBottomTabLayout;
import com.ralrovio.android.prilalio.life.widget.view.ShareDialog;

/**
 * 主界面，包含底部标签页
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Time of the last back press that showed the exit tip. Starting at 0 makes the first press
     * always show the tip.
     */
    private long mExitTime = 0L;
    /**
     * Created on the first share click and reused after that.
     */
    private ShareDialog mShareDialog;

    private AppBar mAppBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        mAppBar = (AppBar) findViewById(R.id.my_appbar);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.tab_pager);
        MainBottomTabLayout mTabLayout = (MainBottomTabLayout) findViewById(R.id.main_bottom_tablayout);

        TabsAdapter mTabsAdapter = new TabsAdapter(getSupportFragmentManager());
        mTabsAdapter.addFragment(new LifeFragment_(), getString(R.string.found_life));
        mTabsAdapter.addFragment(new AllFragment_(), getString(R.string.all_service));
        mTabsAdapter.addFragment(new MineFragment_(), getString(R.string.mine));

        // There are only three pages, so a limit of 3 keeps every tab's fragment alive while the
        // user switches between them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mTabsAdapter);
        mTabLayout.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(this);

        mAppBar.setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the share icon opens the dialog; every other icon id falls through to the
                // settings screen.
                if (v.getId() == R.id.action_share) {
                    if (mShareDialog == null)
                        mShareDialog = new ShareDialog(MainActivity.this);

                    mShareDialog.show();
                } else {
                    SettingActivity_.intent(MainActivity.this).start();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        AVAnalytics.trackAppOpened(getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (UIHelper.checkNetWork()) {
            UpdateManager.getInstance().checkUpdate(this); // 检查更新
        }

        // Started here and stopped in onDestroy, so it runs for the lifetime of this activity.
        LocationService.getInstance().start();
    }

    @Override
    public void onBackPressed() {
        // Example: mExitTime is 0, so a press at t=5000 shows the tip and stores 5000. A press at
        // 6500 (diff 1500) exits, while a press at 7100 (diff 2100) shows the tip again.
        if ((System.currentTimeMillis() - mExitTime) >= 2000) {
            Snackbar.make(mAppBar, R.string.exit_tips, Snackbar.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else
            AppManager.getInstance().AppExit();
    }

    @Override
    protected void onDestroy() {
        LocationService.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions follow the order in which the fragments were added: 0 is life, 1 is all
        // services and 2 is mine. Page 1 shows no icons.
        switch (position) {
            case 0:
                mAppBar.showLife();
                break;
            case 1:
                mAppBar.hideIcon();
                break;
            case 2:
                mAppBar.showMine();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
