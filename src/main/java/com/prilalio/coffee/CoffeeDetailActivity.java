/*
 * Shows a pager of CoffeeDetailFragment pages for a coffee list delivered as a sticky EventBus
 * CoffeeDetailData, with a cart bar that summarizes the shared CoffeeActivity.cartItems list
 * (badge count, total price, settle button). Changes made in the cart dialog are sent as local
 * broadcasts on "com.action.prilalio_COFFEE", and ActionReceiver recomputes the bar from the
 * shared list while the screen is started. setCanScroll and setAlpha switch between paging mode
 * and a detail-scroll mode by moving the cart bar and showing the description panel. Leaving
 * through goBack or back returns the current page as "position" when it differs from the starting
 * page.
 */
package com.prilalio.coffee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.FragmentListAdapter;
import prilalio.common.app.BaseApplication;
import prilalio.common.support.Router;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.widget.IncAndDecButton;
import com.ralrovio.android.prilalio.life.widget.MyViewPager;
import prilalio.common.widget.view.BadgeView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.coffee.model.Coffee;
import com.prilalio.coffee.model.CoffeeCar;
import com.google.gson.JsonObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/coffee/detail")
public class CoffeeDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    /**
     * Null until the first sticky CoffeeDetailData arrives in onEvent; goBack, onBackPressed,
     * onPageSelected and getMerchant all read it.
     */
    private CoffeeDetailData detailData;
    private ActionReceiver receiver;


    /**
     * position is the index of the page to open first, and it is compared with the current page on
     * exit.
     */
    public static class CoffeeDetailData {
        public List<Coffee> coffeeList;
        public JsonObject merchant;
        public int position;

        public CoffeeDetailData(List<Coffee> list, JsonObject merchant, int position) {
            this.coffeeList = list;
            this.merchant = merchant;
            this.position = position;
        }

    }

    @BindView(R.id.mViewPager)
    MyViewPager mViewPager;

    @BindView(R.id.mScrollView)
    NestedScrollView mNestedScrollView;

    @BindView(R.id.mShopCar)
    ImageButton mShopCar;

    @BindView(R.id.iv_btn_back)
    AppCompatImageButton btnBack;

    @BindView(R.id.shop_car_container)
    View mShopCarContainer;

    @BindView(R.id.mBadgeView)
    BadgeView mBadgeView;

    @BindView(R.id.tv_goods_price)
    TextView tvGoodsPrice;

    @BindView(R.id.tv_shop_car_tips)
    TextView tvCarTips;

    @BindView(R.id.btn_settlement)
    Button btnSettlement;

    @BindView(R.id.tv_coffee_description)
    TextView tvCoffeeDescription;

    private ShopCarDialog shopCarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Makes the status bar translucent on API 19 and above, so the content can extend under
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_coffee_detail;
    }

    @Override
    protected void initView() {

        // The header is treated as a square as wide as the screen, and the detail panel starts
        // 100dp below it. For example, a 1080px-wide screen at 3x density gives a top margin of
        // 1080 + 300 = 1380px.
        int headerHeight = DisplayUtils.getScreenWidth(this);
        int offsetY = DisplayUtils.dpToPx(100);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mNestedScrollView
                .getLayoutParams();
        layoutParams.topMargin = headerHeight + offsetY;

        // Hidden at first; setCanScroll(false) or setAlpha with a positive value makes it visible.
        mNestedScrollView.setVisibility(View.INVISIBLE);

        // 需要时显示引导页
        if (DeviceIdStore.shouldShowGuide()) {
            mNestedScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check runs 100 ms later, so it skips the guide if the screen is already
                    // finishing by then.
                    if (!CoffeeDetailActivity.this.isFinishing() && CoffeeDetailActivity.this.mViewPager != null) {
                        startActivity(new Intent(CoffeeDetailActivity.this, DetailGuideActivity.class));
                    }
                }
            }, 100);
        }
        tvCarTips.setText("不含配送费");
        // The cart bar starts 56dp below its resting place, matching the paging mode;
        // setCanScroll(false) animates it back to 0.
        mShopCarContainer.setTranslationY(getResources().getDimensionPixelOffset(R.dimen
                .dimen_56dp));

        List<CoffeeCar> carList = CoffeeActivity.cartItems;

        if (carList.size() > 0) {
            float priceTmp = 0.0f;
            int count = 0;

            for (CoffeeCar coffeeCar : carList) {
                count += coffeeCar.count;
                // Each item adds (diffPrice + price) * count, and the running total is rounded to
                // 2 decimals. For example, items of 30+3 x2 and 28+0 x1 give 66.0 and then 94.0.
                priceTmp = (float) MathUtils.round((coffeeCar.diffPrice + coffeeCar.price) * coffeeCar.count + priceTmp,
                        2);
            }
            mBadgeView.setText(String.valueOf(count));
            mBadgeView.show();

            // A total of zero leaves the price text empty and settle disabled, even though the
            // badge shows a count.
            if (priceTmp > 0) {
                tvGoodsPrice.setText(FormatUtils.formatYuan(priceTmp));
                btnSettlement.setEnabled(true);
            }
            tvCarTips.setVisibility(View.VISIBLE);
        } else {
            // An empty cart disables the cart button; ActionReceiver re-enables it when the badge
            // count rises above 0.
            mShopCar.setEnabled(false);

        }


    }

    @OnClick
    void goBack() {

        // "position" is returned only when the user has paged away from the starting item, so the
        // caller can scroll to the new one.
        if (mViewPager.getCurrentItem() != detailData.position) {
            setResult(RESULT_OK, getIntent().putExtra("position", mViewPager.getCurrentItem()));
        }
        finish();
    }

    @OnClick
    void onClickShopCar() {

        // Taps that come too quickly after the previous one are ignored, so the dialog is not
        // toggled twice.
        if (!DisplayUtils.isFastDoubleClick()) {

            List<CoffeeCar> carList = CoffeeActivity.cartItems;
            // The dialog is built once, on the first tap with a non-empty cart, and then reused; a
            // cart that was empty at that first tap builds nothing.
            if (shopCarDialog == null && carList.size() > 0) {
                shopCarDialog = new ShopCarDialog(this, carList);

                shopCarDialog.setChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
                    @Override
                    public boolean onIncrease(View view, int position) {
                        // The listener does not change the count itself. It broadcasts a +1 delta
                        // and the product id, and ActionReceiver, like any other receiver of the
                        // action, updates from there.
                        Intent intent = new Intent("com.action.prilalio_COFFEE");
                        intent.putExtra("add_count", 1);
                        intent.putExtra("product_id", CoffeeActivity.cartItems.get(position).productId);
                        LocalBroadcastManager.getInstance(CoffeeDetailActivity.this).sendBroadcast(intent);
                        return true;
                    }

                    @Override
                    public boolean onDecrease(View view, int position) {
                        Intent intent = new Intent("com.action.prilalio_COFFEE");
                        intent.putExtra("add_count", -1);
                        intent.putExtra("product_id", CoffeeActivity.cartItems.get(position).productId);
                        LocalBroadcastManager.getInstance(CoffeeDetailActivity.this).sendBroadcast(intent);
                        return true;
                    }
                });
                shopCarDialog.setClearListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Clearing empties the shared list directly, resets the bar by hand, and
                        // broadcasts a "clear_car" flag. ActionReceiver ignores intents without
                        // "add_count", so this broadcast only reaches other receivers.
                        CoffeeActivity.cartItems.clear();
                        mBadgeView.setText("0");
                        mBadgeView.hide();
                        tvGoodsPrice.setText("");
                        mShopCar.setEnabled(false);
                        tvCarTips.setVisibility(View.GONE);
                        btnSettlement.setEnabled(false);
                        Intent intent = new Intent("com.action.prilalio_COFFEE");
                        intent.putExtra("clear_car", true);
                        LocalBroadcastManager.getInstance(CoffeeDetailActivity.this).sendBroadcast(intent);
                        shopCarDialog.dismiss();
                    }
                });
            }

            // A second tap closes an open dialog; otherwise the dialog is shown again if the cart
            // still has items.
            if (shopCarDialog != null && shopCarDialog.isShowing()) {
                shopCarDialog.dismiss();
            } else if (shopCarDialog != null && carList.size() > 0) {
                // The offset passed is the screen height minus 25dp.
                shopCarDialog.showAtAnchor(mShopCarContainer, DisplayUtils.getScreenHeight
                        (this) - DisplayUtils.dpToPx(25));
            }

        }
    }


    @OnClick
    void placeOrder() {

        // A logged-out user is sent to login. A logged-in user reaches the order screen only if an
        // address is already selected, and the screen finishes in every case.
        if (!BaseApplication.getCurrentUser().isLogin()) {
            Router.login();
        }else {
            if (CoffeeActivity.selectedAddress != null) {
                // 设置好地址了 可以结算
                CoffeeOrderActivity.launch(this);

            }
        }
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the description panel in step with the page on screen.
        tvCoffeeDescription.setText(detailData.coffeeList.get(position).description);
    }


    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() != detailData.position) {
            setResult(RESULT_OK, getIntent().putExtra("position", mViewPager.getCurrentItem()));
        }
        // Listeners are cleared before the back press finishes the screen, so no further page
        // callbacks read detailData.
        mViewPager.clearOnPageChangeListeners();
        super.onBackPressed();
    }

    JsonObject getMerchant() {
        return detailData.merchant;
    }

    /**
     * true unlocks paging, listens for page changes, hides the detail panel and slides the cart
     * bar down 56dp. false locks paging, drops the listeners, shows the panel and slides the bar
     * back to 0 over 300 ms.
     */
    void setCanScroll(boolean canScroll) {
        mViewPager.setCanScroll(canScroll);
        if (canScroll) {
            mViewPager.addOnPageChangeListener(this);
            if (mNestedScrollView.isShown()) {
                mNestedScrollView.setVisibility(View.INVISIBLE);
            }
        } else {
            mViewPager.clearOnPageChangeListeners();
            if (!mNestedScrollView.isShown()) {
                mNestedScrollView.setVisibility(View.VISIBLE);

            }
        }

        if (canScroll) {
            ViewCompat.animate(mShopCarContainer)
                    .translationY(getResources().getDimensionPixelOffset(R.dimen.dimen_56dp))
                    .setDuration(300).withLayer()
                    .start();
        } else {
            ViewCompat.animate(mShopCarContainer)
                    .translationY(0)
                    .setDuration(300)
                    .start();
        }

    }

    /**
     * The same alpha fades the detail panel and the back button together; the panel becomes
     * visible as soon as the alpha is above 0.
     */
    void setAlpha(float alpha) {
        if (alpha > 0 && !mNestedScrollView.isShown()) {
            mNestedScrollView.setVisibility(View.VISIBLE);
        }
        mNestedScrollView.setAlpha(alpha);
        btnBack.setAlpha(alpha);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here means EventBus delivers the latest sticky CoffeeDetailData right away;
        // registration is undone in onStop.
        EventBus.getDefault().register(this);
        // The receiver is created once and registered again on each start, paired with the
        // unregister in onStop.
        if (receiver == null) {
            receiver = new ActionReceiver();
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.action.prilalio_COFFEE"));

    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops any running slide of the cart bar before the views go away.
        ViewCompat.animate(mShopCarContainer).cancel();
        // The sticky event is kept while the screen is only being recreated (a rotation), so the
        // new instance receives it again; it goes when the screen is left.
        if (isFinishing() && detailData != null) {
            EventBus.getDefault().removeStickyEvent(detailData);
        }
        super.onDestroy();
    }

    @Subscribe(sticky = true)
    public void onEvent(CoffeeDetailData list) {
        // Only the first sticky event is used. It is removed in onDestroy once the screen
        // finishes, so that a later detail screen does not receive stale data.
        if (detailData == null) {
            detailData = list;
            FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());

            for (Coffee coffee : detailData.coffeeList) {
                if (coffee.attribute != null && !coffee.attribute.isJsonNull()) {
                    // The JSON attribute is copied into a string field before the coffee is
                    // parcelled into the fragment's bundle.
                    coffee.attributeJson = coffee.attribute.toString();
                }
                Bundle bundle = new Bundle(1);
                bundle.putParcelable("coffee", coffee);
                adapter.addFragment(CoffeeDetailFragment.newInstance(bundle));
            }

            mViewPager.setAdapter(adapter);
            // The listener is added before setCurrentItem, so moving to a starting page other than
            // 0 fires onPageSelected and replaces the description set from item 0.
            mViewPager.addOnPageChangeListener(this);
            tvCoffeeDescription.setText(detailData.coffeeList.get(0).description);
            mViewPager.setCurrentItem(detailData.position);
        }

    }


    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "add_count" broadcasts are handled. The badge moves by the delta, but the total
            // is recomputed from the whole shared list rather than adjusted.
            if (intent.hasExtra("add_count")) {
                int count = intent.getIntExtra("add_count", 0);
                mBadgeView.increment(count);
                float price = 0;
                List<CoffeeCar> carList = CoffeeActivity.cartItems;
                for (CoffeeCar coffeeCar : carList) {
                    price = (float) MathUtils.round((coffeeCar.diffPrice + coffeeCar.price)
                                    * coffeeCar.count + price, 2);
                }

                tvGoodsPrice.setText(FormatUtils.formatYuan(price));
                if (price > 0) {
                    btnSettlement.setEnabled(true);
                } else {
                    btnSettlement.setEnabled(false);
                }

                // The badge text is parsed, and non-numeric text counts as 0. Reaching 0 empties
                // the bar and disables the cart, while a positive count shows and enables it only
                // when the badge was hidden.
                if (FormatUtils.parseIntOrDefault(mBadgeView.getText().toString(), 0) > 0) {
                    if (!mBadgeView.isShowing()) {
                        mBadgeView.show();
                        mShopCar.setEnabled(true);
                        tvCarTips.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBadgeView.hide();
                    tvGoodsPrice.setText("");
                    mShopCar.setEnabled(false);
                    tvCarTips.setVisibility(View.GONE);
                }

            }
        }
    }
}
