/*
 * Hosts a screen with a supplier strip, a cart badge with tip text, and a FreshFragment, and hands
 * user actions to a FreshPresenter. afterViews creates the fragment, the presenter and the
 * broadcast receiver, and init depends on that because it calls mPresenter right away. The cart
 * count reaches the badge in two ways: init sums the static selectCommodities list, and the inner
 * receiver handles ACTION_SHENGXIAN_CHANGE broadcasts. The shared LocationService is started in
 * onCreate and stopped in onDestroy unless MainActivity still exists.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ViewFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.fresh.Commodity;
import com.ralrovio.android.prilalio.life.ui.base.DelayLoadActivity;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.util.ActivityUtils;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class FreshActivity extends DelayLoadActivity implements FreshContract.MainView {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.mBadgeView)
    BadgeView mBadgeView;
    @BindView(R.id.iv_shop_car_tips)
    ImageView ivShopCarTips;
    @BindView(R.id.tv_shop_car_tips)
    TextView tvShopCarTips;

    /**
     * Created in afterViews, so it is null for any call that comes before that.
     */
    private FreshContract.Presenter mPresenter;
    private FreshBroadcastReceiver broadcastReceiver;

    /**
     * Broadcast action this activity listens for; the receiver reads an int "shop_count" extra
     * from it.
     */
    public static final String ACTION_SHENGXIAN_CHANGE = "com.action.prilalio_SHENGXIAN";
    /**
     * Static, so the list outlives this activity instance and is shared by every class that
     * reaches it; init sums its shopCount values to seed the badge.
     */
    public static ArrayList<Commodity> selectCommodities = new ArrayList<>();

    /**
     * Start of the current visible period, set in onStart and compared in onStop.
     */
    private long initTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Started here and stopped in onDestroy; init later reads the location city from this
        // service for the title.
        LocationService.getInstance().start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_fresh;
    }

    @Override
    protected void afterViews() {
        // Looks for an existing fragment first, because the fragment manager restores one after
        // recreation and adding another would put two in the same container.
        FreshFragment freshFragment = (FreshFragment) getSupportFragmentManager().findFragmentById(R.id.shengxian_content);
        if (freshFragment == null) {
            freshFragment = new FreshFragment();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), freshFragment, R.id.shengxian_content);
        }
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // The item's tag is turned into a string and passed to the presenter as the chosen
                // supplier.
                mPresenter.changeSupplier(ObjectUtils.toString(item.getTag()));
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {
            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {
            }
        });
        // The presenter receives this activity as its MainView and also the fragment.
        mPresenter = new FreshPresenter(this, freshFragment);
        broadcastReceiver = new FreshBroadcastReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(broadcastReceiver, new IntentFilter(ACTION_SHENGXIAN_CHANGE));

    }

    @Override
    protected void init() {
        // Requires afterViews to have run, since mPresenter is created there.
        mPresenter.start();
        tvTitle.setText(LocationService.getInstance().getLocationCity());
        // The badge shows the total number of units rather than the number of entries: two
        // commodities with shopCount 2 and 3 give 5. A total of 0 changes nothing here and leaves
        // the layout's initial state.
        if (!selectCommodities.isEmpty()) {
            int count = 0;
            for (Commodity selectCommodity : selectCommodities) {
                count += selectCommodity.shopCount;
            }

            if (count > 0) {
                mBadgeView.setText(String.valueOf(count));
                mBadgeView.show();
                ivShopCarTips.setImageResource(R.mipmap.yiguo_empty_shop_car);
                tvShopCarTips.setText("快去看看购物车里都有什么了～");
            }

        }

    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The "yiguo" scan supplier is recorded only when more than ten seconds (10 * 1000 ms)
        // pass between onStart and onStop; shorter visits leave the preference unchanged.
        if (System.currentTimeMillis() - initTime > 10 * 1000) {
            PreferenceUtil.setScanSupplier("yiguo");
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
        // MainActivity 仍在时不停止定位
        if (!AppManager.getInstance().isExist(MainActivity.class)) {
            LocationService.getInstance().destroy();
        }
    }

    @Override
    public void showSuppliers(List<LifeModel> models) {
        // The "supplier" extra from the launching intent chooses which item starts selected; when
        // the extra is missing, null is passed to ViewFactory.
        String currentSupplier = getIntent().getStringExtra("supplier");
        ViewFactory.createSupplierLayout(this, suppliersHorizontalLayout, models, currentSupplier);
    }

    @Override
    public void noSupplier(String msg) {
        // The indefinite snackbar stays until the user acts, and its action retries by calling
        // mPresenter.start again, the same call init makes.
        showSnackbar(suppliersHorizontalLayout, msg, Snackbar.LENGTH_INDEFINITE,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.start();
                    }
                });
    }

    @OnClick({R.id.iv_btn_back, R.id.view_shengxian_shop_car, R.id.tv_title, R.id.iv_btn_search})
    void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.iv_btn_back:
                onBackPressed();
                break;
            case R.id.view_shengxian_shop_car:
                start(FreshShopCarActivity.class);
                break;
            case R.id.tv_title:
                // Both screens opened from here receive the presenter's current supplier.
                Bundle bundle = new Bundle(2);
                bundle.putString("order_type", "shengxian");
                bundle.putString("supplier", mPresenter.getSupplier());
                // CODE_CITY_BACK is the request code, so onActivityResult can recognise the city
                // picker's reply.
                startForResult(SupportCityActivity.class, SupportCityActivity.CODE_CITY_BACK, bundle);
                break;
            case R.id.iv_btn_search:
                Bundle bundle1 = new Bundle(2);
                bundle1.putString("areaId", mPresenter.getAreaId());
                bundle1.putString("supplier", mPresenter.getSupplier());
                start(SearchFreshActivity.class, bundle1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read only when the result is RESULT_OK, so a cancelled picker leaves everything
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == SupportCityActivity.CODE_CITY_BACK) {
            City city = data.getParcelableExtra("_city");
            // changeCity is skipped when the picked city matches the title already shown, so
            // picking the current city again does not call the presenter.
            if (city != null && !TextUtils.equals(tvTitle.getText(), city.name)) {
                tvTitle.setText(city.name);
                mPresenter.changeCity(city);
            }
        }
    }

    /**
     * An inner class, so it can reach the activity's views; it holds a reference to the activity
     * for as long as it is registered.
     */
    private class FreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and therefore hides the badge.
            int count = intent.getIntExtra("shop_count", 0);
            if (count > 0) {
                mBadgeView.setText(String.valueOf(count));
                // The tip image and text change only when the badge goes from hidden to shown;
                // later positive counts update just the number.
                if (!mBadgeView.isShow()) {
                    mBadgeView.show();
                    ivShopCarTips.setImageResource(R.mipmap.yiguo_empty_shop_car);
                    tvShopCarTips.setText("快去看看购物车里都有什么了～");
                }
            } else {
                // A count of 0 or less hides the badge and switches the tips back to the
                // empty-cart image and text.
                mBadgeView.hide();
                ivShopCarTips.setImageResource(R.mipmap.yiguo_shop_car);
                tvShopCarTips.setText("购物车空空如也，先去逛逛～");
            }
        }
    }
}
