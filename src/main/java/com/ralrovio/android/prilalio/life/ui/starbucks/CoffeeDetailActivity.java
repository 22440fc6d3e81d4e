/*
 * Coffee detail screen that shows one coffee, delivered as a sticky EventBus MessageEvent, and
 * lets the user add it to the shared cart list StarBucksActivity.selectCoffee. Coffees without
 * attributes are added directly, while coffees with attributes open a CoffeeChoseSpecDialog. Both
 * paths broadcast the "com.action.prilalio_COFFEE" action, which this screen's own receiver turns
 * into cart badge updates. The receiver is registered in afterViews and unregistered in onDestroy,
 * and the EventBus subscription lasts from onStart to onStop.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.model.starbucks.Coffee;
import com.ralrovio.android.prilalio.life.model.starbucks.CoffeeCar;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;
import com.ralrovio.android.prilalio.life.widget.view.SquareImageView;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 咖啡详情独立的页面
 */
public class CoffeeDetailActivity extends SwipeBackActivity {

    @BindView(R.id.mBadgeView)
    BadgeView mBadgeView;

    /**
     * Created on the first click that needs it and reused afterwards, so the chosen options and
     * quantity persist between shows.
     */
    private CoffeeChoseSpecDialog coffeeChoseSpecDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar flag is set before super.onCreate, and only on API 19 and
        // later.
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
    protected void afterViews() {
        // The badge starts as the total quantity across all cart entries and stays hidden when
        // that total is zero.
        int shopCount = 0;
        for (CoffeeCar coffeeCar : StarBucksActivity.selectCoffee) {
            shopCount += coffeeCar.count;
        }
        if (shopCount > 0) {
            mBadgeView.setText(String.valueOf(shopCount));
            mBadgeView.show();
        }

        this.coffeeBroadcastReceiver = new CoffeeBroadcastReceiver();
        registerReceiver(coffeeBroadcastReceiver, new IntentFilter("com.action.prilalio_COFFEE"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here is what delivers a pending sticky MessageEvent to onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private CoffeeBroadcastReceiver coffeeBroadcastReceiver;

    @Override
    protected void onDestroy() {
        unregisterReceiver(coffeeBroadcastReceiver);
        this.coffeeBroadcastReceiver = null;
        // Cancels Picasso requests tagged with this activity.
        Picasso.with(this).cancelTag(this);
        // The sticky copy is kept while the screen is only being recreated, so the new instance
        // receives it again; it goes when the screen is left.
        if (isFinishing() && messageEvent != null) {
            EventBus.getDefault().removeStickyEvent(messageEvent);
        }
        super.onDestroy();

    }

    @OnClick(R.id.btn_add_shop_car)
    void choseSpec() {
        if (!ViewUtils.isFastDoubleClick()) {
            // Without attributes there is nothing to choose. The item is matched by product id
            // alone and its count raised by one, or else a new entry is added with the product
            // name as title and a count of 1.
            if (messageEvent.coffee.attribute == null || messageEvent.coffee.attribute.isJsonNull()) {
                boolean isSelected = false;
                if (!ListUtils.isEmpty(StarBucksActivity.selectCoffee)) {
                    for (CoffeeCar coffeeCar : StarBucksActivity.selectCoffee) {
                        if (messageEvent.coffee.productId == coffeeCar.productId) {
                            coffeeCar.count++;
                            isSelected = true;
                            break;
                        }
                    }
                    if (!isSelected) {
                        CoffeeCar coffeeCar = new CoffeeCar(messageEvent.coffee.productId, messageEvent.coffee.productName, messageEvent.coffee.price, messageEvent.coffee.unit, messageEvent.coffee.productName, messageEvent.coffee.photoUrl, messageEvent.merchant);
                        coffeeCar.count = 1;
                        StarBucksActivity.selectCoffee.add(coffeeCar);
                    }
                } else {
                    CoffeeCar coffeeCar = new CoffeeCar(messageEvent.coffee.productId, messageEvent.coffee.productName, messageEvent.coffee.price, messageEvent.coffee.unit, messageEvent.coffee.productName, messageEvent.coffee.photoUrl, messageEvent.merchant);
                    coffeeCar.count = 1;
                    StarBucksActivity.selectCoffee.add(coffeeCar);
                }
                // This is the same broadcast the dialog sends, with an added count of one; this
                // screen's receiver raises the badge from it.
                Intent intent = new Intent("com.action.prilalio_COFFEE");
                intent.putExtra("add_count", 1);
                intent.putExtra("product_id", messageEvent.coffee.productId);
                sendBroadcast(intent);
            } else {

                if (coffeeChoseSpecDialog == null) {
                    coffeeChoseSpecDialog = new CoffeeChoseSpecDialog(this, messageEvent.coffee, messageEvent.merchant);
                }
                coffeeChoseSpecDialog.show();
            }
        }
    }


    @OnClick(R.id.iv_btn_back)
    void goBack() {
        finish();
    }

    @OnClick(R.id.layout_shop_car)
    void showShopCar() {
        start(CoffeeShopCarActivity.class);
    }

    private MessageEvent messageEvent;

    /**
     * Event payload carrying the coffee to show and the merchant JSON that is stored with each
     * cart entry.
     */
    public static class MessageEvent {
        public Coffee coffee;
        public JsonObject merchant;

        public MessageEvent(Coffee coffee, JsonObject merchant) {
            this.coffee = coffee;
            this.merchant = merchant;
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(MessageEvent event) {
        // Only the first event is taken, so a later onStart that delivers it again changes
        // nothing; the sticky copy is removed in onDestroy once the screen finishes.
        if (messageEvent == null) {
            this.messageEvent = event;

            // Fills the photo, name, price and description from the event; the buttons read the
            // coffee and merchant from messageEvent later.
            SquareImageView ivCoffee = ButterKnife.findById(this, R.id.iv_coffee_large_photo);
            ImageLoadFactory.display3(this, messageEvent.coffee.largePhotoUrl, ivCoffee);

            TextView tvCoffeeName = ButterKnife.findById(this, R.id.tv_coffee_name);
            tvCoffeeName.setText(messageEvent.coffee.productName);

            TextView tvCoffeePrice = ButterKnife.findById(this, R.id.tv_coffee_price);
            tvCoffeePrice.setText(StringUtils.formatPrice(messageEvent.coffee.price));

            TextView tvCoffeeDescription = ButterKnife.findById(this, R.id.tv_coffee_description);
            tvCoffeeDescription.setText(messageEvent.coffee.description);
        }
    }

    /**
     * Handles the coffee action. "clear_car" resets and hides the badge; otherwise the badge is
     * incremented by "add_count" (0 if absent), then shown while its number is positive and hidden
     * otherwise.
     */
    private class CoffeeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isClear = intent.getBooleanExtra("clear_car", false);
            if (isClear) {
                mBadgeView.setText(String.valueOf(0));
                mBadgeView.hide();
            } else {
                int addCount = intent.getIntExtra("add_count", 0);
                mBadgeView.increment(addCount);
                // The badge text is parsed back to a number, with 0 used when it cannot be parsed.
                if (StringUtils.toInt(mBadgeView.getText().toString(), 0) > 0) {
                    if (!mBadgeView.isShow()) {
                        mBadgeView.show();
                    }
                } else {
                    mBadgeView.hide();
                }
            }
        }
    }
}
