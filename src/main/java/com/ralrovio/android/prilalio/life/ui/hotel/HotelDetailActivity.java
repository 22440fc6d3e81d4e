/*
 * Shows one hotel's details and its rooms, lets the user change the check-in and check-out dates,
 * and opens the gallery, map, info page, rate-plan dialog or booking flow. afterViews builds the
 * views and hands this view to a new HotelDetailPresenter. Once onStart registers with EventBus,
 * the sticky HotelParams arrives in onEvent, which stores it in the presenter and asks for the
 * hotel detail. The presenter answers through showHotelDetail, showRooms, noRoom, onError and the
 * progress methods. Date results come back in onActivityResult, which recomputes the nights,
 * clears the room list and queries rooms again.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.location.MarkMapActivity;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.hotel.HotelDetail;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.model.hotel.Room;
import com.ralrovio.android.prilalio.life.model.hotel.RoomEvent;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceDateActivity;
import com.ralrovio.android.prilalio.life.ui.common.ImageTabsPreviewActivity;
import com.ralrovio.android.prilalio.life.ui.main.CommonWebActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.calendar.SimpleMonthAdapter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.recycler.SuperRecyclerView;
import org.calbenor.utils.ArrayUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

/**
 * View half of HotelDetailContract; it also follows the app bar's scroll offset so it can fade the
 * toolbar in as the header collapses.
 */
