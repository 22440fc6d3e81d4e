/*
 * Searches cinemas by keyword and opens the schedule screen for the tapped cinema. initView adapts
 * the base search screen and creates the MovieApi service. onSearch sends the keyword with the
 * supplier, city and movie id from this screen's intent, plus the current location and user id.
 * onItemClick forwards the incoming extras with "_cinema_id" added to the "/dianying/cinema/plan"
 * route, so values such as supplier and movie_id reach CinemaMovieActivity's injected fields.
 */
package com.prilalio.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import prilalio.common.activity.SearchActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import prilalio.common.location.LocationHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDLocation;
import com.prilalio.movie.adapter.CinemaListAdapter;
import com.prilalio.movie.api.MovieApi;
import com.prilalio.movie.model.Cinema;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

public class CinemaSearchActivity extends SearchActivity<Cinema> {
    private MovieApi cinemaService;

    @Override
    protected void initView() {
        super.initView();
        this.mSearchView.setQueryHint(getString(R.string.search_cinema_hint));
        // Load-more is switched off and onLoadMore is empty, so each search is a single request.
        this.mSuperRecyclerView.setLoadMoreEnabled(false);
        this.adapter = new CinemaListAdapter(this);
        this.cinemaService = ApiClient.of().createService(MovieApi.class);
    }

    @Override
    protected void onLoadMore() {
    }

    @Override
    protected String getOrderType() {
        return "dianying";
    }

    @Override
    protected void onSearch(String keyword) {
        // Both coordinates fall back to 0.0 when LocationHelper has no location.
        double latitude;
        double longitude = 0.0d;
        BDLocation mLocation = LocationHelper.getInstance().getLocation();
        Intent intent = getIntent();
        latitude = mLocation == null ? 0.0d : mLocation.getLatitude();
        if (mLocation != null) {
            longitude = mLocation.getLongitude();
        }
        // Results arrive on the main thread, and the subscription is stored in the base class
        // field.
        this.subscription = this.cinemaService.getCinemas(intent.getStringExtra("supplier"), intent.getStringExtra("city_id"), null, Double.valueOf(latitude), Double.valueOf(longitude), intent.getStringExtra("movie_id"), keyword, BaseApplication.getCurrentUser().getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object obj) {
                showResult((Result) obj);
            }

            @Override
            public void onCompleted() {
                UiHelper.setRefreshingDelayed(CinemaSearchActivity.this.mSwipeRefresh, false);
            }

            @Override
            public void onError(Throwable e) {
                UiHelper.setRefreshingDelayed(CinemaSearchActivity.this.mSwipeRefresh, false);
                CinemaSearchActivity.this.mSuperRecyclerView.showError(R.mipmap.ic_net_error, ErrorHelper.getErrorMessage(e));
            }

            public void showResult(Result<List<Cinema>> result) {
                // Empty or missing data shows the no-cinema state; otherwise the results are
                // appended to the adapter with addAll.
                if (ListUtils.isEmpty(result.data)) {
                    CinemaSearchActivity.this.mSuperRecyclerView.showEmpty(R.mipmap.ic_no_cinema, "没有找到合适的影院呢~");
                } else {
                    CinemaSearchActivity.this.adapter.addAll(result.data);
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // getExtras is null when the screen was started without extras, so a fresh Bundle is used.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // This overrides any "_cinema_id" the incoming extras already held.
        extras.putString("_cinema_id", this.adapter.getItem(position).getId());
        ARouter.getInstance().build("/dianying/cinema/plan").with(extras).navigation(this);
    }
}
