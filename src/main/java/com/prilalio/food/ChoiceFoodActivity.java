/*
 * Runs the ordering screen for one restaurant. A collapsing header shows the shop's picture,
 * delivery terms and promotions, and below it a pager holds a food menu tab and a business-info
 * web tab above a cart bar. Cart changes arrive as CartHandler messages or CartListener callbacks
 * and edit the cartFoods list. Each change reruns updateMaxDiscounts to flag the entry with the
 * largest price cut, then recomputes the total, badge and settlement button against the shop's
 * minimum order. The cart bar opens a ShopCarDialog over the same list, whose step and clear
 * listeners feed back through the same update methods. Checkout copies the list into a Cart, asks
 * for login when needed and hands the cart to the order screen as a sticky EventBus event; at
 * checkout, or on destroy after an edit, the list is written to RestaurantActivity.choiceFoods and
 * announced with a local broadcast.
 */
package com.prilalio.food;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.FragmentListPagerAdapter;
import prilalio.common.app.BaseApplication;
import prilalio.common.fragment.ScrollWebFragment;
import prilalio.common.model.User;
import prilalio.common.support.Router;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.image.BlurTransformation;
import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.MineHeaderLayout;
import prilalio.common.widget.view.BadgeView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.food.model.Cart;
import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.Food;
import com.prilalio.food.model.Restaurant;
import com.prilalio.food.model.SpecFood;
import com.prilalio.food.model.Specs;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under this path; initViews accepts the restaurant either as a Parcelable
 * extra or as a JSON string, so callers may pass either form.
 */
