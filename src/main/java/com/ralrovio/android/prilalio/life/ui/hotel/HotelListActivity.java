/*
 * Shows a paged hotel search list and lets the user narrow it with four filter buttons and a
 * search box. Query parameters reach the activity as a sticky HotelParams event and are handed to
 * the presenter, which loads pages and calls back through showHotels, onError and showNoData. Each
 * filter change edits the presenter's parameter map, either directly or from an activity result,
 * and then calls reload, which empties the list and starts again from page one. The filter bar
 * slides out of view while the list scrolls down and slides back on upward scroll, at the list
 * end, or after a page arrives.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.SingleChoiceAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.listener.SampleScrollListener;
import com.ralrovio.android.prilalio.life.model.hotel.Hotel;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.calbenor.recycler.RecyclerViewHelper;
import org.calbenor.recycler.SuperRecyclerView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

/**
 * 酒店搜索列表
 */
public class HotelListActivity extends SwipeBackActivity implements HotelContract.View, OnItemClickListener {
    /**
     * Page length used both to work out the next page index and to decide whether a returned page
     * is the last one.
     */
    public static final int PAGE_SIZE = 20;
    private static final int REQUEST_CODE_MIX_CHOICE = 3;
    private static final int REQUEST_CODE_CHOICE_LOCATION = 6;
    /**
     * Keys used both for the extras sent to MixChoiceActivity and for the extras read back from
     * its result.
     */
    public static final String RESULT_BRANDS = "brands";
    public static final String RESULT_FACILITIES = "facilities";
    public static final String RESULT_THEMES = "themes";
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.layout_filter)
    View layoutFilter;
    @BindView(R.id.tv_filter_one)
    AppCompatTextView tv_filter_one;//综合筛选
    @BindView(R.id.tv_filter_two)
    AppCompatTextView tv_filter_two;//区域位置
    @BindView(R.id.tv_filter_three)
    AppCompatTextView tv_filter_three;//星级/价格
    @BindView(R.id.tv_filter_four)
    AppCompatTextView tv_filter_four;//排序
    @BindView(R.id.tv_search_view)
    TextView tvSearchView;
    /**
     * Distance the filter bar is translated downward to move it out of view while scrolling.
     */
    @BindDimen(R.dimen.preference_height)
    int dimen_50;

    private HotelParams hotelParams;
    private HotelContract.Presenter mPresenter;
    private RecyclerAdapter<Hotel> mAdapter;
    private ListPopupWindow sortPopupWindow;
    private StarPricePopupDialog starPricePopupDialog;
    private SingleChoiceAdapter singleChoiceAdapter;
    /**
     * Last values chosen in MixChoiceActivity, kept so an unchanged result skips the reload and so
     * the next launch can be prefilled.
     */
    private String brandIds;
    private String facilities;
    private String themes;

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel_list;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);

        // The refresh layout serves only as a progress spinner driven by showProgress and
        // hideProgress, so the swipe gesture is turned off.
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setEnabled(false);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        layoutFilter.setBackgroundResource(R.drawable.gradient_blue_bg);

        tv_filter_one.setText("综合筛选");
        tv_filter_one.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_shaixuan, 0, 0);
        tv_filter_two.setText("区域位置");
        tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_weizhi, 0, 0);
        tv_filter_three.setText("星级/价格");
        tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_jiage, 0, 0);
        tv_filter_four.setText("排序");
        tv_filter_four.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_paixu, 0, 0);

        ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.white_orange_text_color);
        // On API 23 and up the TextView tints its compound drawables itself; below that the top
        // drawable, index 1 of getCompoundDrawables because the icons were set in the top slot, is
        // tinted directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_filter_one.setCompoundDrawableTintList(colorStateList);
            tv_filter_two.setCompoundDrawableTintList(colorStateList);
            tv_filter_three.setCompoundDrawableTintList(colorStateList);
            tv_filter_four.setCompoundDrawableTintList(colorStateList);
        } else {
            DrawableCompat.setTintList(tv_filter_one.getCompoundDrawables()[1], colorStateList);
            DrawableCompat.setTintList(tv_filter_two.getCompoundDrawables()[1], colorStateList);
            DrawableCompat.setTintList(tv_filter_three.getCompoundDrawables()[1], colorStateList);
            DrawableCompat.setTintList(tv_filter_four.getCompoundDrawables()[1], colorStateList);
        }

        // The instance is not kept here; mPresenter is assigned in setPresenter, and the listeners
        // and view callbacks below use that field.
        new HotelPresenter(this);

        mAdapter = new RecyclerAdapter<Hotel>(this, R.layout.item_hotel_list) {
            @Override
            protected void bindData(RecyclerViewHolder holder, Hotel hotel, int position) {
                // Pictures that ImageLoadFactory.isUri rejects go straight to the default hotel
                // image instead of a network load; both paths are tagged with the activity so
                // onDestroy can cancel pending loads with cancelTag.
                if (ImageLoadFactory.isUri(hotel.pic)) {
                    Picasso.with(HotelListActivity.this).load(hotel.pic)
                            .placeholder(R.mipmap.empty_img)
                            .error(R.mipmap.default_hotel)
                            .resizeDimen(R.dimen.hotel_list_width, R.dimen.hotel_list_height)
                            .centerCrop()
                            .tag(HotelListActivity.this)
                            .into(holder.getImage(R.id.iv_hotel));
                } else {
                    Picasso.with(HotelListActivity.this).load(R.mipmap.default_hotel)
                            .resizeDimen(R.dimen.hotel_list_width, R.dimen.hotel_list_height)
                            .centerCrop()
                            .tag(HotelListActivity.this)
                            .into(holder.getImage(R.id.iv_hotel));
                }

                holder.getText(R.id.tv_hotel_name)                       // 酒店名
                        .setText(hotel.name);
                holder.getText(R.id.tv_hotel_type)                       // 酒店类型
                        .setText(hotel.type);
                holder.getText(R.id.tv_hotel_recommend)                  // 推荐度
                        .setText(String.format("推荐度 %1$s", hotel.recommend));
                TextView tvAreaInfo = holder.getText(R.id.tv_hotel_area_info);
                // Area text puts district name and landmark on one line and the distance on a
                // second line.
                tvAreaInfo.setText(String.format("%1$s  %2$s\n%3$s", hotel.districtName, hotel.landmark, hotel.distance));
                holder.getText(R.id.tv_hotel_price)                      // 价格
                        .setText(StringUtils.formatPrice(hotel.price));
            }
        };

        mSuperRecyclerView.setAdapter(mAdapter);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View view) {
                // Reload from the full-page error or empty state starts the query again through
                // the presenter.
                HotelListActivity.this.mPresenter.start();
            }
        });
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks the presenter for the next page; the page number it uses comes
                // from getPageIndex, which is based on the rows already shown.
                mPresenter.queryHotels();
            }
        });
        mAdapter.setOnItemClickListener(this);

        mSuperRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Tracks whether this listener has hidden the filter bar, so each direction change
            // starts only one animation instead of one per scroll event.
            private boolean isHide = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops on the last row, the bar is brought back so it is
                    // visible at the end of the list.
                    if (isHide && RecyclerViewHelper.findLastVisibleItemPosition(recyclerView) == mAdapter.getItemCount() - 1) {
                        ViewCompat.animate(layoutFilter)
                                .translationY(0)
                                .setDuration(200)
                                .withLayer()
                                .start();
                        isHide = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Positive dy means the content is moving up, that is scrolling down; the bar is
                // hidden only when it is fully shown, and shown again on any non-positive dy only
                // when it is displaced.
                if (dy > 0) {
                    if (!isHide && layoutFilter.getTranslationY() == 0) {
                        ViewCompat.animate(layoutFilter)
                                .translationY(dimen_50)
                                .setDuration(200)
                                .withLayer()
                                .start();
                        isHide = true;
                    }
                } else {
                    if (isHide && layoutFilter.getTranslationY() != 0) {
                        ViewCompat.animate(layoutFilter)
                                .translationY(0)
                                .setDuration(200)
                                .withLayer()
                                .start();
                        isHide = false;
                    }
                }
            }
        });
        mSuperRecyclerView.addOnScrollListener(new SampleScrollListener(this));
    }

    /**
     * Runs only when there is a location or a city id to search in; otherwise filter changes are
     * stored in the map but no query is sent. hotelParams must already have been set by onEvent.
     * Clearing the adapter first makes getPageIndex return 1 for the new query.
     */
    private void reload() {
        if (hotelParams.bdLocation != null || !TextUtils.isEmpty(hotelParams.cityId)) {
            mAdapter.clear();
            mSuperRecyclerView.showHide();
            mSuperRecyclerView.enable(true);
            mPresenter.start();
        }
    }

    @Override
    public void setPresenter(@NonNull HotelContract.Presenter presenter) {
        // The presenter must be non-null; AndroidUtils.checkNotNull is applied before it is
        // stored.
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

    @Override
    public void onError(String error) {
        // With nothing loaded the whole list shows the error with its reload action; with rows
        // already present only the footer is hidden, so the loaded results stay visible.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showLoadError(0, error);
        } else {
            mSuperRecyclerView.showHide();
        }
    }

    @Override
    public int getPageIndex() {
        // Integer division of the rows held by the adapter: 0 rows gives page 1, 40 rows gives
        // page 3, and 45 rows also gives page 3.
        return (mAdapter.getItemCount() / PAGE_SIZE) + 1;
    }

    @Override
    public void showHotels(List<Hotel> list) {
        // An empty page on an empty list means no hotel matched; an empty page after earlier pages
        // means the list has ended.
        if (ListUtils.isEmpty(list)) {
            if (mAdapter.isEmpty()) {
                mSuperRecyclerView.showNoData(0, "无匹配酒店\n请更换筛选条件重试~");
            } else {
                mSuperRecyclerView.showLoadEnd();
            }
        } else {
            // A short page, for example 12 rows when PAGE_SIZE is 20, is treated as the last one;
            // a full page hides the footer so load-more can fire again.
            if (list.size() < PAGE_SIZE) {
                mSuperRecyclerView.showLoadEnd();
            } else {
                mSuperRecyclerView.showHide();
            }
            mAdapter.addAll(list);
        }
        // After each page the filter bar is slid back into place in case scrolling had hidden it.
        if (layoutFilter.getTranslationY() != 0) {
            ViewCompat.animate(layoutFilter)
                    .translationY(0)
                    .setDuration(200)
                    .withLayer()
                    .start();
        }
    }

    @Override
    public void showNoData(String msg) {
        // Only an empty list shows the message; rows that are already loaded are left as they are.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showNoData(0, msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from MixChoiceActivity: brand, facility and theme strings are read from the
        // returned extras, and nothing is reloaded unless at least one differs from the stored
        // value.
        if (RESULT_OK == resultCode && REQUEST_CODE_MIX_CHOICE == requestCode) {
            String brand = data.getStringExtra(RESULT_BRANDS);
            String facility = data.getStringExtra(RESULT_FACILITIES);
            String theme = data.getStringExtra(RESULT_THEMES);
            if (!TextUtils.equals(brand, brandIds) || !TextUtils.equals(facilities, facility) ||
                    !TextUtils.equals(themes, theme)) {
                brandIds = brand;
                facilities = facility;
                themes = theme;

                // All three keys are removed first and only the non-empty ones are put back, so a
                // cleared choice drops its key; the button is marked selected while any of the
                // three is set.
                ArrayMap<String, Object> params = mPresenter.getParams();
                params.remove("BrandId");
                params.remove("Facilities");
                params.remove("ThemeIds");

                if (TextUtils.isEmpty(brand) && TextUtils.isEmpty(facility) && TextUtils.isEmpty(theme)) {
                    tv_filter_one.setSelected(false);
                } else {
                    tv_filter_one.setSelected(true);
                    if (!TextUtils.isEmpty(brandIds)) {
                        params.put("BrandId", brandIds);
                    }
                    if (!TextUtils.isEmpty(facilities)) {
                        params.put("Facilities", facilities);
                    }
                    if (!TextUtils.isEmpty(themes)) {
                        params.put("ThemeIds", themes);
                    }
                }

                reload();
            }
        } else if (RESULT_OK == resultCode && 15 == requestCode) {
            // Result from ChoiceGeoActivity, opened with request code 15. No extras are read; the
            // area comes from the fields of hotelParams, which was posted as a sticky event when
            // that activity was opened. Only the first non-empty of districtId, zone and
            // locationId is sent, in that order of priority.
            ArrayMap<String, Object> params = mPresenter.getParams();
            params.remove("DistrictId");
            params.remove("Zone");
            params.remove("LocationId");
            //热门商圈/地标
            if (!TextUtils.isEmpty(hotelParams.districtId)) {
                params.put("DistrictId", hotelParams.districtId);
            } else if (!TextUtils.isEmpty(hotelParams.zone)) {
                params.put("Zone", hotelParams.zone);
            } else if (!TextUtils.isEmpty(hotelParams.locationId)) {
                params.put("LocationId", hotelParams.locationId);
            }
            tv_filter_two.setSelected(true);

            reload();
        } else if (-2 == resultCode && 15 == requestCode) {
            // Result code -2 for the area request clears all three area fields and their keys, and
            // unmarks the area button.
            hotelParams.districtId = null;
            hotelParams.zone = null;
            hotelParams.locationId = null;
            //全部地区
            ArrayMap<String, Object> params = mPresenter.getParams();
            params.remove("DistrictId");
            params.remove("Zone");
            params.remove("LocationId");

            tv_filter_two.setSelected(false);
            reload();
        } else if (RESULT_OK == resultCode && REQUEST_CODE_CHOICE_LOCATION == requestCode) {
            // Result from HotKeywordsActivity: the new keywords come from hotelParams, and every
            // other filter is reset so the search starts from keywords alone.
            tvSearchView.setText(hotelParams.keywords);

            tv_filter_one.setSelected(false);
            tv_filter_two.setSelected(false);
            tv_filter_three.setSelected(false);
            tv_filter_four.setSelected(false);
            if (starPricePopupDialog != null) {
                starPricePopupDialog.clear();
            }
            // singleChoiceAdapter is created together with sortPopupWindow, so testing the popup
            // is enough; -1 leaves no sort row checked.
            if (sortPopupWindow != null) {
                singleChoiceAdapter.setCurrentSelected(-1);
            }

            // A low and high rate of 0 each is the same value the star and price listener treats
            // as no price limit.
            hotelParams.starRate = null;
            hotelParams.lowRate = 0;
            hotelParams.highRate = 0;
            hotelParams.districtId = null;
            hotelParams.zone = null;
            hotelParams.locationId = null;

            brandIds = null;
            facilities = null;
            themes = null;

            ArrayMap<String, Object> params = mPresenter.getParams();
            params.remove("BrandId");
            params.remove("Facilities");
            params.remove("ThemeIds");

            params.remove("DistrictId");
            params.remove("Zone");
            params.remove("LocationId");

            params.remove("StarRate");
            params.remove("LowRate");
            params.remove("HighRate");
            // Removing Sort puts the ordering back to whatever the presenter does when no sort key
            // is present.
            params.remove("Sort");

            params.put("QueryText", hotelParams.keywords);
            reload();
        } else if (-2 == resultCode && REQUEST_CODE_CHOICE_LOCATION == requestCode) {
            // Result code -2 for the keyword request clears only the keywords and the QueryText
            // key and keeps the other filters.
            hotelParams.keywords = null;
            mPresenter.getParams().remove("QueryText");
            tvSearchView.setText("");
            reload();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart also delivers any sticky HotelParams still posted, which is how
        // onEvent receives the first set of parameters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop keeps events from reaching the activity while it is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped and the list callbacks are removed before teardown, so no
        // load-more or scroll callback runs against the cleared adapter; cancelTag drops image
        // loads started with this activity as tag.
        mPresenter.stop();
        mSuperRecyclerView.clearOnScrollListeners();
        mSuperRecyclerView.setOnLoadMoreListener(null);
        mAdapter.clear();
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
        // hotelParams is cleared after super.onDestroy; the search-box and filter clicks check it
        // for null.
        hotelParams = null;
    }

    @OnClick({R.id.tv_search_view, R.id.tv_filter_one, R.id.tv_filter_two,
            R.id.tv_filter_three, R.id.tv_filter_four})
    void onClickListener(View v) {
        // Taps that ViewUtils.isFastDoubleClick reports as a rapid repeat are ignored, which keeps
        // a double tap from opening a screen twice.
        if (ViewUtils.isFastDoubleClick()) return;
        Bundle extras;
        switch (v.getId()) {
            case R.id.tv_search_view://搜索框
                if (hotelParams != null) {
                    // The current parameters are posted sticky before the keyword screen opens, so
                    // they are still available to a subscriber that registers after this call.
                    EventBus.getDefault().postSticky(hotelParams);
                    startForResult(HotKeywordsActivity.class, REQUEST_CODE_CHOICE_LOCATION);
                }
                break;
            case R.id.tv_filter_one://综合筛选
                if (hotelParams == null) break;
                // The bundle is sized for the five entries put into it: supplier channel, the
                // three previous choices and the international flag.
                extras = new Bundle(5);
                extras.putString("supplier", hotelParams.channel);
                extras.putString(RESULT_BRANDS, brandIds);
                extras.putString(RESULT_FACILITIES, facilities);
                extras.putString(RESULT_THEMES, themes);
                extras.putBoolean("is_international", hotelParams.isInternational);
                startForResult(MixChoiceActivity.class, REQUEST_CODE_MIX_CHOICE, extras);
                break;
            case R.id.tv_filter_two://区域位置
                if (hotelParams == null) break;
                EventBus.getDefault().postSticky(hotelParams);
                startForResult(ChoiceGeoActivity.class, 15);
                break;
            case R.id.tv_filter_three://星级/价格
                if (hotelParams == null) break;
                // The dialog is built once and reused, seeded with the star rate and low rate held
                // at first open; later openings keep the dialog's own state until clear is called.
                if (starPricePopupDialog == null) {
                    starPricePopupDialog = new StarPricePopupDialog(this,
                            hotelParams.starRate, hotelParams.lowRate);
                    starPricePopupDialog.setChoicedListener(new StarPricePopupDialog.ChoicedListener() {

                        @Override
                        public void onChoiced(String starStr, String stars, int lowRate, int highRate) {
                            // An empty star string removes StarRate, and 0 for both rates removes
                            // both price keys; for example lowRate 0 and highRate 300 still sends
                            // both values.
                            if (TextUtils.isEmpty(stars)) {
                                mPresenter.getParams().remove("StarRate");
                            } else {
                                mPresenter.getParams().put("StarRate", stars);
                            }
                            if (lowRate == 0 && highRate == 0) {
                                mPresenter.getParams().remove("LowRate");
                                mPresenter.getParams().remove("HighRate");
                            } else {
                                mPresenter.getParams().put("LowRate", lowRate);
                                mPresenter.getParams().put("HighRate", highRate);
                            }
                            if (TextUtils.isEmpty(stars) && lowRate == 0 && highRate == 0) {
                                tv_filter_three.setSelected(false);
                            } else {
                                tv_filter_three.setSelected(true);
                            }
                            reload();
                            starPricePopupDialog.dismiss();
                        }
                    });
                }
                starPricePopupDialog.show();
                break;
            case R.id.tv_filter_four://排序
                // The sort popup and its adapter are built on the first tap and reused, anchored
                // to the filter bar at full width.
                if (sortPopupWindow == null) {
                    sortPopupWindow = new ListPopupWindow(this);
                    sortPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    sortPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    sortPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bottom_background));
                    sortPopupWindow.setAnimationStyle(R.style.DialogAnimation);
                    sortPopupWindow.setAnchorView(layoutFilter);
                    sortPopupWindow.setDropDownGravity(Gravity.START);
                    sortPopupWindow.setVerticalOffset(ViewUtils.dp(2.f));
                    sortPopupWindow.setModal(true);
                    singleChoiceAdapter = new SingleChoiceAdapter(this, getResources().getStringArray(R.array.hotel_sort_array));
                    sortPopupWindow.setAdapter(singleChoiceAdapter);
                    sortPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            singleChoiceAdapter.setCurrentSelected(position);
                            // Row position maps to the Sort value sent to the server; a position
                            // outside 0 to 4 leaves Sort unchanged but still marks the button and
                            // reloads.
                            switch (position) {
                                case 0:
                                    mPresenter.getParams().put("Sort", "Default");
                                    break;
                                case 1:
                                    mPresenter.getParams().put("Sort", "StarRankDesc");
                                    break;
                                case 2:
                                    mPresenter.getParams().put("Sort", "RateDesc");
                                    break;
                                case 3:
                                    mPresenter.getParams().put("Sort", "RateAsc");
                                    break;
                                case 4:
                                    mPresenter.getParams().put("Sort", "DistanceAsc");
                                    break;
                            }
                            tv_filter_four.setSelected(true);
                            reload();
                            sortPopupWindow.dismiss();
                        }
                    });
                }
                sortPopupWindow.show();
                break;
        }
    }

    @Override
    public void onItemClick(View ivItem, int position) {
        if (ViewUtils.isFastDoubleClick()) return;
        try {
            // The parameters are cloned so that setting the hotel id, name and picture for the
            // detail screen leaves the list's own query unchanged; the copy is posted sticky
            // before HotelDetailActivity is started.
            HotelParams newParams = hotelParams.clone();
            Hotel hotel = mAdapter.getItem(position);
            newParams.hotelId = hotel.id;
            newParams.hotelName = hotel.name;
            newParams.pic = hotel.pic;
            EventBus.getDefault().postSticky(newParams);
            start(HotelDetailActivity.class);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收粘性事件传来的酒店查询参数
     *
     * @param params HotelParams
     */
    @Subscribe(sticky = true)
    public void onEvent(HotelParams params) {
        // Only the first parameters are accepted; later deliveries while hotelParams is set, such
        // as sticky events redelivered when onStart registers again, leave the current query
        // untouched. The accepted event is removed from the sticky store so it is not delivered
        // again.
        if (this.hotelParams == null) {
            this.hotelParams = params;
            EventBus.getDefault().removeStickyEvent(params);
            if (!TextUtils.isEmpty(hotelParams.keywords)) {
                tvSearchView.setText(hotelParams.keywords);
            }
            mPresenter.setParams(hotelParams);
            // Star and price filters passed in with the parameters mark the third button as
            // selected, but only for international searches.
            if (hotelParams.isInternational) {
                if (!TextUtils.isEmpty(hotelParams.starRate) || hotelParams.lowRate > 0) {
                    tv_filter_three.setSelected(true);
                }
            }
        }
    }
}
