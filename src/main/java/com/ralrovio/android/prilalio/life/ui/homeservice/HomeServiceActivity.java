/*
 * Lists the home-service categories for one order type in the current city and opens a detail
 * screen for the tapped one. onCreate starts location before the base setup. afterViews puts the
 * located city in the title, builds the list and calls queryHouseKeeper, which requests categories
 * for the order type and the city shown in the title. Tapping the title opens a city picker; a
 * different city coming back replaces the title, clears the list and queries again. onDestroy
 * cancels image loads and stops location only when MainActivity no longer exists.
 */
package com.ralrovio.android.prilalio.life.ui.homeservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.HomeServiceApi;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.listener.SampleScrollListener;
import com.ralrovio.android.prilalio.life.location.LocationService;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.homeservice.ServiceModel;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.recycler.SuperRecyclerView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class HomeServiceActivity extends SwipeBackActivity implements OnItemClickListener {

    /**
     * The title text also serves as the city name sent with every query.
     */
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.mSwipeRefresh) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView) SuperRecyclerView mSuperRecyclerView;
    /**
     * Taken from the launching intent; passed on to the detail and city screens, and it chooses
     * the no-data image and text.
     */
    private String orderType;
    private HomeServiceApi homeServiceApi;

    private RecyclerAdapter<ServiceModel> mAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Location is started first; afterViews later reads its city for the title.
        LocationService.getInstance().start();
        super.onCreate(savedInstanceState);
    }

    @Override protected int getLayoutId() {
        return R.layout.act_home_service;
    }

    @Override protected void afterViews() {
        findViewById(R.id.iv_btn_search).setVisibility(View.INVISIBLE);
        // This city also becomes the first request's parameter, because queryHouseKeeper reads it
        // back from the title.
        tvTitle.setText(LocationService.getInstance().getLocationCity());

        orderType = getIntent().getStringExtra("order_type");

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // The spinner still shows during loading, but pull-to-refresh is turned off.
        mSwipeRefresh.setEnabled(false);

        mSuperRecyclerView.setBackgroundResource(R.drawable.background_white);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mSuperRecyclerView.enable(false);

        mAdapter = new RecyclerAdapter<ServiceModel>(this, R.layout.item_home_service) {
            @Override protected void bindData(RecyclerViewHolder holder, ServiceModel serviceModel, int position) {
                // Only icons that ImageLoadFactory treats as URIs are fetched; any other value
                // shows the placeholder image.
                if (ImageLoadFactory.isUri(serviceModel.icon)) {
                    // 检测是否为URI
                    Picasso.with(HomeServiceActivity.this)
                            .load(serviceModel.icon)
                            .placeholder(R.mipmap.empty_img)
                            .error(R.mipmap.empty_img)
                            .resizeDimen(R.dimen.dimen_124dp, R.dimen.dimen_108dp)
                            .centerCrop()
                            .tag(HomeServiceActivity.this)
                            .into(holder.getImage(R.id.iv_service_photo));
                } else {
                    // A fixed placeholder is loaded so a recycled row does not keep the previous
                    // row's picture.
                    Picasso.with(HomeServiceActivity.this)
                            .load(R.mipmap.empty_img)
                            .into(holder.getImage(R.id.iv_service_photo));
                }
                holder.getText(R.id.tv_service_name).setText(serviceModel.categoryName);
                holder.getText(R.id.tv_service_detail).setText(serviceModel.description);
                // A zero price with a unit puts the unit in the price slot and blanks the unit
                // label. Example: price 0.0 and unit X show X and an empty label; price 50 and
                // unit Y show the formatted 50 and Y; price 0 with an empty unit shows the
                // formatted 0.
                if (serviceModel.price == 0.0f && !TextUtils.isEmpty(serviceModel.unit)) {
                    holder.getText(R.id.tv_service_price).setText(serviceModel.unit);
                    holder.getText(R.id.tv_service_price_unit).setText("");
                } else {
                    holder.getText(R.id.tv_service_price).setText(StringUtils.formatPrice(serviceModel.price));
                    holder.getText(R.id.tv_service_price_unit).setText(serviceModel.unit);
                }
                holder.getText(R.id.tv_service_supplier).setText(serviceModel.channelName);
            }
        };
        mSuperRecyclerView.setAdapter(mAdapter);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override public void reload(View view) {
                // Retry after an error runs the same query again.
                queryHouseKeeper();
            }
        });
        mAdapter.setOnItemClickListener(this);
        mSuperRecyclerView.addOnScrollListener(new SampleScrollListener(this));

        // Must be created before queryHouseKeeper, which uses it.
        homeServiceApi = BlmRetrofit.get().create(HomeServiceApi.class);
        queryHouseKeeper();
    }

    @Override public void onItemClick(View view, int position) {
        if (!ViewUtils.isFastDoubleClick()) {
            ServiceModel serviceModel = mAdapter.getItem(position);
            // The capacity of 9 matches the nine extras put below.
            Bundle extras = new Bundle(9);
            // "order_type", "supplier" and "categoryId" are the same keys AttachActivity reads
            // from its intent.
            extras.putString("order_type", orderType);
            extras.putString("supplier", serviceModel.channel);
            extras.putString("city_id", serviceModel.cityId);
            extras.putString("categoryId", serviceModel.categoryId);
            extras.putString("categoryName", serviceModel.categoryName);
            extras.putString("categoryIcon", serviceModel.icon);
            extras.putFloat("price", serviceModel.price);
            extras.putString("unit", serviceModel.unit);
            extras.putString("channelName", serviceModel.channelName);
            start(HomeServiceDetailActivity.class, extras);
        }
    }

    private void queryHouseKeeper() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
        // The city is read from the title at call time, so changing the title changes which city
        // is queried.
        addSubscriptions(homeServiceApi.queryCategories(orderType, tvTitle.getText().toString(), "3.9.3")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<ServiceModel>>>() {
                    @Override public void onCompleted() {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override public void onError(Throwable e) {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        mSuperRecyclerView.showLoadError(0, NetworkFactory.parseErrorMessage(e));
                    }

                    @Override public void onNext(Result<List<ServiceModel>> result) {
                        // Results are appended to the adapter, so a reload for a new city must
                        // clear old rows first, as onActivityResult does.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            mAdapter.addAll(result.data);
                        } else {
                            // An error code or an empty list shows a no-data view chosen by order
                            // type; an order type not listed shows nothing extra.
                            switch (orderType) {
                                case "baojie":
                                    mSuperRecyclerView.showNoData(R.mipmap.no_baojie, "该城市尚未提供保洁服务\n敬请期待~");
                                    break;
                                case "jiadianweixiu":
                                    mSuperRecyclerView.showNoData(R.mipmap.no_jdwx, "该城市尚未提供家电维修服务\n敬请期待~");
                                    break;
                                case "jiadianqingxi":
                                    mSuperRecyclerView.showNoData(R.mipmap.no_jdqx, "该城市尚未提供家电清洁服务\n敬请期待~");
                                    break;
                                case "xianhua":
                                    mSuperRecyclerView.showNoData(R.mipmap.no_flower, "该城市尚未提供鲜花服务\n敬请期待~");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                })
        );
    }

    @OnClick(R.id.iv_btn_back)
    void goBack() {
        onBackPressed();
    }

    @OnClick(R.id.tv_title)
    void changeSupportCity() {
        Bundle extras = new Bundle(1);
        extras.putString("order_type", orderType);
        // The picked city comes back through onActivityResult with this request code.
        startForResult(SupportCityActivity.class, SupportCityActivity.CODE_CITY_BACK, extras);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == SupportCityActivity.CODE_CITY_BACK) {
            // The picker returns its City under the "_city" key.
            City city = data.getParcelableExtra("_city");
            // A null city, or the same name as the current title, leaves the list as it is and
            // sends no new request.
            if (city != null && !TextUtils.equals(tvTitle.getText(), city.name)) {
                tvTitle.setText(city.name);
                // With an empty adapter the status view is reset through showHide. Otherwise the
                // old rows are removed so the next addAll does not append to them.
                if (mAdapter.isEmpty()) {
                    mSuperRecyclerView.showHide();
                } else {
                    mAdapter.clear();
                }
                queryHouseKeeper();
            }
        }
    }

    @Override protected void onDestroy() {
        // Scroll listeners are removed before teardown.
        mSuperRecyclerView.clearOnScrollListeners();
        // Cancels every Picasso load tagged with this activity in bindData.
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
        // Location keeps running while MainActivity exists and is stopped here only when it does
        // not.
        if (!AppManager.getInstance().isExist(MainActivity.class)) { // 主页不存在时才停止定位服务
            LocationService.getInstance().destroy();
        }
    }
}
