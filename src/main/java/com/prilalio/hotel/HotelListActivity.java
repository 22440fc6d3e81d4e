/*
 * Shows a paged list of hotels with a bottom bar of four filter buttons: combined filters, area,
 * star/price, and sort. The search parameters arrive once as a sticky EventBus event, which is
 * delivered while the activity is registered between onStart and onStop, and are handed to the
 * presenter. The presenter reports back through showHotels, onError and showEmptyMessage. Every
 * filter edits the presenter's query map in place and then calls reload(), which clears the list
 * and restarts the presenter. onEvent relies on presenter, which is set when the presenter created
 * in initViews calls setPresenter.
 */
package com.prilalio.hotel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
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

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.SingleChoiceAdapter;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.listener.ImageScrollListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.RecyclerViewUtils;
import prilalio.common.widget.recycler.SuperRecyclerView;

import com.squareup.picasso.Picasso;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.hotel.contract.HotelListPresenter;
import com.prilalio.hotel.contract.HotelListView;
import com.prilalio.hotel.model.Hotel;
import com.prilalio.hotel.model.HotelParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import rx.Subscription;

/**
 * ARouter registers this activity under this path; the detail screen is reached the same way by
 * path in onItemClick.
 */
@Route(path = "/jiudian/list")
public class HotelListActivity extends SwipeBackActivity
    implements View.OnClickListener, ItemClickListener, HotelListView {

  private TextView searchView;
  private SwipeRefreshLayout mSwipeRefresh;
  private SuperRecyclerView mSuperRecyclerView;
  private RecyclerAdapterBase<Hotel> hotelAdapter;
  private AppCompatTextView tv_filter_one;
  private AppCompatTextView tv_filter_two;
  private AppCompatTextView tv_filter_three;
  private AppCompatTextView tv_filter_four;

  /**
   * Last selections returned by MixChoiceActivity. They are passed back when it reopens, and
   * compared with a new result so an unchanged result skips reloading.
   */
  private String brands, facilities, themes;

  private View filterLayout;
  /**
   * Pixel distance the filter bar slides down when it is hidden while scrolling.
   */
  private int dimen_50;
  /**
   * The star/price dialog and the sort popup are created on first tap and reused, so their
   * selections persist between openings.
   */
  private StarPriceDialog starRatePopup;
  private ListPopupWindow sortPopup;
  private SingleChoiceAdapter sortAdapter;
  private HotelListPresenter presenter;
  /**
   * Null until onEvent delivers it. Search and the first three filter buttons do nothing while it
   * is null.
   */
  private HotelParams hotelParams;

  @Override
  public void setPresenter(Object presenter) {
    // Throws ClassCastException if given anything other than a HotelListPresenter.
    attachPresenter((HotelListPresenter) presenter);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.act_hotel_list;
  }

  @Override
  protected void initViews() {

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    searchView = (TextView) findViewById(R.id.tv_search_view);
    mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
    mSuperRecyclerView = (SuperRecyclerView) findViewById(R.id.mSuperRecyclerView);

    //底部的筛选栏
    filterLayout = findViewById(R.id.layout_filter);
    tv_filter_one = (AppCompatTextView) findViewById(R.id.tv_filter_one);
    tv_filter_two = (AppCompatTextView) findViewById(R.id.tv_filter_two);
    tv_filter_three = (AppCompatTextView) findViewById(R.id.tv_filter_three);
    tv_filter_four = (AppCompatTextView) findViewById(R.id.tv_filter_four);

    Resources res = getResources();

    dimen_50 = res.getDimensionPixelOffset(R.dimen.preference_height);

    searchView.setOnClickListener(this);
    tv_filter_one.setOnClickListener(this);
    tv_filter_two.setOnClickListener(this);
    tv_filter_three.setOnClickListener(this);
    tv_filter_four.setOnClickListener(this);

    //设置刷新动画
    mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
    // Pull-to-refresh is off; the layout only shows its spinner when showLoading or hideLoading
    // drive it.
    mSwipeRefresh.setEnabled(false);
    //初始化数据
    mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    tv_filter_one.setText("综合筛选");
    tv_filter_one.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_shaixuan, 0, 0);
    tv_filter_two.setText("区域位置");
    tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_weizhi, 0, 0);
    tv_filter_three.setText("星级/价格");
    tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_jiage, 0, 0);
    tv_filter_four.setText("排序");
    tv_filter_four.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_paixu, 0, 0);

    //底部筛选项的选中样式
    ColorStateList stateList = ContextCompat.getColorStateList(this, R.color.white_orange_text_color);
    // API 23 and later can tint compound drawables on the TextView. Older versions tint index 1 of
    // getCompoundDrawables() instead, which is the top slot where each icon was set above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      tv_filter_one.setCompoundDrawableTintList(stateList);
      tv_filter_two.setCompoundDrawableTintList(stateList);
      tv_filter_three.setCompoundDrawableTintList(stateList);
      tv_filter_four.setCompoundDrawableTintList(stateList);
    } else {
      DrawableCompat.setTintList(tv_filter_one.getCompoundDrawables()[1], stateList);
      DrawableCompat.setTintList(tv_filter_two.getCompoundDrawables()[1], stateList);
      DrawableCompat.setTintList(tv_filter_three.getCompoundDrawables()[1], stateList);
      DrawableCompat.setTintList(tv_filter_four.getCompoundDrawables()[1], stateList);
    }

    //创建时通过setPresenter回调绑定到当前页面
    new HotelListPresenterImpl(this);

    hotelAdapter = new RecyclerAdapterBase<Hotel>(this, R.layout.item_hotel_list) {

      @Override
      protected void bindItem(ItemHolder holder, Hotel item, int position) {

        // Non-network picture values fall back to the default hotel image. Network loads are
        // tagged with this activity so onDestroy can cancel them with cancelTag.
        if (ImageLoaderUtils.isNetworkUrl(item.pic)) {
          Picasso.with(HotelListActivity.this)
              .load(item.pic)
              .placeholder(R.mipmap.empty_img)
              .error(R.mipmap.default_hotel)
              .resizeDimen(R.dimen.common_iv_width, R.dimen.common_iv_height)
              .centerCrop()
              .tag(HotelListActivity.this)
              .into(holder.getImageView(R.id.iv_hotel));
        } else {
          Picasso.with(HotelListActivity.this)
              .load(R.mipmap.default_hotel)
              .into(holder.getImageView(R.id.iv_hotel));
        }
        holder.getTextView(R.id.tv_hotel_name).setText(item.name);
        holder.getTextView(R.id.tv_hotel_type).setText(item.type);

        // A recommendation of exactly "0%" is shown as blank text rather than a zero score.
        if (TextUtils.equals(item.recommend, "0%")) {
          holder.getTextView(R.id.tv_hotel_recommend).setText("");
        } else {
          holder.getTextView(R.id.tv_hotel_recommend)
              .setText(String.format("推荐度 %1$s", item.recommend));
        }

        holder.getTextView(R.id.tv_hotel_address)
            .setText(String.format("%1$s  %2$s", item.districtName, item.landmark));
        holder.getTextView(R.id.tv_hotel_distance).setText(item.distance);
        // The price is formatted with trailing zeros trimmed by FormatUtils.
        holder.getTextView(R.id.tv_price).setText(FormatUtils.trimFloatZeros(item.price));
      }
    };

    mSuperRecyclerView.setAdapter(hotelAdapter);

    // The reload action on the error or empty view restarts the presenter without clearing the
    // list first.
    mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
      @Override
      public void onReload(View v) {
        presenter.start();
      }
    });

    // Scrolling to the footer asks the presenter for more hotels; the page number comes from
    // getNextPage.
    mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        presenter.reloadHotels();
      }
    });

    hotelAdapter.setItemClickListener(this);
    // Hides the filter bar while scrolling down and shows it while scrolling up. filterHidden
    // tracks the state so each animation starts only once per change.
    mSuperRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      private boolean filterHidden = false;

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // When scrolling stops on the last item with the bar hidden, the bar comes back. For
        // example, with 20 items the last visible position 19 equals count - 1, so the bar shows.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && filterHidden) {
          int position = RecyclerViewUtils.getLastVisiblePosition(recyclerView);
          int count = hotelAdapter.getItemCount();
          if (position == count - 1) {
            ViewCompat.animate(filterLayout).translationY(0).setDuration(200).withLayer().start();
            filterHidden = false;
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Hiding starts only from a fully shown bar (translation 0). Any dy of zero or less counts
        // as upward and restores the bar.
        if (dy > 0) {
          if (!filterHidden) {
            if (filterLayout.getTranslationY() == 0) {
              ViewCompat.animate(filterLayout).translationY(dimen_50).setDuration(200).withLayer().start();
              filterHidden = true;
            }
          }
        } else {
          if (filterHidden) {
            if (filterLayout.getTranslationY() != 0) {
              ViewCompat.animate(filterLayout).translationY(0).setDuration(200).withLayer().start();
              filterHidden = false;
            }
          }
        }
      }
    });

    mSuperRecyclerView.addOnScrollListener(new ImageScrollListener(this));
  }

  /**
   * Does nothing unless a location or a city id is present. Otherwise it empties the list, resets
   * the load-more footer, shows the loading view and restarts the presenter, which picks up
   * whatever the callers just put into the query map.
   */
  private void reload() {
    //有定位或城市id时才进行网络请求
    if (hotelParams.bdLocation != null || !TextUtils.isEmpty(hotelParams.cityId)) {
      hotelAdapter.clear();
      mSuperRecyclerView.loadMoreComplete();
      mSuperRecyclerView.showLoading(true);
      presenter.start();
    }
  }

  public void attachPresenter(HotelListPresenter presenter) {
    // Rejects a null presenter through Preconditions.
    this.presenter = Preconditions.checkNotNull(presenter);
  }

  @Override
  public void showItems(Subscription... subscribers) {
    // Hands the presenter's Rx subscriptions to the base activity's addSubscriptions.
    addSubscriptions(subscribers);
  }

  @Override
  public void showLoading() {
    // Sets the refresh spinner through UiHelper's delayed call rather than directly.
    UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
  }

  @Override
  public void hideLoading() {
    UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
  }

  @Override
  public void onError(String msg) {
    // With nothing on screen, a full error view replaces the list and its reload action calls
    // presenter.start. With items already loaded, only the footer is reset so the list stays
    // visible.
    if (hotelAdapter.isEmpty()) {
      mSuperRecyclerView.showError(0, msg);
    } else {
      mSuperRecyclerView.loadMoreComplete();
    }
  }

  @Override
  public int getNextPage() {
    // Assumes pages of 20 items. With 40 items, 40 / 20 + 1 = 3. With 45 items, the integer
    // division still gives page 3.
    return hotelAdapter.getItemCount() / 20 + 1;
  }

  @Override
  public void showHotels(List<Hotel> hotels) {

    // An empty page means no matches if the list is empty, or the end of results if items are
    // already shown.
    if (ListUtils.isEmpty(hotels)) {
      if (hotelAdapter.isEmpty()) {
        mSuperRecyclerView.showEmpty(0, "无匹配酒店\n请更换筛选条件重试~");
      } else {
        mSuperRecyclerView.showNoMore();
      }
    } else {
      // A short page is the last one. For example, 13 items shows "no more", while exactly 20
      // leaves load-more enabled.
      if (hotels.size() < 20) {
        //当一页返回的数量小于20条时（网络请求的数据就这些了），禁止点击加载更多
        mSuperRecyclerView.showNoMore();
      } else {
        //刷新完成
        mSuperRecyclerView.loadMoreComplete();
      }
      hotelAdapter.addAll(hotels);
    }

    //数据加载完毕,显示底部筛选栏
    if (filterLayout.getTranslationY() != 0) {
      ViewCompat.animate(filterLayout).translationY(0).setDuration(200).withLayer().start();
    }

  }

  @Override
  public void showEmptyMessage(String empty) {
    //显示如果没有数据如何显示
    if (hotelAdapter.isEmpty()) {
      mSuperRecyclerView.showEmpty(0, empty);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 3 is used when opening MixChoiceActivity. If all three returned values equal
    // the stored ones, nothing is changed or reloaded.
    if (Activity.RESULT_OK == resultCode && 3 == requestCode) {
      String brands = data.getStringExtra("brands");
      String facilities = data.getStringExtra("facilities");
      String themes = data.getStringExtra("themes");

      if (TextUtils.equals(brands, this.brands)
          && TextUtils.equals(this.facilities, facilities)
          && TextUtils.equals(this.themes, themes)) {
        //没有更改
        return;
      }

      this.brands = brands;
      this.facilities = facilities;
      this.themes = themes;

      ArrayMap<String, Object> maps = presenter.getQueryParams();
      // The old keys are removed first so a cleared selection does not leave a stale value in the
      // map.
      maps.remove("BrandId");
      maps.remove("Facilities");
      maps.remove("ThemeIds");

      // The button is marked selected if any value is non-empty, and only non-empty values are put
      // back into the map.
      if (TextUtils.isEmpty(brands) && TextUtils.isEmpty(facilities) && TextUtils.isEmpty(themes)) {
        tv_filter_one.setSelected(false);
      } else {
        tv_filter_one.setSelected(true);
        if (!TextUtils.isEmpty(this.brands)) {
          maps.put("BrandId", this.brands);
        }
        if (!TextUtils.isEmpty(this.facilities)) {
          maps.put("Facilities", this.facilities);
        }
        if (!TextUtils.isEmpty(this.themes)) {
          maps.put("ThemeIds", this.themes);
        }
      }
      reload();
    } else if (Activity.RESULT_OK == resultCode && 15 == requestCode) {
      //选择行政区或者商圈
      ArrayMap<String, Object> maps = presenter.getQueryParams();

      // Request code 15 is ChoiceGeoActivity, which received hotelParams as a sticky event. The
      // area is read back from hotelParams, not from the result intent. Only the first non-empty
      // of districtId, zone and locationId is sent, in that order.
      maps.remove("DistrictId");
      maps.remove("Zone");
      maps.remove("LocationId");

      if (!TextUtils.isEmpty(hotelParams.districtId)) {
        maps.put("DistrictId", this.hotelParams.districtId);
      } else if (!TextUtils.isEmpty(hotelParams.zone)) {
        maps.put("Zone", this.hotelParams.zone);
      } else if (!TextUtils.isEmpty(hotelParams.locationId)) {
        maps.put("LocationId", this.hotelParams.locationId);
      }
      tv_filter_two.setSelected(true);
      reload();
      //清除数据
    } else if (-2 == resultCode && 15 == requestCode) {
      // A result code of -2 for the area screen clears all three area fields and keys, then
      // reloads without an area.
      hotelParams.districtId = null;
      hotelParams.zone = null;
      hotelParams.locationId = null;

      ArrayMap<String, Object> maps = presenter.getQueryParams();

      maps.remove("DistrictId");
      maps.remove("Zone");
      maps.remove("LocationId");

      tv_filter_two.setSelected(false);

      reload();
    } else if (Activity.RESULT_OK == resultCode && 6 == requestCode) {

      // Request code 6 is HotKeywordsActivity. The new keyword is read from hotelParams, and
      // choosing it resets every other filter: dialog, sort popup, params fields, stored
      // selections and query keys. Only QueryText is kept.
      searchView.setText(hotelParams.keywords);

      tv_filter_one.setSelected(false);
      tv_filter_two.setSelected(false);
      tv_filter_three.setSelected(false);
      tv_filter_four.setSelected(false);

      //清空所有的筛选条件,保存关键词
      if (starRatePopup != null) starRatePopup.clear();
      // Position -1 leaves no sort item checked. sortAdapter exists whenever sortPopup does, since
      // both are created together.
      if (sortPopup != null) sortAdapter.setSelectedPosition(-1);

      hotelParams.starRate = null;
      hotelParams.lowRate = 0;
      hotelParams.highRate = 0;

      hotelParams.districtId = null;
      hotelParams.zone = null;
      hotelParams.locationId = null;

      brands = facilities = themes = null;

      ArrayMap<String, Object> maps = presenter.getQueryParams();
      maps.remove("BrandId");
      maps.remove("Facilities");
      maps.remove("ThemeIds");

      maps.remove("DistrictId");
      maps.remove("Zone");
      maps.remove("LocationId");

      maps.remove("StarRate");
      maps.remove("LowRate");
      maps.remove("HighRate");

      maps.remove("Sort");

      maps.put("QueryText", hotelParams.keywords);

      reload();

    } else if (-2 == resultCode && 6 == requestCode) {
      // A result code of -2 from the search screen drops only the keyword; the other filters stay
      // in the map.
      hotelParams.keywords = null;
      ArrayMap<String, Object> maps = presenter.getQueryParams();
      maps.remove("QueryText");
      searchView.setText("");

      reload();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registering here delivers any sticky HotelParams posted before this activity started.
    // Unregistering in onStop means no events arrive while stopped.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Stops the presenter, detaches listeners, and cancels Picasso loads tagged with this activity
    // before the base class tears down.
    if (presenter != null) presenter.stop();

    mSuperRecyclerView.clearOnScrollListeners();
    mSuperRecyclerView.setOnLoadMoreListener(null);
    hotelAdapter.clear();
    Picasso.with(this).cancelTag(this);
    super.onDestroy();

    hotelParams = null;
  }

  /**
   * @param v The view that was clicked.
   */
  @Override
  public void onClick(View v) {

    // Rapid repeated taps are ignored so a screen or popup is not opened twice.
    if (DisplayUtils.isFastDoubleClick()) return;

    int ID = v.getId();

    if (ID == R.id.tv_search_view) {

      if (hotelParams == null) {
        //上一个页面还没传过来数据,不能搜索
        return;
      }

      // hotelParams is posted sticky for the search screen. Request code 6 ties its result to the
      // keyword branch of onActivityResult.
      EventBus.getDefault().postSticky(hotelParams);
      startActivityForResult(new Intent(this, HotKeywordsActivity.class), 6);
    } else if (ID == R.id.tv_filter_one) {//选择星级酒店/品牌/时尚主题/房间设施

      if (hotelParams == null) return;
      // The current supplier, city and combined selections are passed so the choice screen can
      // preselect them.
      Bundle params = new Bundle(5);

      params.putString("supplier", hotelParams.channel);
      params.putString("city_id", hotelParams.cityId);
      params.putString("brands", brands);
      params.putString("facilities", facilities);
      params.putString("themes", themes);

      startForResult(MixChoiceActivity.class, 3, params);
    } else if (ID == R.id.tv_filter_two) {//选择商圈

      if (hotelParams == null) return;
      EventBus.getDefault().postSticky(hotelParams);
      startActivityForResult(new Intent(this, ChoiceGeoActivity.class), 15);
    } else if (ID == R.id.tv_filter_three) {//选择星级/房价

      if (hotelParams == null) return;
      if (starRatePopup == null) {
        // Built once with the star rate and low rate in hotelParams at that moment. Later openings
        // reuse it, so it keeps its own state until clear() is called after a keyword search.
        starRatePopup = new StarPriceDialog(this, hotelParams.starRate, hotelParams.lowRate);
        starRatePopup.setListener(
            new StarPriceDialog.OnFilterSubmitListener() {
              @Override
              public void onFilterSelected(String rateName, String starRate, int lowRate,
                  int highRate) {

                //选择星级
                if (TextUtils.isEmpty(starRate)) {
                  // An empty star rate removes the key. A price range of 0 and 0 removes both
                  // keys. Otherwise both are put, even if only one is non-zero: for example,
                  // lowRate 300 and highRate 0 puts both values.
                  presenter.getQueryParams().remove("StarRate");
                } else {
                  presenter.getQueryParams().put("StarRate", starRate);
                }

                //选择金额范围
                if (lowRate == 0 && highRate == 0) {
                  presenter.getQueryParams().remove("LowRate");
                  presenter.getQueryParams().remove("HighRate");
                } else {
                  presenter.getQueryParams().put("LowRate", lowRate);
                  presenter.getQueryParams().put("HighRate", highRate);
                }

                //清空底部的标签状态
                if (TextUtils.isEmpty(starRate) && lowRate == 0 && highRate == 0) {
                  // The button stays selected if either the star rate or the price range is set.
                  tv_filter_three.setSelected(false);
                } else {
                  tv_filter_three.setSelected(true);
                }

                reload();
                starRatePopup.dismiss();
              }
            });
      }
      starRatePopup.show();
    } else if (ID == R.id.tv_filter_four) {//排序

      // The popup is built once, full width, anchored to the filter bar and modal. The adapter
      // lists the hotel_sort_array strings.
      if (sortPopup == null) {
        sortPopup = new ListPopupWindow(this);
        sortPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bottom_background));
        sortPopup.setAnimationStyle(R.style.DialogAnimation);
        sortPopup.setAnchorView(filterLayout);
        sortPopup.setDropDownGravity(Gravity.START);
        sortPopup.setVerticalOffset(DisplayUtils.dpToPx(2.0F));
        sortPopup.setModal(true);

        sortAdapter =
            new SingleChoiceAdapter(this, getResources().getStringArray(R.array.hotel_sort_array));
        sortPopup.setAdapter(sortAdapter);
        sortPopup.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                sortAdapter.setSelectedPosition(position);

                // Positions 0 to 4 map to the sort keys in list order. Any other position leaves
                // Sort unchanged but still selects the button and reloads.
                switch (position) {
                  case 0:
                    presenter.getQueryParams().put("Sort", "Default");
                    break;
                  case 1:
                    presenter.getQueryParams().put("Sort", "StarRankDesc");
                    break;
                  case 2:
                    presenter.getQueryParams().put("Sort", "RateDesc");
                    break;
                  case 3:
                    presenter.getQueryParams().put("Sort", "RateAsc");
                    break;
                  case 4:
                    presenter.getQueryParams().put("Sort", "DistanceAsc");
                    break;
                }

                tv_filter_four.setSelected(true);
                reload();
                sortPopup.dismiss();
              }
            });
      }
      sortPopup.show();
    }
  }

  @Override
  public void onItemClick(View view, int position) {
    if (DisplayUtils.isFastDoubleClick()) return;
    try {
      // A clone carries the chosen hotel's id and name to the detail screen without changing this
      // screen's params. CloneNotSupportedException is only logged, and then no navigation
      // happens.
      HotelParams params = hotelParams.clone();
      Hotel hotel = hotelAdapter.getItem(position);
      params.hotelId = hotel.id;
      params.hotelName = hotel.name;
      //酒店id/酒店名称必要参数
      EventBus.getDefault().postSticky(params);
      ARouter.getInstance().build("/jiudian/detail").navigation(this);
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
  }

  /**
   * 接收上一个页面通过eventbus传递的酒店参数
   */
  @Subscribe(sticky = true)
  public void onEvent(HotelParams params) {
    // Only the first delivery is used. This activity also posts hotelParams sticky before opening
    // the search and area screens, so re-registering in onStart can deliver it again; this check
    // ignores that repeat.
    if (hotelParams != null) {
      //只接收第一次传递的参数
      return;
    }

    this.hotelParams = params;
    //立马归还eventbus发送的参数
    EventBus.getDefault().removeStickyEvent(hotelParams);

    if (!TextUtils.isEmpty(hotelParams.keywords)) {
      //酒店关键词
      searchView.setText(hotelParams.keywords);
    }
    // Starts the first search with the received parameters.
    presenter.searchHotels(hotelParams);

    //价格和星级的数据
    if (!TextUtils.isEmpty(hotelParams.starRate) || hotelParams.lowRate > 0) {
      // The star/price button is marked when a star rate or a positive low rate arrived; highRate
      // alone is not checked.
      tv_filter_three.setSelected(true);
    }
  }
}
