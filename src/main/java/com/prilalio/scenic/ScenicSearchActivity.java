/*
 * Lets the user search scenic spots by text and pages the results into a list, building on the
 * shared SearchActivity base. initView fills queryParams with region, channel, page size and, when
 * available, the last known location. onSearch and onLoadMore then both send that same map to
 * ScenicApi.listScenics, changing only the query text and the page number. Each response is mapped
 * into a Scenic list and handled on the main thread through observeOn. Tapping a result posts it
 * as a sticky EventBus event and opens the ticket screen, which picks it up.
 */
package com.prilalio.scenic;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;

import prilalio.common.activity.SearchActivity;
import prilalio.common.location.LocationHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import android.support.v7.widget.DividerItemDecoration;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDLocation;
import com.prilalio.scenic.adapter.ScenicAdapter;
import com.prilalio.scenic.api.ScenicApi;
import com.prilalio.scenic.model.Scenic;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

public class ScenicSearchActivity extends SearchActivity<Scenic> {
    private ScenicApi scenicApi;
    /**
     * Shared request state: onSearch writes queryText and resets currentPage, while onLoadMore
     * reuses the last queryText and only advances currentPage.
     */
    private ArrayMap<String, Object> queryParams = new ArrayMap<>(8);

    @Override
    protected void initView() {
        super.initView();
        this.mSuperRecyclerView.setBackgroundResource(R.drawable.background_white);
        this.mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.mSearchView.setQueryHint(getString(R.string.search_attractions_hint));
        this.mAdapter = new ScenicAdapter(this);
        Intent intent = getIntent();
        this.queryParams.put("prov", intent.getStringExtra("province"));
        this.queryParams.put("city", intent.getStringExtra("city_name"));
        this.queryParams.put("channel", intent.getStringExtra("supplier"));
        // This page size of 20 must match the 20 used in onLoadMore's page arithmetic and in its
        // short-page check.
        this.queryParams.put("pageSize", 20);
        // Coordinates are sent only when a last location exists; otherwise lng and lat are simply
        // absent from the map.
        BDLocation lastLocation = LocationHelper.getInstance().getLastLocation();
        if (lastLocation != null) {
            this.queryParams.put("lng", lastLocation.getLongitude());
            this.queryParams.put("lat", lastLocation.getLatitude());
        }
        this.scenicApi = ApiClient.getInstance().createService(ScenicApi.class);
    }

    @Override
    protected String getOrderType() {
        return "menpiao";
    }

    @Override
    protected void onSearch(String query) {
        this.mSuperRecyclerView.setRefreshing(true);
        this.queryParams.put("queryText", query);
        // A new search always starts again at page 1.
        this.queryParams.put("currentPage", 1);
        this.mSubscription = this.scenicApi.listScenics(this.queryParams).map(new Func1<Result<JsonObject>, Object>() {
            @Override
            public Object call(Result<JsonObject> pResult) {
                return parseScenics(pResult);
            }

            public List<Scenic> parseScenics(Result<JsonObject> pResult) {
                // A non-zero code or missing data yields null, which is passed on to showResults
                // in place of a list.
                if (pResult.code == 0 && pResult.data != null) {
                    return (List) GsonUtils.fromJsonElement(pResult.data.getAsJsonArray("scenicList"), new TypeToken<ArrayList<Scenic>>() {
                    }.getType());
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onNext(Object pO) {
                showResults((List) pO);
            }

            @Override
            public void onCompleted() {
                UiHelper.setRefreshingDelayed(ScenicSearchActivity.this.mSwipeRefresh, false);
            }

            @Override
            public void onError(Throwable pE) {
                UiHelper.setRefreshingDelayed(ScenicSearchActivity.this.mSwipeRefresh, false);
                ScenicSearchActivity.this.mSuperRecyclerView.showError(R.mipmap.ic_net_error, ErrorHelper.getMessage(pE));
                ErrorLogger.log(pE, pE.getMessage());
            }

            public void showResults(List<Scenic> pResults) {
                // Empty or missing results show the empty-state image and message instead of
                // adding anything to the adapter.
                if (ListUtils.isEmpty(pResults)) {
                    ScenicSearchActivity.this.mSuperRecyclerView.showEmpty(R.mipmap.attraction_search_empty, "哎呀，没有找到您想要的景区\n搜搜其他景区吧");
                } else {
                    ScenicSearchActivity.this.mAdapter.addAll(pResults);
                }
            }
        });
    }

    @Override
    protected void onLoadMore() {
        // The next page is derived from the number of loaded items. With 40 items, 40/20 + 1 = 3;
        // with 45 items, integer division still gives page 3.
        this.queryParams.put("currentPage", (this.mAdapter.getItemCount() / 20) + 1);
        this.mSubscription = this.scenicApi.listScenics(this.queryParams).map(new Func1<Result<JsonObject>, Object>() {
            @Override
            public Object call(Result<JsonObject> pResult) {
                return parseScenics(pResult);
            }

            public List<Scenic> parseScenics(Result<JsonObject> pResult) {
                if (pResult.code == 0 && pResult.data != null) {
                    return (List) GsonUtils.fromJsonElement(pResult.data.get("scenicList"), new TypeToken<ArrayList<Scenic>>() {
                    }.getType());
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object pO) {
                showPage((List) pO);
            }

            public void showPage(List<Scenic> pS) {
                // An empty or null page ends paging without touching the adapter.
                if (ListUtils.isEmpty(pS)) {
                    ScenicSearchActivity.this.mSuperRecyclerView.showNoMore();
                    return;
                }
                // A short page means there is nothing more to load.
                if (pS.size() < 20) {
                    ScenicSearchActivity.this.mSuperRecyclerView.showNoMore();
                } else {
                    // A full page of 20 keeps load-more available, so only its progress indicator
                    // is hidden.
                    ScenicSearchActivity.this.mSuperRecyclerView.hideMoreProgress();
                }
                ScenicSearchActivity.this.mAdapter.addAll(pS);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable pThrowable) {
                // A failed page load only hides the progress indicator and logs the error; the
                // items already loaded stay visible with no error view.
                ScenicSearchActivity.this.mSuperRecyclerView.hideMoreProgress();
                ErrorLogger.log(pThrowable, pThrowable.getMessage());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        Scenic model = this.mAdapter.getItem(position);
        // The supplier from the launching intent is copied onto the item before it is posted,
        // because the ticket screen builds its introduction URL from scenic.supplier.
        model.supplier = getIntent().getStringExtra("supplier");
        // Posted as sticky so that the ticket activity still receives it when it registers in
        // onStart, after navigation has started it.
        EventBus.getDefault().postSticky(model);
        ARouter.getInstance().build("/menpiao/ticket").navigation(this);
    }
}