public class HotelDetailActivity extends SwipeBackActivity implements HotelDetailContract.DetailView, AppBarLayout.OnOffsetChangedListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;

    @BindView(R.id.tv_in_hotel_date)
    TextView tvInHotelDate;
    @BindView(R.id.tv_out_hotel_date)
    TextView tvOutHotelDate;
    @BindView(R.id.tv_total_days)
    TextView tvTotalDays;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.backdrop)
    ImageView ivBackdrop;
    @BindView(R.id.tv_hotel_photo_count)
    TextView tvImageCount;
    @BindView(R.id.tv_hotel_address)
    TextView tvAddress;
    @BindView(R.id.tv_hotel_tips)
    TextView tvHotelTips;
    @BindView(R.id.tv_collapsing_toolbar_title)
    TextView tvCollapsingTitle;

    /**
     * Scratch Calendar shared by onActivityResult and the check-out click; every use sets its time
     * first, so the value left between calls means nothing.
     */
    private Calendar calendar;

    /**
     * Assigned only in setPresenter; it holds the HotelParams and HotelDetail that the clicks and
     * the row binders read back.
     */
    private HotelDetailContract.Presenter mPresenter;
    /**
     * Parent rows are Room items and child rows are Room.RatePlan items; the list starts empty and
     * is filled by showRooms.
     */
    private HotelRoomsAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel_detail;
    }

    @Override
    protected void afterViews() {
        //设置toolbar高度
        int toolbar_height = ViewUtils.getToolbarHeight(this) + ViewUtils.dp(70);
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        params.height = toolbar_height;
        toolbar.setLayoutParams(params);
        setSupportToolbar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh is turned off, so the spinner only shows when showProgress and
        // hideProgress drive it.
        mSwipeRefresh.setEnabled(false);
        CollapsingToolbarLayout collapsingToolbar = ButterKnife.findById(this, R.id.collapsing_toolbar);
        //Collapsing title
        collapsingToolbar.setTitleEnabled(false);

        // Feeds onOffsetChanged; the listener is removed again in onDestroy.
        mAppBarLayout.addOnOffsetChangedListener(this);

        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mSuperRecyclerView.enable(false);
        mAdapter = new HotelRoomsAdapter(this);
        mSuperRecyclerView.setAdapter(mAdapter);
        // A reload from the error view runs the full detail query, not just the room query.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View reloadView) {
                mPresenter.queryHotelDetail();
            }
        });

        calendar = Calendar.getInstance();

        // mPresenter is assigned only in setPresenter, so every later use depends on that having
        // been called with this presenter.
        new HotelDetailPresenter(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Alpha is the share of the scroll range used up: offset 0 (fully expanded) gives 0
        // (transparent), -150 with a range of 300 gives 0.5, and -300 gives 1 (opaque).
        float alpha = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange() * 1f;
        toolbar.setAlpha(alpha);
    }

    @Override
    public void setPresenter(@NonNull HotelDetailContract.Presenter presenter) {
        // A null presenter is rejected here rather than failing later inside a click handler.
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
    public void onError(String errMsg) {
        // Errors show in the recycler's error state, whose reload listener set in afterViews
        // queries the detail again.
        mSuperRecyclerView.showLoadError(0, errMsg);
    }

    @Override
    public void showHotelDetail(HotelDetail hotelDetail) {
        tvAddress.setText("地址：" + hotelDetail.address);
        // Type and recommendation go on one line, joined by a spaced bar.
        tvHotelTips.setText(String.format(Locale.CHINA, "%1$s   |   推荐度%2$s", hotelDetail.type, hotelDetail.recommend));

        tvImageCount.setVisibility(View.VISIBLE);
        // The "0张图片" text set here is compared in onClickListener to decide whether the gallery
        // opens, so both places must use the same text.
        if (hotelDetail.images == null) {
            tvImageCount.setText("0张图片");
            // The bundled cover is cropped to screen width by the cover height; NO_CACHE and
            // NO_STORE keep this large bitmap out of Picasso's memory cache, and tag(this) lets
            // onDestroy cancel the load.
            Picasso.with(this).load(R.mipmap.ic_cover_jiudian).resize(ViewUtils.getScreenWidth(this), getResources().getDimensionPixelOffset(R.dimen.hotel_detail_cover_height)).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).tag(this).into(ivBackdrop);
        } else {
            // images is a JSON object that maps a category name to an array of image URLs. The
            // count adds up every array's size, e.g. {"A":[u1,u2],"B":[u3]} gives 3.
            // getAsJsonArray throws if a value is not an array.
            Set<Map.Entry<String, JsonElement>> entries = hotelDetail.images.entrySet();
            String pic = null;
            int count = 0;
            for (Map.Entry<String, JsonElement> entry : entries) {
                count += entry.getValue().getAsJsonArray().size();
                // Only the first category with a non-empty array supplies the cover picture; later
                // categories only add to the count.
                if (TextUtils.isEmpty(pic)) {
                    String[] images = GsonUtils.fromJson(entry.getValue(), String[].class);
                    if (ArrayUtil.getLength(images) > 0) pic = images[0];
                }
            }
            tvImageCount.setText(count + "张图片");
            // A usable URI is loaded with the bundled cover as its error fallback; anything else,
            // including a null pic, goes straight to the bundled cover.
            if (ImageLoadFactory.isUri(pic)) {
                Picasso.with(this).load(pic).error(R.mipmap.ic_cover_jiudian).resize(ViewUtils.getScreenWidth(this), getResources().getDimensionPixelOffset(R.dimen.hotel_detail_cover_height)).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).tag(this).into(ivBackdrop);
            } else {
                Picasso.with(this).load(R.mipmap.ic_cover_jiudian).resize(ViewUtils.getScreenWidth(this), getResources().getDimensionPixelOffset(R.dimen.hotel_detail_cover_height)).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).tag(this).into(ivBackdrop);
            }
        }
    }

    @Override
    public void showRooms(List<Room> roomList) {
        // addAll appends, which is why onActivityResult clears the adapter before it asks for
        // rooms again.
        mAdapter.addAll(roomList);
    }

    @Override
    public void noRoom() {
        // Shows the recycler's empty state with the "暂无房间" message.
        mSuperRecyclerView.showNoData(0, "暂无房间");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers any pending sticky HotelParams to onEvent right away; the null
        // check in onEvent keeps later registrations after onStop and onStart from reloading.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop stops events from reaching this activity while it is
        // hidden.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mAppBarLayout.removeOnOffsetChangedListener(this);
        // Cancels every Picasso request tagged with this activity, both the cover and the room
        // thumbnails.
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed picks are handled; a cancelled picker leaves the dates and the room list
        // unchanged.
        if (resultCode == RESULT_OK) {
            HotelParams hotelParams = mPresenter.getHotelParams();
            // Request code 2 comes from the check-in row click in onClickListener.
            if (2 == requestCode) {
                //入住
                String inDate = data.getStringExtra("choice_result_date");
                if (!TextUtils.isEmpty(inDate)) {
                    // The old check-out midnight is read before arrivalDate is replaced, because
                    // the stay length is measured against it. The stored dates are "yyyy-MM-dd",
                    // so " 00:00:00" is appended for DateUtil.ParseDate.
                    calendar.setTime(DateUtil.ParseDate(hotelParams.departureDate + " 00:00:00"));
                    long oldOutTimestampMills = calendar.getTimeInMillis();

                    hotelParams.arrivalDate = inDate;
                    calendar.setTime(DateUtil.ParseDate(inDate + " 00:00:00"));
                    long currentTimestampMills = calendar.getTimeInMillis();

                    String choiceWeek;
                    // The label is "今天" for today, "明天" when the chosen midnight is at most one
                    // day ahead (at 20:00 the next midnight is 4 hours away), and otherwise the
                    // weekday that the picker sent back.
                    if (DateUtils.isToday(currentTimestampMills)) {
                        choiceWeek = "今天";
                    } else if (currentTimestampMills - System.currentTimeMillis() <= DateUtils.DAY_IN_MILLIS) {
                        choiceWeek = "明天";
                    } else {
                        choiceWeek = DateUtil.formatWeek(data.getIntExtra("choice_result_week", -1));
                    }

                    tvInHotelDate.setText(getString(R.string.hotel_date, (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), choiceWeek));
                    // If the new check-in is on or after the old check-out, check-out is pushed to
                    // the day after check-in and the stay resets to 1 night. For example, check-in
                    // moved to day D with check-out on D or earlier gives check-out D+1.
                    if (currentTimestampMills >= oldOutTimestampMills) {
                        calendar.add(Calendar.DATE, 1);
                        // Here the weekday comes from the calendar itself, since the picker only
                        // returned the check-in weekday.
                        tvOutHotelDate.setText(getString(R.string.hotel_date, (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), DateUtil.formatWeek(calendar.get(Calendar.DAY_OF_WEEK))));
                        hotelParams.departureDate = DateUtil.formatDateTime(calendar.getTime(), "yyyy-MM-dd");
                        tvTotalDays.setText(getString(R.string.total_nights, 1));
                        hotelParams.totalDays = 1;
                    } else {
                        // nights counted from the dates themselves so a stay across new year stays positive
                        int nights = (int) Math.round((oldOutTimestampMills - currentTimestampMills) / (double) DateUtils.DAY_IN_MILLIS);
                        tvTotalDays.setText(getString(R.string.total_nights, nights));
                        hotelParams.totalDays = nights;
                    }

                    // The shown labels are copied into the params so that the map, the dialogs and
                    // the order screen show the same text.
                    hotelParams.inDateStr = tvInHotelDate.getText().toString();
                    hotelParams.outDateStr = tvOutHotelDate.getText().toString();
                    // The old rooms are dropped and the empty or error state is hidden before the
                    // rooms for the new dates are queried; the hotel detail itself is not fetched
                    // again.
                    mAdapter.clear();
                    mSuperRecyclerView.showHide();
                    mPresenter.queryRooms();
                }
            } else if (3 == requestCode) {
                //离店
                String outDate = data.getStringExtra("choice_result_date");
                if (!TextUtils.isEmpty(outDate)) {
                    hotelParams.departureDate = outDate;
                    calendar.setTime(DateUtil.ParseDate(outDate + " 00:00:00"));
                    String choiceWeek;
                    // Check-out gets no "今天" branch; at most one day ahead gives "明天", otherwise
                    // the weekday that the picker sent back.
                    if (calendar.getTimeInMillis() - System.currentTimeMillis() <= DateUtils.DAY_IN_MILLIS) {
                        choiceWeek = "明天";
                    } else {
                        choiceWeek = DateUtil.formatWeek(data.getIntExtra("choice_result_week", -1));
                    }
                    tvOutHotelDate.setText(getString(R.string.hotel_date, (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), choiceWeek));
                    // The check-out millis are kept before the calendar is reused to parse the
                    // arrival date.
                    long currentTimestampMills = calendar.getTimeInMillis();

                    calendar.setTime(DateUtil.ParseDate(hotelParams.arrivalDate + " 00:00:00"));
                    // nights counted from the dates themselves so a stay across new year stays positive
                    int nights = (int) Math.round((currentTimestampMills - calendar.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);

                    tvTotalDays.setText(getString(R.string.total_nights, nights));
                    // The night count is stored in the params as well as shown, because RoomEvent
                    // and the map bundle read totalDays from the params.
                    hotelParams.totalDays = nights;

                    hotelParams.inDateStr = tvInHotelDate.getText().toString();
                    hotelParams.outDateStr = tvOutHotelDate.getText().toString();
                    mAdapter.clear();
                    mSuperRecyclerView.showHide();
                    mPresenter.queryRooms();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter saves its own expansion state, and the params are stored as JSON under
        // "hotel_params" only once the presenter has them.
        mAdapter.onSaveInstanceState(outState);
        if (mPresenter != null && mPresenter.getHotelParams() != null) {
            outState.putString("hotel_params", new Gson().toJson(mPresenter.getHotelParams()));
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mAdapter.onRestoreInstanceState(savedInstanceState);
        String savedParams = savedInstanceState.getString("hotel_params");
        // Restores only when no params have arrived yet (onEvent removes the sticky event, so it
        // won't come again). Going through onEvent fills the header and starts the detail query
        // just as a first launch does.
        if (!TextUtils.isEmpty(savedParams) && mPresenter.getHotelParams() == null) {
            onEvent(new Gson().fromJson(savedParams, HotelParams.class));
        }
    }

    @OnClick({R.id.layout_backdrop_frame, R.id.toolbar, R.id.layout_in_hotel, R.id.layout_out_hotel, R.id.tv_hotel_address, R.id.tv_hotel_detail})
    void onClickListener(View view) {
        // Taps that come too quickly after the last one are ignored, so one tap can't open two
        // screens.
        if (!ViewUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.layout_backdrop_frame:
                case R.id.toolbar: {
                    HotelDetail hotelDetail = mPresenter.getHotelDetail();
                    // The gallery opens only when the detail has loaded and the count text is not
                    // the zero-images text. Otherwise a dialog explains that there are no images.
                    if (hotelDetail != null && !tvImageCount.getText().equals("0张图片")) {
                        Bundle bundle = new Bundle();
                        // Tab names and image arrays share one index: categories A and B give
                        // tabs_name [A,B], with A's URLs in item_datas0 and B's in item_datas1.
                        Set<Map.Entry<String, JsonElement>> entries = hotelDetail.images.entrySet();
                        int i = 0;
                        String[] keys = new String[entries.size()];
                        for (Map.Entry<String, JsonElement> entry : entries) {
                            keys[i] = entry.getKey();
                            String[] images = GsonUtils.fromJson(entry.getValue(), String[].class);
                            bundle.putStringArray("item_datas" + i, images);
                            i += 1;
                        }
                        bundle.putStringArray("tabs_name", keys);
                        bundle.putString("title", "酒店相册");
                        start(ImageTabsPreviewActivity.class, bundle);
                    } else {
                        new AlertDialog.Builder(this).setMessage("暂无图片，请耐心等待该酒店提供").setPositiveButton(R.string.i_know, null).show();
                    }
                    break;
                }
                case R.id.layout_in_hotel: {
                    // The picker is given the current arrival date and the label "入住"; its result
                    // returns through onActivityResult with request code 2.
                    final SimpleMonthAdapter.DateLimit inDateLimit = new SimpleMonthAdapter.DateLimit(0, 90, mPresenter.getHotelParams().arrivalDate, "入住");
                    Bundle bundle = new Bundle(1);
                    bundle.putParcelable("date_limit", inDateLimit);
                    startForResult(ChoiceDateActivity.class, 2, bundle);
                    break;
                }
                case R.id.layout_out_hotel: {
                    // The earliest check-out is the day after arrival: arrival D gives a pre-date
                    // of D+1 in "yyyy-MM-dd", passed with the current departure date.
                    calendar.setTime(DateUtil.ParseDate(mPresenter.getHotelParams().arrivalDate + " 00:00:00"));
                    calendar.add(Calendar.DATE, 1);
                    SimpleMonthAdapter.DateLimit outDateLimit = new SimpleMonthAdapter.DateLimit(0, 90, mPresenter.getHotelParams().departureDate, "离店");
                    String preLimitDateStr = DateUtil.formatDateTime(calendar.getTime(), "yyyy-MM-dd");
                    outDateLimit.setPreDate(preLimitDateStr);
                    Bundle bundle = new Bundle(1);
                    bundle.putParcelable("date_limit", outDateLimit);
                    startForResult(ChoiceDateActivity.class, 3, bundle);
                    break;
                }
                case R.id.tv_hotel_address: {
                    final HotelDetail hotelDetail = mPresenter.getHotelDetail();
                    // The map opens only when the detail has a latitude string. Lat and lng are
                    // parsed to doubles, and the nested "jiudian" bundle carries the booking
                    // context: hotel id, city, date labels, nights, dates and channel.
                    if (hotelDetail != null && !TextUtils.isEmpty(hotelDetail.googleLat)) {
                        Bundle bundle = new Bundle(5);
                        bundle.putString("order_type", "jiudian");
                        bundle.putString("label", tvCollapsingTitle.getText().toString());
                        bundle.putDouble("lat", StringUtils.toDouble(hotelDetail.googleLat));
                        bundle.putDouble("lng", StringUtils.toDouble(hotelDetail.googleLng));
                        HotelParams hotelParams = mPresenter.getHotelParams();
                        Bundle jiudian = new Bundle(8);
                        jiudian.putString("hotelId", hotelDetail.id);
                        jiudian.putString("cityName", hotelParams.cityName);
                        jiudian.putString("inDateStr", hotelParams.inDateStr);
                        jiudian.putString("outDateStr", hotelParams.outDateStr);
                        jiudian.putInt("totalDays", hotelParams.totalDays);
                        jiudian.putString("arrivalDate", hotelParams.arrivalDate);
                        jiudian.putString("departureDate", hotelParams.departureDate);
                        jiudian.putString("channel", hotelParams.channel);
                        bundle.putBundle("jiudian", jiudian);
                        start(MarkMapActivity.class, bundle);
                    }
                    break;
                }
                case R.id.tv_hotel_detail: {
                    final HotelDetail hotelDetail = mPresenter.getHotelDetail();
                    // Opens the hotel's info page in CommonWebActivity, with the hotel id and the
                    // channel from the params as query values; nothing happens before the detail
                    // has loaded.
                    if (hotelDetail != null) {
                        String hotelCode = hotelDetail.id;
                        String channel = mPresenter.getHotelParams().channel;
                        Bundle bd = new Bundle(1);
                        bd.putString("common_web_url", "http://web.app.example/info/jiudian/?id=" + hotelCode + "&channel=" + channel);
                        start(CommonWebActivity.class, bd);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Acts only while the presenter has no params, so a second delivery or a restore after the
     * first one is ignored. setHotelParams comes before queryHotelDetail so the query and every
     * later getHotelParams call see the params. The sticky event is removed so it is not sent
     * again on the next register.
     */
    @Subscribe(sticky = true)
    public void onEvent(HotelParams params) {
        if (mPresenter.getHotelParams() == null) {
            mPresenter.setHotelParams(params);

            tvCollapsingTitle.setText(params.hotelName);
            tvInHotelDate.setText(params.inDateStr);
            tvOutHotelDate.setText(params.outDateStr);
            tvTotalDays.setText(getString(R.string.total_nights, params.totalDays));

            EventBus.getDefault().removeStickyEvent(params);
            //查询酒店详情
            mPresenter.queryHotelDetail();
        }
    }


    /**
     * Binds Room parents to RoomViewHolder and RatePlan children to RatePlanViewHolder.
     */
    class HotelRoomsAdapter extends ExpandableRecyclerAdapter<RoomViewHolder, RatePlanViewHolder> {

        private LayoutInflater mInflater;

        HotelRoomsAdapter(Context context) {
            super(new ArrayList<ParentListItem>());
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public RoomViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
            View roomView = mInflater.inflate(R.layout.item_hotel_room_list, parentViewGroup, false);
            return new RoomViewHolder(roomView);
        }

        @Override
        public RatePlanViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
            View ratePlanView = mInflater.inflate(R.layout.item_hotel_room_type, childViewGroup, false);
            return new RatePlanViewHolder(ratePlanView);
        }

        @Override
        public void onBindParentViewHolder(RoomViewHolder roomViewHolder, int position, ParentListItem parentListItem) {
            // Every parent item this adapter holds is a Room, so the cast fails only if something
            // else is added.
            Room room = (Room) parentListItem;
            roomViewHolder.bind(room);
        }

        @Override
        public void onBindChildViewHolder(final RatePlanViewHolder ratePlanViewHolder, int position, Object childItem) {
            final Room.RatePlan ratePlan = (Room.RatePlan) childItem;
            ratePlanViewHolder.bind(ratePlan);
        }
    }

    /**
     * Room row: thumbnail, name, info, starting price, a sold-out badge and an arrow that shows
     * and toggles the rate-plan list.
     */
    class RoomViewHolder extends ParentViewHolder {
        //房间图片
        SelectableRoundedImageView imageView;
        TextView tvHotelBed;
        TextView tvHotelBedTips;
        //房间价格
        TextView tvHotelBedPrice, tv_hotel_bed_price_label;
        //展开
        View mArrowExpandImageView;
        ImageView iv_label_book_out;
        View layoutRoomDetails;
        View layoutRoomPrice;

        RoomViewHolder(View itemView) {
            super(itemView);
            imageView = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_hotel_bed);
            tvHotelBed = (TextView) itemView.findViewById(R.id.tv_hotel_bed);
            tvHotelBedTips = (TextView) itemView.findViewById(R.id.tv_hotel_bed_tips);
            tvHotelBedPrice = (TextView) itemView.findViewById(R.id.tv_hotel_bed_price);
            tv_hotel_bed_price_label = (TextView) itemView.findViewById(R.id.tv_hotel_bed_price_label);
            mArrowExpandImageView = itemView.findViewById(R.id.iv_room_expand);
            iv_label_book_out = (ImageView) itemView.findViewById(R.id.iv_label_book_out);
            layoutRoomDetails = itemView.findViewById(R.id.layout_room_details);
            layoutRoomPrice = itemView.findViewById(R.id.layout_room_price);
        }

        /**
         * Every view state is set in both branches because holders are recycled and would
         * otherwise keep values from an earlier room.
         */
        void bind(final Room room) {
            if (ImageLoadFactory.isUri(room.pic)) {
                Picasso.with(HotelDetailActivity.this).load(room.pic).error(R.mipmap.default_hotel_room).resizeDimen(R.dimen.hotel_room_dimen, R.dimen.hotel_room_dimen).centerCrop().tag(HotelDetailActivity.this).into(imageView);
            } else {
                Picasso.with(HotelDetailActivity.this).load(R.mipmap.default_hotel_room).resizeDimen(R.dimen.hotel_room_dimen, R.dimen.hotel_room_dimen).centerCrop().tag(HotelDetailActivity.this).into(imageView);
            }
            tvHotelBed.setText(room.getName());
            tvHotelBedTips.setText(room.info);
            // A positive price shows with the " 起" suffix; zero or less blanks both the price and
            // its suffix.
            if (room.price > 0) {
                tvHotelBedPrice.setText(StringUtils.formatPrice(room.price));
                tv_hotel_bed_price_label.setText(" 起");
            } else {
                tvHotelBedPrice.setText("");
                tv_hotel_bed_price_label.setText("");
            }
            // The price is highlighted only when the room is open and has rate plans; in every
            // other case the sold-out badge is shown.
            if (room.status && !ListUtils.isEmpty(room.ratePlans)) {
                tvHotelBedPrice.setSelected(true);
                iv_label_book_out.setImageDrawable(null);
            } else {
                tvHotelBedPrice.setSelected(false);
                iv_label_book_out.setImageResource(R.mipmap.ic_book_out);
            }

            // The room-details dialog's button expands this row if it is collapsed, so the rate
            // plans show once the dialog closes.
            layoutRoomDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new RoomInfoDialog(HotelDetailActivity.this, room, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isExpanded()) {
                                expandView();
                            }
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
            // With no rate plans the arrow goes INVISIBLE, so it keeps its space in the layout,
            // and the price area's listener is cleared so a recycled holder can't toggle an empty
            // row.
            if (ListUtils.isEmpty(room.ratePlans)) {
                mArrowExpandImageView.setVisibility(View.INVISIBLE);
                layoutRoomPrice.setOnClickListener(null);
            } else {
                mArrowExpandImageView.setVisibility(View.VISIBLE);
                layoutRoomPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isExpanded()) {
                            collapseView();
                        } else {
                            expandView();
                        }
                    }
                });
            }

        }

        /**
         * Arrow angles: 0 when collapsed, 180 when expanded.
         */
        private static final float INITIAL_POSITION = 0.0f;
        private static final float ROTATED_POSITION = 180f;

        /**
         * Sets the arrow at once, without animation, when the expansion state is applied directly;
         * setRotation needs API 11, hence the Honeycomb check.
         */
        @Override
        @SuppressLint("NewApi")
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (expanded) {
                    mArrowExpandImageView.setRotation(ROTATED_POSITION);
                } else {
                    mArrowExpandImageView.setRotation(INITIAL_POSITION);
                }
            }
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                RotateAnimation rotateAnimation;
                if (expanded) {
                    rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                            INITIAL_POSITION,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                } else {
                    rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                            INITIAL_POSITION,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                }

                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                mArrowExpandImageView.startAnimation(rotateAnimation);
            }
        }

        @Override
        public boolean shouldItemViewClickToggleExpansion() {
            return false;
        }
    }

    /**
     * Rate-plan row: name, average price, flag tips, payment type, tax line, remaining rooms and
     * the book button.
     */
    class RatePlanViewHolder extends ChildViewHolder {
        TextView tvTypeName;
        TextView tvTypeTips;
        TextView tvTypePrice;
        View layout_book_room;
        TextView tv_book_tips;
        TextView tv_pay_type;
        TextView tv_current_amount;
        TextView tv_room_type_addtion_fee;

        RatePlanViewHolder(View itemView) {
            super(itemView);
            tvTypeName = (TextView) itemView.findViewById(R.id.tv_room_type_name);
            tvTypeTips = (TextView) itemView.findViewById(R.id.tv_room_type_tips);
            tvTypePrice = (TextView) itemView.findViewById(R.id.tv_room_type_price);
            layout_book_room = itemView.findViewById(R.id.layout_book_room);
            tv_book_tips = (TextView) itemView.findViewById(R.id.tv_book_tips);
            tv_pay_type = (TextView) itemView.findViewById(R.id.tv_pay_type);
            tv_current_amount = (TextView) itemView.findViewById(R.id.tv_current_amount);
            tv_room_type_addtion_fee = (TextView) itemView.findViewById(R.id.tv_room_type_addition_fee);
        }

        void bind(final Room.RatePlan ratePlan) {
            tvTypeName.setText(ratePlan.name);

            // A zero or negative average rate leaves the price blank instead of showing ￥0.
            if (ratePlan.averageRate > 0) {
                tvTypePrice.setText("￥" + ratePlan.averageRate);
            } else {
                tvTypePrice.setText("");
            }
            // The flags stack: a plan that is both a last-minute sale and instant confirmation
            // shows "特价   立即确认   ".
            String tips = "";
            if (ratePlan.isLastMinuteSale) {
                tips = "特价   ";
            }
            if (ratePlan.instantConfirmation) {
                tips = tips + "立即确认   ";
            }
            tvTypeTips.setText(tips);

            // Only the exact string "SelfPay" gets "到店付"; any other value, null included, shows
            // "预付". Calling equals on the literal avoids a null pointer.
            if ("SelfPay".equals(ratePlan.paymentType)) {
                tv_pay_type.setText("到店付");
            } else {
                tv_pay_type.setText("预付");
            }
            // The tax-included fee line appears only for abroad prices, with the fee formatted per
            // night.
            if (ratePlan.isAbroadPrice) {
                tv_room_type_addtion_fee.setText(String.format("包含税费%1$s/晚", StringUtils.formatPrice(ratePlan.additionFee)));
            } else {
                tv_room_type_addtion_fee.setText("");
            }

            // A tap on the whole row opens the rate-plan dialog; booking itself happens only
            // through the book button below.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotelParams hotelParams = mPresenter.getHotelParams();
                    HotelDetail hotelDetail = mPresenter.getHotelDetail();

                    // The owning room is found by scanning every parent for one whose child list
                    // contains this plan. If none matches, room stays null and the event gets an
                    // empty name and null images, facilities and description.
                    Room room = null;
                    for (ParentListItem item : mAdapter.getParentItemList()) {
                        if (!ListUtils.isEmpty(item.getChildItemList()) && item.getChildItemList().contains(ratePlan)) {
                            room = (Room) item;
                            break;
                        }
                    }
                    // Room images are passed only when there is at least one, and the description
                    // falls back to the comments when desc is empty.
                    RoomEvent roomEvent = new RoomEvent(hotelParams.cityName, hotelParams.hotelId, hotelParams.hotelName,
                            room == null ? "" : room.getName(), hotelParams.inDateStr, hotelParams.outDateStr, hotelParams.totalDays,
                            hotelParams.arrivalDate, hotelParams.departureDate, ratePlan, hotelDetail.phone, hotelParams.pic, hotelDetail.address, hotelDetail.googleLat, hotelDetail.googleLng, room != null && ArrayUtil.getLength(room.images) > 0 ? room.images : null, room == null ? null : room.facilities, room == null ? null : TextUtils.isEmpty(room.desc) ? room.comments : room.desc, hotelParams.channel);
                    // Only the first id in a comma list is used, e.g. "12,15" gives "12". The
                    // first rule whose id matches is attached; with no match guaranteeRule keeps
                    // its initial value.
                    if (!TextUtils.isEmpty(roomEvent.ratePlan.guaranteeRuleIds) && !ListUtils.isEmpty(hotelDetail.guaranteeRules)) {
                        String ruleIdByte = roomEvent.ratePlan.guaranteeRuleIds.contains(",") ? roomEvent.ratePlan.guaranteeRuleIds.split(",")[0] : roomEvent.ratePlan.guaranteeRuleIds;
                        for (HotelDetail.GuaranteeRule item : hotelDetail.guaranteeRules) {
                            if (ruleIdByte.equals(item.guranteeruleid)) {
                                roomEvent.guaranteeRule = item;
                                break;
                            }
                        }
                    }
                    new RoomTypeInfoDialog(HotelDetailActivity.this, roomEvent, 0).show();
                }
            });
            // The remaining count is shown only for 1 to 4 rooms; 0, or 5 and above, leaves the
            // text blank.
            if (ratePlan.currentAlloment > 0 && ratePlan.currentAlloment < 5) {
                tv_current_amount.setText("仅剩" + ratePlan.currentAlloment + "间");
            } else {
                tv_current_amount.setText("");
            }
            // Open plans get the "预定" button, and the price and payment labels are highlighted.
            if (ratePlan.status) {
                tv_book_tips.setText("预定");
                tv_book_tips.setEnabled(true);
                tvTypePrice.setSelected(true);
                tv_pay_type.setSelected(true);
                layout_book_room.setEnabled(true);
                layout_book_room.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = AppContext.getCurrentUser();
                        // A user who is not logged in is sent to LoginActivity, and no booking
                        // event is posted.
                        if (user.isLogin()) {
                            HotelParams hotelParams = mPresenter.getHotelParams();
                            HotelDetail hotelDetail = mPresenter.getHotelDetail();

                            Room room = null;
                            for (ParentListItem item : mAdapter.getParentItemList()) {
                                if (!ListUtils.isEmpty(item.getChildItemList()) && item.getChildItemList().contains(ratePlan)) {
                                    room = (Room) item;
                                    break;
                                }
                            }
                            RoomEvent roomEvent = new RoomEvent(hotelParams.cityName, hotelParams.hotelId, hotelParams.hotelName,
                                    room == null ? "" : room.getName(), hotelParams.inDateStr, hotelParams.outDateStr, hotelParams.totalDays,
                                    hotelParams.arrivalDate, hotelParams.departureDate, ratePlan, hotelDetail.phone, hotelParams.pic, hotelDetail.address, hotelDetail.googleLat, hotelDetail.googleLng, room != null && ArrayUtil.getLength(room.images) > 0 ? room.images : null, room == null ? null : room.facilities, room == null ? null : TextUtils.isEmpty(room.desc) ? room.comments : room.desc, hotelParams.channel);
                            // The booking event is built the same way as the dialog's, plus the
                            // user's id, nickname and phone.
                            roomEvent.userId = user.getId();
                            roomEvent.userName = user.getNickname();
                            roomEvent.mobile = user.getPhone();
                            if (!TextUtils.isEmpty(roomEvent.ratePlan.guaranteeRuleIds) && !ListUtils.isEmpty(hotelDetail.guaranteeRules)) {
                                String ruleIdByte = roomEvent.ratePlan.guaranteeRuleIds.contains(",") ? roomEvent.ratePlan.guaranteeRuleIds.split(",")[0] : roomEvent.ratePlan.guaranteeRuleIds;
                                for (HotelDetail.GuaranteeRule item : hotelDetail.guaranteeRules) {
                                    if (ruleIdByte.equals(item.guranteeruleid)) {
                                        roomEvent.guaranteeRule = item;
                                        break;
                                    }
                                }
                            }
                            // Posted sticky, so HotelOrderActivity receives the event when it
                            // registers, even after this post has happened.
                            EventBus.getDefault().postSticky(roomEvent);
                            start(HotelOrderActivity.class);
                        } else {
                            start(LoginActivity.class);
                        }
                    }
                });
            } else {
                // A disabled view does not fire clicks, so a listener left from an earlier bind of
                // this recycled holder stays inactive while the plan shows "订完".
                tv_book_tips.setText("订完");
                tv_book_tips.setEnabled(false);
                tvTypePrice.setSelected(false);
                tv_pay_type.setSelected(false);
                layout_book_room.setEnabled(false);
                layout_book_room.setClickable(false);
            }
        }
    }

}
