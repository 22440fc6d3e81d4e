/*
 * Runs the main screen as a bottom tab bar, with one tab for each HomeTab value, and reacts to
 * push broadcasts and EventBus string events by switching tabs or showing tip popups above the tab
 * bar. setupTabs builds the tabs, starts a token check for logged-in users and queues init() to
 * run after the first frame. init() registers the broadcast receiver, checks for updates, routes
 * launch extras and asks for permissions. The resumed flag is true between onResume and onPause.
 * It decides whether a message is shown at once or kept in a pending field until the next
 * onResume. Tabs are addressed by index: 0 for go_home, 1 for go_brands, 2 for order_back and
 * order tips, and 3 for user-center tips.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.api.ApiClient;
import prilalio.common.location.LocationHelper;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.util.PermissionUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.TipPopup;

import butterknife.BindView;

import com.prilalio.coffee.CoffeeActivity;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.service.UpdateChecker;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    @BindView(android.R.id.tabhost)
    FragmentTabHost mFragmentTabHost;
    /**
     * Created on the main thread, so runnables posted to it run on the main looper; it is only
     * used to queue initRunnable.
     */
    protected Handler mHandler = new Handler();
    /**
     * Posted once from setupTabs, so init() runs after the first layout pass instead of during tab
     * setup.
     */
    private final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            init();
        }
    };
    /**
     * Time in milliseconds of the back press that last showed the exit hint; starting at 0 means
     * the first press always shows the hint.
     */
    private long lastBackPressTime = 0L;
    /**
     * Read by onEvent and MessageReceiver to choose between acting now and storing the request for
     * the next onResume.
     */
    private boolean resumed;
    private MessageReceiver messageReceiver;
    /**
     * Set when order_back arrives while not resumed; onResume consumes it and switches to tab 2.
     */
    private boolean pendingOrderBack;
    /**
     * Only the latest unshown order message is kept; a newer broadcast overwrites it before it is
     * shown.
     */
    private String pendingOrderMessage;
    private String pendingUserCenterMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.act_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag exists only from KitKat (API 19), hence the version check
        // before adding it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupTabs() {

        // setup must run before any addTab; the tab fragments are placed in R.id.main_container.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.main_container);
        // A value of 0 equals SHOW_DIVIDER_NONE, so no dividers are drawn between the tab
        // indicators.
        mFragmentTabHost.getTabWidget().setShowDividers(0);

        HomeTab[] tabs = HomeTab.values();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (HomeTab tab : tabs) {
            // The localized title doubles as the tab tag, and FragmentTabHost uses that tag for
            // the tab's fragment, which is what getCurrentFragment looks up.
            TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(getString(tab.getResTitle()));
            View view = inflater.inflate(R.layout.tab_indicator, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tab_title);
            tvTitle.setText(getString(tab.getResTitle()));
            ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);
            tabIcon.setImageResource(tab.getResIcon());

            tabSpec.setIndicator(view);
            // The visible content of each tab is the fragment class passed to addTab, so this
            // factory only returns an empty placeholder view.
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });

            mFragmentTabHost.addTab(tabSpec, tab.getClz(), null);
        }
        // The listener is attached after tab 0 is selected, so onTabChanged does not run for this
        // first selection.
        mFragmentTabHost.setCurrentTab(0);
        mFragmentTabHost.setOnTabChangedListener(this);

        // defer the remaining setup until the first frame has been laid out
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mHandler.post(initRunnable);
            }
        });

        // The token check runs only for logged-in users; a successful response changes nothing on
        // screen.
        User user = AppContext.getCurrentUser();
        if (user.isLogin()) {
            addSubscription(ApiClient.of().getCommonApi().checkToken(user.getId())
                    .flatMap(new rx.functions.Func1<Result<JsonObject>, rx.Observable<Result<JsonObject>>>() {
                        @Override
                        public rx.Observable<Result<JsonObject>> call(Result<JsonObject> result) {
                            // a 401 response means the login token is no longer valid
                            if (401 == result.code) {
                                // Turning a 401 into an error sends it into retryWhen, where
                                // ErrorHelper.handleErrorRetry decides whether to resubscribe or
                                // pass the error on to the error callback below.
                                return rx.Observable.error(new IllegalArgumentException("Token expired!"));
                            } else {
                                return rx.Observable.just(result);
                            }
                        }
                    }).retryWhen(new rx.functions.Func1<rx.Observable<? extends Throwable>, rx.Observable<?>>() {
                        @Override
                        public rx.Observable<?> call(rx.Observable<? extends Throwable> observable) {
                            return ErrorHelper.handleErrorRetry(observable);
                        }
                    }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Result<JsonObject>>() {
                        @Override
                        public void call(Result<JsonObject> result) {
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ErrorLogger.log(throwable, throwable.getMessage());
                            // Every error is logged, but only a NullPointerException also shows
                            // its message as a toast.
                            if (throwable instanceof NullPointerException) {
                                UiHelper.showToast(throwable.getMessage());
                            }
                        }
                    }));
        }

    }

    /**
     * Marks only the current tab's indicator as selected. For example, with four tabs and tab 2
     * current, views 0, 1 and 3 are cleared and view 2 is set.
     */
    @Override
    public void onTabChanged(String tabId) {
        // reset all status
        int tabCounts = mFragmentTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < tabCounts; i++) {
            View tabView = mFragmentTabHost.getTabWidget().getChildAt(i);
            if (i == mFragmentTabHost.getCurrentTab()) {
                tabView.setSelected(true);
            } else {
                tabView.setSelected(false);
            }

        }
    }

    /**
     * Returns null when no fragment with the current tab's title tag has been added yet; callers
     * check the type with instanceof, so null is simply ignored.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mFragmentTabHost.getCurrentTabTag());
    }

    /**
     * setIntent is not called here, so getIntent() in init() keeps returning the intent that
     * launched the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Runs once from the posted initRunnable, and messageReceiver stays null until it does;
     * onDestroy relies on that null check.
     */
    private void init() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.prilalio_MESSAGE_update_angle");
        filter.addAction("com.action.prilalio_MESSAGE_order_status");
        filter.addAction("com.action.prilalio_MESSAGE_user_center");
        // A priority of 1000 only affects ordered broadcasts, letting this receiver run ahead of
        // lower-priority ones for these actions.
        filter.setPriority(1000);
        registerReceiver(messageReceiver, filter);

        if (UiHelper.checkNetwork()) {
            UpdateChecker.getInstance().checkUpdate(this);

            Intent intent = getIntent();
            String serviceJsonStr = intent.getStringExtra("url");
            String packageName = intent.getStringExtra("package_name");
            String chanel = intent.getStringExtra("channel");
            // Routing needs only one of url or package_name to be present; channel is passed on
            // even when null.
            if (serviceJsonStr != null || packageName != null) {
                Router.openService(packageName, chanel, null, serviceJsonStr);
            }
        }
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)) {
            // The explanation dialog appears only when the system reports that a rationale should
            // be shown for either permission; otherwise the request goes straight out. Both paths
            // use request code 10011.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                new AlertDialog.Builder(this).setTitle(R.string.warm_tips)
                        .setMessage("为了乐享能正常使用,需要获取以下信息，否则乐享可能无法正常使用。")
                        .setCancelable(false)
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_PHONE_STATE
                                }, 10011);
                            }
                        })
                        .setNegativeButton("", null)
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                }, 10011);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so string events sent while the activity is stopped are
        // not delivered to onEvent at all.
        EventBus.getDefault().register(this);
        LocationHelper.getInstance().start();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        // Location updates run only between onStart and onStop; onDestroy then calls destroy on
        // the same helper.
        LocationHelper.getInstance().stop();
    }

    @Override
    protected void onResume() {

        // Set before super.onResume so that events delivered during resume already see the
        // activity as resumed.
        resumed = true;

        super.onResume();

        // show tips that arrived while the activity was not in the foreground
        if (pendingOrderMessage != null) {
            Drawable drawable = ContextCompat.getDrawable(this,
                    R.drawable.ic_tips_pop);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable),
                    ContextCompat.getColor(this, R.color.a1_orange));
            // Order tips are anchored to the indicator of tab 2, the same anchor the live path in
            // MessageReceiver uses.
            new TipPopup(this, drawable, pendingOrderMessage).showAbove(mFragmentTabHost.getTabWidget().getChildAt(2));
            pendingOrderMessage = null;
        } else if (pendingUserCenterMessage != null) {
            Drawable drawable = ContextCompat.getDrawable(this,
                    R.drawable.ic_tips_right_pop);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable),
                    ContextCompat.getColor(this, R.color.a1_orange));
            // Uses the same 36dp and 40dp offsets and 6000L argument as the live user-center tip
            // in MessageReceiver.
            new TipPopup(this, drawable, pendingUserCenterMessage)
                    .showWithOffset(mFragmentTabHost.getTabWidget().getChildAt(3),
                            DisplayUtils.dpToPx(36), DisplayUtils.dpToPx(40), 6000L);
            pendingUserCenterMessage = null;
        }

        if (pendingOrderBack) {
            // Switching is delayed 50 ms and guarded against a null tab host; pendingOrderBack is
            // cleared only once the switch has actually run.
            mFragmentTabHost.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFragmentTabHost != null) {
                        mFragmentTabHost.setCurrentTab(2);
                        pendingOrderBack = false;
                    }
                }
            }, 50);
        }
    }

    @Override
    protected void onPause() {

        resumed = false;

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the app. For example, a press at t=0 shows the hint and
        // records 0; a press at t=1500 sees 1500 < 2000 and clears all activities; a press at
        // t=2500 would show the hint again.
        if (System.currentTimeMillis() - lastBackPressTime >= 2000) {
            Snackbar.make(mFragmentTabHost, R.string.exit_tips, Snackbar.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            BaseApplication.getInstance().clearActivities();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to UMShareAPI so that share or login flows it started
        // from this activity can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The tab listener is removed before teardown so that tab changes made while fragments are
        // destroyed do not reach onTabChanged.
        mFragmentTabHost.setOnTabChangedListener(null);
        // The receiver is null if the activity is destroyed before the posted init() ran;
        // unregistering an unregistered receiver would throw.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }

        super.onDestroy();
        LocationHelper.getInstance().destroy();
    }

    /**
     * Delivered on the main thread. Only order_back is deferred while not resumed; go_home and
     * go_brands switch tabs immediately, and has_no_address clears the static selected address in
     * CoffeeActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("order_back".equals(event)) {
            if (resumed) {
                mFragmentTabHost.setCurrentTab(2);
            } else {
                pendingOrderBack = true;
            }
        } else if ("go_home".equals(event)) {
            mFragmentTabHost.setCurrentTab(0);
        } else if ("go_brands".equals(event)) {
            mFragmentTabHost.setCurrentTab(1);
        } else if (TextUtils.equals(event, "has_no_address")) {
            CoffeeActivity.selectedAddress = null;
        }
    }

    /**
     * Dispatches on the content-type extra of the broadcast. update_angle refreshes the visible
     * fragment only if it is a LifeFragment or an AllFragment.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String type = bundle.getString("cn.jpush.android.CONTENT_TYPE");
                if ("update_angle".equals(type)) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof LifeFragment) {
                        ((LifeFragment) fragment).reloadData();
                    } else if (fragment instanceof AllFragment) {
                        ((AllFragment) fragment).refresh();
                    }
                } else if ("order_status".equals(type)) {
                    String message = bundle.getString("cn.jpush.android.MESSAGE");
                    // Empty or missing order messages are dropped here, before the resumed check.
                    if (!TextUtils.isEmpty(message)) {
                        if (resumed) {
                            Drawable drawable = ContextCompat.getDrawable(MainActivity.this,
                                    R.drawable.ic_tips_pop);
                            android.support.v4.graphics.drawable.DrawableCompat.setTint(android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable),
                                    ContextCompat.getColor(MainActivity.this, R.color.a1_orange));
                            new TipPopup(MainActivity.this, drawable, message).showAbove(mFragmentTabHost.getTabWidget().getChildAt(2));
                        } else {
                            // Only the newest message survives while not resumed; earlier ones are
                            // overwritten.
                            pendingOrderMessage = message;
                        }
                    }
                } else if ("user_center".equals(type)) {
                    String message = bundle.getString("cn.jpush.android.MESSAGE");
                    // No emptiness check is made here, so a missing message is passed on as null,
                    // either to TipPopup or into the pending field.
                    if (resumed) {
                        Drawable drawable = ContextCompat.getDrawable(MainActivity.this,
                                R.drawable.ic_tips_right_pop);
                        android.support.v4.graphics.drawable.DrawableCompat.setTint(android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable),
                                ContextCompat.getColor(MainActivity.this, R.color.a1_orange));
                        new TipPopup(MainActivity.this, drawable, message)
                                .showWithOffset(mFragmentTabHost.getTabWidget().getChildAt(3),
                                        DisplayUtils.dpToPx(36), DisplayUtils.dpToPx(40), 6000L);
                    } else {
                        pendingUserCenterMessage = message;
                    }
                }
            }
        }
    }
}
