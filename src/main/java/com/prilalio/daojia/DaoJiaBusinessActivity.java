/*
 * Shows one brand's page: a header with brand details, a sticky grid of service categories and a
 * paged list of services, all stacked in one RecyclerView through a DelegateAdapter. initViews
 * injects the intent extras, fills requestParams with location, brand and paging values and calls
 * loadBusinessData, whose single response feeds bindHeader, showCategories and showServices in
 * that order, so their adapters are stacked top to bottom. Category taps and the retry snackbar go
 * through loadServices, which reuses the same requestParams and refills the existing service
 * adapter. The "limit" entry carries the page number that showServices recalculates after each
 * load.
 */
package com.prilalio.daojia;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.adapter.LayoutListAdapter;
import prilalio.common.api.ApiClient;
import prilalio.common.listener.ItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.AlphaToolbar;
import prilalio.common.widget.NoScrollGridView;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.RecyclerViewUtils;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.daojia.model.IndustryCategory;
import com.prilalio.daojia.model.ServiceModel;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/daojia/business")
public class DaoJiaBusinessActivity extends SwipeBackActivity {

    @BindView(R.id.mAlphaToolbar)
    AlphaToolbar mAlphaToolbar;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    /**
     * Filled from the intent extras by the ARouter injector, which assigns them directly, so they
     * stay package-visible; brandCode may also be filled later from the response in bindHeader.
     */
    String brandId;
    String brandCode;
    /**
     * Holds the header, category and service sub-adapters in the order they are added; showError
     * uses its total item count to tell whether anything is on screen yet.
     */
    private DelegateAdapter delegateAdapter;

    /**
     * Created on the first bind of the category row and reused afterwards, so later rebinds keep
     * the same list.
     */
    private BaseListAdapter<IndustryCategory> categoryAdapter;
    private LayoutListAdapter<ServiceModel> serviceAdapter;

