/*
 * Searches brands and services for one order type and shows the results as two titled sections in
 * a single recycler. The query listener runs search on submit and clears results when the text is
 * emptied. search cancels any running request and clears the old rows, then doSearch rebuilds the
 * recycler's layout manager and delegate adapter before one request fills the brand section and
 * then the service section. The brand and service adapters are created once and refilled on later
 * searches. Brand taps open the business page, and service taps go through onItemClick to the
 * detail page.
 */
package com.prilalio.daojia;

import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.SearchActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.LayoutListAdapter;
import prilalio.common.api.ApiClient;
import prilalio.common.listener.ItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.SearchView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.daojia.model.BusinessModel;
import com.prilalio.daojia.model.ServiceModel;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 到家搜索（品牌和服务）
 */
@Route(path = "/daojia/search")
public class DaoJiaSearchActivity extends SearchActivity {
    /**
     * Cached on first use by getOrderType. It is also the key under which search history is read
     * in init.
     */
    private String orderType;
    private LayoutListAdapter<BusinessModel> brandAdapter;
    private LayoutListAdapter<ServiceModel> serviceAdapter;
    /**
     * Rebuilt on every search by setupRecyclerLayout. It holds the section headers and the brand
     * and service adapters in the order they are added.
     */
    private DelegateAdapter delegateAdapter;
    private DaoJiaApi api;
    /**
     * Location, paging and industry parameters are set once in init. Only "searchParam" changes
     * between searches.
     */
    private ArrayMap<String, Object> queryParams = new ArrayMap<>();

