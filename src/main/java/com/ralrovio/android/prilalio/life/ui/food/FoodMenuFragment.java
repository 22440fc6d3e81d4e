/*
 * Shows one restaurant's menu as a category list beside a sticky-header food list, and keeps a
 * cart of chosen dishes with a running total, a badge count and a cart bar that slides in and out.
 * The presenter is built in afterViews and calls back through the view contract with progress,
 * errors, the menu and the foods. Every increment or decrement, whether from a list row or from
 * the cart popup, goes through doIncrement or doDecrement, which recompute the total from
 * selectedFoods. The static RestaurantActivity.restaurantMap keeps each restaurant's selected
 * foods under its id string. That map is written when an order is placed or when the fragment is
 * destroyed after a change, and a local broadcast then reports the new item count.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.FoodListAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.MenuAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.ViewHolder;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.food.Cart;
import com.ralrovio.android.prilalio.life.model.food.Food;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.model.food.ShopCar;
import com.ralrovio.android.prilalio.life.ui.base.BackHandledFragment;
import com.ralrovio.android.prilalio.life.ui.common.ImageGalleryActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.VerificationUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.widget.MultiSwipeRefreshLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is its own listener for sticky header changes, row plus and minus buttons, row
 * clicks and the cart bar's slide animation frames.
 */
