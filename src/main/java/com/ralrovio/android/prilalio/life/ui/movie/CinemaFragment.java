/*
 * Shows a list of cinemas on a movie screen. The list comes either from a parcelable list in the
 * fragment's arguments or from results that a MovieContract presenter pushes through showCinemas.
 * afterViews builds the recycler, the adapter and the reload hook, and fills the location label
 * from LocationService. When a presenter has been set, it drives progress, errors and reloads.
 * Tapping a cinema opens CinemaMovieActivity with that cinema and a supplier, taken from the
 * presenter or, when there is none, from the fragment's own arguments.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.location.BDLocation;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.CinemaAdapter;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.movie.Cinema;
import com.ralrovio.android.prilalio.life.ui.base.BaseFragment;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.recycler.SuperRecyclerView;

import rx.Subscription;

public class CinemaFragment extends BaseFragment implements MovieContract.CinemaView, OnItemClickListener {
    /**
     * Argument key for a prebuilt ArrayList of Cinema parcelables; when it is present, the adapter
     * starts filled and no query is needed.
     */
    public static final String CINEMA_LIST = "cinema_list";
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.recycler_cinema)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    private MovieContract.Presenter mPresenter;
    private CinemaAdapter mAdapter;

    public static CinemaFragment newInstance(Bundle b) {
        CinemaFragment fragment = new CinemaFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_cinema;
    }

    @Override
    protected void afterViews() {
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // The pull gesture is switched off, so the refresh layout acts only as a spinner driven by
        // showProgress and hideProgress.
        mSwipeRefresh.setEnabled(false);

        Context mContext = getContext();
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        mSuperRecyclerView.enable(false);
        // Both the arguments and the key are checked because newInstance may be given a bundle
        // without the list, or a null bundle.
        if (getArguments() != null && getArguments().containsKey(CINEMA_LIST)) {
            ArrayList<Cinema> cinemas = getArguments().getParcelableArrayList(CINEMA_LIST);
            mAdapter = new CinemaAdapter(mContext, cinemas);
        } else {
            mAdapter = new CinemaAdapter(mContext, false);
        }
        mSuperRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);


        // Reloading needs a presenter, so a fragment built only from an argument list does nothing
        // on reload.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(android.view.View v) {
                if (mPresenter != null) {
                    mPresenter.queryCinemas();
                }
            }
        });
        // The label falls back to a fixed failure text when there is no fix or the fix has an
        // empty address string.
        BDLocation location = LocationService.getInstance().getLocation();
        if (location != null && !TextUtils.isEmpty(location.getAddrStr())) {
            tvLocation.setText(location.getAddrStr());
        } else {
            tvLocation.setText("定位失败~");
        }
    }

    @Override
    public void setPresenter(@NonNull MovieContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    /**
     * The error message is shown inside the recycler's error state, where the reload listener
     * above can retry.
     */
    @Override
    public void onError(String message) {
        mSuperRecyclerView.showLoadError(0, message);
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped before the views are torn down, so that its pending work does
        // not reach views that are gone.
        if (mPresenter != null) {
            mPresenter.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        Bundle args = new Bundle(2);
        args.putParcelable("_cinema", mAdapter.getItem(position));
        // With no presenter, the supplier, movie id and movie date are copied from this fragment's
        // arguments. With a presenter, only the supplier is passed.
        if (mPresenter == null) {
            args.putString("supplier", getArguments().getString("supplier"));
            args.putString("_movie_id", getArguments().getString("_movie_id"));
            args.putString("_movie_date", getArguments().getString("_movie_date"));
        } else {
            args.putString("supplier", mPresenter.getSupplier());
        }
        start(CinemaMovieActivity.class, args);
    }

    @Override
    public void showCinemas(List<Cinema> cinemas) {
        // addAll appends, so earlier rows stay unless onChange has cleared them first.
        mAdapter.addAll(cinemas);
    }

    @Override
    public void noCinema(String message) {
        // The given message is ignored; a fixed no-cinemas text is always shown.
        mSuperRecyclerView.showNoData(0, "该城市暂无影院\n请更换服务商重试~");
    }

    @Override
    public void onChange() {
        // An empty adapter only needs its empty or error state hidden, while a filled one is
        // cleared so the next showCinemas call starts fresh.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
        } else {
            mAdapter.clear();
        }
    }
}
