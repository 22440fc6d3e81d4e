/*
 * Shows a paged list of scenic spots for the city and province passed in the intent, with a theme
 * filter and a level filter on a bar above the list. Every filter change writes into the shared
 * params map, clears the list and calls queryData. queryData works out the page number from how
 * many items the adapter already holds. Load-more, reload and pull-to-refresh all go through that
 * same method. Themes are fetched separately, and the theme filter opens only after they arrive.
 * Tapping an item posts it as a sticky EventBus event and opens the ticket screen.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.AttractionsAdapter;
import com.ralrovio.android.prilalio.life.adapter.SingleChoiceAdapter;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.attrations.Attractions;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.recycler.SuperRecyclerView;
import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Description:景点列表
 */

public class CityAttractionsActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.recycler_city_attractions)
    SuperRecyclerView mRecyclerView;

    @BindView(R.id.layout_filter)
    View layoutFilter;

    @BindView(R.id.tv_filter_one)
    TextView tv_filter_one;

    @BindView(R.id.tv_filter_two)
    TextView tv_filter_two;

    private AttractionsAdapter mAdapter;
    private SingleChoiceAdapter themeAdapter;
    private SingleChoiceAdapter levelAdapter;
    private Subscription subscription;
    /**
     * Query sent with every page request. It holds prov, city, pageSize, lng and lat when known,
     * the currentPage written before each request, and the theme and level keys. Theme and level
     * are present only while a row other than row 0 is chosen.
     */
    private ArrayMap<String, Object> params;

    private ListPopupWindow listPopupWindow;
    /**
     * Which adapter the shared list popup shows: 0 before it first opens, 1 for themes, 2 for
     * levels. The popup's item click handler uses it to decide which filter a tapped position
     * belongs to.
     */
    private int currentShow = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_city_attractions;
    }

    @Override
    protected void afterViews() {

        String city = getIntent().getStringExtra("city_name");
        toolbar.setTitle(city + "景点");
        setSupportToolbar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);

        // Only the first two filter slots of the bar are used on this screen, so the other two are
        // hidden.
        findViewById(R.id.tv_filter_four).setVisibility(View.GONE);
        findViewById(R.id.tv_filter_three).setVisibility(View.GONE);

        layoutFilter.setBackgroundResource(R.drawable.gradient_blue_bg);
        tv_filter_one.setText("全部主题");
        tv_filter_two.setText("景区级别");
        tv_filter_one.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_theme, 0, 0);
        tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_paixu, 0, 0);

        ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.white_orange_text_color);
        // Compound drawable tint lists exist only from API 23. Older versions tint the top
        // drawable directly, which is index 1 of left, top, right, bottom and is where both icons
        // were just placed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_filter_one.setCompoundDrawableTintList(colorStateList);
            tv_filter_two.setCompoundDrawableTintList(colorStateList);
        } else {
            DrawableCompat.setTintList(tv_filter_one.getCompoundDrawables()[1], colorStateList);
            DrawableCompat.setTintList(tv_filter_two.getCompoundDrawables()[1], colorStateList);
        }

        mAdapter = new AttractionsAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                queryData();
            }
        });
        mRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View view) {
                queryData();
            }
        });
        mAdapter.setOnItemClickListener(this);

        params = new ArrayMap<>();
        params.put("prov", getIntent().getStringExtra("province"));
        params.put("city", city);
        // Page size 20 must match the divisor in queryData and the size check in onNext. Otherwise
        // page numbers and end-of-list detection go wrong.
        params.put("pageSize", 20);
        BDLocation bdLocation = LocationService.getInstance().getLocation();
        // Coordinates are sent only when the location service already has a fix. Otherwise the
        // query goes without them.
        if (bdLocation != null) {
            params.put("lng", bdLocation.getLongitude());
            params.put("lat", bdLocation.getLatitude());
        }
        queryData();
        queryThemes();
    }

    private void queryData() {
        if (mAdapter.isEmpty()) {
            UIHelper.setRefreshing(mSwipeRefresh, true);
        }
        // The page number comes from the items already loaded. With 40 items loaded the next
        // request asks for page 3, and after the adapter is cleared it starts again at page 1.
        params.put("currentPage", mAdapter.getItemCount() / 20 + 1);
        // The pending request is cancelled first. This stops an older page from landing in a list
        // that a filter change has just cleared, or arriving twice after repeated load-more.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = BlmRetrofit.get().getAttractionApi()
                .queryScenic(params)
                .map(new Func1<Result<JsonObject>, List<Attractions>>() {
                    @Override
                    public List<Attractions> call(Result<JsonObject> result) {
                        // A non-zero code or missing data maps to null, which onNext treats the
                        // same as an empty page.
                        return result.code == 0 && result.data != null ? GsonUtils.fromArray(result.data.getAsJsonArray("scenicList"), new TypeToken<ArrayList<Attractions>>() {
                        }.getType()) : null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Attractions>>() {
                    @Override
                    public void onCompleted() {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        // With nothing loaded, the error view replaces the list and its reload
                        // listener retries. Otherwise only the footer is hidden and the loaded
                        // items stay.
                        if (mAdapter.isEmpty()) {
                            mRecyclerView.showLoadError();
                        } else {
                            mRecyclerView.showHide();
                        }
                    }

                    @Override
                    public void onNext(List<Attractions> attractionses) {
                        if (ListUtils.isEmpty(attractionses)) {
                            if (mAdapter.isEmpty()) {
                                mRecyclerView.showNoData();
                            } else {
                                mRecyclerView.showLoadEnd();
                            }
                        } else {
                            // A short page means the server has no more items. For example, 12
                            // items marks the end, while exactly 20 leaves load-more open.
                            if (attractionses.size() < 20) {
                                mRecyclerView.showLoadEnd();
                            } else {
                                mRecyclerView.showHide();
                            }
                            mAdapter.addAll(attractionses);
                        }
                    }
                });
    }

    private void queryThemes() {
        // Fetches themes for the same province and city as the list. Errors are only logged, which
        // leaves themeAdapter null so that onRefresh asks again.
        addSubscriptions(BlmRetrofit.get().getAttractionApi().queryThemes(params.get("prov").toString(), params.get("city").toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<String>>>() {
                    @Override
                    public void call(Result<List<String>> result) {
                        if (!ListUtils.isEmpty(result.data)) {
                            // Prepending the all option puts it at position 0, which the popup
                            // handler treats as clearing the theme filter.
                            result.data.add(0, "全部");
                            themeAdapter = new SingleChoiceAdapter(CityAttractionsActivity.this, result.data);
                            // Once themes exist, the filter bar is animated back to its resting
                            // position if it is offset.
                            if (layoutFilter.getTranslationY() != 0) {
                                layoutFilter.animate()
                                        .translationY(0)
                                        .setDuration(300)
                                        .start();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void onRefresh() {
        // Refresh also works as a retry. Themes are requested again if they never loaded, and the
        // list reloads only when it is empty. With items shown, the spinner is just stopped.
        if (themeAdapter == null) {
            queryThemes();
        }
        if (mAdapter.isEmpty()) {
            mRecyclerView.showHide();
            queryData();
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the page request is cancelled here. The theme request was handed to
        // addSubscriptions instead.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroy();
    }

    private void createListPopupWindow() {
        // One popup serves both filters. currentShow and the adapter set by allTheme or
        // choiceLevel decide what its rows mean.
        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        listPopupWindow.setHeight(ViewUtils.dp(260));
        listPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bottom_background));
        listPopupWindow.setAnchorView(layoutFilter);
        listPopupWindow.setDropDownGravity(Gravity.START);
        listPopupWindow.setVerticalOffset(ViewUtils.dp(1.2f));
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the row that is already selected changes nothing; the popup is just
                // dismissed below.
                if (currentShow == 1 && position != themeAdapter.getCurrentSelected()) {
                    // Row 0 is the all choice. It removes the key and resets the label instead of
                    // filtering.
                    if (position == 0) {
                        tv_filter_one.setText("全部主题");
                        tv_filter_one.setSelected(false);
                        params.remove("theme");
                    } else {
                        tv_filter_one.setText((CharSequence) themeAdapter.getItem(position));
                        tv_filter_one.setSelected(true);
                        params.put("theme", tv_filter_one.getText().toString());
                    }
                    themeAdapter.setCurrentSelected(position);
                    // Clearing the adapter makes the next queryData ask for page 1 with the new
                    // filter, instead of appending to results of the old one.
                    mAdapter.clear();
                    mRecyclerView.showHide();
                    mRecyclerView.enable(true);
                    queryData();
                } else if (currentShow == 2 && position != levelAdapter.getCurrentSelected()) {
                    if (position == 0) {
                        tv_filter_two.setText("景区级别");
                        tv_filter_two.setSelected(false);
                        params.remove("level");
                    } else {
                        tv_filter_two.setText((CharSequence) levelAdapter.getItem(position));
                        tv_filter_two.setSelected(true);
                        // level is sent as one "A" per position, e.g. "AAA"
                        String leave = "";
                        for (int i = 0; i < position; i++) {
                            leave += "A";
                        }
                        params.put("level", leave);
                    }
                    levelAdapter.setCurrentSelected(position);
                    mAdapter.clear();
                    mRecyclerView.showHide();
                    mRecyclerView.enable(true);
                    queryData();
                }
                listPopupWindow.dismiss();
            }
        });
    }

    @OnClick(R.id.tv_filter_one)
    void allTheme() {
        // The theme popup cannot open until queryThemes has built themeAdapter. Taps before that
        // are ignored.
        if (themeAdapter != null) {
            if (listPopupWindow == null) {
                createListPopupWindow();
            }
            // The adapter is swapped only when switching from the level list, so reopening the
            // same filter keeps its adapter and highlighted row.
            if (currentShow != 1) {
                currentShow = 1;
                listPopupWindow.setAdapter(themeAdapter);
            }
            listPopupWindow.show();
        }
    }

    @OnClick(R.id.tv_filter_two)
    void choiceLevel() {
        if (listPopupWindow == null) {
            createListPopupWindow();
        }
        if (levelAdapter == null) {
            // Level choices come from a local string array, so this filter works without any
            // network result.
            levelAdapter = new SingleChoiceAdapter(this, getResources().getStringArray(R.array.attractions_level));
        }
        if (currentShow != 2) {
            currentShow = 2;
            listPopupWindow.setAdapter(levelAdapter);
        }
        listPopupWindow.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped attraction is posted sticky, so it stays available to subscribers that
        // register after the post, such as the screen started next.
        EventBus.getDefault().postSticky(mAdapter.getItem(position));
        start(AttractionsTicketActivity.class);
    }
}