    /**
     * Position in the category grid currently selected; 0 is the prepended all-services entry.
     */
    private int selectedCategoryIndex = 0;
    /**
     * Shared query map sent by both loadBusinessData and loadServices; category taps and
     * showServices change it in place, so each request carries the latest category and page.
     */
    private ArrayMap<String, Object> requestParams = new ArrayMap<>(8);
    private DaoJiaApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On KitKat and later the status bar is made translucent so the content, including the
        // fading toolbar, draws beneath it; the flag is added before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_daojia_business;
    }

    @Override
    protected void initViews() {
        // Must run first: it fills brandId and brandCode from the intent, and brandId goes into
        // requestParams below.
        ARouter.getInstance().inject(this);
        mAlphaToolbar.setTitle(getTitle());
        mAlphaToolbar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        final VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        mSuperRecyclerView.setLayoutManager(virtualLayoutManager);
        delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        mSuperRecyclerView.setAdapter(delegateAdapter);
        RecyclerView.RecycledViewPool viewPool = mSuperRecyclerView.getRecycledViewPool();
        mSuperRecyclerView.setRecycledViewPool(viewPool);
        viewPool.setMaxRecycledViews(0, 1);
        viewPool.setMaxRecycledViews(1, 12);
        // The reload action repeats the full first load, header and categories included.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadBusinessData();
            }
        });
        mSuperRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Cached toolbar height; it stays 0 until the toolbar has been measured, so the read
            // is retried on each scroll until it is non-zero, and no alpha is set before then.
            int lastToolbarHeight = 0;

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                if (lastToolbarHeight == 0) {
                    lastToolbarHeight = mAlphaToolbar.getHeight();
                }
                if (lastToolbarHeight != 0) {
                    // Alpha is scroll distance over toolbar height, rounded to one decimal: with a
                    // 150px toolbar, scrolling 75px gives 0.5 and 300px gives 2.0, which is
                    // clamped to fully opaque below.
                    float alpha = (float) MathUtils.round(MathUtils
                            .divide(Math.abs(RecyclerViewUtils.getScrollY(recyclerView)), lastToolbarHeight), 1);
                    if (alpha > 1) {
                        mAlphaToolbar.setAlpha(1f);
                    } else {
                        mAlphaToolbar.setAlpha(alpha);
                    }
                }
            }
        });

        api = ApiClient.getInstance().createService(DaoJiaApi.class);
        // These values come from a static field on DaojiaActivity; when no current POI has been
        // set (the screen restored in a new process), they fall back to the fixed city, county and
        // coordinates DaoJiaSearchActivity uses.
        PoiInfo poiInfo = DaojiaActivity.currentPoi;
        requestParams.put("latitude", poiInfo == null ? 31.276542 : poiInfo.location.latitude);
        requestParams.put("longitude", poiInfo == null ? 121.479514 : poiInfo.location.longitude);
        requestParams.put("city", poiInfo == null ? "上海市" : poiInfo.city);
        requestParams.put("county", poiInfo == null ? "虹口区" : poiInfo.address);
        // brandId is put in as injected, null if the extra was absent.
        requestParams.put("brandId", brandId);
        // offset stays at 20, the page size showServices compares against; limit starts at 1 and
        // is the page number showServices later sets to itemCount / 20 + 1.
        requestParams.put("offset", 20);
        requestParams.put("limit", 1);
        loadBusinessData();
    }

    /**
     * With nothing on screen yet the error fills the empty view; once some content is shown it
     * appears as a snackbar whose action retries only the service list, not the header or
     * categories.
     */
    private void showError(String error) {
        if (delegateAdapter.getItemCount() == 0) {
            mSuperRecyclerView.showEmpty(0, error);
        } else {
            // -2: shown until dismissed
            showSnackbar(mAlphaToolbar, error, -2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadServices();
                }
            });
        }
    }

    /**
     * Fetches the brand page in one call; the response feeds the header, categories and services
     * in that order, which is also the order their adapters are stacked in the list.
     */
    private void loadBusinessData() {
        showLoading();
        addSubscription(api.getBrandMessage(requestParams).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                               @Override
                               public void call(Result<JsonObject> jsonObjectResult) {
                                   DaoJiaBusinessActivity.this.hideLoading();
                                   // A null or JSON-null data object counts as failure and shows
                                   // the server's message instead.
                                   if (jsonObjectResult.data != null && !jsonObjectResult.data.isJsonNull()) {
                                       bindHeader(jsonObjectResult.data);
                                       if (jsonObjectResult.data.has("industryCategoryBoList")) {
                                           List<IndustryCategory> dataList = GsonUtils.fromJson(jsonObjectResult.data.get("industryCategoryBoList"),
                                                   new TypeToken<ArrayList<IndustryCategory>>() {
                                                   }.getType());
                                           // A missing or empty category list adds no category row
                                           // at all; otherwise an entry with id 0 is inserted at
                                           // index 0, so the default selectedCategoryIndex of 0
                                           // highlights it.
                                           if (!ListUtils.isEmpty(dataList)) {
                                               IndustryCategory all = new IndustryCategory();
                                               all.industryCategoryId = 0;
                                               all.industryCategoryName = "全部服务";
                                               dataList.add(0, all);
                                               showCategories(dataList);
                                           }
                                       }
                                       if (jsonObjectResult.data.has("serviceVoList")) {
                                           List<ServiceModel> serviceList = GsonUtils.fromJson(jsonObjectResult.data.get("serviceVoList"),
                                                   new TypeToken<ArrayList<ServiceModel>>() {
                                                   }.getType());
                                           // An empty service list skips showServices, so
                                           // serviceAdapter stays null and a later non-empty
                                           // result creates it.
                                           if (!ListUtils.isEmpty(serviceList)) {
                                               showServices(serviceList);
                                           }
                                       }
                                   } else {
                                       showError(jsonObjectResult.message);
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable throwable) {
                                // Network or parse failures hide the spinner, show a readable
                                // message through showError and log the throwable.
                                DaoJiaBusinessActivity.this.hideLoading();
                                showError(ErrorHelper.getErrorMessage(throwable));
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        }
                ));
    }

    /**
     * Reloads only the service list with the current requestParams; used after a category tap and
     * from the error snackbar.
     */
    private void loadServices() {
        showLoading();
        addSubscription(api.getBrandServices(requestParams)
                .map(new Func1<Result<JsonObject>, List<ServiceModel>>() {
                    @Override
                    public List<ServiceModel> call(Result<JsonObject> jsonObjectResult) {
                        List<ServiceModel> result = null;
                        if (jsonObjectResult.data != null && !jsonObjectResult.data.isJsonNull()) {
                            if (jsonObjectResult.data.has("serviceVoList")) {
                                result = GsonUtils.fromJson(jsonObjectResult.data.get("serviceVoList"),
                                        new TypeToken<List<ServiceModel>>() {
                                        }.getType());
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ServiceModel>>() {
                               @Override
                               public void call(final List<ServiceModel> dataList) {
                                   DaoJiaBusinessActivity.this.hideLoading();
                                   // A null or empty result leaves the current list untouched.
                                   if (!ListUtils.isEmpty(dataList)) {
                                       showServices(dataList);
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   // Failures here are only logged; no message is shown to the
                                   // user.
                                   DaoJiaBusinessActivity.this.hideLoading();
                                   ErrorLogger.log(throwable, throwable.getMessage());
                               }
                           }
                ));
    }

    /**
     * Inflates the header against the RecyclerView without attaching it, fills each field only
     * when its key is present in the response, and appends it as a single-view sub-adapter.
     */
    private void bindHeader(JsonObject data) {
        View headerView = getLayoutInflater().inflate(R.layout.layout_business_header, mSuperRecyclerView, false);
        ImageView ivLogo = (ImageView) headerView.findViewById(R.id.iv_brand_logo);
        if (data.has("publicityImg")) {
            String bigLogo = data.get("publicityImg").getAsString();
            ImageLoaderUtils.loadEmptyImage(this, bigLogo, ivLogo);
        }
        ImageView ivSmLogo = (ImageView) headerView.findViewById(R.id.iv_small_brand_logo);
        if (data.has("smallLogoImg")) {
            String smLogo = data.get("smallLogoImg").getAsString();
            ImageLoaderUtils.loadImage(this, smLogo, ivSmLogo);
        }
        // A brandCode from the intent wins; the response value is used only when none was passed,
        // and the evaluation link below reads whichever is set at click time.
        if (TextUtils.isEmpty(brandCode) && data.has("brandCode"))
            brandCode = data.get("brandCode").getAsString();
        if (data.has("brandName")) {
            ((TextView) headerView.findViewById(R.id.tv_brand_name)).setText(data.get("brandName").getAsString());
        }
        if (data.has("brandSlogan")) {
            ((TextView) headerView.findViewById(R.id.tv_brand_dec)).setText(data.get("brandSlogan").getAsString());
        }
        if (data.has("serviceCount")) {
            ((TextView) headerView.findViewById(R.id.tv_brand_service_time)).setText(String.valueOf(data.get("serviceCount").getAsInt()));
        }
        if (data.has("goodCommentCount")) {
            ((TextView) headerView.findViewById(R.id.tv_brand_goods_count)).setText(String.valueOf(data.get("goodCommentCount").getAsInt()));
        }
        headerView.findViewById(R.id.layout_all_evaluation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/daojia/evaluationlist").withString("brandCode", brandCode).withString("brandId", brandId).navigation(DaoJiaBusinessActivity.this);
            }
        });
        DelegateAdapter.Adapter headerAdapter = DelegateAdapter.simpleAdapter(headerView);
        delegateAdapter.addAdapter(headerAdapter);
    }

    /**
     * Puts the whole category list into one sticky row holding a grid, offset by the toolbar
     * height read at this moment so the row pins just below the toolbar while scrolling.
     */
    private void showCategories(List<IndustryCategory> dataList) {
        StickyLayoutHelper mLayoutHelper = new StickyLayoutHelper();
        mLayoutHelper.setOffset(mAlphaToolbar.getHeight());
        // The list is wrapped as the single item of an outer list, so the adapter renders exactly
        // one row.
        List<List<IndustryCategory>> items = new ArrayList<>(1);
        items.add(dataList);
        LayoutListAdapter<List<IndustryCategory>> adapter = new LayoutListAdapter<List<IndustryCategory>>(this, mLayoutHelper, R.layout.daojia_grid_view, items) {
            @Override
            protected void onBindItem(ItemHolder holder, List<IndustryCategory> item, int position) {
                NoScrollGridView mGridView = (NoScrollGridView) holder.getView(R.id.mGridView);
                if (categoryAdapter == null) {
                    categoryAdapter = new BaseListAdapter<IndustryCategory>(DaoJiaBusinessActivity.this, R.layout.text_view_rectangle, item) {
                        @Override
                        protected void bindView(ItemViewHolder holder, IndustryCategory item, int position) {
                            TextView tv = holder.getTextView(android.R.id.text1);
                            tv.setText(item.industryCategoryName);
                            tv.setSelected(position == selectedCategoryIndex);
                        }
                    };
                }
                // The grid adapter and its click listener are attached only while the grid has
                // none, so rebinding the row reuses them.
                if (mGridView.getAdapter() == null) {
                    mGridView.setAdapter(categoryAdapter);
                    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A tap on the current category does nothing; a new one stores its id,
                            // resets limit to page 1 and reloads services.
                            if (selectedCategoryIndex != position) {
                                selectedCategoryIndex = position;
                                requestParams.put("industryCategoryId", categoryAdapter.getItem(position).industryCategoryId);
                                requestParams.put("limit", 1);
                                loadServices();
                            }
                        }
                    });
                    mGridView.setItemChecked(selectedCategoryIndex, true);

                }
            }
        };
        delegateAdapter.addAdapter(adapter);
    }

    /**
     * The first non-empty call creates the service adapter; later calls replace or extend its
     * contents. In both cases limit is reset at the end to the next page number.
     */
    private void showServices(List<ServiceModel> dataList) {
        if (serviceAdapter == null) {
            if (!ListUtils.isEmpty(dataList)) {
                LinearLayoutHelper mLayoutHelper = new LinearLayoutHelper();
                serviceAdapter = new LayoutListAdapter<ServiceModel>(this, mLayoutHelper, R.layout.item_daojia_service, dataList) {
                    @Override
                    protected void onBindItem(ItemHolder holder, ServiceModel item, int position) {
                        ImageView mImageView = holder.getImageView(R.id.iv_seller_icon);
                        ImageLoaderUtils.loadEmptyImage(DaoJiaBusinessActivity.this, item.iconUrl, mImageView);
                        holder.getTextView(R.id.tv_service_name).setText(item.serviceName);
                        holder.getTextView(R.id.tv_service_seller).setText(item.brandName);
                        // statusDescription wins; without it an out-of-range service shows a fixed
                        // notice, and an in-range one hides the label.
                        if (!TextUtils.isEmpty(item.statusDescription)) {
                            holder.getTextView(R.id.tv_canService_state).setText(item.statusDescription);
                            holder.getTextView(R.id.tv_canService_state).setVisibility(View.VISIBLE);

                        } else {
                            if (!item.isCanService) {
                                holder.getTextView(R.id.tv_canService_state).setText("不在服\n务范围内");
                                holder.getTextView(R.id.tv_canService_state).setVisibility(View.VISIBLE);
                            } else {
                                holder.getTextView(R.id.tv_canService_state).setVisibility(View.GONE);
                            }
                        }
                        // A maxSellPrice of 0 gives a single "price/unit" text; any other value
                        // gives a "min ~ max /unit" range.
                        if (item.maxSellPrice == 0f) {
                            holder.getTextView(R.id.tv_price_range).setText(String.format("%1$s/%2$s"
                                    , FormatUtils.formatYuan(item.sellPrice)
                                    , item.unitName));
                        } else {
                            holder.getTextView(R.id.tv_price_range).setText(String.format("%1$s ~ %2$s /%3$s"
                                    , FormatUtils.formatYuan(item.sellPrice)
                                    , FormatUtils.formatYuan(item.maxSellPrice)
                                    , item.unitName));
                        }
                        holder.getTextView(R.id.tv_good_comment_count).setText(String.format("好评数: %1$s", item.goodCommentCount));
                    }
                };
                delegateAdapter.addAdapter(serviceAdapter);
                // Fewer than 20 items means no further page, so load-more is hidden; 20 or more
                // keeps it shown.
                if (dataList.size() < 20) {
                    mSuperRecyclerView.hideLoadMore();
                } else {
                    mSuperRecyclerView.showLoadMore();
                }
                serviceAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        ServiceModel item = serviceAdapter.getItem(position);
                        ARouter.getInstance().build("/daojia/detail")
                                .withString("serviceId", item.serviceId)
                                .withString("industryCode", item.industryCode)
                                .withBoolean("isCanService", item.isCanService)
                                .navigation(DaoJiaBusinessActivity.this);
                    }
                });
            }
        } else {
            // Unless a pull-to-refresh is in progress the old items are cleared first, so the new
            // list replaces them; during a refresh the new items are appended.
            if (!mSuperRecyclerView.isRefreshing())
                serviceAdapter.clear();
            // With no new items the empty state shows only if the list is now empty; otherwise
            // load-more is hidden.
            if (ListUtils.isEmpty(dataList)) {
                if (serviceAdapter.isEmpty()) {
                    mSuperRecyclerView.showEmptyState();
                } else {
                    serviceAdapter.addAll(dataList);
                    mSuperRecyclerView.hideLoadMore();
                }
            } else {
                serviceAdapter.addAll(dataList);
                if (dataList.size() < 20) {
                    mSuperRecyclerView.hideLoadMore();
                } else {
                    mSuperRecyclerView.showLoadMore();
                }
            }
        }
        // Next page number from the item count: 20 items give 20 / 20 + 1 = 2, 35 items also give
        // 2, and with no adapter it stays 1.
        requestParams.put("limit", serviceAdapter == null ? 1 : serviceAdapter.getItemCount() / 20 + 1);
    }
}
