/*
 * Runs a keyword search over home services and shows the results in one RecyclerView as stacked
 * sections: a brand grid and a service list, each under a gray header. init connects a
 * VirtualLayoutManager to a DelegateAdapter and fills a shared params map with the industry code
 * and location. onSearch adds the keyword and sends the request. On success it calls showBrands
 * and then showServices, which append their headers and sub-adapters to the DelegateAdapter in
 * that order. Tapping a brand or a service opens its page through ARouter.
 */
package com.prilalio.daojia;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.SearchActivity;
import prilalio.common.adapter.BaseDelegateAdapter;
import prilalio.common.adapter.DelegateViewHolder;
import prilalio.common.support.ErrorHelper;
import prilalio.common.helper.ImageHelper;
import prilalio.common.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.network.ApiFactory;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.recycler.SuperRecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.daojia.api.DaojiaApi;
import com.prilalio.daojia.model.BusinessModel;
import com.prilalio.daojia.model.ServiceModel;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 到家搜索
 */
@Route(path = "/daojia/search")
public class DaoJiaSearchServiceActivity extends SearchActivity {
    private DaojiaApi serviceApi;
    private DelegateAdapter delegateAdapter;
    private BaseDelegateAdapter<ServiceModel> serviceAdapter;
    private BaseDelegateAdapter<BusinessModel> brandAdapter;
    /**
     * Shared by every search. init fills the fixed entries once, and onSearch overwrites only
     * searchParam, so each request sends the same location with the latest keyword.
     */
    private android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();

