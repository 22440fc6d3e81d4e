/*
 * Shows one hotel's detail page: a collapsing header with cover photo, address and ratings, the
 * stay dates with night count, and an expandable list of rooms, each opening into its rate plans.
 * The stay is held in one HotelParams object that arrives once, from the launch extras, a sticky
 * EventBus post or a saved state. onEvent stores it and starts the presenter, which calls back
 * into the show* methods. Date pickers and rate-plan taps change or read that same object before
 * the presenter refreshes or a booking RoomEvent is built. The shared calendar field is scratch
 * space, re-set before each use.
 */
package com.prilalio.hotel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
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

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.expandable.ExpandableRecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.ViewHolder.ChildViewHolder;
import prilalio.common.adapter.expandable.viewholder.ParentViewHolder;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;
import prilalio.common.app.BaseApplication;
import prilalio.common.calendar.ChoiceDateActivity;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.model.User;
import prilalio.common.widget.calendar.SimpleMonthAdapter;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.hotel.model.HotelDetail;
import com.prilalio.hotel.model.HotelParams;
import com.prilalio.hotel.model.Room;
import com.prilalio.hotel.model.RoomEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.Subscription;

/**
 * The route path lets ARouter open this screen. Launches through it deliver the hotel as a JSON
 * string in the "_extras" extra, which initViews parses.
 */