    @Override
    protected void initViews() {
        super.initViews();
        mSearchView.setQueryHint("请输入商品名称");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Child 0 of the switcher is the results view. It is brought forward after a
                // submit in case the history view was showing.
                search(query);
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    mViewSwitcher.showPrevious();
                }
                addHistory(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Emptying the box cancels any running request and clears every adapter, so stale
                // results cannot arrive after the text is gone.
                if (TextUtils.isEmpty(text)) {
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                    }
                    if (brandAdapter != null) {
                        brandAdapter.clear();
                    }
                    if (serviceAdapter != null) {
                        serviceAdapter.clear();
                    }
                    if (delegateAdapter != null) {
                        delegateAdapter.clear();
                    }
                    mSuperRecyclerView.resetState();
                    // 有搜索历史时切回历史记录视图
                    if (searchHistory != null && !searchHistory.isEmpty() && mViewSwitcher.getDisplayedChild() != 1) {
                        mViewSwitcher.showNext();
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void init() {
        // Load more is turned off because loadMore is empty, so each search is one request.
        mSearchView.setExpanded(true);
        mSuperRecyclerView.setLoadMoreEnabled(false);
        // If history is stored for this order type, the history view (child 1) is shown first.
        String history = DeviceIdStore.getString(getOrderType());
        if (!TextUtils.isEmpty(history)) {
            showHistory(history);
            mViewSwitcher.showNext();
        }
        // Without a current place from DaojiaActivity, fixed default coordinates, city and
        // district are sent instead.
        PoiInfo poiInfo = DaojiaActivity.currentPoi;
        queryParams.put("industryCode", getIntent().getStringExtra("order_type"));
        queryParams.put("latitude", poiInfo == null ? 31.276542 : poiInfo.location.latitude);
        queryParams.put("longitude", poiInfo == null ? 121.479514 : poiInfo.location.longitude);
        queryParams.put("city", poiInfo == null ? "上海市" : poiInfo.city);
        queryParams.put("county", poiInfo == null ? "虹口区" : poiInfo.address);
        // Fixed at 1 and 100 for every search. No later page is ever requested.
        queryParams.put("limit", 1);
        queryParams.put("offset", 100);
        api = ApiClient.of().createService(DaoJiaApi.class);
    }

    @Override
    protected String getOrderType() {
        if (orderType == null) {
            orderType = getIntent().getStringExtra("order_type");
        }
        return orderType;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void search(final String text) {
        // The previous request is cancelled first so its late result cannot add rows to the new
        // search.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        if (brandAdapter != null) {
            brandAdapter.clear();
        }
        if (serviceAdapter != null) {
            serviceAdapter.clear();
        }
        if (delegateAdapter != null) {
            delegateAdapter.clear();
        }
        mSuperRecyclerView.resetState();
        doSearch(text);
    }

    @Override
    protected void doSearch(final String text) {
        // Image loads from the last search are cancelled: both adapters tag their Picasso requests
        // with this activity.
        Picasso.with(this).cancelTag(this);
        // Must run before the request, so the new delegate adapter exists when showBrands and
        // showServices add sections to it.
        setupRecyclerLayout();
        queryParams.put("searchParam", text);
        subscription = api.search(queryParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        if (result.code == 0 && result.data != null && !result.data.isJsonNull()) {
                            // Brands are handled before services, so the brand section always
                            // appears above the service section.
                            if (result.data.has("brandData")) {
                                List<BusinessModel> brands = GsonUtils.fromJson(result.data
                                        .get("brandData"), new TypeToken<ArrayList<BusinessModel>>() {
                                }.getType());
                                showBrands(brands);
                            }
                            if (result.data.has("serviceData")) {
                                List<ServiceModel> services = GsonUtils.fromJson(result.data.get("serviceData"),
                                        new TypeToken<List<ServiceModel>>() {
                                        }.getType());
                                showServices(services);
                            }
                            // If neither section has rows after a successful response, the
                            // server's message is shown as the empty state. A non-zero code or
                            // missing data shows the same message.
                            if ((brandAdapter == null || brandAdapter.isEmpty()) && (serviceAdapter == null || serviceAdapter.isEmpty())) {
                                mSuperRecyclerView.showEmptyMessage(0, result.message);
                            }
                        } else {
                            mSuperRecyclerView.showEmptyMessage(0, result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        mSuperRecyclerView.showErrorMessage(0, ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    protected void loadMore() {
    }

    private void setupRecyclerLayout() {
        VirtualLayoutManager manager = new VirtualLayoutManager(this);
        mSuperRecyclerView.setLayoutManager(manager);
        delegateAdapter = new DelegateAdapter(manager);
        // The reload listener is registered only the first time an adapter is set. Later searches
        // just swap in the new delegate adapter, and reload reruns search with the current text.
        if (mSuperRecyclerView.getAdapter() == null) {
            mSuperRecyclerView.setAdapter(delegateAdapter);
            mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {

                @Override
                public void onReload(View view) {
                    search(mSearchView.getQuery().toString());
                }
            });
        } else {
            mSuperRecyclerView.setAdapter(delegateAdapter);
        }
    }

    private void showBrands(List<BusinessModel> brands) {
        // A null or empty brand list adds no header and no adapter.
        if (!ListUtils.isEmpty(brands)) {
            addSectionHeader("品牌");
            if (brandAdapter == null) {
                // Four-column grid on a white background with a gap of 1 between cells.
                GridLayoutHelper helper = new GridLayoutHelper(4);
                helper.setAutoExpand(false);
                helper.setBgColor(Color.WHITE);
                helper.setGap(1);
                brandAdapter = new LayoutListAdapter<BusinessModel>(this, helper, R.layout.item_chose_buisness, brands) {
                    @Override
                    protected void onBindItem(ItemHolder holder, BusinessModel item, int position) {
                        // The logo is loaded only for a network URL.
                        if (ImageLoaderUtils.isNetworkUrl(item.bigLogoImg)) {
                            Picasso.with(DaoJiaSearchActivity.this)
                                    .load(item.bigLogoImg)
                                    .error(R.mipmap.ic_default_load)
                                    .resizeDimen(R.dimen.preference_height, R.dimen.preference_height)
                                    .centerCrop()
                                    .tag(DaoJiaSearchActivity.this)
                                    .into(holder.getImageView(R.id.image));
                        }
                        holder.getTextView(R.id.text).setText(item.brandName);
                    }
                };
                brandAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        BusinessModel model = brandAdapter.getItem(position);
                        ARouter.getInstance().build("/daojia/business")
                                .withString("brandId", model.brandId)
                                .withString("brandCode", model.brandCode)
                                .navigation(DaoJiaSearchActivity.this);
                    }
                });
            } else {
                // On later searches the adapter was already cleared in search, so this refills it.
                // It is then added to the newly built delegate adapter below.
                brandAdapter.addAll(brands);
            }
            delegateAdapter.addAdapter(brandAdapter);
        }
    }

    private void showServices(List<ServiceModel> services) {
        if (!ListUtils.isEmpty(services)) {
            addSectionHeader("服务");
            if (serviceAdapter == null) {
                LinearLayoutHelper helper = new LinearLayoutHelper(1);
                serviceAdapter = new LayoutListAdapter<ServiceModel>(this, helper, R.layout.item_daojia_service, services) {
                    @Override
                    protected void onBindItem(ItemHolder holder, ServiceModel item, int position) {
                        if (ImageLoaderUtils.isNetworkUrl(item.iconUrl)) {
                            Picasso.with(DaoJiaSearchActivity.this).load(item.iconUrl).error(R.mipmap.empty_img).resizeDimen(R.dimen.movie_card_width, R.dimen.movie_card_width).centerCrop().tag(DaoJiaSearchActivity.this).into(holder.getImageView(R.id.iv_seller_icon));
                        }
                        holder.getTextView(R.id.tv_service_name).setText(item.serviceName);
                        holder.getTextView(R.id.tv_service_seller).setText(item.brandName);
                        // A max price of 0 means a single price, shown as "price / unit". Any
                        // other value shows a range, "sellPrice ~ maxSellPrice / unit".
                        if (item.maxSellPrice == 0f) {
                            holder.getTextView(R.id.tv_price_range).setText(String.format("%1$s / %2$s",
                                    FormatUtils.formatYuan(item.sellPrice), item.unitName));
                        } else {
                            holder.getTextView(R.id.tv_price_range).setText(String.format("%1$s ~ %2$s / %3$s",
                                    FormatUtils.formatYuan(item.sellPrice),
                                    FormatUtils.formatYuan(item.maxSellPrice), item.unitName));
                        }
                        holder.getTextView(R.id.tv_good_comment_count).setText(String.format("好评数: %1$s", item.goodCommentCount));
                    }
                };
                // Service taps go to this activity's onItemClick. Brand taps use their own
                // listener above.
                serviceAdapter.setItemClickListener(this);
            } else {
                serviceAdapter.addAll(services);
            }
            delegateAdapter.addAdapter(serviceAdapter);
        }
    }

    private void addSectionHeader(String title) {
        // Inflated with the recycler as parent only to get layout params; it is not attached. Each
        // header becomes its own single-view section in the delegate adapter.
        TextView header = (TextView) LayoutInflater.from(this).inflate(R.layout.item_gray_header, mSuperRecyclerView, false);
        header.setText(title);
        DelegateAdapter.Adapter adapter = DelegateAdapter.simpleAdapter(header);
        delegateAdapter.addAdapter(adapter);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Only the service adapter calls this, so position is read from serviceAdapter. The detail
        // page receives the service id, industry code and isCanService flag.
        ServiceModel serivce = serviceAdapter.getItem(position);
        ARouter.getInstance().build("/daojia/detail")
                .withString("serviceId", serivce.serviceId)
                .withString("industryCode", serivce.industryCode)
                .withBoolean("isCanService", serivce.isCanService)
                .navigation(this);
    }

}