public class FoodMenuFragment extends BackHandledFragment implements ChoiceFoodContract.View, StickyListHeadersListView.OnStickyHeaderChangedListener, IncAndDecButton.OnIncOrDecChangeListener, OnItemClickListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Category list; its checked position decides which title showMenu's adapter draws in bold.
     */
    @BindView(R.id.lv_food_menu)
    ListView menuList;
    /**
     * Null until showFoods runs; the category click handler checks for this.
     */
    private FoodListAdapter foodListAdapter;
    @BindView(R.id.mSwipeRefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mStickylist)
    StickyListHeadersListView mStickylist;
    /**
     * Inflated from the ViewStub on the first error only; later errors just make it visible again.
     */
    private View errorView;
    private ChoiceFoodContract.Presenter mPresenter;
    private Restaurant restaurant;

    @BindView(R.id.mBadgeView)
    BadgeView mBadgeView;
    @BindView(R.id.tv_selected_food_price)
    TextView tvAllPrice;
    @BindView(R.id.btn_confirm_order)
    Button btnConfirmOrder;
    @BindView(R.id.tv_shop_car_tips)
    TextView tvCarTips;
    @BindView(R.id.iv_shop_cart)
    ImageView ivShopCar;
    @BindView(R.id.view_divider_line)
    View view_divider_line;
    @BindView(R.id.shop_car_container)
    View mShopCarContainer;
    private ShopCarPopupWindow mShopCarPopupWindow;
    /**
     * Holds the Food objects returned by the adapter, one entry per dish with a nonzero count;
     * totals read each object's current count field.
     */
    private ArrayList<Food> selectedFoods = new ArrayList<>();
    /**
     * Slide animation of the cart bar, recreated for each move; this fragment is its update
     * listener.
     */
    private ValueAnimator animator;
    /**
     * Shrink-and-restore pulse of the cart icon, replaced on every pulse.
     */
    private AnimatorSet animatorCar;
    @BindView(R.id.view_cart_add)
    View viewCartAdd;
    /**
     * Flight of the add marker; replaced by a fresh set on each later tap, which carries over the
     * same end listener.
     */
    private AnimatorSet animatorSet;
    /**
     * Screen position of the add marker, read once on the first tap; all later translations are
     * measured from it.
     */
    private int[] viewLocation;
    /**
     * Screen target of the flight, read once on the first tap: 12dp right of the cart icon, and
     * 48dp higher when the bar is still pushed down at that moment.
     */
    private int[] toLocation;
    /**
     * Set by every cart change and cleared after the state is broadcast; onDestroy writes back
     * only when set, and the popup refreshes its footer only when set.
     */
    private boolean hasChanged;

    /**
     * The arguments must carry a "_restaurant" Parcelable, which afterViews reads at once;
     * "food_list" is optional.
     */
    public static FoodMenuFragment newInstance(Bundle args) {
        FoodMenuFragment fm = new FoodMenuFragment();
        fm.setArguments(args);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_food_menu;
    }

    @Override
    protected void afterViews() {
        restaurant = getArguments().getParcelable("_restaurant");
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Swipe-to-refresh is turned off, so the layout serves only as a loading spinner.
        mSwipeRefresh.setEnabled(false);
        // Registration lets onLoginEvent receive login results; onDestroyView removes it.
        EventBus.getDefault().register(this);

        // A positive agent fee gets a label with the formatted fee; zero or less gets the
        // free-delivery label.
        if (restaurant.agentFee > 0) {
            tvCarTips.setText(String.format("另需配送费 %1$s", StringUtils.formatPrice(restaurant.agentFee)));
        } else {
            tvCarTips.setText("免配送费");
        }

        // mPresenter is assigned only in setPresenter and is used on the next lines, so building
        // the presenter must register it through that method.
        new ChoiceFoodPresenter(this);
        // An explicit "food_list" argument wins; otherwise the list cached in restaurantMap for
        // this restaurant id, if not empty, seeds the earlier selection.
        ArrayList<Food> againFoodList = getArguments().getParcelableArrayList("food_list");
        if (!ListUtils.isEmpty(againFoodList)) {
            mPresenter.setAgainFoodList(againFoodList);
        } else {
            ArrayList<Food> foods = RestaurantActivity.restaurantMap.get(String.valueOf(restaurant.id));
            if (!ListUtils.isEmpty(foods)) {
                mPresenter.setAgainFoodList(foods);
            }
        }

        // start runs only after any earlier selection has been handed to the presenter.
        mPresenter.start();
    }

    @Override
    public void setPresenter(@NonNull ChoiceFoodContract.Presenter presenter) {
        this.mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public Restaurant getRestaurant() {
        return restaurant;
    }

    @Override
    public void showProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
        // The divider is hidden while loading; showMenu makes it visible again.
        if (view_divider_line.isShown()) {
            view_divider_line.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String error) {
        if (errorView == null) {
            // The stub exists only until its first inflate, so this lookup path runs just once.
            ViewStub mViewStub = (ViewStub) getView().findViewById(R.id.mViewStub);
            mViewStub.inflate();
            errorView = getView().findViewById(R.id.layout_recycler_body);
            ((ImageView) errorView.findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.ic_net_error);
            TextView errorText = (TextView) errorView.findViewById(R.id.tv_load_state);
            errorText.setText(error);
            Button button = (Button) errorView.findViewById(R.id.btn_do_next);
            button.setText("重新加载");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry hides the error view before querying, so a second failure shows it
                    // again through the else branch.
                    errorView.setVisibility(View.GONE);
                    mPresenter.queryFoods();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMenu(List<Food.Category> categoryList) {

        view_divider_line.setVisibility(View.VISIBLE);

        MenuAdapter<Food.Category> menuAdapter = new MenuAdapter<Food.Category>(getContext(), categoryList) {

            @Override
            protected void bindData(final ViewHolder holder, Food.Category item, final int position) {
                TextView tvTitle = holder.getText(android.R.id.text1);
                tvTitle.setText(item.name);

                // Bold marks the checked category; rows take the new style when the list rebinds
                // them after setItemChecked.
                if (menuList.getCheckedItemPosition() == position) {
                    tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tvTitle.setTypeface(Typeface.DEFAULT);
                }
            }
        };
        menuList.setAdapter(menuAdapter);
    }

    @Override
    public void noFoods(String message) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    @Override
    public void showFoods(List<Food> foodList, boolean hasFoods) {
        // Passes whether the restaurant is open, the case isOpen == 1, to the adapter.
        foodListAdapter = new FoodListAdapter(getContext(), foodList, restaurant.isOpen == 1);
        mStickylist.setAdapter(foodListAdapter);
        mStickylist.setDrawingListUnderStickyHeader(false);
        mStickylist.setAreHeadersSticky(true);
        mStickylist.setOnStickyHeaderChangedListener(this);
        foodListAdapter.setIncOrDecChangeListener(this);
        foodListAdapter.setOnItemClickListener(this);
        // A category tap jumps the food list to that section. The sticky header listener is
        // detached during the jump so the headers passing by cannot move the checked category,
        // then reattached 100 ms later.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, long id) {
                menuList.setItemChecked(section, true);
                if (foodListAdapter != null) {
                    mStickylist.setOnStickyHeaderChangedListener(null);
                    int position = foodListAdapter.getPositionForSection(section);
                    mStickylist.setSelection(position);
                    mStickylist.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips reattaching if the field has been cleared by then.
                            if (mStickylist != null) {
                                mStickylist.setOnStickyHeaderChangedListener(FoodMenuFragment.this);
                            }
                        }
                    }, 100);
                }
            }
        });
        // The first category starts checked to match the top of the food list.
        menuList.setItemChecked(0, true);

        // hasFoods marks restored counts: dishes with a count above zero are added to
        // selectedFoods, and count sums all units for the badge.
        if (hasFoods) {
            int count = 0;
            for (Food food : foodList) {
                if (food.count > 0) {
                    selectedFoods.add(food);
                }
                count += food.count;
            }

            // Each line costs price plus packing fee, times count. For example, price 12.5, fee 1
            // and count 2 give 27.0; with deliverAmount 30 the button stays disabled and shows the
            // gap of 3.
            float totalPrice = 0;
            for (Food _food : selectedFoods) {
                totalPrice += (_food.price + _food.packing_fee) * _food.count;
            }
            totalPrice = (float) Arith.round(totalPrice, 2);
            tvAllPrice.setText(StringUtils.formatPrice(totalPrice));
            // Reaching the minimum exactly counts as enough; the enable branch runs only if the
            // button is still disabled.
            if (totalPrice >= restaurant.deliverAmount && !btnConfirmOrder.isEnabled()) {
                btnConfirmOrder.setEnabled(true);
                btnConfirmOrder.setText("选好了");
            } else if (totalPrice < restaurant.deliverAmount) {
                btnConfirmOrder.setText("还差" + StringUtils.formatPrice(Arith.round(Arith.sub(restaurant.deliverAmount, totalPrice), 2)));
                btnConfirmOrder.setEnabled(false);
            }
            showCarView();
            mBadgeView.setText(String.valueOf(count));
            // After 350 ms the cart popup opens to show the restored items, unless the container
            // field has been cleared.
            btnConfirmOrder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mShopCarContainer != null) {
                        shopCarClick();
                    }
                }
            }, 350);
        }

    }

    @Override
    public void onDestroyView() {
        // Stops the presenter first so no callback reaches views that are being torn down.
        mPresenter.stop();

        if (animatorSet != null) {
            // Listeners are removed before cancel because cancelling fires onAnimationEnd, which
            // would touch viewCartAdd and start a new pulse.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }

        if (animatorCar != null) {
            animatorCar.removeAllListeners();
            animatorCar.cancel();
            animatorCar = null;
        }

        if (animator != null) {
            // Update listeners are removed so a cancelled slide cannot move the container
            // afterwards.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }

        EventBus.getDefault().unregister(this);
        if (mShopCarPopupWindow != null && mShopCarPopupWindow.isShowing()) {
            mShopCarPopupWindow.dismiss();
        }
        Context parentContext = getContext();
        if (parentContext != null) {
            // Cancels pending Picasso loads tagged with this context.
            Picasso.with(parentContext).cancelTag(parentContext);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Writes the selection back only if it changed after the last broadcast; placeOrder clears
        // hasChanged, so it is not repeated here.
        if (hasChanged) {
            int shopCount = 0;
            for (Food food : selectedFoods) {
                shopCount += food.count;
            }
            if (shopCount > 0) {
                ArrayList<Food> foodList = RestaurantActivity.restaurantMap.get(String.valueOf(restaurant.id));
                if (foodList != null) {
                    // The cached list is refilled in place, so any holder of that same list sees
                    // the new contents.
                    foodList.clear();
                    foodList.addAll(selectedFoods);
                } else {
                    RestaurantActivity.restaurantMap.put(String.valueOf(restaurant.id), new ArrayList<>(selectedFoods));
                }
            } else {
                // An empty cart removes the restaurant's entry, and the broadcast then carries a
                // count of 0.
                RestaurantActivity.restaurantMap.remove(String.valueOf(restaurant.id));
            }

            Intent intent = new Intent("com.action.prilalio_FOOD");
            intent.putExtra("shop_count", shopCount);
            intent.putExtra("restaurant_id", restaurant.id);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            hasChanged = false;
        }
        super.onDestroy();
    }

    /**
     * Keeps the category menu in sync with the current sticky header.
     */
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView stickyListHeadersListView, View header, int itemPosition, long headerId) {
        // The section holding the new header's item becomes the checked category and is scrolled
        // into view.
        int section = foodListAdapter.getSectionForPosition(itemPosition);
        menuList.setItemChecked(section, true);
        menuList.setSelection(section);
    }

    @Override
    public void onItemClick(View view, int position) {
        String imgUrl = foodListAdapter.getItem(position).pic;
        if (VerificationUtils.isUrl(imgUrl)) {
            // Any query is dropped and a fixed size query is added; for example "a.jpg?v=3"
            // becomes "a.jpg?w=500&h=500".
            int queryIndex = imgUrl.lastIndexOf("?");
            if (queryIndex >= 0) {
                imgUrl = imgUrl.substring(0, queryIndex);
            }
            imgUrl = imgUrl + "?w=500&h=500";
            Bundle extras = new Bundle(1);
            extras.putStringArray("_images", new String[]{imgUrl});
            start(ImageGalleryActivity.class, extras);
        } else {
            // Without a valid picture URL only a toast appears.
            UIHelper.showToast("抱歉，该菜品暂无图片~");
        }
    }

    @Override
    public void onIncrement(View v, int position) {
        // The flight starts before showCarView, so the first cached target still sees the bar
        // pushed down and gets the 48dp lift.
        selectFoodAnim(v);
        // The bar slides in when the first dish enters the cart.
        if (selectedFoods.size() == 0) {
            showCarView();
        }

        Food food = foodListAdapter.getItem(position);
        // The contains check keeps a single entry per Food however many times it is incremented.
        if (!selectedFoods.contains(food)) {
            selectedFoods.add(food);
        }
        doIncrement();

    }

    @Override
    public void onDecrement(int position) {
        Food food = foodListAdapter.getItem(position);
        // A dish leaves selectedFoods only when its count is zero; otherwise only the totals
        // change.
        if (food.count == 0) {
            selectedFoods.remove(food);
        }
        doDecrement();
    }

    /**
     * Adds one to the badge, recomputes the whole total from selectedFoods, and applies the same
     * minimum-order rule as showFoods.
     */
    private void doIncrement() {
        mBadgeView.increment(1);
        float totalPrice = 0;
        for (Food _food : selectedFoods) {
            totalPrice += (_food.price + _food.packing_fee) * _food.count;
        }
        totalPrice = (float) Arith.round(totalPrice, 2);
        tvAllPrice.setText(StringUtils.formatPrice(totalPrice));
        if (totalPrice >= restaurant.deliverAmount && !btnConfirmOrder.isEnabled()) {
            btnConfirmOrder.setEnabled(true);
            btnConfirmOrder.setText("选好了");
        } else if (totalPrice < restaurant.deliverAmount) {
            btnConfirmOrder.setText("还差" + StringUtils.formatPrice(Arith.round(restaurant.deliverAmount - totalPrice, 2)));
            btnConfirmOrder.setEnabled(false);
        }
        hasChanged = true;
    }

    /**
     * Subtracts one from the badge and hides the bar when nothing is left. Only the below-minimum
     * branch is needed, since a decrease can never reach the minimum from below.
     */
    private void doDecrement() {
        mBadgeView.decrement(1);
        if (selectedFoods.size() == 0) {
            hideCarView();
        }

        float totalPrice = 0;
        for (Food _food : selectedFoods) {
            totalPrice += (_food.price + _food.packing_fee) * _food.count;
        }
        totalPrice = (float) Arith.round(totalPrice, 2);
        tvAllPrice.setText(StringUtils.formatPrice(totalPrice));
        if (totalPrice < restaurant.deliverAmount) {
            btnConfirmOrder.setEnabled(false);
            btnConfirmOrder.setText("还差" + StringUtils.formatPrice(Arith.round(restaurant.deliverAmount - totalPrice, 2)));
        }
        hasChanged = true;
    }

    /**
     * Toggles the cart popup. On the first tap with items selected it builds the popup, sized to
     * the fragment height minus the cart bar, and wires its buttons back into this fragment.
     */
    @OnClick(R.id.shop_car_container)
    void shopCarClick() {

        if (ViewUtils.isFastDoubleClick()) {
            return;
        }

        // The popup is built once; while selectedFoods is empty it is neither built nor shown.
        if (mShopCarPopupWindow == null && selectedFoods.size() > 0) {
            mShopCarPopupWindow = new ShopCarPopupWindow(getActivity(), getView().getHeight() - mShopCarContainer.getHeight(), selectedFoods);
            mShopCarPopupWindow.setCarIncOrDecChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
                @Override
                public void onIncrement(View v, int position) {
                    doIncrement();

                    // The popup reports a food id in position, so the matching list row is found
                    // by id. It is redrawn only if it is not scrolled above the visible range (i -
                    // first >= 0); rows off screen take the new count when rebound.
                    int size = foodListAdapter.getCount();
                    for (int i = 0; i < size; i++) {
                        if (foodListAdapter.getItem(i).id == position) {
                            int first = mStickylist.getFirstVisiblePosition();
                            if ((i - first) >= 0) {
                                View view = mStickylist.getListChildAt(i - first);
                                foodListAdapter.updateView(view, i, true);
                            }
                            break;
                        }
                    }

                    // Pulses the cart icon, cancelling any pulse that is still running.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivShopCar, "scaleX", new float[]{1f, 0.8f, 1f});
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivShopCar, "scaleY", new float[]{1f, 0.8f, 1f});
                    if (animatorCar != null) {
                        animatorCar.cancel();
                    }
                    animatorCar = new AnimatorSet().setDuration(300);
                    animatorCar.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorCar.playTogether(scaleX, scaleY);
                    animatorCar.start();
                }

                @Override
                public void onDecrement(int position) {
                    doDecrement();
                    int size = foodListAdapter.getCount();
                    for (int i = 0; i < size; i++) {
                        if (foodListAdapter.getItem(i).id == position) {
                            int first = mStickylist.getFirstVisiblePosition();
                            if ((i - first) >= 0) {
                                View view = mStickylist.getListChildAt(i - first);
                                foodListAdapter.updateView(view, i, false);
                            }
                            break;
                        }
                    }

                    // The popup closes once its last dish is removed.
                    if (selectedFoods.isEmpty()) {
                        mShopCarPopupWindow.dismiss();
                    }
                }
            });

            mShopCarPopupWindow.setClearShopCar(new ShopCarPopupWindow.ClearShopCar() {
                @Override
                public void onClear() {
                    // Clearing resets every visible matching row using each food's old count, then
                    // zeroes the counts, empties the selection, resets the labels and button, and
                    // slides the bar away.
                    int size = foodListAdapter.getCount();
                    for (Food food : selectedFoods) {
                        for (int i = 0; i < size; i++) {
                            if (food.id == foodListAdapter.getItem(i).id) {
                                int first = mStickylist.getFirstVisiblePosition();
                                if ((i - first) >= 0) {
                                    View view = mStickylist.getListChildAt(i - first);
                                    foodListAdapter.clearShopCar(view, food.count);
                                }
                                break;
                            }
                        }
                        food.count = 0;
                    }
                    selectedFoods.clear();
                    mBadgeView.setText(String.valueOf(0));
                    tvAllPrice.setText("");
                    btnConfirmOrder.setText("");
                    btnConfirmOrder.setEnabled(false);
                    hideCarView();
                    // The cached list is removed and also emptied, so anyone still holding it sees
                    // no dishes; hasChanged makes onDestroy broadcast the zero count.
                    ArrayList<Food> foodArrayList = RestaurantActivity.restaurantMap.remove(String.valueOf(restaurant.id));
                    if (foodArrayList != null) {
                        foodArrayList.clear();
                    }
                    hasChanged = true;
                    mShopCarPopupWindow.dismiss();
                }
            });
        }

        // A tap while the popup is open closes it; otherwise it opens only if something is
        // selected.
        if (mShopCarPopupWindow != null && mShopCarPopupWindow.isShowing()) {
            mShopCarPopupWindow.dismiss();
        } else if (mShopCarPopupWindow != null && selectedFoods.size() > 0) {
            mShopCarPopupWindow.show(mShopCarContainer);
            if (hasChanged) {
                mShopCarPopupWindow.setFooterView(selectedFoods);
            }
        }
    }

    @OnClick(R.id.btn_confirm_order)
    void placeOrder() {

        if (ViewUtils.isFastDoubleClick()) {
            return;
        }

        ArrayList<ShopCar.ShopFood> shopFoods = new ArrayList<>(selectedFoods.size());
        int shopCount = 0;
        for (Food food : selectedFoods) {
            shopCount += food.count;
            ShopCar.ShopFood shopFood = new ShopCar.ShopFood();
            shopFood.id = food.id;
            shopFood.quantity = food.count;
            shopFoods.add(shopFood);
        }

        Cart cart;
        if (mPresenter.getCart() == null) {
            cart = new Cart();
            cart.group = shopFoods;
            cart.isOnlinePaid = restaurant.isOnlinePaid;
            mPresenter.setCart(cart);
        } else {
            cart = mPresenter.getCart();
            cart.group = shopFoods;
        }

        // The user is filled in only once per cart; later orders keep the stored user id and
        // mobile.
        if (TextUtils.isEmpty(cart.userId)) {
            User user = AppContext.getCurrentUser();
            if (!user.isLogin()) {
                // 未登录
                start(LoginActivity.class);
                return;
            }
            cart.userId = user.getId();
            cart.mobile = user.getPhone();
        }

        // Caches the selection and broadcasts the count before leaving. hasChanged is then
        // cleared, so onDestroy does not repeat this.
        ArrayList<Food> foodList = RestaurantActivity.restaurantMap.get(String.valueOf(restaurant.id));
        if (foodList != null) {
            foodList.clear();
            foodList.addAll(selectedFoods);
        } else {
            RestaurantActivity.restaurantMap.put(String.valueOf(restaurant.id), new ArrayList<>(selectedFoods));
        }

        Intent intent = new Intent("com.action.prilalio_FOOD");
        intent.putExtra("shop_count", shopCount);
        intent.putExtra("restaurant_id", restaurant.id);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        hasChanged = false;

        Bundle extras = new Bundle(1);
        extras.putParcelable("_restaurant_", restaurant);
        // The cart is posted as a sticky event before the order screen starts, so it can still be
        // picked up after the screen is created.
        EventBus.getDefault().postSticky(cart);
        start(FoodOrderActivity.class, extras);
    }

    private void showCarView() {
        moveCarView(0);
    }

    private void hideCarView() {
        // Translating by the container's own height moves the bar just below its resting place.
        moveCarView(mShopCarContainer.getHeight());
    }

    private void moveCarView(float toTranslationY) {
        // No animation starts if the bar is already at the target; each move builds a new animator
        // from the current offset.
        if (mShopCarContainer.getTranslationY() != toTranslationY) {
            animator = ValueAnimator.ofFloat(mShopCarContainer.getTranslationY(), toTranslationY).setDuration(300);
            // A freshly created animator has no Animator listeners, so getListeners() returns null
            // and the update listener is attached.
            if (animator.getListeners() == null) {
                animator.addUpdateListener(this);
            }
            animator.start();
        }
    }

    /**
     * Flies the "add" marker from the tapped view to the cart icon, then pulses the icon. The end
     * listener is built once. A tap during a flight cancels the running set, and its end callback
     * still fires; the listener moves to a fresh set, so the marker restarts from the new tap.
     */
    private void selectFoodAnim(View view) {

        if (animatorSet == null) {

            if (animatorCar == null) {
                animatorCar = new AnimatorSet().setDuration(300);
                animatorCar.setInterpolator(new AccelerateDecelerateInterpolator());
            }

            animatorSet = new AnimatorSet().setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewCartAdd.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    viewCartAdd.setVisibility(View.INVISIBLE);
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivShopCar, "scaleX", new float[]{1f, 0.8f, 1f});
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivShopCar, "scaleY", new float[]{1f, 0.8f, 1f});
                    // animatorCar is never null here: it is built on the first call, before this
                    // listener can run.
                    animatorCar.cancel();
                    animatorCar = new AnimatorSet().setDuration(300);
                    animatorCar.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorCar.playTogether(scaleX, scaleY);
                    animatorCar.start();


                }
            });

        } else {
            // Cancelling fires the old set's end callback, which hides the marker and pulses the
            // icon before the new flight starts.
            animatorSet.cancel();
            AnimatorSet nextSet = new AnimatorSet().setDuration(500);
            for (Animator.AnimatorListener listener : animatorSet.getListeners()) {
                nextSet.addListener(listener);
            }
            animatorSet = nextSet;
        }

        if (viewLocation == null) {
            viewLocation = new int[2];
            viewCartAdd.getLocationOnScreen(viewLocation);
        }
        if (toLocation == null) {
            toLocation = new int[2];
            ivShopCar.getLocationOnScreen(toLocation);
            toLocation[0] += getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            if (mShopCarContainer.getTranslationY() > 0) {
                toLocation[1] -= getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
            }
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The marker jumps to the tapped view as an offset from its cached position. For example,
        // a marker at (20, 1500) and a tap at (600, 400) give a translation of (580, -1100).
        viewCartAdd.setTranslationX(location[0] - viewLocation[0]);
        viewCartAdd.setTranslationY(location[1] - viewLocation[1]);

        // X slows down while Y speeds up, so the marker travels along a curve to the cached target
        // instead of a straight line.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewCartAdd, "translationX", new float[]{viewCartAdd.getTranslationX(), toLocation[0] - viewLocation[0]});
        animatorX.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewCartAdd, "translationY", new float[]{viewCartAdd.getTranslationY(), toLocation[1] - viewLocation[1]});
        animatorY.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is a Float because the animator was built with ofFloat; it moves the whole
        // cart bar.
        float translationY = (float) animation.getAnimatedValue();
        mShopCarContainer.setTranslationY(translationY);
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open popup and reports the press as handled.
        if (mShopCarPopupWindow != null && mShopCarPopupWindow.isShowing()) {
            mShopCarPopupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets callers outside this fragment close the popup without treating it as a back press.
     */
    public void closePopupWindow() {
        if (mShopCarPopupWindow != null && mShopCarPopupWindow.isShowing()) {
            mShopCarPopupWindow.dismiss();
        }
    }

    @Subscribe
    public void onLoginEvent(String event) {
        if ("login_success".equals(event)) {
            Cart cart = mPresenter.getCart();
            if (cart == null) {
                // 提交订单
                placeOrder();
            } else if (TextUtils.isEmpty(cart.userId)) {
                User user = AppContext.getCurrentUser();
                cart.userId = user.getId();
                cart.mobile = user.getPhone();

                Bundle extras = new Bundle(1);
                extras.putParcelable("_restaurant_", restaurant);
                EventBus.getDefault().postSticky(cart);
                start(FoodOrderActivity.class, extras);
            }
        }
    }
}
