/*
 * Shows a menu of coffee items for a delivery point and lets the user add items to a cart. The
 * delivery point comes from the device location, a saved address, or a point returned by the
 * address picker, and it is kept in static fields so it survives this activity. The cart is the
 * static selectCoffee list, which other screens share with this one. init picks the point, sets
 * the title and calls start on the presenter. The presenter reports back through showProgress,
 * showCoffee, noCoffees and onError, and reads the coordinates from getLat and getLng. Cart
 * changes made on other screens arrive as ACTION_COFFEE_CHANGE broadcasts, which update the badge
 * and the per-item counts.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.CoffeeAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.MenuAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.ViewHolder;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.starbucks.Coffee;
import com.ralrovio.android.prilalio.life.model.starbucks.CoffeeCar;
import com.ralrovio.android.prilalio.life.model.starbucks.CoffeeModel;
import com.ralrovio.android.prilalio.life.ui.base.DelayLoadActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.SysIntentUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.calbenor.widget.MultiSwipeRefreshLayout;
import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StarBucksActivity extends DelayLoadActivity implements StarbucksContract.View, StickyListHeadersListView.OnStickyHeaderChangedListener, OnItemClickListener {

    /**
     * Request code for every launch of the address picker; onActivityResult ignores results
     * carrying any other code.
     */
    public static final int SELECT_RECEIVE_ADDRESS = 17;
    /**
     * Action the receiver listens for. The extras "clear_car", "add_count", "product_id" and
     * "change_address" decide what onReceive does.
     */
    public static final String ACTION_COFFEE_CHANGE = "com.action.prilalio_COFFEE";

    /**
     * Result code the picker returns with a PoiInfo under "poi_info"; the next constant is
     * returned with an Address under "receive_address".
     */
    public static final int RESULT_OK_POINFO = 51;
    public static final int RESULT_OK_ADDRESS = 34;
    /**
     * Static cart lines that outlive this activity and are shared across the process. onItemClick
     * keeps one line per productId and stores the quantity in count, but the receiver's resync
     * sums every line with a matching productId.
     */
    public static ArrayList<CoffeeCar> selectCoffee = new ArrayList<>();
    @BindView(R.id.mStickylist)
    StickyListHeadersListView mStickylist;
    @BindView(R.id.view_cart_add)
    View viewCartAdd;
    @BindView(R.id.mBadgeView)
    BadgeView mBadgeView;
    @BindView(R.id.lv_starbucks_menu)
    ListView menuList;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Current location-based delivery point. getLat and getLng prefer it over receiveAddress, and
     * each picker result sets one of the two and nulls the other.
     */
    public static PoiInfo mPoiInfo;
    @BindView(R.id.mSwipeRefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.view_divider_line)
    View view_divider_line;
    /**
     * Inflated from the view stub by the first onError or noCoffees call, then reused by toggling
     * its visibility.
     */
    private View errorView;
    /**
     * Assigned only through setPresenter. init, the retry buttons and both picker results call
     * start on it, so it must be set before any of them runs.
     */
    private StarbucksContract.Presenter mPresenter;
    private CoffeeAdapter coffeeAdapter;
    private MenuAdapter<String> menuAdapter;
    private AnimatorSet animatorSet;
    /**
     * Screen position of the fly-in view, captured on the first animation and reused afterwards.
     */
    private int[] viewLocation;
    /**
     * Animation target near the badge, captured once on the first animation.
     */
    private int[] toLocation;
    /**
     * Static address chosen in the picker; when it is set, init uses it instead of reading the
     * device location.
     */
    public static Address receiveAddress;
    /**
     * Created and registered in onStart, then unregistered and nulled in onDestroy.
     */
    private CoffeeBroadcastReceiver coffeeBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The location service starts before the base class setup runs. init later reads its last
        // location, and onDestroy stops the service only when MainActivity is gone.
        LocationService.getInstance().start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_star_bucks;
    }

    @Override
    protected void afterViews() {
        ButterKnife.findById(this, R.id.iv_btn_search).setVisibility(View.INVISIBLE);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pulling to refresh is disabled, so the layout serves only as the loading indicator
        // driven by showProgress and hideProgress.
        mSwipeRefresh.setEnabled(false);
        // The presenter is built with this view; the activity keeps a reference only through
        // setPresenter.
        new StarbucksPresenter(this);
    }

    /**
     * Picks the delivery point in this order: the saved receiveAddress, then the device location.
     * A missing fix, a server error or a criteria error sets a failure title, shows a toast and
     * opens the picker. A network exception shows a dialog that offers the network settings and
     * loads nothing. Any other fix is copied into mPoiInfo and the menu is loaded. The badge is
     * rebuilt from the cart afterwards, in every branch.
     */
    @Override
    protected void init() {
        if (receiveAddress != null) {
            tvTitle.setText(receiveAddress.address);
            mPresenter.start();
        } else {
            final BDLocation location = LocationService.getInstance().getLocation();
            if (null == location) {
                tvTitle.setText("定位失败");
                UIHelper.showToast("定位失败，请选取配送地址~");
                startForResult(StarbucksAddressActivity.class, SELECT_RECEIVE_ADDRESS);
            } else {
                // In this branch neither the picker nor a load is started. The user can open the
                // settings, dismiss the dialog, or tap the title to open the picker.
                if (BDLocation.TypeNetWorkException == location.getLocType()) {
                    tvTitle.setText("定位失败");
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.warm_tips)
                            .setMessage("网络连接失败，无法获取位置信息，请前往开启网络设置")
                            .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SysIntentUtil.gotoNetworkSetting(StarBucksActivity.this);
                                }
                            })
                            .setNegativeButton("不了", null)
                            .show();
                } else if (BDLocation.TypeServerError == location.getLocType() || BDLocation.TypeCriteriaException == location.getLocType()) {
                    tvTitle.setText("定位失败");
                    UIHelper.showToast("定位失败，请选取配送地址~");
                    startForResult(StarbucksAddressActivity.class, SELECT_RECEIVE_ADDRESS);
                } else {
                    // The city is set only when the point is first created. Later fixes update
                    // location, name and address but keep the old city.
                    if (null == mPoiInfo) {
                        mPoiInfo = new PoiInfo();
                        mPoiInfo.location = new LatLng(location.getLatitude(), location.getLongitude());
                        mPoiInfo.city = LocationService.getInstance().getLocationCity();
                        mPoiInfo.name = location.getStreet();
                        mPoiInfo.address = location.getAddrStr();
                    } else {
                        LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        // The cart is emptied when the new fix lies more than 300 metres from the
                        // stored point. For example, a fix 450 m away clears a non-empty cart,
                        // while one 200 m away keeps it.
                        if (DistanceUtil.getDistance(mPoiInfo.location, mLatLng) > 300 && !selectCoffee.isEmpty()) {
                            selectCoffee.clear();
                        }

                        mPoiInfo.location = mLatLng;
                        mPoiInfo.name = location.getStreet();
                        mPoiInfo.address = location.getAddrStr();
                    }
                    // The title falls back from street, to the full address string, to the city.
                    // For example, an empty street with a non-empty address string shows the
                    // address.
                    String address = location.getStreet();
                    if (TextUtils.isEmpty(address)) {
                        address = location.getAddrStr();
                        if (TextUtils.isEmpty(address)) {
                            address = location.getCity();
                        }
                    }
                    tvTitle.setText(address);
                    mPresenter.start();
                }
            }
        }
        // The badge shows the total quantity, not the number of lines: lines with counts 2 and 3
        // show 5. An empty cart leaves the badge as it was.
        if (selectCoffee.size() > 0) {
            int count = 0;
            for (CoffeeCar coffeeCar : selectCoffee) {
                count += coffeeCar.count;
            }
            mBadgeView.setText(String.valueOf(count));
            mBadgeView.show();
        }
    }

    /**
     * The cart area opens the cart screen, back closes this activity, and the title reopens the
     * address picker.
     */
    @OnClick({R.id.iv_btn_back, R.id.tv_title, R.id.layout_shop_car})
    void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.layout_shop_car:
                start(CoffeeShopCarActivity.class);
                break;
            case R.id.iv_btn_back:
                finish();
                break;
            case R.id.tv_title:
                startForResult(StarbucksAddressActivity.class, SELECT_RECEIVE_ADDRESS);
                break;
        }
    }

    @Override
    public void setPresenter(@NonNull StarbucksContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
        // The divider is hidden while loading; showCoffee makes it visible again.
        if (view_divider_line.isShown())
            view_divider_line.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    /**
     * The first call inflates the stub and fills in the image, the message and a retry button.
     * Later calls show the view again but refill it only when the button is hidden, which means
     * noCoffees used it last. Otherwise the earlier error message stays on screen. Retry hides the
     * view and restarts the presenter.
     */
    @Override
    public void onError(String error) {
        if (null == errorView) {
            ViewStub mViewStub = (ViewStub) findViewById(R.id.mViewStub);
            mViewStub.inflate();
            errorView = findViewById(R.id.layout_recycler_body);
            ImageView errorImage = (ImageView) findViewById(R.id.iv_load_state);
            errorImage.setImageResource(R.mipmap.ic_net_error);
            TextView errorText = (TextView) findViewById(R.id.tv_load_state);
            errorText.setText(error);
            Button button = (Button) findViewById(R.id.btn_do_next);
            button.setText("重新加载");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    mPresenter.start();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
            Button button = (Button) findViewById(R.id.btn_do_next);
            if (button.getVisibility() != View.VISIBLE) {
                ImageView errorImage = (ImageView) findViewById(R.id.iv_load_state);
                errorImage.setImageResource(R.mipmap.ic_net_error);
                TextView errorText = (TextView) findViewById(R.id.tv_load_state);
                errorText.setText(error);
                button.setVisibility(View.VISIBLE);
                button.setText("重新加载");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorView.setVisibility(View.GONE);
                        mPresenter.start();
                    }
                });
            }
        }
    }

    @Override
    public double getLat() {
        // Uses mPoiInfo first, then receiveAddress, and returns 0 when neither is set; getLng
        // follows the same order.
        return mPoiInfo != null ? mPoiInfo.location.latitude : receiveAddress != null ? receiveAddress.latitude : 0;
    }

    @Override
    public double getLng() {
        return mPoiInfo != null ? mPoiInfo.location.longitude : receiveAddress != null ? receiveAddress.longitude : 0;
    }

    @Override
    public void showCoffee(CoffeeModel coffeeModel) {
        view_divider_line.setVisibility(View.VISIBLE);
        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter<String>(this, coffeeModel.tags) {
                @Override
                protected void bindData(ViewHolder holder, String s, int position) {
                    TextView tvTitle = holder.getText(android.R.id.text1);
                    tvTitle.setText(s);
                    // Only the checked category row is drawn in bold. The checked position changes
                    // through setItemChecked, from category clicks, header changes and each load.
                    if (menuList.getCheckedItemPosition() == position) {
                        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        tvTitle.setTypeface(Typeface.DEFAULT);
                    }
                }
            };
            menuList.setAdapter(menuAdapter);
        } else {
            menuAdapter.replaceItems(coffeeModel.tags);
        }

        if (coffeeAdapter == null) {
            coffeeAdapter = new CoffeeAdapter(this, coffeeModel.coffeeList);
            mStickylist.setAdapter(coffeeAdapter);
            // Headers stay pinned, and items are not drawn underneath the pinned header.
            mStickylist.setDrawingListUnderStickyHeader(false);
            mStickylist.setAreHeadersSticky(true);
            mStickylist.setOnStickyHeaderChangedListener(this);
            // The adapter's add action calls back into onItemClick(View, int) on this activity.
            coffeeAdapter.setOnAddListener(this);
            mStickylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item and merchant are posted as a sticky EventBus event before the
                    // detail screen starts, so the event is still there when that screen looks for
                    // it.
                    EventBus.getDefault().postSticky(new CoffeeDetailActivity.MessageEvent(coffeeAdapter.getItem(position), mPresenter.getMerchant()));
                    start(CoffeeDetailActivity.class);
                }
            });
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int section, long id) {
                    menuList.setItemChecked(section, true);
                    if (coffeeAdapter != null) {
                        //解决headview悬浮冲突
                        mStickylist.setOnStickyHeaderChangedListener(null);
                        int position = coffeeAdapter.getPositionForSection(section);
                        mStickylist.setSelection(position);
                        mStickylist.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mStickylist != null) {
                                    mStickylist.setOnStickyHeaderChangedListener(StarBucksActivity.this);
                                }
                            }
                        }, 100);
                    }
                }
            });
        } else {
            coffeeAdapter.replaceItems(coffeeModel.coffeeList);
        }
        // Every load checks the first category; the item list is not scrolled to match.
        menuList.setItemChecked(0, true);
    }

    @Override
    public void noCoffees() {
        if (null == errorView) {
            ViewStub mViewStub = (ViewStub) findViewById(R.id.mViewStub);
            mViewStub.inflate();
            errorView = findViewById(R.id.layout_recycler_body);
            ImageView errorImage = (ImageView) findViewById(R.id.iv_load_state);
            errorImage.setImageResource(R.mipmap.no_starbucks);
            TextView errorText = (TextView) findViewById(R.id.tv_load_state);
            errorText.setText("当前地址尚未支持星巴克配送\n目前仅支持上海、北京、南京、杭州\n等城市市区配送服务");
            findViewById(R.id.btn_do_next).setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            Button button = (Button) findViewById(R.id.btn_do_next);
            if (button.getVisibility() == View.VISIBLE) {
                button.setVisibility(View.GONE);
                ImageView errorImage = (ImageView) findViewById(R.id.iv_load_state);
                errorImage.setImageResource(R.mipmap.no_starbucks);
                TextView errorText = (TextView) findViewById(R.id.tv_load_state);
                errorText.setText("当前地址尚未支持星巴克配送\n目前仅支持上海、北京、南京、杭州\n等城市市区配送服务");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (coffeeBroadcastReceiver == null) {
            coffeeBroadcastReceiver = new CoffeeBroadcastReceiver();
            // The receiver is registered on the first start and kept until onDestroy, so cart
            // changes broadcast while other screens cover this activity are still applied.
            registerReceiver(coffeeBroadcastReceiver, new IntentFilter(ACTION_COFFEE_CHANGE));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels image loads tagged with this activity.
        Picasso.with(this).cancelTag(this);
        if (coffeeBroadcastReceiver != null) {
            unregisterReceiver(coffeeBroadcastReceiver);
            coffeeBroadcastReceiver = null;
        }
        // Listeners are removed before cancel, because cancelling an AnimatorSet also runs
        // onAnimationEnd, which would otherwise touch the view during teardown.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }

        super.onDestroy();
        // Location updates stop only when AppManager reports no MainActivity; otherwise the
        // service is left running for that screen.
        if (!AppManager.getInstance().isExist(MainActivity.class)) {
            LocationService.getInstance().destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_RECEIVE_ADDRESS) {
            if (resultCode == RESULT_OK_POINFO) {
                PoiInfo poiInfo = data.getParcelableExtra("poi_info");
                if (poiInfo != null) {
                    mPoiInfo = poiInfo;
                    tvTitle.setText(poiInfo.name);
                    receiveAddress = null;
                    // The two adapters are cleared together only when both exist; showCoffee
                    // creates them in the same call.
                    if (menuAdapter != null && coffeeAdapter != null) {
                        menuAdapter.clear();
                        coffeeAdapter.clear();
                    }
                    if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                        errorView.setVisibility(View.GONE);
                    }
                    mPresenter.start();
                }

            } else if (resultCode == RESULT_OK_ADDRESS) {
                Address address = data.getParcelableExtra("receive_address");
                if (address != null) {
                    mPoiInfo = null;
                    receiveAddress = address;
                    tvTitle.setText(address.address);
                    if (menuAdapter != null && coffeeAdapter != null) {
                        menuAdapter.clear();
                        coffeeAdapter.clear();
                    }
                    if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                        errorView.setVisibility(View.GONE);
                    }
                    mPresenter.start();
                }
            } else if (resultCode == -2) {
                if (null == mPoiInfo) {
                    this.finish();
                }
            }
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        int section = coffeeAdapter.getSectionForPosition(itemPosition);
        menuList.setItemChecked(section, true);
        menuList.setSelection(section);
    }

    @Override
    public void onItemClick(View view, int position) {
        Coffee coffee = coffeeAdapter.getItem(position);
        if (coffee.attribute != null && !coffee.attribute.isJsonNull()) {
            CoffeeChoseSpecDialog choseSpecDialog = new CoffeeChoseSpecDialog(this, coffee, mPresenter.getMerchant());
            choseSpecDialog.show();
        } else {
            //直接添加
            addCarAnim(view);
            mBadgeView.increment(1);
            mBadgeView.show();
            if (!ListUtils.isEmpty(selectCoffee)) {
                boolean isSelected = false;
                for (CoffeeCar coffeeCar : selectCoffee) {
                    if (coffee.productId == coffeeCar.productId) {
                        coffeeCar.count++;
                        isSelected = true;
                        break;
                    }
                }
                if (!isSelected) {
                    CoffeeCar coffeeCar = new CoffeeCar(coffee.productId, coffee.productName,
                            coffee.price, coffee.unit, coffee.productName, coffee.photoUrl, mPresenter.getMerchant());
                    coffeeCar.count = 1;
                    selectCoffee.add(coffeeCar);
                }
            } else {
                CoffeeCar coffeeCar = new CoffeeCar(coffee.productId, coffee.productName,
                        coffee.price, coffee.unit, coffee.productName, coffee.photoUrl, mPresenter.getMerchant());
                coffeeCar.count = 1;
                selectCoffee.add(coffeeCar);
            }
            coffee.count++;
            // Only rows at or after the first visible position are redrawn. For example, with
            // first visible position 5, item 7 maps to child index 2, and item 3 is not redrawn.
            int visiblePosition = mStickylist.getFirstVisiblePosition();
            if (position - visiblePosition >= 0) {
                View itemView = mStickylist.getListChildAt(position - visiblePosition);
                coffeeAdapter.updateView(itemView, position);
            }
        }
    }

    private void addCarAnim(View view) {
        // The first call creates the set with a listener that shows the fly-in view at the start
        // and hides it at the end; later sets copy that listener.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet().setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewCartAdd.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewCartAdd.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // A running animation is cancelled and a fresh set with the same listener is started,
            // so a second quick tap starts a new flight instead of stacking on the old one.
            animatorSet.cancel();
            AnimatorSet set = new AnimatorSet().setDuration(500);
            for (Animator.AnimatorListener listener : animatorSet.getListeners()) {
                set.addListener(listener);
            }
            animatorSet = set;
        }

        // Both positions are read once and cached, so if the layout shifts later, the old
        // coordinates are still used.
        if (viewLocation == null) {
            viewLocation = new int[2];
            viewCartAdd.getLocationOnScreen(viewLocation);
        }

        if (toLocation == null) {
            toLocation = new int[2];
            mBadgeView.getLocationOnScreen(toLocation);
            // The target sits 12dp left of and 16dp below the badge's top-left corner.
            toLocation[0] -= getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            toLocation[1] += getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Translations are relative to the fly-in view's cached position. For example, with the
        // view at (40, 900) and the tapped view at (300, 500), it starts at translation (260,
        // -400), and the target is offset the same way.
        viewCartAdd.setTranslationX(location[0] - viewLocation[0]);
        viewCartAdd.setTranslationY(location[1] - viewLocation[1]);

        // X decelerates while Y accelerates, so the view follows a curve rather than a straight
        // line.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewCartAdd, "translationX", viewCartAdd.getTranslationX(), toLocation[0] - viewLocation[0]);
        animatorX.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewCartAdd, "translationY", viewCartAdd.getTranslationY(), toLocation[1] - viewLocation[1]);
        animatorY.setInterpolator(new AccelerateInterpolator());

        animatorSet.playTogether(animatorX, animatorY);

        animatorSet.start();
    }

    /**
     * Applies cart changes broadcast by other screens. There are two modes, a full clear and a
     * count change, and an address change can follow either one.
     */
    private class CoffeeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A clear empties the cart, sets the badge to 0 and hides it, then zeroes every item
            // with a positive count and redraws those rows that are visible.
            if (intent.getBooleanExtra("clear_car", false)) {
                selectCoffee.clear();
                mBadgeView.setText(String.valueOf(0));
                mBadgeView.hide();

                if (coffeeAdapter != null) {
                    int count = coffeeAdapter.getCount();
                    //遍历所有点单数量
                    for (int i = 0; i < count; i++) {
                        Coffee coffee = coffeeAdapter.getItem(i);
                        if (coffee.count > 0) {
                            coffee.count = 0;
                            int visiblePosition = mStickylist.getFirstVisiblePosition();
                            if (i - visiblePosition >= 0) {
                                View itemView = mStickylist.getListChildAt(i - visiblePosition);
                                coffeeAdapter.updateView(itemView, i);
                            }
                        }
                    }
                }
            } else {
                // add_count, defaulting to 0, is added to the badge. The badge is then shown when
                // its text parses to a number above 0, with 0 as the fallback for unparsable text,
                // and hidden otherwise.
                int addCount = intent.getIntExtra("add_count", 0);
                mBadgeView.increment(addCount);
                if (StringUtils.toInt(mBadgeView.getText().toString(),0)>0) {
                    if (!mBadgeView.isShow())
                        mBadgeView.show();
                } else {
                    mBadgeView.hide();
                }

                if (coffeeAdapter != null) {
                    // A non-zero product_id adds add_count to that one item and stops at the first
                    // match. Without one, every item is resynced to the sum of its cart lines: two
                    // lines for product 8 with counts 1 and 2 make item 8 show 3.
                    long productId = intent.getLongExtra("product_id", 0);
                    if (productId != 0) {
                        int count = coffeeAdapter.getCount();
                        //遍历所有点单数量
                        for (int i = 0; i < count; i++) {
                            Coffee coffee = coffeeAdapter.getItem(i);
                            if (productId == coffee.productId) {
                                coffee.count += addCount;
                                int visiblePosition = mStickylist.getFirstVisiblePosition();
                                if (i - visiblePosition >= 0) {
                                    View itemView = mStickylist.getListChildAt(i - visiblePosition);
                                    coffeeAdapter.updateView(itemView, i);
                                }
                            break;
                            }
                        }
                    } else {
                        int count = coffeeAdapter.getCount();
                        //遍历所有点单数量
                        for (int i = 0; i < count; i++) {
                            Coffee coffee = coffeeAdapter.getItem(i);
                            int shopCount = 0;
                            for (CoffeeCar coffeeCar : selectCoffee) {
                                if (coffeeCar.productId == coffee.productId) {
                                    shopCount += coffeeCar.count;
                                }
                            }
                            if (coffee.count != shopCount) {
                                coffee.count = shopCount;
                                int visiblePosition = mStickylist.getFirstVisiblePosition();
                                if (i - visiblePosition >= 0) {
                                    View itemView = mStickylist.getListChildAt(i - visiblePosition);
                                    coffeeAdapter.updateView(itemView, i);
                                }
                            }
                        }
                    }
                }
            }

            // Checked after either mode, so a broadcast can update counts and also reopen the
            // address picker.
            if (intent.getBooleanExtra("change_address", false)) {
                startForResult(StarbucksAddressActivity.class, SELECT_RECEIVE_ADDRESS);
            }
        }
    }
}
