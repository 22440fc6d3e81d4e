/*
 * Searches ticketed activities by keyword, lists the results and opens the chosen one's detail
 * screen. initView puts the supplier channel and city code from the launching intent into
 * queryParams; each doSearch adds the keyword, calls the list API and handles the reply on the
 * main thread, showing an empty view, an error view or the highlighted results.
 */
package com.prilalio.piaowu;

import android.view.View;

import prilalio.common.activity.SearchActivity;
import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.piaowu.adapter.PiaowuActivityAdapter;
import com.prilalio.piaowu.api.PiaowuApi;
import com.prilalio.piaowu.model.PiaowuModel;

import rx.Observer;

import java.util.List;

public class PiaowuSearchActivity extends SearchActivity<PiaowuModel> {

    /**
     * Query map reused across searches: channel and cityCode stay as set in initView, while the
     * search key is overwritten by each doSearch.
     */
    private android.support.v4.util.ArrayMap<String, Object> queryParams = new android.support.v4.util.ArrayMap<>(4);

    private PiaowuApi ticketApi;

    @Override
    protected void initView() {
        super.initView();
        mSearchView.setQueryHint("搜索明星、演唱会、场馆");
        // Paging is off, so each search shows a single page of results.
        mSuperRecyclerView.setLoadMoreEnabled(false);
        mAdapter = new PiaowuActivityAdapter(this);
        ticketApi = ApiClient.of().createService(PiaowuApi.class);

        queryParams.put("channel", getIntent().getStringExtra("supplier"));

        final String cityCode = getIntent().getStringExtra("city_id");

        queryParams.put("cityCode", cityCode);
    }

    @Override
    protected String getOrderType() {
        return "piaowu";
    }

    @Override
    protected void doSearch(final String keyword) {
        // Replacing only the search key keeps the intent-derived channel and city code in every
        // request.
        queryParams.put("search", keyword);
        mSubscription = ticketApi.queryActivityList(queryParams)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        mSuperRecyclerView.showErrorView(R.drawable.ic_net_error, ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        // The API emits untyped objects; the reply is cast here to a Result
                        // wrapping the activity list.
                        showResults((Result<List<PiaowuModel>>) o);
                    }

                    private void showResults(Result<List<PiaowuModel>> o) {
                        // An empty result list shows the empty view instead of touching the
                        // adapter.
                        if (ListUtils.isEmpty(o.data)) {
                            mSuperRecyclerView.showEmptyView(R.drawable.ic_search_empty, "没有找到您想要的票\n去搜搜看其它的吧");
                        } else {
                            ((PiaowuActivityAdapter) mAdapter).setHighlightText(keyword);
                            mAdapter.addAll(o.data);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                    }
                });
    }

    @Override
    protected void loadTopSearch() {
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // The detail route gets the same supplier and city name this screen was launched with,
        // plus the tapped item's code.
        ARouter.getInstance().build("/piaowu/detail")
                .withString("supplier", getIntent().getStringExtra("supplier"))
                .withString("city_name", getIntent().getStringExtra("city_name"))
                .withString("activity_code", mAdapter.getItem(position).code)
                .navigation();
    }
}