    @Override
    protected void init() {
        mSearchView.setQueryHint("请输入商品名称");
        mSearchView.setExpanded(true);
        // Load-more is off, so each search shows only what one response returns.
        mSuperRecyclerView.setLoadMoreEnabled(false);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mSuperRecyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager);
        mSuperRecyclerView.setAdapter(delegateAdapter);
        // The reload action runs doSearch again with the text currently in the search view.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View v) {
                doSearch(mSearchView.getQuery().toString());
            }
        });
        // The location comes from the static DaojiaActivity.poiInfo. When that is null, fixed
        // latitude, longitude, city and county values are sent instead.
        PoiInfo locInfo = DaojiaActivity.poiInfo;
        params.put("industryCode", getIntent().getStringExtra("order_type"));
        params.put("latitude", locInfo == null ? 31.276542 : locInfo.location.latitude);
        params.put("longitude", locInfo == null ? 121.479514 : locInfo.location.longitude);
        params.put("city", locInfo == null ? "上海市" : locInfo.city);
        params.put("county", locInfo == null ? "嘉定区" : locInfo.address);
        // limit and offset are set once here and are not changed anywhere else in this class.
        params.put("limit", 1);
        params.put("offset", 20);
        serviceApi = ApiFactory.getInstance().create(DaojiaApi.class);
    }

    @Override
    protected String getOrderType() {
        return "daojia";
    }

    @Override
    protected void onSearch(String keyWord) {
        // Clearing all three adapters removes the previous search's sections. The two sub-adapters
        // are kept and refilled, so they must be added to delegateAdapter again, which showBrands
        // and showServices do.
        if (brandAdapter != null) brandAdapter.clear();
        if (serviceAdapter != null) serviceAdapter.clear();
        if (delegateAdapter != null) delegateAdapter.clear();

        // The new keyword replaces the previous one in params before the request is built.
        params.put("searchParam", keyWord);
        mSubscription = serviceApi.search(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        UiHelper.setRefreshing(mSwipeRefresh, false);
                        if (result.code == 0 && result.data != null && !result.data.isJsonNull()) {
                            if (result.data.has("brandData")) {
                                List<BusinessModel> list = GsonUtils.fromJson(result.data.get("brandData"), new TypeToken<ArrayList<BusinessModel>>() {
                                }.getType());
                                // Brands appear above services because their header and adapter
                                // are appended to delegateAdapter first.
                                showBrands(list);
                            }
                            if (result.data.has("serviceData")) {
                                List<ServiceModel> serviceList = GsonUtils.fromJson(result.data.get("serviceData"), new TypeToken<List<ServiceModel>>() {
                                }.getType());
                                showServices(serviceList);
                            }
                            // The empty view appears only when neither section got any item, which
                            // includes the case where an adapter was never created. Its text is
                            // the server's message.
                            if ((brandAdapter == null || brandAdapter.isEmpty()) && (serviceAdapter == null || serviceAdapter.isEmpty())) {
                                mSuperRecyclerView.showEmpty(0, result.message);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        UiHelper.setRefreshing(mSwipeRefresh, false);
                        // On failure the list shows an error state with a message derived from the
                        // throwable.
                        mSuperRecyclerView.showError(0, ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.error(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onLoadMore() {

    }

    private void showBrands(List<BusinessModel> models) {
        // A null or empty list returns before the header is added, so no empty section appears.
        if (ListUtils.isEmpty(models)) return;
        addSectionHeader("品牌");

        if (brandAdapter == null) {
            // The brand grid has four columns, a 1px gap and a white background, and auto-expand
            // is off so that a short last row is not stretched.
            com.alibaba.android.vlayout.layout.GridLayoutHelper delegate = new com.alibaba.android.vlayout.layout.GridLayoutHelper(4);
            delegate.setGap(1);
            delegate.setAutoExpand(false);
            delegate.setBgColor(Color.WHITE);
            // The adapter is created once with the first list. Later searches refill the same
            // instance with addAll after onSearch has cleared it.
            brandAdapter = new BaseDelegateAdapter<BusinessModel>(this, delegate, R.layout.item_chose_buisness, models) {
                @Override
                protected void convert(DelegateViewHolder holder, BusinessModel businessModel, int position) {
                    ImageHelper.loadImage(DaoJiaSearchServiceActivity.this, businessModel.bigLogoImg, holder.getImageView(R.id.image));
                    holder.getTextView(R.id.text).setText(businessModel.brandName);
                }
            };
        } else {
            brandAdapter.addAll(models);
        }
        delegateAdapter.addAdapter(brandAdapter);
        // The listener looks up the brand by its position within brandAdapter and routes to
        // "/daojia/business" with that brand's brandId.
        brandAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BusinessModel model = brandAdapter.getItem(position);
                ARouter.getInstance().build("/daojia/business").withInt("brandId", model.brandId)
                        .navigation(DaoJiaSearchServiceActivity.this);
            }
        });
    }

    private void showServices(List<ServiceModel> serviceModels) {
        if (ListUtils.isEmpty(serviceModels)) return;
        addSectionHeader("服务");
        // Services use a one-column linear layout. The activity itself is the click listener; it
        // is set only when the adapter is first created and is kept across searches.
        if (serviceAdapter == null) {
            com.alibaba.android.vlayout.layout.LinearLayoutHelper delegate = new com.alibaba.android.vlayout.layout.LinearLayoutHelper(1);
            serviceAdapter = new BaseDelegateAdapter<ServiceModel>(this, delegate, R.layout.item_daojia_service, serviceModels) {
                @Override
                protected void convert(DelegateViewHolder holder, ServiceModel serviceModel, int position) {
                    ImageView imageView = holder.getImageView(R.id.iv_seller_icon);
                    ImageHelper.loadIcon(DaoJiaSearchServiceActivity.this, serviceModel.iconUrl, imageView);
                    holder.getTextView(R.id.tv_service_name).setText(serviceModel.serviceName);
                    holder.getTextView(R.id.tv_service_seller).setText(serviceModel.brandName);
                    // A maxSellPrice of 0 means a single price, such as "50 / hour". Any other
                    // value shows a range, so formatted prices 50 and 80 with unit "hour" give "50
                    // ~ 80 / hour".
                    if (serviceModel.maxSellPrice == 0) {
                        holder.getTextView(R.id.tv_price_range).setText(String.format("%1$s / %2$s", FormatUtils.format(serviceModel.sellPrice), serviceModel.unitName));
                    } else {
                        holder.getTextView(R.id.tv_price_range).setText(String.format("%1$s ~ %2$s / %3$s", FormatUtils.format(serviceModel.sellPrice), FormatUtils.format(serviceModel.maxSellPrice), serviceModel.unitName));
                    }
                    holder.getTextView(R.id.tv_good_comment_count).setText(String.format("好评数: %1$s", serviceModel.goodCommentCount));
                }
            };
            serviceAdapter.setOnItemClickListener(this);
        } else {
            serviceAdapter.addAll(serviceModels);
        }
        delegateAdapter.addAdapter(serviceAdapter);
    }

    private void addSectionHeader(String title) {
        // The header is inflated with the RecyclerView as parent but not attached, because the
        // DelegateAdapter places it. Each call appends a new header, so the order of calls sets
        // the order of sections.
        TextView title1 = (TextView) LayoutInflater.from(this).inflate(R.layout.item_gray_header, mSuperRecyclerView, false);
        title1.setText(title);
        DelegateAdapter.Adapter adapter1 = DelegateAdapter.simpleAdapter(title1);
        delegateAdapter.addAdapter(adapter1);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is relative to serviceAdapter, so it picks the tapped service. The detail
        // route receives that service's id, industry code and isCanService flag.
        if (serviceAdapter != null) {
            ServiceModel serviceModel = serviceAdapter.getItem(position);
            ARouter.getInstance().build("/daojia/detail")
                    .withInt("serviceId", serviceModel.serviceId)
                    .withString("industryCode", serviceModel.industryCode)
                    .withBoolean("isCanService", serviceModel.isCanService)
                    .navigation(this);
        }
    }
}