@Route(path = "/jiudian/detail")
public class HotelDetailActivity extends SwipeBackActivity
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, HotelDetailContract.HotelDetailView {

  private AppBarLayout mAppBarLayout;
  private Toolbar toolbar;
  private TextView tvCollapsingTitle;
  private ImageView backdropImage;
  private TextView tvAddress;
  private TextView inDateText;
  private TextView outDateText;
  private TextView totalDaysText;
  private TextView tipsText;
  private TextView photoCountText;
  private SuperRecyclerView mSuperRecyclerView;

  /**
   * Current stay query. It is null until the first onEvent call and set only there. Later date
   * changes edit this object in place, so the map intent, web link and RoomEvent always read the
   * latest dates.
   */
  private HotelParams params;
  /**
   * Filled only through bindPresenter/setPresenter. The reload listener, onEvent, booking and
   * every click handler dereference it, so it must be set before any of them runs.
   */
  private HotelDetailContract.HotelPresenter presenter;
  /**
   * Holds Room parents with Room.RatePlan children. Date changes clear it before the presenter
   * refreshes.
   */
  private RoomAdapter roomAdapter;
  /**
   * Scratch calendar shared by initViews, onActivityResult and the check-out picker click. Each
   * user calls setTime or add first and reads fields right after, so no value survives between
   * uses.
   */
  private Calendar calendar;

  @Override
  protected int getLayoutId() {
    return R.layout.act_hotel_detail;
  }

  @Override
  protected void initViews() {
    mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    tvCollapsingTitle = (TextView) findViewById(R.id.tv_collapsing_toolbar_title);
    backdropImage = (ImageView) findViewById(R.id.backdrop);
    tvAddress = (TextView) findViewById(R.id.tv_hotel_address);
    inDateText = (TextView) findViewById(R.id.tv_in_hotel_date);
    outDateText = (TextView) findViewById(R.id.tv_out_hotel_date);
    totalDaysText = (TextView) findViewById(R.id.tv_total_days);
    tipsText = (TextView) findViewById(R.id.tv_hotel_tips);
    photoCountText = (TextView) findViewById(R.id.tv_hotel_photo_count);
    mSuperRecyclerView = (SuperRecyclerView) findViewById(R.id.mSuperRecyclerView);
    findViewById(R.id.layout_backdrop_frame).setOnClickListener(this);
    toolbar.setOnClickListener(this);
    tvAddress.setOnClickListener(this);
    findViewById(R.id.tv_hotel_detail).setOnClickListener(this);
    findViewById(R.id.layout_in_hotel).setOnClickListener(this);
    findViewById(R.id.layout_out_hotel).setOnClickListener(this);

    int actionBarSize = DisplayUtils.getActionBarSize(this);
    // The toolbar's height is the action bar size plus 70dp, so the collapsed header also has room
    // for the title row under the bar.
    int headerViewheight = actionBarSize + DisplayUtils.dpToPx(70.0f);
    CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
    layoutParams.height = headerViewheight;
    toolbar.setLayoutParams(layoutParams);

    setSupportActionBar(toolbar);
    mAppBarLayout.addOnOffsetChangedListener(this);
    mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    mSuperRecyclerView.setRefreshEnabled(false);
    roomAdapter = new RoomAdapter(this);
    mSuperRecyclerView.setAdapter(roomAdapter);
    mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
      @Override
      public void onReload(View reloadView) {
        presenter.start();
      }
    });
    calendar = Calendar.getInstance(TimeZone.getDefault());
    // The created instance is not kept here; the presenter field is assigned only via
    // bindPresenter.
    new HotelDetailPresenter(this);
    // Only a router launch carries "_extras". Without it, params come later as the sticky
    // HotelParams delivered when onStart registers with EventBus.
    if (getIntent().hasExtra("_extras")) {
      JsonObject jsonObject = new JsonParser().parse(getIntent().getStringExtra("_extras")).getAsJsonObject();
      HotelParams params = new HotelParams();
      if (jsonObject.has("cityId")) {
        params.cityId = jsonObject.get("cityId").getAsString();
      }
      if (jsonObject.has("hotelId")) {
        params.hotelId = jsonObject.get("hotelId").getAsString();
      }
      if (jsonObject.has("hotelName")) {
        params.hotelName = jsonObject.get("hotelName").getAsString();
      }
      params.channel = getIntent().getStringExtra("supplier");
      // Defaults to a one-night stay from today to tomorrow. Both the yyyy-MM-dd strings for
      // queries and the display strings (month is 0-based, hence +1) are built, with today and
      // tomorrow labels.
      params.arrivalDate = DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd");
      params.inDateStr = getString(R.string.hotel_date, (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), "今天");
      // This mutates the shared calendar, so the departure fields below read the next day. For
      // example, a month's 31st rolls to the 1st of the next month.
      calendar.add(Calendar.DATE, 1);
      params.departureDate = DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd");
      params.outDateStr = getString(R.string.hotel_date, (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), "明天");
      onEvent(params);
    }
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // Alpha follows how far the app bar has collapsed. Offset 0 gives a transparent toolbar; an
    // offset of -150 with a 300px scroll range gives 0.5; fully collapsed gives 1.
    float ratio = 1f * Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
    toolbar.setAlpha(ratio);
  }

  /**
   * Final booking step, shared by the room detail dialog and each rate plan's book button. The
   * clicked view must carry a RoomEvent as its tag. A logged-in user's id, nickname and phone are
   * copied into it before presenter.book; otherwise the login screen opens and nothing is booked.
   */
  private final View.OnClickListener bookClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (DisplayUtils.isFastDoubleClick()) {
        return;
      }
      // The tag is set just before this listener is invoked (see bindRatePlan); a view without a
      // RoomEvent tag would fail here.
      RoomEvent book = (RoomEvent) view.getTag();
      User user = BaseApplication.getCurrentUser();
      // Login is checked again because the dialog path reaches here without the check done in
      // bindRatePlan.
      if (user.isLogin()) {
        book.userId = user.getId();
        book.userName = user.getNickname();
        book.mobile = user.getPhone();
        presenter.book(book);
      } else {
        Router.login();
      }
    }
  };

  @Override
  public void bindPresenter(Object presenter) {
    setPresenter((HotelDetailContract.HotelPresenter) presenter);
  }

  /**
   * Rejects a null presenter at once instead of failing later inside a click handler.
   */
  public void setPresenter(HotelDetailContract.HotelPresenter presenter) {
    this.presenter = Preconditions.checkNotNull(presenter);
  }

  @Override
  public void appendItems(Subscription... items) {
    addSubscriptions(items);
  }

  @Override
  public void showLoading() {
    showProgressDialog();
  }

  @Override
  public void hideLoading() {
    dismissProgressDialog();
  }

  @Override
  public void onError(String message) {
    mSuperRecyclerView.showError(0, message);
  }

  @Override
  public HotelParams getHotelParams() {
    return params;
  }

  /**
   * Fills the header from the loaded detail. Image count and address are shown as given, with no
   * null checks.
   */
  @Override
  public void showHotelDetail(HotelDetail detail) {
    tvAddress.setText("地址：" + detail.address);
    tipsText.setText(String.format(Locale.CHINA, "%1$s   |   推荐度%2$s", detail.type, detail.recommend));
    photoCountText.setVisibility(View.VISIBLE);
    photoCountText.setText(detail.imageCount + "张图片");
    // A non-network image value, such as empty or a local path, falls back to the bundled cover at
    // the same size. Both branches tag the request with this activity so onDestroy can cancel it.
    if (ImageLoaderUtils.isNetworkUrl(detail.image)) {
      // NO_CACHE and NO_STORE make Picasso skip reading and writing its disk cache for this cover,
      // so each load fetches it again.
      Picasso.with(this).load(detail.image)
              .placeholder(R.mipmap.ic_cover_jiudian)
              .resize(DisplayUtils.getScreenWidth(this),
                      getResources().getDimensionPixelOffset(R.dimen.hotel_detail_cover_height))
              .centerCrop()
              .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
              .tag(this)
              .into(backdropImage);
    } else {
      Picasso.with(this).load(R.mipmap.ic_cover_jiudian)
              .resize(DisplayUtils.getScreenWidth(this),
                      getResources().getDimensionPixelOffset(R.dimen.hotel_detail_cover_height))
              .centerCrop()
              .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
              .tag(this)
              .into(backdropImage);
    }
  }

  @Override
  public void showRooms(List<Room> rooms) {
    roomAdapter.updateItems(rooms);
  }

  @Override
  public void showEmpty() {
    mSuperRecyclerView.showEmpty(0, "暂无房间");
  }

  @Override
  public void showPhotoGroups(JsonArray photoGroups) {
    // The photo groups are kept as the tag of the count view. onClick treats a null tag as "no
    // photos yet", so this call is what enables the album.
    photoCountText.setTag(photoGroups);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registering here delivers any sticky HotelParams to onEvent. onEvent ignores it if initViews
    // already set params from the extras.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    // Unregistered before super.onStop so no event reaches the activity after it stops.
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    mAppBarLayout.removeOnOffsetChangedListener(this);
    // Cancels every cover and room photo load tagged with this activity, so Picasso drops its
    // references to the image views.
    Picasso.with(this).cancelTag(this);
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // Request code 2 is the check-in picker and 3 the check-out picker, matching
      // startActivityForResult in onClick. Both read the chosen date as yyyy-MM-dd from
      // "choice_result_date"; an empty result changes nothing.
      if (2 == requestCode) {
        String inDate = data.getStringExtra("choice_result_date");
        if (!TextUtils.isEmpty(inDate)) {
          // The old check-out is captured first, because the shared calendar is moved to the new
          // check-in next and the old value is needed for the night count.
          calendar.setTime(DateUtils2.parseDate(params.departureDate + " 00:00:00"));
          long oldOutMillis = calendar.getTimeInMillis();
          int oldOutDay = calendar.get(Calendar.DAY_OF_YEAR);
          // Only arrivalDate is overwritten here; departureDate changes only when the new check-in
          // is not before it.
          params.arrivalDate = inDate;
          calendar.setTime(DateUtils2.parseDate(inDate + " 00:00:00"));
          long newInMillis = calendar.getTimeInMillis();
          int newInDay = calendar.get(Calendar.DAY_OF_YEAR);
          String inDateStr;
          // The label is today if the new check-in falls on today. It is tomorrow if it starts at
          // most 24 hours from now, which covers tomorrow's midnight. Otherwise it is the weekday
          // the picker returned.
          if (DateUtils.isToday(newInMillis)) {
            inDateStr = "今天";
          } else if (newInMillis - System.currentTimeMillis() <= 24 * 60 * 60 * 1000) {
            inDateStr = "明天";
          } else {
            inDateStr = DateUtils2.getChineseWeekday(data.getIntExtra("choice_result_week", -1));
          }
          params.inDateStr = getString(R.string.hotel_date, (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), inDateStr);
          inDateText.setText(params.inDateStr);
          // A check-in on or after the old check-out pushes check-out to the next day and resets
          // the stay to 1 night. Otherwise the nights are the whole days from the new check-in to
          // the old check-out, rounded so a daylight-saving shift does not change the count.
          if (newInMillis >= oldOutMillis) {
            // The calendar still holds the new check-in, so this gives the day after it. A
            // check-in on day 12 with the old check-out on day 12 moves check-out to day 13.
            calendar.add(Calendar.DATE, 1);
            params.outDateStr = getString(R.string.hotel_date,
                    (calendar.get(Calendar.MONTH) + 1),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    DateUtils2.getChineseWeekday(calendar.get(Calendar.DAY_OF_WEEK)));
            outDateText.setText(params.outDateStr);
            // The yyyy-MM-dd check-out is rewritten to match the moved display string, so the next
            // query and picker use it.
            params.departureDate = DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd");
            totalDaysText.setText(getString(R.string.total_nights, 1));
            params.totalDays = 1;
          } else {
            int nights = (int) Math.round((oldOutMillis - newInMillis) / (double) (24 * 60 * 60 * 1000));
            totalDaysText.setText(getString(R.string.total_nights, nights));
            params.totalDays = nights;
          }
          // The old room list is dropped and the recycler's empty/error state reset before the
          // presenter reloads with the edited params.
          roomAdapter.clear();
          mSuperRecyclerView.reset();
          presenter.refresh();
        }
      } else if (3 == requestCode) {
        // With a check-in on day 9 and a new check-out on day 12, the label is a weekday (unless
        // day 12 starts within 24 hours) and the count below is 3.
        String outDate = data.getStringExtra("choice_result_date");
        if (!TextUtils.isEmpty(outDate)) {
          params.departureDate = outDate;
          calendar.setTime(DateUtils2.parseDate(outDate + " 00:00:00"));
          long newOutMillis = calendar.getTimeInMillis();
          String outDateStr;
          // Check-out gets no today case. Any date starting within 24 hours of now is labelled
          // tomorrow, otherwise by the weekday the picker returned.
          if (newOutMillis - System.currentTimeMillis() <= 24 * 60 * 60 * 1000) {
            outDateStr = "明天";
          } else {
            outDateStr = DateUtils2.getChineseWeekday(data.getIntExtra("choice_result_week", -1));
          }
          params.outDateStr = getString(R.string.hotel_date, (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), outDateStr);
          outDateText.setText(params.outDateStr);
          int newOutDay = calendar.get(Calendar.DAY_OF_YEAR);
          // The calendar is moved to the current check-in so the night count below measures from
          // it.
          calendar.setTime(DateUtils2.parseDate(params.arrivalDate + " 00:00:00"));
          int inDay = calendar.get(Calendar.DAY_OF_YEAR);
          // Nights = whole days from check-in to check-out, rounded so a daylight-saving shift does
          // not change the count.
          int nights = (int) Math.round((newOutMillis - calendar.getTimeInMillis()) / (double) (24 * 60 * 60 * 1000));
          totalDaysText.setText(getString(R.string.total_nights, nights));
          params.totalDays = nights;
          // The same reload sequence as the check-in branch, so the list never shows prices for
          // the old dates.
          roomAdapter.clear();
          mSuperRecyclerView.reset();
          presenter.refresh();
        }
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The adapter's expansion state is saved together with the params as JSON, so both come back
    // after recreation.
    roomAdapter.onSaveInstanceState(outState);
    if (params != null) {
      outState.putString("hotel_params", GsonUtils.toJson(params));
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    roomAdapter.onRestoreInstanceState(savedInstanceState);
    String savedParams = savedInstanceState.getString("hotel_params");
    // Restored params go through onEvent only if nothing set them first. onEvent also restarts the
    // presenter and re-posts the sticky event.
    if (!TextUtils.isEmpty(savedParams) && params == null) {
      onEvent(GsonUtils.fromJson(savedParams, HotelParams.class));
    }
  }

  @Override
  public void onClick(View view) {
    if (DisplayUtils.isFastDoubleClick()) {
      return;
    }
    int id = view.getId();
    if (id == R.id.toolbar || id == R.id.layout_backdrop_frame) {
      // The tag stays null until showPhotoGroups runs, so tapping before the data arrives shows an
      // info dialog instead of the album.
      if (photoCountText.getTag() == null) {
        new AlertDialog.Builder(this)
                .setMessage("暂无图片，请耐心等待该酒店提供")
                .setPositiveButton(R.string.i_know, null)
                .show();
      } else {
        Postcard request = ARouter.getInstance().build("/image/tabsPreview");
        JsonArray photoGroups = (JsonArray) photoCountText.getTag();
        // Tab i uses group i's "group" name and its images under key "item_datas" + i. Two groups
        // give tabs_name of length 2 plus item_datas0 and item_datas1. A group without a name
        // leaves a null entry in tabNames.
        String[] tabNames = new String[photoGroups.size()];
        for (int i = 0, size = photoGroups.size(); i < size; i++) {
          JsonObject groupJson = photoGroups.get(i).getAsJsonObject();
          if (groupJson.has("group")) {
            tabNames[i] = groupJson.get("group").getAsString();
          }
          if (groupJson.has("images")) {
            String[] items = GsonUtils.fromJson(groupJson.get("images"), String[].class);
            // A group without "images" adds no item_datas key for that index.
            request.withCharSequenceArray("item_datas" + i, items);
          }
        }
        request.withCharSequenceArray("tabs_name", tabNames);
        request.withString("title", "酒店相册");
        request.navigation(this);
      }
    } else if (id == R.id.tv_hotel_address) {
      HotelDetail hotelDetail = presenter.getHotelDetail();
      if (hotelDetail != null) {
        Intent intent = new Intent(this, HotelMarkMapActivity.class);
        intent.putExtra("order_type", "jiudian");
        intent.putExtra("label", tvCollapsingTitle.getText().toString());
        intent.putExtra("lat", FormatUtils.parseDouble(hotelDetail.latitude));
        intent.putExtra("lng", FormatUtils.parseDouble(hotelDetail.longitude));
        // The capacity matches the nine entries put below. The map screen gets the whole stay so
        // it can carry the same search onward.
        Bundle bundle = new Bundle(9);
        bundle.putString("hotelId", hotelDetail.id);
        bundle.putString("cityId", params.cityId);
        bundle.putString("cityName", params.cityName);
        bundle.putString("inDateStr", params.inDateStr);
        bundle.putString("outDateStr", params.outDateStr);
        bundle.putInt("totalDays", params.totalDays);
        bundle.putString("arrivalDate", params.arrivalDate);
        bundle.putString("departureDate", params.departureDate);
        bundle.putString("channel", params.channel);
        intent.putExtra("jiudian", bundle);
        startActivity(intent);
      }
    } else if (id == R.id.tv_hotel_detail) {
      HotelDetail hotelDetail = presenter.getHotelDetail();
      if (hotelDetail != null) {
        // The page URL carries the channel, hotel id, city id and both yyyy-MM-dd dates as query
        // parameters, so the web page shows the same stay.
        StringBuilder detailUrl = new StringBuilder();
        detailUrl.append("https://travel.example/info/jiudian/?channel=")
                .append(params.channel)
                .append("&id=")
                .append(hotelDetail.id)
                .append("&cityId=")
                .append(params.cityId)
                .append("&ArrivalDate=")
                .append(params.arrivalDate)
                .append("&DepartureDate=")
                .append(params.departureDate);
        Router.openCommonWeb(detailUrl.toString());
      }
    } else if (id == R.id.layout_in_hotel) {
      Intent intent = new Intent(this, ChoiceDateActivity.class);
      // The current check-in is passed as the picker's selected date.
      SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0,
              90,
              params.arrivalDate,
              "入住");
      intent.putExtra("date_limit", dateLimit);
      // The request code 2 must match the check-in branch of onActivityResult.
      startActivityForResult(intent, 2);
    } else if (id == R.id.layout_out_hotel) {
      Intent intent = new Intent(this, ChoiceDateActivity.class);
      // The minimum check-out is the day after the current check-in, computed on the shared
      // calendar. With a check-in on day 9, the earliest selectable check-out is day 10.
      calendar.setTime(DateUtils2.parseDate(params.arrivalDate + " 00:00:00"));
      calendar.add(Calendar.DATE, 1);
      SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0,
              90,
              params.departureDate,
              "离店");
      // The minimum is set after construction, as yyyy-MM-dd, in the same format as the dates
      // passed in.
      dateLimit.setMinDate(DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd"));
      intent.putExtra("date_limit", dateLimit);
      startActivityForResult(intent, 3);
    }
  }

  @Subscribe(sticky = true)
  public void onEvent(HotelParams params) {
    // Only the first params are accepted. The sticky copy delivered after registration, or a later
    // post, is ignored once the initial query has started.
    if (this.params == null) {
      this.params = params;
      tvCollapsingTitle.setText(params.hotelName);
      inDateText.setText(params.inDateStr);
      outDateText.setText(params.outDateStr);
      totalDaysText.setText(getString(R.string.total_nights, params.totalDays));
      // Re-posting as sticky leaves the current query available to any screen that subscribes to
      // HotelParams later.
      EventBus.getDefault().postSticky(params);
      // Starts the presenter only once params exist, because getHotelParams is what the presenter
      // queries with.
      presenter.start();
    }
  }

  @Override
  public void startBooking(RoomEvent event) {
    // A null event means the room could not be booked. A RoomEvent without a rate plan fails the
    // check.
    if (event == null) {
      UiHelper.showToast("该房型暂不可订~");
    } else {
      if (event.ratePlan == null) {
        UiHelper.showToast("房型校验失败，请再试一次~");
      } else {
        // Posted sticky before the order screen starts, so that screen can receive the event when
        // it subscribes.
        EventBus.getDefault().postSticky(event);
        HotelOrderActivity.startOrder(this);
      }
    }
  }

  /**
   * Rooms are the parent rows and Room.RatePlan objects the child rows. The bind methods cast to
   * those types, so updateItems must be given Room objects whose child lists hold RatePlans.
   */
  private class RoomAdapter extends ExpandableRecyclerAdapter {

    private LayoutInflater inflater;

    RoomAdapter(Context context) {
      super(new ArrayList<>());
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RoomHolder createParentViewHolder(ViewGroup parentViewGroup) {
      View view = inflater.inflate(R.layout.item_hotel_room_list, parentViewGroup, false);
      return new RoomHolder(view);
    }

    @Override
    public RoomTypeHolder createChildViewHolder(ViewGroup childViewGroup) {
      View view = inflater.inflate(R.layout.item_hotel_room_type, childViewGroup, false);
      return new RoomTypeHolder(view);
    }

    @Override
    public void bindParentViewHolder(ParentViewHolder parentViewHolder, int parentPosition, ParentListItem parentItem) {
      RoomHolder roomHolder = (RoomHolder) parentViewHolder;
      roomHolder.bindRoom((Room) parentItem);
    }

    @Override
    public void bindChildViewHolder(ChildViewHolder childViewHolder, int parentPosition, Object childItem) {
      RoomTypeHolder typeHolder = (RoomTypeHolder) childViewHolder;
      typeHolder.bindRatePlan((Room.RatePlan) childItem);
    }
  }

  class RoomHolder extends ParentViewHolder {

    SelectableRoundedImageView bedImage;
    TextView bedText;
    TextView bedTipsText;
    TextView bedPriceText;
    TextView bedPriceLabel;
    View expandIcon;
    ImageView bookOutIcon;
    View detailsLayout;
    View priceLayout;

    RoomHolder(View itemView) {
      super(itemView);
      bedImage = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_hotel_bed);
      bedText = (TextView) itemView.findViewById(R.id.tv_hotel_bed);
      bedTipsText = (TextView) itemView.findViewById(R.id.tv_hotel_bed_tips);
      bedPriceText = (TextView) itemView.findViewById(R.id.tv_hotel_bed_price);
      bedPriceLabel = (TextView) itemView.findViewById(R.id.tv_hotel_bed_price_label);
      expandIcon = itemView.findViewById(R.id.iv_room_expand);
      bookOutIcon = (ImageView) itemView.findViewById(R.id.iv_label_book_out);
      detailsLayout = itemView.findViewById(R.id.layout_room_details);
      priceLayout = itemView.findViewById(R.id.layout_room_price);
    }

    /**
     * Tapping the row itself does nothing; expansion is driven only by the price area listener and
     * the room info dialog.
     */
    @Override
    public boolean shouldItemViewClickToggleExpansion() {
      return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void setExpanded(boolean expanded) {
      // Sets the arrow's rotation directly, with no animation, so a rebound row shows the right
      // arrow at once: 180° expanded, 0° collapsed.
      super.setExpanded(expanded);
      if (expanded) {
        expandIcon.setRotation(180f);
      } else {
        expandIcon.setRotation(0f);
      }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
      super.onExpansionToggled(expanded);
      RotateAnimation animation;
      if (expanded) {
        // Both directions animate from a half turn (180° or -180°) back to 0° around the view's
        // center over 200ms. fillAfter keeps the final frame after the animation ends.
        animation = new RotateAnimation(180f,
                0f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
      } else {
        animation = new RotateAnimation(-180f,
                0f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
      }
      animation.setDuration(200);
      animation.setFillAfter(true);
      expandIcon.startAnimation(animation);
    }

    void bindRoom(final Room room) {
      // A room with no network photo uses the default room image at the same fixed size. The
      // request is tagged with the activity so onDestroy cancels it.
      if (ImageLoaderUtils.isNetworkUrl(room.pic)) {
        Picasso.with(HotelDetailActivity.this).load(room.pic)
                .placeholder(R.mipmap.default_hotel_room)
                .resizeDimen(R.dimen.hotel_room_dimen, R.dimen.hotel_room_dimen)
                .centerCrop()
                .tag(HotelDetailActivity.this)
                .into(bedImage);
      } else {
        Picasso.with(HotelDetailActivity.this).load(R.mipmap.default_hotel_room)
                .resizeDimen(R.dimen.hotel_room_dimen, R.dimen.hotel_room_dimen)
                .centerCrop()
                .tag(HotelDetailActivity.this)
                .into(bedImage);
      }
      bedText.setText(room.getName());
      bedTipsText.setText(room.info);
      // A price of zero or below shows no price and no "from" label instead of a zero amount.
      if (room.price > 0) {
        bedPriceText.setText(FormatUtils.formatYuan(room.price));
        bedPriceLabel.setText(" 起");
      } else {
        bedPriceText.setText("");
        bedPriceLabel.setText("");
      }
      // A room counts as bookable only if its status is true and it has at least one rate plan.
      // Otherwise the price is drawn unselected and the sold-out badge is shown.
      if (room.status && !ListUtils.isNullOrEmpty(room.ratePlans)) {
        bedPriceText.setSelected(true);
        bookOutIcon.setImageDrawable(null);
      } else {
        bedPriceText.setSelected(false);
        bookOutIcon.setImageResource(R.mipmap.ic_book_out);
      }
      // The dialog's button expands the row if it is still collapsed, so closing the info leads
      // straight to the rate plans.
      detailsLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          new RoomInfoDialog(HotelDetailActivity.this,
                  room,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      if (!isExpanded()) {
                        expand();
                      }
                      dialog.dismiss();
                    }
                  }).show();
        }
      });
      // With no rate plans, the arrow is hidden but keeps its space (INVISIBLE) and the price area
      // gets no listener, so the row cannot expand. Clearing the listener matters because recycled
      // holders keep the previous row's.
      if (ListUtils.isNullOrEmpty(room.ratePlans)) {
        expandIcon.setVisibility(View.INVISIBLE);
        priceLayout.setOnClickListener(null);
      } else {
        expandIcon.setVisibility(View.VISIBLE);
        priceLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (isExpanded()) {
              collapse();
            } else {
              expand();
            }
          }
        });
      }
    }
  }

  class RoomTypeHolder extends ChildViewHolder {

    View roomInfoLayout;
    TextView nameText;
    TextView priceText;
    TextView tipsText;
    View bookLayout;
    TextView bookTipsText;
    TextView payTypeText;
    TextView amountText;
    TextView additionFeeText;
    TextView agentText;
    TextView cancelInfoText;
    TextView confirmText;

    RoomTypeHolder(View itemView) {
      super(itemView);
      nameText = (TextView) itemView.findViewById(R.id.tv_room_type_name);
      tipsText = (TextView) itemView.findViewById(R.id.tv_room_type_tips);
      priceText = (TextView) itemView.findViewById(R.id.tv_room_type_price);
      bookLayout = itemView.findViewById(R.id.layout_book_room);
      bookTipsText = (TextView) itemView.findViewById(R.id.tv_book_tips);
      payTypeText = (TextView) itemView.findViewById(R.id.tv_pay_type);
      amountText = (TextView) itemView.findViewById(R.id.tv_current_amount);
      additionFeeText = (TextView) itemView.findViewById(R.id.tv_room_type_addition_fee);
      agentText = (TextView) itemView.findViewById(R.id.tv_hotel_room_agent);
      roomInfoLayout = itemView.findViewById(R.id.layout_room_info);
      cancelInfoText = (TextView) itemView.findViewById(R.id.tv_room_cancel_info);
      confirmText = (TextView) itemView.findViewById(R.id.tv_room_confirm_now);
    }

    /**
     * Binds one rate plan. Every view is set in both branches of each check, because this holder
     * is reused for other rate plans.
     */
    void bindRatePlan(final Room.RatePlan ratePlan) {
      if (ratePlan.isAgent == 1) {
        agentText.setText("代理");
        agentText.setBackgroundResource(R.drawable.bg_stroke_blue);
      } else {
        agentText.setText("");
        agentText.setBackgroundResource(0);
      }
      nameText.setText(ratePlan.name);
      if (ratePlan.averageRate > 0) {
        priceText.setText(FormatUtils.formatYuan(ratePlan.averageRate));
      } else {
        priceText.setText("");
      }
      // The tips are cleared first, then breakfast and bed type are joined. Breakfast "A" and bed
      // "B" give "A   |   B", and either one alone is shown without a separator.
      tipsText.setText("");
      if (!TextUtils.isEmpty(ratePlan.breakfast)) {
        tipsText.setText(ratePlan.breakfast);
      }
      if (!TextUtils.isEmpty(ratePlan.bedType)) {
        if (tipsText.length() > 0) {
          tipsText.append("   |   ");
          tipsText.append(ratePlan.bedType);
        } else {
          tipsText.setText(ratePlan.bedType);
        }
      }
      cancelInfoText.setText(ratePlan.cancelPolicy);
      // Only a cancel policy equal to the free-cancellation text is shown green; any other policy,
      // including empty, is gray.
      if (TextUtils.equals(ratePlan.cancelPolicy, "免费取消")) {
        cancelInfoText.setTextColor(ContextCompat.getColor(HotelDetailActivity.this, R.color.a1_green));
      } else {
        cancelInfoText.setTextColor(ContextCompat.getColor(HotelDetailActivity.this, R.color.a1_gray));
      }
      String confirmInfos = "";
      if (ratePlan.isLastMinuteSale) {
        confirmInfos += "特价   ";
      }
      if (ratePlan.instantConfirmation) {
        confirmInfos += "立即确认   ";
      }
      confirmText.setText(confirmInfos);
      // The info row is hidden when there is no cancel policy and no special-price or
      // instant-confirm tag.
      if (cancelInfoText.length() == 0 && confirmText.length() == 0) {
        roomInfoLayout.setVisibility(View.GONE);
      } else {
        roomInfoLayout.setVisibility(View.VISIBLE);
      }
      // Only the paymentType "SelfPay" is shown as pay at hotel; any other value, including null,
      // is shown as online pay in the activated style.
      if (TextUtils.equals("SelfPay", ratePlan.paymentType)) {
        payTypeText.setText("到店付");
        payTypeText.setActivated(false);
      } else {
        payTypeText.setText("在线付");
        payTypeText.setActivated(true);
      }
      // For abroad prices, the added fee is shown as tax included per night.
      if (ratePlan.isAbroadPrice) {
        additionFeeText.setText(String.format("包含税费%1$s/晚", FormatUtils.formatYuan(ratePlan.additionFee)));
      } else {
        additionFeeText.setText("");
      }
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HotelDetail hotelDetail = presenter.getHotelDetail();
          // The parent room is found by a linear scan for the list whose children contain this
          // rate plan, using List.contains. If none matches, the room name is empty and no room
          // extension data is sent.
          Room room = null;
          Iterator iterator = roomAdapter.getDataList().iterator();
          while (iterator.hasNext()) {
            ParentListItem item = (ParentListItem) iterator.next();
            // The room lookup is repeated inside each click, not captured at bind time, so it
            // reflects the adapter's list when the tap happens.
            if (!ListUtils.isNullOrEmpty(item.getChildItemList()) && item.getChildItemList().contains(ratePlan)) {
              room = (Room) item;
              break;
            }
          }
          RoomEvent event = new RoomEvent(params.cityId,
                  params.cityName,
                  params.hotelId,
                  params.hotelName,
                  room == null ? "" : room.getName(),
                  params.inDateStr,
                  params.outDateStr,
                  params.totalDays,
                  params.arrivalDate,
                  params.departureDate,
                  ratePlan,
                  hotelDetail.phone,
                  hotelDetail.image,
                  hotelDetail.address,
                  hotelDetail.latitude,
                  hotelDetail.longitude,
                  room != null ? room.ext : null,
                  params.channel);
          // The detail dialog gets bookClickListener, which expects the clicked view's tag to be a
          // RoomEvent.
          RoomDetailDialog dialog = new RoomDetailDialog(HotelDetailActivity.this, event, bookClickListener);
          dialog.show();
        }
      });
      // Only counts from 1 to 4 show an "only N left" warning; 0 or 5 and above show nothing.
      if (ratePlan.currentAlloment > 0 && ratePlan.currentAlloment < 5) {
        amountText.setText("仅剩" + ratePlan.currentAlloment + "间");
      } else {
        amountText.setText("");
      }
      // A bookable plan enables the book button. A plan with false status shows sold out, disables
      // the button and forces the pay-type label out of its activated style.
      if (ratePlan.status) {
        bookTipsText.setText(R.string.book);
        bookTipsText.setEnabled(true);
        priceText.setSelected(true);
        bookLayout.setEnabled(true);
        bookLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Login is checked before building the event, so a logged-out user goes to login
            // without the room lookup.
            if (BaseApplication.getCurrentUser().isLogin()) {
              HotelDetail hotelDetail = presenter.getHotelDetail();
              Room room = null;
              Iterator iterator = roomAdapter.getDataList().iterator();
              while (iterator.hasNext()) {
                ParentListItem item = (ParentListItem) iterator.next();
                if (!ListUtils.isNullOrEmpty(item.getChildItemList()) && item.getChildItemList().contains(ratePlan)) {
                  room = (Room) item;
                  break;
                }
              }
              RoomEvent book = new RoomEvent(params.cityId,
                      params.cityName,
                      params.hotelId,
                      params.hotelName,
                      room == null ? "" : room.getName(),
                      params.inDateStr,
                      params.outDateStr,
                      params.totalDays,
                      params.arrivalDate,
                      params.departureDate,
                      ratePlan,
                      hotelDetail.phone,
                      hotelDetail.image,
                      hotelDetail.address,
                      hotelDetail.latitude,
                      hotelDetail.longitude,
                      room != null ? room.ext : null,
                      params.channel);
              // The event travels to bookClickListener as the view's tag, the same handoff the
              // detail dialog uses.
              view.setTag(book);
              bookClickListener.onClick(view);
            } else {
              Router.login();
            }
          }
        });
      } else {
        // Disabling the layout stops its click listener from running; a listener set on an earlier
        // binding stays attached but is not called while disabled.
        bookTipsText.setText("订完");
        bookTipsText.setEnabled(false);
        priceText.setSelected(false);
        payTypeText.setActivated(false);
        bookLayout.setEnabled(false);
      }
    }
  }
}