@Route(path = "/waimai/menu")
public class ChoiceFoodActivity extends SwipeBackActivity implements AppBarLayout.OnOffsetChangedListener, CartContract.CartListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.tv_goods_price)
    TextView tvGoodsPrice;
    @BindView(R.id.view_add_cart)
    View viewAddCart;
    @BindView(R.id.tv_food_tips)
    TextView tvFoodTips;
    @BindView(R.id.tv_collapsing_title)
    TextView tvCollapsingTitle;
    @BindView(R.id.appBar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.view_bg)
    View view_bg;
    @BindView(R.id.tv_car_tips)
    TextView tvCarTips;
    @BindView(R.id.btn_settlement)
    Button btnSettlement;
    @BindView(R.id.badge_View)
    BadgeView mBadgeView;
    @BindView(R.id.btn_shop_car)
    ImageButton mShopCar;
    @BindView(R.id.layout_food_shop_car)
    View layout_food_shop_car;
    @BindView(R.id.layout_shop_car_container)
    View mShopCarContainer;

    /**
     * Shop being ordered from; initViews dereferences it right away, so one of the two intent
     * extras must supply it.
     */
    private Restaurant restaurant;

    /**
     * The cart: one entry per food and spec choice with its quantity; the pricing loops, the
     * dialog and checkout all read this list.
     */
    private ArrayList<ChoiceFood> cartFoods = new ArrayList<>();
    /**
     * Receives add (what 1) and remove (what 2) messages; its pending messages are dropped in
     * onDestroy.
     */
    CartHandler cartHandler;
    private LayoutInflater inflater;

    /**
     * Screen positions measured on the first fly-to-cart animation and reused for every later one.
     */
    private int[] addCartLocation;
    private int[] shopCarLocation;

    /**
     * Built on the first cart-button tap while the cart has items, then kept and only shown or
     * dismissed.
     */
    private ShopCarDialog shopCarDialog;

    /**
     * Short scale pulse on the cart icon; replaced on each pulse and cancelled in onDestroy.
     */
    private AnimatorSet shopCarAnimator;
    /**
     * Flight of the dot from the tap point to the cart icon; when a new flight interrupts it, its
     * listener moves to the next set.
     */
    private AnimatorSet addCartAnimator;
    /**
     * Header height recorded 300 ms after initViews; restores the background height when the
     * activity list collapses.
     */
    private int headerHeight;
    /**
     * Set by every cart edit on this screen and cleared once the cart has been written to
     * RestaurantActivity.choiceFoods and broadcast; while set, opening the dialog refreshes
     * packing fees.
     */
    private boolean cartChanged;

    /**
     * Pairs this activity, as the cart listener, with the menu fragment; it also holds the Cart
     * that checkout reuses between attempts.
     */
    private MenuCartHelper menuCartHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // A recreated instance closes itself instead of restoring state; super.onCreate must still
        // run, as Activity requires.
        if (savedInstanceState != null) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override protected int getLayoutId() {
        return R.layout.act_choice_food;
    }

    @Override public void onBackPressed() {
        // The first back press only closes the cart dialog; a second one leaves the screen.
        if (shopCarDialog != null && shopCarDialog.isShowing()) {
            shopCarDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the header, tabs and cart bar from the restaurant extra; nearly every step
     * dereferences restaurant, so it must resolve here.
     */
    @Override protected void initViews() {
        // The toolbar is sized for the action bar plus the preference row, e.g. a 168 px action
        // bar plus 144 px gives 312 px.
        int actionBarSize = DisplayUtils.getActionBarSize(ChoiceFoodActivity.this);
        int preference_height = getResources().getDimensionPixelSize(R.dimen.preference_height);
        int heightSize = actionBarSize + preference_height;

        CollapsingToolbarLayout.LayoutParams mLayoutParams =
            (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        mLayoutParams.height = heightSize;

        // The title starts empty; onOffsetChanged fills it only once the header is fully
        // collapsed.
        toolbar.setTitle("");
        toolbar.setLayoutParams(mLayoutParams);
        setSupportActionBar(toolbar);

        inflater = LayoutInflater.from(this);
        mAppBarLayout.addOnOffsetChangedListener(this);
        Intent intent = getIntent();
        // 获取到点餐的商铺
        restaurant = intent.getParcelableExtra("_restaurant");
        // Falls back to a JSON copy of the restaurant in the _extras string when no Parcelable was
        // passed.
        if (restaurant == null && intent.hasExtra("_extras")) {
            restaurant = GsonUtils.fromJson(intent.getStringExtra("_extras"), Restaurant.class);
        }

        final MineHeaderLayout headerLayout = (MineHeaderLayout) findViewById(R.id.mMineHeaderLayout_food);
        final SelectableRoundedImageView restaurantImage = (SelectableRoundedImageView) findViewById(R.id.iv_restaurant);
        // The blurred header background is requested only after the round logo loads; both
        // requests are tagged with this activity so onDestroy can cancel them, and a failed logo
        // load leaves the header without a background image.
        Picasso.with(this).load(restaurant.pic).resizeDimen(R.dimen.dimen_65dp, R.dimen.dimen_65dp).centerCrop().tag(this).into(restaurantImage, new
            Callback() {
            @Override
            public void onSuccess() {
                Picasso.with(ChoiceFoodActivity.this)
                    .load(restaurant.pic).resize(60, 60)
                    .centerCrop()
                    .transform(new BlurTransformation())
                    .tag(ChoiceFoodActivity.this)
                    .into(headerLayout);
            }

            @Override
            public void onError() {

            }
        });

        if (restaurant.isPremium == 1) {
            findViewById(R.id.iv_label_pinpai).setVisibility(View.VISIBLE);
        }

        tvCollapsingTitle.setText(restaurant.restaurantName);
        final TextView distance_info = (TextView) findViewById(R.id.tv_distance_info);
        // An isVipDelivery value of 1 picks the platform courier label and any other value picks
        // merchant delivery; deliverySpent fills the minutes.
        distance_info.setText(String.format("%1$s / %2$s分钟到达",
                restaurant.isVipDelivery == 1? "蜂鸟专送" : "商家配送", restaurant.deliverySpent));
        final TextView tvPromotion = (TextView) findViewById(R.id.tv_promotion_info);
        if (!TextUtils.isEmpty(restaurant.promotionInfo)) {
            tvPromotion.setVisibility(View.VISIBLE);
            tvPromotion.setText(String.format("公告：%1s", restaurant.promotionInfo));
        }
        // A closed shop shows its status label and hides the promotion line when that line has no
        // text.
        if (restaurant.isOpen != 1) {
            if (tvPromotion.getText().length() == 0) {
                tvPromotion.setVisibility(View.GONE);
            }
            findViewById(R.id.tv_restaurant_status).setVisibility(View.VISIBLE);
        }

        // With a non-empty list the first activity row is added at once, and all type 1
        // descriptions are joined, with no separator, into the tips text that the cart dialog
        // later receives.
        if (!ListUtils.isEmpty(restaurant.activities)) {
            final LinearLayout activitiesLayout = (LinearLayout) findViewById(R.id.layout_activities);
            activitiesLayout.setVisibility(View.VISIBLE);
            StringBuilder foodTitles = new StringBuilder();
            int size = restaurant.activities.size();
            for (int i = 0; i < size; i++) {
                Restaurant.Activity activity = restaurant.activities.get(i);
                if (i == 0) {
                    activitiesLayout.addView(createActivityView(activity));
                }

                if (activity.type == 1) {
                    foodTitles.append(activity.description);
                }
            }

            if (foodTitles.length() > 0) {
                tvFoodTips.setText(foodTitles);
                tvFoodTips.setVisibility(View.VISIBLE);
            }

            // With more than one activity, the counter label toggles between showing the first row
            // only and showing all rows.
            if (size > 1) {
                final TextView activitiesLabels = (TextView) findViewById(R.id.tv_activities_labels);
                activitiesLabels.setText(String.format("%1s个活动", restaurant.activities.size()));
                activitiesLabels.setVisibility(View.VISIBLE);
                final int finalSize = size;
                activitiesLabels.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DisplayUtils.isFastDoubleClick()) {
                            return;
                        }

                        // One child means the list is collapsed, so the other rows are appended;
                        // otherwise rows from index 1 on are removed. Example: with 3 activities,
                        // expanding adds 2 rows and collapsing removes 2 starting at index 1.
                        if (activitiesLayout.getChildCount() == 1) {
                            activitiesLabels.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.bitmap_white_arrow_up, 0);
                            for (int i = 1; i < finalSize; i++) {
                                Restaurant.Activity activity = restaurant.activities.get(i);
                                View activityView = createActivityView(activity);
                                activitiesLayout.addView(activityView);
                            }

                            // The header must lay out the new rows before its height is valid, so
                            // the background is resized 50 ms later; the null check guards against
                            // view_bg being cleared meanwhile.
                            view_bg.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (view_bg != null) {
                                        view_bg.getLayoutParams().height = headerLayout.getHeight();
                                        view_bg.requestLayout();
                                    }
                                }
                            }, 50L);
                        } else {
                            // Collapsing restores the height recorded after the first layout
                            // instead of measuring again.
                            view_bg.getLayoutParams().height = headerHeight;
                            activitiesLabels.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.mipmap.ic_arrow_white_down, 0);

                            activitiesLayout.removeViews(1, finalSize - 1);
                        }
                    }
                });
            }
        }

        cartHandler = new CartHandler();

        FragmentListPagerAdapter tabPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        // The menu tab gets the restaurant id and open flag, plus the caller's food list when one
        // was provided.
        Bundle menuArgs = new Bundle(2);
        menuArgs.putInt("restaurant_id", restaurant.restaurantId);
        menuArgs.putInt("is_open", restaurant.isOpen);
        if (intent.hasExtra("food_list")) {
            menuArgs.putParcelableArrayList("food_list", intent.getParcelableArrayListExtra("food_list"));
        }

        FoodMenuFragment foodMenuFragment = FoodMenuFragment.newInstance(menuArgs);
        menuCartHelper = new MenuCartHelper(this, foodMenuFragment);
        tabPagerAdapter.addFragment(foodMenuFragment, getString(R.string.food_menu));
        String businessUrl = "https://shop-info.example/info/waimai/restaurant?restaurantId="
                + restaurant.restaurantId + "&channel=ele";
        // The second tab shows the shop's business information page in a web fragment, keyed by
        // restaurant id.
        tabPagerAdapter.addFragment(ScrollWebFragment.newInstance(businessUrl), getString(R.string.business));

        mViewPager.setAdapter(tabPagerAdapter);

        tabLayout.setupWithViewPager(mViewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                // The cart bar slides back into view on the menu tab and slides down by its own
                // height on any other tab, over 300 ms; animateAddToCart reads this translation
                // when it picks its target.
                if (tab.getPosition() == 0) {
                    ViewCompat.animate(layout_food_shop_car)
                        .translationY(0).setDuration(300).start();
                } else {
                    ViewCompat.animate(layout_food_shop_car)
                        .translationY(layout_food_shop_car.getHeight()).setDuration(300).start();
                }
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Until the cart holds items, the settlement button shows the shop's minimum order amount.
        String format = String.format("%1$s起送", FormatUtils.formatYuan(restaurant.deliveryAmount));
        btnSettlement.setText(format);

        // The cart icon stays disabled until something is added.
        mShopCar.setEnabled(false);
        // A positive agent fee is shown with trailing zeros trimmed; zero or less shows the
        // free-delivery text.
        if (restaurant.agentFee > 0) {
            tvCarTips.setText(String.format("另需配送费%1$s元", FormatUtils.trimFloatZeros(restaurant.agentFee)));
        } else {
            tvCarTips.setText("免配送费");
        }

        // Records the laid-out header height 300 ms after setup, for later collapses of the
        // activity list.
        view_bg.postDelayed(new Runnable() {
            @Override public void run() {
                if (view_bg != null) {
                    headerHeight = headerLayout.getHeight();
                    view_bg.getLayoutParams().height = headerHeight;
                }
            }
        }, 300L);

        // Registration delivers login events to onLoginEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds one activity row: type 1 gets a red label, type 2 an orange one, other types keep the
     * layout's label, and the description is drawn in white.
     */
    private View createActivityView(Restaurant.Activity activity) {
        View view = inflater.inflate(R.layout.view_food_activities_item, null);
        TextView shapeLabel = (TextView) view.findViewById(R.id.tv_shape_label);
        if (activity.type == 1) {
            shapeLabel.setText("减");
            shapeLabel.setBackgroundResource(R.drawable.rectangle_red);
        } else if (activity.type == 2) {
            shapeLabel.setText("特");
            shapeLabel.setBackgroundResource(R.drawable.rectangle_orange);
        }

        TextView activitiesDetails = (TextView) view.findViewById(R.id.tv_activities_details);
        activitiesDetails.setTextColor(ContextCompat.getColor(this, R.color.a1_white));
        activitiesDetails.setText(activity.description);
        return view;
    }

    /**
     * CartListener hooks: an add shows the loading indicator and a removal hides it.
     */
    @Override public void onFoodAdded() {
        showLoading();
    }

    @Override public void onFoodRemoved() {
        hideLoading();
    }

    @Override public void onCartUpdated(List<Food> foods) {
        // Each of the helper's choice foods is appended to cartFoods and its quantity summed for
        // the badge; flags are then refreshed and the whole list is priced.
        int total = 0;
        // 计算总数
        for (ChoiceFood food : menuCartHelper.getChoiceFoods()) {
            cartFoods.add(food);
            total += food.quantity;
        }
        updateMaxDiscounts();
        float goodsTotal = 0;
        // 计算总价
        for (ChoiceFood cartFood : cartFoods) {
            // A flagged entry pays the discounted price for maxQuantity units and the original
            // price for the rest, and the packing fee applies to every unit. Example: price 8,
            // originalPrice 12, maxQuantity 1, quantity 3, packingFee 1 gives 8 + 24 + 3 = 35.
            if (cartFood.maxDiscount) {
                float maxPrice = cartFood.price * cartFood.maxQuantity;
                float originPrice = cartFood.originalPrice * (cartFood.quantity - cartFood.maxQuantity);
                goodsTotal += maxPrice + originPrice + (cartFood.packingFee * cartFood.quantity);
            } else {
                // 没有活动价格的商品价格
                if (cartFood.originalPrice == 0) {
                    // With no original price, the current price applies to every unit: price 10,
                    // quantity 2, packingFee 1 gives 22. Otherwise the original price is charged
                    // for every unit.
                    goodsTotal += cartFood.price * cartFood.quantity + (cartFood.packingFee * cartFood.quantity);
                } else {
                    goodsTotal += cartFood.originalPrice * cartFood.quantity + (cartFood.packingFee * cartFood.quantity);
                }
            }
        }

        // Rounded to two decimals before it is shown and compared with the minimum order.
        goodsTotal = (float) MathUtils.round(goodsTotal, 2);
        tvGoodsPrice.setText(FormatUtils.formatYuan(goodsTotal));
        mShopCar.setEnabled(true);
        tvCarTips.setVisibility(View.VISIBLE);

        // Reaching the minimum relabels the button only while it is disabled, and enables it only
        // when the shop is open. Below the minimum it shows the shortfall: a minimum of 20 with a
        // total of 15.5 shows 4.5 still needed.
        if (goodsTotal >= restaurant.deliveryAmount && !btnSettlement.isEnabled()) {
            btnSettlement.setText(R.string.settlement);
            btnSettlement.setEnabled(restaurant.isOpen == 1);
        } else if (goodsTotal < restaurant.deliveryAmount) {
            double differenceValue = MathUtils.round(
                    MathUtils.subtract(restaurant.deliveryAmount, goodsTotal), 2);
            String format = String.format("还差%1$s起送",
                    FormatUtils.formatYuanDouble(differenceValue));
            btnSettlement.setText(format);
            btnSettlement.setEnabled(false);
        }

        // The badge shows the summed quantities, not the number of entries.
        mBadgeView.setText(String.valueOf(total));
        mBadgeView.show();
    }

    @Override protected void onDestroy() {
        // Cancels tagged image loads and detaches listeners, animators and the dialog before the
        // cart is synced.
        Picasso.with(this).cancelTag(this);
        mAppBarLayout.removeOnOffsetChangedListener(this);
        tabLayout.clearOnTabSelectedListeners();
        EventBus.getDefault().unregister(this);

        if (shopCarAnimator != null) {
            shopCarAnimator.removeAllListeners();
            shopCarAnimator.cancel();
            shopCarAnimator = null;
        }

        if (addCartAnimator != null) {
            addCartAnimator.removeAllListeners();
            addCartAnimator.cancel();
            addCartAnimator = null;
        }

        ViewCompat.animate(layout_food_shop_car).cancel();

        if (shopCarDialog != null && shopCarDialog.isShowing()) {
            shopCarDialog.dismiss();
            shopCarDialog = null;
        }

        // Only an edited cart is written back. A non-empty cart replaces the contents of this
        // restaurant's shared list, or is stored itself when no list exists; an empty cart removes
        // the entry.
        if (cartChanged) {
            int total = 0;
            for (ChoiceFood food : cartFoods) {
                total += food.quantity;
            }

            if (total > 0) {
                ArrayList<ChoiceFood> choiceFoods = RestaurantActivity.choiceFoods
                        .get(String.valueOf(restaurant.restaurantId));
                if (choiceFoods != null) {
                    choiceFoods.clear();
                    choiceFoods.addAll(cartFoods);
                } else {
                    RestaurantActivity.choiceFoods.put(
                            String.valueOf(restaurant.restaurantId), cartFoods);
                }
            } else {
                RestaurantActivity.choiceFoods
                        .remove(String.valueOf(restaurant.restaurantId));
            }

            // Tells receivers the new unit count for this restaurant, including a count of 0.
            final String FOOD_CAR_FILTER = "com.action.prilalio_FOOD";
            Intent intent = new Intent(FOOD_CAR_FILTER);
            intent.putExtra("shop_count", total);
            intent.putExtra("restaurant_id", restaurant.restaurantId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            cartChanged = false;
        }

        // Pending add and remove messages are dropped so none of them runs after the screen is
        // gone.
        cartHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // offset runs from 0 with the header fully expanded to 1 when it is fully collapsed. Only
        // these two ends switch the toolbar title; e.g. verticalOffset -300 with a scroll range of
        // 600 gives 0.5 and changes nothing.
        float offset = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange() * 1.0F;
        if (offset == 0.0F) {
            if (!TextUtils.equals("", toolbar.getTitle())) {
                toolbar.setTitle("");
            }
        } else if (offset == 1) {
            if (TextUtils.equals("", toolbar.getTitle())) {
                toolbar.setTitle(tvCollapsingTitle.getText());
            }
        }
    }

    /**
     * Called after one unit is added: raises the badge by one and reprices the whole cart by the
     * same rule as onCartUpdated, using whatever discount flags the caller left.
     */
    private void onCartAdded() {
        mBadgeView.increase(1);

        float goodsTotal = 0;
        for (ChoiceFood cartFood : cartFoods) {
            if (cartFood.maxDiscount) {
                float maxPrice = cartFood.price * cartFood.maxQuantity;
                float originPrice = cartFood.originalPrice * (cartFood.quantity - cartFood.maxQuantity);
                goodsTotal += maxPrice + originPrice + (cartFood.packingFee * cartFood.quantity);
            } else {
                // 没有活动价格的商品价格
                if (cartFood.originalPrice == 0) {
                  goodsTotal += cartFood.price * cartFood.quantity + (cartFood.packingFee * cartFood.quantity);
                } else {
                  goodsTotal += cartFood.originalPrice * cartFood.quantity + (cartFood.packingFee * cartFood.quantity);
                }
            }
        }

        float round = (float) MathUtils.round(goodsTotal, 2);
        tvGoodsPrice.setText(FormatUtils.formatYuan(round));

        // The first added unit enables the cart icon and shows the delivery fee tip.
        if (!mShopCar.isEnabled()) {
            mShopCar.setEnabled(true);
            tvCarTips.setVisibility(View.VISIBLE);
        }

        // Once the rounded total reaches the minimum, a disabled button is enabled and relabelled;
        // below it, the rounded shortfall is shown.
        if (round >= restaurant.deliveryAmount && !btnSettlement.isEnabled()) {
            btnSettlement.setEnabled(true);
            btnSettlement.setText(R.string.settlement);
        } else if (round < restaurant.deliveryAmount) {
            String format = String.format("还差%1$s起送",
                    FormatUtils.formatYuanDouble(MathUtils.round(restaurant.deliveryAmount - round, 2)));
            btnSettlement.setText(format);
            btnSettlement.setEnabled(false);
        }
        cartChanged = true;
        mBadgeView.show();
    }

    /**
     * Called after one unit is removed: lowers the badge, refreshes the flags and reprices while
     * counting the units left; a flagged entry with quantity 0 adds nothing.
     */
    private void onCartRemoved() {
        mBadgeView.decrease(1);
        updateMaxDiscounts();
        int count = 0;
        float goodsTotal = 0;
        for (ChoiceFood cartFood : cartFoods) {
            if (cartFood.maxDiscount) {
                if (cartFood.quantity > 0) {
                    float maxPrice = cartFood.price * cartFood.maxQuantity;
                    float originPrice = cartFood.originalPrice * (cartFood.quantity - cartFood.maxQuantity);
                    goodsTotal += maxPrice + originPrice + (cartFood.packingFee * cartFood.quantity);
                }
            } else {
                // 没有活动价格的商品价格
                if (cartFood.originalPrice == 0) {
                  goodsTotal += cartFood.price * cartFood.quantity + (cartFood.packingFee * cartFood.quantity);
                } else {
                  goodsTotal += cartFood.originalPrice * cartFood.quantity + (cartFood.packingFee * cartFood.quantity);
                }
            }
            // 计算总数
            count += cartFood.quantity;
        }

        float round = (float) MathUtils.round(goodsTotal, 2);
        tvGoodsPrice.setText(FormatUtils.formatYuan(round));

        // A zero total brings back the minimum-order label, and a total still under the minimum
        // shows the shortfall. A total at or above the minimum leaves the button as it was.
        if (round == 0) {
            String set = String.format("%s起送", FormatUtils.formatYuan(restaurant.deliveryAmount));
            btnSettlement.setText(set);
            btnSettlement.setEnabled(false);
        } else if (round < restaurant.deliveryAmount) {
            btnSettlement.setEnabled(false);
            String format = String.format("还差%s起送",
                    FormatUtils.formatYuanDouble(MathUtils.round(restaurant.deliveryAmount - round, 2)));
            btnSettlement.setText(format);
        }

        cartChanged = true;

        // With no units left, the badge, cart icon, price and fee tip are reset.
        if (count == 0) {
            mBadgeView.hide();
            mShopCar.setEnabled(false);
            tvGoodsPrice.setText("");
            tvCarTips.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_shop_car)
    void shopCarClick() {
        // The dialog is built once, on the first tap while the cart is non-empty, and is given
        // cartFoods and the joined activity tips.
        if (shopCarDialog == null && cartFoods.size() > 0) {
            shopCarDialog = new ShopCarDialog(this, cartFoods, tvFoodTips.getText().toString());
            shopCarDialog.setStepListener(new IncAndDecButton.IncOrDecListener() {
                @Override
                public boolean canIncrement(View view, int id) {
                    // Reprices the cart and updates the menu's count for this food id, then
                    // replays the 300 ms icon pulse, cancelling any pulse still running.
                    onCartAdded();
                    menuCartHelper.updateFoodCounts(id, true, null);

                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(mShopCar, "scaleX", 1.0F, 0.8F, 1.0F);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(mShopCar, "scaleY", 1.0F, 0.8F, 1.0F);
                    if (shopCarAnimator != null) {
                        shopCarAnimator.cancel();
                    }
                    shopCarAnimator = new AnimatorSet().setDuration(300);
                    shopCarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    shopCarAnimator.playTogether(scaleX, scaleY);
                    shopCarAnimator.start();
                    return true;
                }

                @Override
                public boolean canDecrement(View view, int id) {
                    // Entries for this id whose quantity has reached 0 are taken out before
                    // repricing.
                    for (int i = 0; i < cartFoods.size(); i++) {
                        ChoiceFood choiceFood = cartFoods.get(i);
                        if (choiceFood.id == id && choiceFood.quantity == 0) {
                            cartFoods.remove(i);
                        }
                    }

                    onCartRemoved();
                    menuCartHelper.updateFoodCounts(id, false, null);
                    return true;
                }
            });
            shopCarDialog.setClearListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The helper is called with id 0 and the full list before clear(), so the call
                    // still receives every entry.
                    menuCartHelper.updateFoodCounts(0, false, cartFoods);

                    cartFoods.clear();
                    mBadgeView.setText("0");
                    mBadgeView.hide();
                    tvGoodsPrice.setText("");
                    mShopCar.setEnabled(false);
                    tvCarTips.setVisibility(View.GONE);

                    btnSettlement.setText(String.format("%1$s起送", FormatUtils.formatYuan(restaurant.deliveryAmount)));
                    btnSettlement.setEnabled(false);

                    // The shared list for this restaurant is removed and emptied; cartChanged
                    // makes onDestroy broadcast the zero count.
                    ArrayList<ChoiceFood> choiceFoods = RestaurantActivity.choiceFoods.remove(String.valueOf(restaurant.restaurantId));
                    if (choiceFoods != null) {
                        choiceFoods.clear();
                    }

                    cartChanged = true;
                    shopCarDialog.dismiss();
                }
            });
        }

        // A tap toggles the dialog, and it opens only while the cart has items.
        if (shopCarDialog != null && shopCarDialog.isShowing()) {
            shopCarDialog.dismiss();
        } else if (shopCarDialog != null && cartFoods.size() > 0) {
            // The dialog is placed using the space above the cart container: screen height minus
            // status bar minus container height, e.g. 1920 − 72 − 144 = 1704 px.
            int remove = DisplayUtils.getScreenHeight(this) - DisplayUtils.getStatusBarHeight(this) -
                mShopCarContainer.getHeight();
            shopCarDialog.showAt(mShopCarContainer, remove);

            // Packing fees are refreshed only when the cart changed since the last sync.
            if (cartChanged) {
                shopCarDialog.updatePackingFee(cartFoods);
            }
        }
    }

    @OnClick(R.id.btn_settlement)
    void placeOrder() {
        // Builds the order from cartFoods, attaches a user, syncs the shared cart and opens the
        // order screen; a quick second tap is ignored.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }

        ArrayList<Cart.CarFood> foodItems = new ArrayList<>(cartFoods.size());

        Cart cart;
        int count = 0;
        for (ChoiceFood choiceFood : cartFoods) {
            count += choiceFood.quantity;

            Cart.CarFood carFood = new Cart.CarFood();
            carFood.id = choiceFood.id;
            carFood.quantity = choiceFood.quantity;
            carFood.newSpecs = choiceFood.newSpecs;
            carFood.attrs = choiceFood.attrs;
            // A null or empty garnish list is replaced by a new empty list.
            if (ListUtils.isEmpty(choiceFood.garnish)) {
                carFood.garnish = new ArrayList<>();
            } else {
                carFood.garnish = choiceFood.garnish;
            }
            foodItems.add(carFood);
        }

        // The Cart stays in menuCartHelper, so a retry after login or a later checkout reuses it
        // and replaces only its food list.
        if (menuCartHelper.getCart() == null) {
            cart = new Cart();
            cart.foodList = foodItems;
            cart.isOnlinePaid = restaurant.isOnlinePaid;
            cart.restaurantId = restaurant.restaurantId;
            menuCartHelper.setCart(cart);
        } else {
            cart = menuCartHelper.getCart();
            cart.foodList = foodItems;
        }

        // A cart without a user sends a logged-out user to login and stops here; onLoginEvent
        // continues once login succeeds.
        if (TextUtils.isEmpty(cart.userId)) {
            User user = BaseApplication.getCurrentUser();
            if (!user.isLogin()) {
                Router.login();
                return;
            } else {
                cart.userId = user.getId();
                cart.mobile = user.getPhone();
            }
        }

        final String FOOD_CAR_FILTER = "com.action.prilalio_FOOD";
        // Stores a new list, so later additions to or removals from cartFoods do not alter it; the
        // entries themselves are the same objects.
        ArrayList<ChoiceFood> choiceFoods = RestaurantActivity.choiceFoods
                .get(String.valueOf(restaurant.restaurantId));
        if (choiceFoods != null) {
            choiceFoods.clear();
            choiceFoods.addAll(cartFoods);
        } else {
            RestaurantActivity.choiceFoods.put(
                    String.valueOf(restaurant.restaurantId),
                    new ArrayList<>(cartFoods));
        }

        // 更新商店主页的购物车
        Intent intent = new Intent(FOOD_CAR_FILTER);
        intent.putExtra("shop_count", count);
        intent.putExtra("restaurant_id", restaurant.restaurantId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // The cart is now in sync, so onDestroy writes and broadcasts it again only after another
        // edit.
        cartChanged = false;
        goToOrder(cart);
    }

    /**
     * Flies the viewAddCart dot from screen point (x, y) to the cart icon over 500 ms. X
     * decelerates while Y accelerates, which curves the path; at the end the dot hides and the
     * icon pulses.
     */
    private void animateAddToCart(int x, int y) {
        if (addCartAnimator == null) {
            // shopCarAnimator must exist before the end listener cancels it.
            if (shopCarAnimator == null) {
                shopCarAnimator = new AnimatorSet().setDuration(300L);
                shopCarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            }

            addCartAnimator = new AnimatorSet().setDuration(500L);
            addCartAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewAddCart.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAddCart.setVisibility(View.INVISIBLE);

                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(mShopCar, "scaleX", 1.0F, 0.8F, 1.0F);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(mShopCar, "scaleY", 1.0F, 0.8F, 1.0F);
                    shopCarAnimator.cancel();
                    shopCarAnimator = new AnimatorSet().setDuration(300L);
                    shopCarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    shopCarAnimator.playTogether(scaleX, scaleY);
                    shopCarAnimator.start();
                }
            });
        } else {
            // Cancels the running flight and moves its listener to a fresh set for the new tap point.
            addCartAnimator.cancel();
            // cancel() still delivers onAnimationEnd to the listener, so the interrupted flight
            // hides its dot and pulses the icon before the new flight starts.
            AnimatorSet nextAnimator = new AnimatorSet().setDuration(500L);
            for (Animator.AnimatorListener listener : addCartAnimator.getListeners()) {
                nextAnimator.addListener(listener);
            }
            addCartAnimator = nextAnimator;
        }

        // Start and target positions are measured once and cached. The target sits 12 dp right of
        // the icon's left edge, and is raised 48 dp if the cart bar was slid down when it was
        // measured.
        if (addCartLocation == null) {
            addCartLocation = new int[2];
            viewAddCart.getLocationOnScreen(addCartLocation);
        }
        if (shopCarLocation == null) {
            shopCarLocation = new int[2];
            mShopCar.getLocationOnScreen(shopCarLocation);
            shopCarLocation[0] = shopCarLocation[0] + getResources().getDimensionPixelSize(R.dimen.dimen_12dp);

            if (layout_food_shop_car.getTranslationY() > 0) {
                shopCarLocation[1] = shopCarLocation[1] - getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
            }
        }

        // Translating by the tap point minus the dot's resting position puts the dot under the
        // finger, e.g. tap x 500 with the dot resting at 100 gives translationX 400.
        viewAddCart.setTranslationX(x - addCartLocation[0]);
        viewAddCart.setTranslationY(y - addCartLocation[1]);

        ObjectAnimator animX = ObjectAnimator
                .ofFloat(viewAddCart, "translationX", viewAddCart.getTranslationX(),
                        shopCarLocation[0] - addCartLocation[0]);
        animX.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animY = ObjectAnimator
                .ofFloat(viewAddCart, "translationY", viewAddCart.getTranslationY(),
                        shopCarLocation[1] - addCartLocation[1]);
        animY.setInterpolator(new AccelerateInterpolator());

        addCartAnimator.playTogether(animX, animY);
        addCartAnimator.start();
    }

    void goToOrder(Cart cart) {
        // The Cart is posted sticky so the order screen can still read it after it starts; the
        // restaurant travels as a Parcelable extra.
        EventBus.getDefault().postSticky(cart);
        ARouter.getInstance()
            .build("/waimai/order")
            .withParcelable("_restaurant", restaurant)
            .navigation();
    }

    @Subscribe public void onLoginEvent(String event) {
        // On login_success, a checkout that never built a Cart is retried in full. A stored Cart
        // without a user gets the current user's id and phone and goes straight to the order
        // screen; other events, and carts that already have a user, are ignored.
        if ("login_success".equals(event)) {
            Cart cart = menuCartHelper.getCart();
            if (cart == null) {
                placeOrder();
            } else {
                if (TextUtils.isEmpty(cart.userId)) {
                    User user = BaseApplication.getCurrentUser();
                    cart.userId = user.getId();
                    cart.mobile = user.getPhone();
                    goToOrder(cart);
                }
            }
        }
    }

    /**
     * Applies cart changes from messages: what 1 adds one unit of msg.obj and animates from (arg1,
     * arg2), and what 2 removes one unit. msg.obj may be a ChoiceFood or a Food; any other object
     * changes no entry but still runs the reprice step.
     */
    class CartHandler extends Handler {

        private CartHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//add cart
                    // The flight animation starts before the cart is edited, and onCartAdded runs
                    // last.
                    final int x = msg.arg1, y = msg.arg2;
                    animateAddToCart(x, y);
                    Object object = msg.obj;
                    if (object instanceof ChoiceFood) {
                        ChoiceFood choiceFood = (ChoiceFood) object;
                        // A ChoiceFood merges into an entry with the same id and the same spec
                        // names and values; otherwise it is appended as a new entry and the flags
                        // are refreshed.
                        ChoiceFood cart = findMatchingCartFood(choiceFood);
                        if (cart == null) {
                            cartFoods.add(choiceFood);
                            updateMaxDiscounts();
                        } else {
                            cart.quantity++;
                        }
                    } else if (object instanceof Food) {
                        Food food = (Food) object;
                        // A plain Food matches any entry whose id equals one of its spec food ids;
                        // without a match, a new entry is built from its first spec food with
                        // quantity 1.
                        ChoiceFood choiceFood = findCartFoodBySpecs(food);
                        if (choiceFood == null) {
                            ChoiceFood selected = new ChoiceFood();
                            SpecFood specFood = food.specfoods.get(0);
                            selected.id = specFood.foodId;
                            selected.quantity = 1;
                            selected.foodName = specFood.foodName;
                            selected.stock = specFood.stock;
                            selected.price = specFood.price;
                            selected.packingFee = specFood.packingFee;
                            // When food.activity is a non-null JSON value, maxQuantity is set to 1
                            // in both branches; otherwise it is not set here.
                            if (food.activity != null && !food.activity.isJsonNull()) {
                                if (food.activity.has("maxQuantity")) {
                                    int maxQuantity = 1;
                                    selected.maxQuantity = maxQuantity;
                                } else {
                                    selected.maxQuantity = 1;
                                }
                            }
                            selected.originalPrice = specFood.originalPrice;
                            cartFoods.add(selected);
                            updateMaxDiscounts();
                        } else {
                            choiceFood.quantity++;
                        }
                    }
                    onCartAdded();
                    break;
                }
                case 2: {//remove cart
                    Object object = msg.obj;
                    if (object instanceof ChoiceFood) {
                        ChoiceFood selected = (ChoiceFood) object;
                        ChoiceFood foodInCart = findMatchingCartFood(selected);
                        if (foodInCart != null) {
                            // Removal lowers the quantity, and removing the last unit drops the
                            // entry; an entry already at 0 stays in place. A missing entry only
                            // shows a toast.
                            if (foodInCart.quantity > 1) {
                                foodInCart.quantity--;
                            } else if (foodInCart.quantity == 1) {
                                cartFoods.remove(foodInCart);
                            }
                        } else {
                            UiHelper.showToast("删除的商品不存在...");
                        }

                    } else if (object instanceof Food) {
                        Food food = (Food) object;
                        ChoiceFood selected = findCartFoodBySpecs(food);
                        if (selected != null) {
                            if (selected.quantity > 1) {
                                selected.quantity--;
                            } else if (selected.quantity == 1) {
                                cartFoods.remove(selected);
                            }
                        } else {
                            UiHelper.showToast("删除的商品不存在...");
                        }
                    }
                    updateMaxDiscounts();
                    onCartRemoved();
                    break;
                }
            }
        }
    }

    /**
     * Returns the first cart entry whose id equals any of the food's spec food ids, checking specs
     * in order; null when the food has no specs or none of them is in the cart.
     */
    private ChoiceFood findCartFoodBySpecs(Food food) {
        if (!ListUtils.isEmpty(food.specfoods)) {
            for (SpecFood specFood : food.specfoods) {
                for (ChoiceFood choiceFood : cartFoods) {
                    if (choiceFood.id == specFood.foodId) return choiceFood;
                }
            }
        }
        return null;
    }

    /**
     * Finds an entry with the same food id and matching spec choices. Two entries without attrs
     * match at once; otherwise the attribute names and the values must each pass haveSameSpecs,
     * and if only one side has attrs there is no match.
     */
    private ChoiceFood findMatchingCartFood(ChoiceFood php) {
        for (ChoiceFood cartFood : cartFoods) {
            if (cartFood.id == php.id) {
                if (ListUtils.isEmpty(cartFood.attrs) && ListUtils.isEmpty(php.attrs)) {
                    return cartFood;
                } else {
                    List<String> cartSpecKeys = extractSpecs(cartFood.attrs, true);
                    List<String> cartSpecValues = extractSpecs(cartFood.attrs, false);
                    List<String> phpSpecKeys = extractSpecs(php.attrs, true);
                    List<String> pgpSpecValues = extractSpecs(php.attrs, false);
                    boolean firstChoose = haveSameSpecs(phpSpecKeys, cartSpecKeys);
                    boolean secondChoose = haveSameSpecs(cartSpecValues, pgpSpecValues);

                    if (firstChoose && secondChoose) {
                        return cartFood;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the names or the values of the attrs in their order, or null for a null or empty
     * list.
     */
    private List<String> extractSpecs(List<Specs> specfoods, boolean isExtractKey) {
        List<String> specChooses = null;
        if (!ListUtils.isEmpty(specfoods)) {
            specChooses = new ArrayList<>();
            for (Specs attrs : specfoods) {
                if (isExtractKey) {
                    specChooses.add(attrs.name);
                } else {
                    specChooses.add(attrs.value);
                }
            }
        }
        return specChooses;
    }

    /**
     * Both lists must be non-empty and equally long; every equal pair across the two lists is
     * counted, and the count must equal the size. Example: [spicy, large] against [large, spicy]
     * finds 2 equal pairs for size 2, so true.
     */
    private boolean haveSameSpecs(List<String> phpSpecChooses, List<String> cartSpecChooses) {
        if (!ListUtils.isEmpty(phpSpecChooses) && !ListUtils.isEmpty(cartSpecChooses)) {
            boolean result;
            if (phpSpecChooses.size() == cartSpecChooses.size()) {
                int count = 0;
                int count2 = phpSpecChooses.size();
                for (int i = 0; i < count2; i++) {
                    String phpSpec = phpSpecChooses.get(i);
                    for (int j = 0; j < count2; j++) {
                        String cartSpec = cartSpecChooses.get(j);
                        if (TextUtils.equals(phpSpec, cartSpec)) {
                            count++;
                        }
                    }
                }
                boolean same = count == count2;
                if (same) {
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        }
        return false;
    }

    /**
     * Flags the cart entry with the largest price cut, originalPrice − price, as maxDiscount, so
     * the pricing loops charge its lower price for maxQuantity units only. Nothing changes for an
     * empty cart or when no cut is positive.
     */
    public void updateMaxDiscounts() {
        if (!ListUtils.isEmpty(cartFoods)) {
            Float[] discounts = new Float[cartFoods.size()];
            for (int i = 0; i < cartFoods.size(); i++) {
                discounts[i] = cartFoods.get(i).originalPrice - cartFoods.get(i).price;
            }

            // Sorts the cuts in ascending order in place, each pass swapping smaller values into
            // position i. Example: [2, 5, 1] becomes [1, 5, 2], then [1, 2, 5].
            for (int i = 0; i < discounts.length; i++) {
                for (int j = i; j < discounts.length; j++) {
                    if (discounts[i] >= discounts[j]) {
                        float t = discounts[i];
                        discounts[i] = discounts[j];
                        discounts[j] = t;
                    }
                }
            }

            // After sorting, the largest cut is the last element.
            float maxValue = discounts[discounts.length - 1];
            if (maxValue > 0) {
                // A unique maximum flags the entry with that cut and clears the flag on every
                // other entry.
                if (isMaxDiscountUnique(discounts)) {
                    for (ChoiceFood cartFood : cartFoods) {
                        if ((cartFood.originalPrice - cartFood.price) == maxValue) {
                            cartFood.maxDiscount = true;
                        } else {
                            cartFood.maxDiscount = false;
                        }
                    }
                } else {
                    for (ChoiceFood cartFood : cartFoods) {
                        if ((cartFood.originalPrice - cartFood.price) == maxValue) {
                            // With a tied maximum the check runs in list order, so an entry with
                            // the top cut is flagged only when no entry is flagged at that moment.
                            // With no earlier flags, the first tied entry wins and the later ones
                            // are cleared.
                            cartFood.maxDiscount = !hasAnyMaxDiscount();
                        } else {
                            cartFood.maxDiscount = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * 最大优惠差价是否只出现一次（数组已升序排列）
     */
    private boolean isMaxDiscountUnique(Float[] discounts) {
        // The maximum is unique exactly when its first occurrence is the last index; null, empty
        // and single-element arrays count as unique. Example: [1, 3, 3] meets 3 at index 1 and
        // returns false, while [1, 2, 3] meets it only at index 2 and returns true.
        if (discounts == null) {
            return true;
        }

        if (discounts.length == 0) {
            return true;
        }

        boolean result = false;
        float maxValue = discounts[discounts.length - 1];
        for (int i = 0; i < discounts.length; i++) {
            if (discounts.length <= 1) {
                return true;
            } else {
                if (discounts[i] == maxValue) {
                    if (i == discounts.length - 1) {
                        result = true;
                    } else {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when any cart entry is flagged; it is called while flags are being rewritten, so it
     * sees a partly updated list.
     */
    private boolean hasAnyMaxDiscount() {
        for (ChoiceFood food : cartFoods) {
            if (food.maxDiscount) {
                return true;
            }
        }
        return false;
    }
}
