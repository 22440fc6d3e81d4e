/*
 * Shows one coffee product's details inside CoffeeDetailActivity and adds it to the shared cart.
 * initViews reads the Coffee from the arguments and fills the views. It also hooks
 * CoffeeHeaderLayout so that the card's drag position drives the activity's scrolling, alpha and
 * back navigation. addShopCar runs from the add button and takes one of two paths. It either
 * merges the chosen quantity into CoffeeActivity.cartItems and broadcasts the addition, or, for
 * products with attribute JSON, closes this screen and opens a spec dialog on CoffeeActivity. The
 * activity reference is set in onAttach.
 */
package com.prilalio.coffee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.app.BaseApplication;
import prilalio.common.fragment.BaseFragment;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.view.SquareImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.coffee.model.Coffee;
import com.prilalio.coffee.model.CoffeeCar;
import com.google.gson.JsonParser;

public class CoffeeDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The Bundle is expected to carry the Coffee under the key coffee, which initViews reads.
     */
    public static CoffeeDetailFragment newInstance(Bundle bundle) {
        CoffeeDetailFragment detailFragment = new CoffeeDetailFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @BindView(R.id.mCoffeeHeaderLayout)
    CoffeeHeaderLayout mCoffeeHeaderLayout;

    @BindView(R.id.iv_coffee_large_photo)
    SquareImageView ivCoffeeLargePhoto;

    @BindView(R.id.tv_coffee_name)
    TextView tvCoffeeName;

    @BindView(R.id.tv_coffee_spec)
    TextView tvCoffeeSpec;

    @BindView(R.id.mIncAndDecButton)
    IncAndDecButton mIncAndDecButton;

    @BindView(R.id.tv_coffee_price)
    TextView tvCoffeePrice;

    @BindView(R.id.tv_pull_label)
    View tv_pull_label;

    private Coffee coffee;

    private CoffeeDetailActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any host that is not a
        // CoffeeDetailActivity.
        activity = (CoffeeDetailActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_coffee_detail;
    }

    @Override
    protected void initViews() {
        Bundle arguments = getArguments();
        coffee = arguments.getParcelable("coffee");
        // Without a coffee nothing else here is set up: no texts, no counter, no header listener
        // and no label offset.
        if (coffee == null) {
            return;
        }
        Context context = getContext();
        ImageLoaderUtils.loadNetworkImage(context, coffee.largePhotoUrl, ivCoffeeLargePhoto);
        tvCoffeeName.setText(coffee.productName);
        // Without attribute JSON, the spec text is hidden and the quantity counter starts at 1
        // with decrement disabled.
        if (TextUtils.isEmpty(coffee.attributeJson)) {
            tvCoffeeSpec.setVisibility(View.INVISIBLE);
            mIncAndDecButton.setCount(1);
            mIncAndDecButton.setDecrementEnabled(false);
            mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.IncOrDecListener() {

                // A count of 1 in canIncrement turns decrement on, and a count of 2 in
                // canDecrement turns it off again. Both callbacks always return true.
                @Override
                public boolean canIncrement(View view, int count) {
                    if (count == 1) {
                        mIncAndDecButton.setDecrementEnabled(true);
                    }
                    return true;
                }

                @Override
                public boolean canDecrement(View view, int count) {
                    if (count == 2) {
                        mIncAndDecButton.setDecrementEnabled(false);
                    }
                    return true;
                }
            });
        } else {
            // The JSON is parsed here and stored on coffee.attribute, which addShopCar checks to
            // choose between the cart path and the spec dialog; the counter is hidden on this
            // path.
            coffee.attribute = new JsonParser().parse(coffee.attributeJson).getAsJsonObject();
            mIncAndDecButton.setVisibility(View.INVISIBLE);
        }
        tvCoffeePrice.setText(FormatUtils.formatYuan(coffee.price));
        getView().setOnClickListener(this);

        mCoffeeHeaderLayout.setHeaderChangeListener(new CoffeeHeaderLayout.HeaderChangeListener() {

            @Override
            public void onFinish() {
                if (activity != null) {
                    activity.goBack();
                }
            }

            @Override
            public void onTranslationChanged(float translationY, float expandedTranslationY) {
                if (activity != null) {
                    // At the top (0) the activity stops scrolling and a tap on the fragment no
                    // longer closes it; back at the starting offset both are restored.
                    if (translationY == 0) {
                        activity.setCanScroll(false);
                        getView().setOnClickListener(null);
                    } else if (translationY == expandedTranslationY) {
                        activity.setCanScroll(true);
                        getView().setOnClickListener(CoffeeDetailFragment.this);
                    }
                    // Alpha goes from 1 at the top to 0 at the starting offset; with an offset of
                    // 204 and translationY of 51 it is 1 - 0.25 = 0.75.
                    activity.setAlpha(1 - translationY / expandedTranslationY);
                }
            }
        });

        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        // Positions the pull label by screen size: a screen 1920 px tall and 1080 px wide gives
        // (1920 - 540) / 4 = 345 px.
        float translationY = (screenHeight - screenWidth * 0.5f) / 4f;
        tv_pull_label.setTranslationY(translationY);
    }

    /**
     * Connected to the add button by CoffeeDetailFragment_ViewBinding, which is why the annotation
     * carries no id.
     */
    @OnClick
    void addShopCar() {
        if (activity == null) return;
        // A null attribute means no spec. The counter's quantity is added to an existing cart row
        // with the same productId, or a new row is created.
        if (coffee.attribute == null) {
            boolean exists = false;
            for (CoffeeCar item : CoffeeActivity.cartItems) {
                if (coffee.productId == item.productId) {
                    item.count += mIncAndDecButton.getCount();
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                CoffeeCar coffeeItem = new CoffeeCar(coffee.productId, coffee.productName, coffee.price, coffee
                        .unit, coffee.productName, coffee.photoUrl, activity.getMerchant());
                coffeeItem.count = mIncAndDecButton.getCount();
                CoffeeActivity.cartItems.add(coffeeItem);
            }
            // The local broadcast reports how many of which product were added and asks for the
            // add animation; the detail screen then closes.
            Intent intent = new Intent("com.action.prilalio_COFFEE");
            intent.putExtra("add_count", mIncAndDecButton.getCount());
            intent.putExtra("product_id", coffee.productId);
            intent.putExtra("do_anim", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            activity.onBackPressed();
        } else {
            // Products with specs close this screen first, then show the dialog on the
            // CoffeeActivity instance looked up through the application.
            activity.onBackPressed();
            // 有规格的
            CoffeeSpecDialog specDialog = new CoffeeSpecDialog(BaseApplication.getInstance()
                    .findActivity(CoffeeActivity.class), coffee, activity.getMerchant());
            specDialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        if (activity != null) {
            activity.goBack();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels any running header animation before the view is destroyed.
        mCoffeeHeaderLayout.cancelAnimation();
        super.onDestroyView();
    }
}
