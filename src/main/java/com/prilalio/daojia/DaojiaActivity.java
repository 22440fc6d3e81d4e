/*
 * Runs a service listing screen: a title showing the current location, three filter selectors
 * (business, time, sort), and one RecyclerView with a four-column grid of industry categories
 * above a paged list of services. Every query setting lives in the ArrayMap returned by the
 * presenter's getParams. Each user action edits that map, then calls presenter.start() for a full
 * reload or loadServices() for the service list only. The presenter answers through the DaojiaView
 * callbacks (showBrands, showServiceTimes, showIndustryCategories, showServices, onError). The
 * presenter must exist before initViews touches getParams, and loadLocation must fill in the
 * location keys before the first start().
 */
package com.prilalio.daojia;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.LayoutListAdapter;
import prilalio.common.adapter.SingleChoiceAdapter;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.location.LocationHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.daojia.model.BusinessModel;
import com.prilalio.daojia.model.IndustryCategory;
import com.prilalio.daojia.model.ServiceModel;
import com.prilalio.daojia.model.ServiceTime;
import com.prilalio.daojia.presenter.DaojiaMainContract.DaojiaPresenter;
import com.prilalio.daojia.presenter.DaojiaMainContract.DaojiaView;
import com.prilalio.daojia.presenter.MainPresenterImpl;

import rx.Subscription;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registered with ARouter under this path, so other screens open it by path; the "supplier" intent
 * extra supplies the industry code and is also passed on to the search screen.
 */
@Route(path = "/daojia/home")
public class DaojiaActivity extends BaseActivity implements
        View.OnClickListener,
        ItemClickListener,
        DaojiaView {

    /**
     * Assigned only through setPresenter, which rejects null; stays null until the
     * MainPresenterImpl constructor calls back into onSuccess.
     */
    private DaojiaPresenter presenter;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.common_layout_selector)
    View headerView;

    @BindView(R.id.tv_selector_one)
    AppCompatTextView tvBusiness;

    @BindView(R.id.tv_selector_two)
    AppCompatTextView tvTime;

    @BindView(R.id.tv_selector_three)
    AppCompatTextView tvSequence;

    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    private BusinessPopup businessPopup;
    /**
     * Set by showBrands with an extra leading entry added at index 0; the business popup's click
     * positions index straight into this same list.
     */
    private List<BusinessModel> businesses;

    private ServiceTimePopup serviceTimePopup;
    /**
     * Kept only when the presenter returns a non-empty list, so an empty answer leaves the
     * previous days in place.
     */
    private List<ServiceTime> serviceTimes;

    private ListPopupWindow sortPopup;
    /**
     * Created together with the sort popup on the first tap of the third selector, so it is null
     * until then; onActivityResult checks for that before resetting it.
     */
    private SingleChoiceAdapter sortAdapter;

    private DelegateAdapter delegateAdapter;

    private LayoutListAdapter<IndustryCategory> industryAdapter;
    /**
     * Position of the highlighted industry cell; onBindItem compares each position against it, so
     * changing it needs notifyDataSetChanged to redraw both the old and the new cell.
     */
    private int selectedIndustryIndex = 0;

    private LayoutListAdapter<ServiceModel> serviceAdapter;

    /**
     * Static, so it outlives this activity instance: loadLocation fills it from the device
     * location and onActivityResult replaces it with the place the user picked.
     */
    public static PoiInfo currentPoi;

    @Override
    public void onSuccess(Object presenter) {
        // This is the only place the presenter field gets set. initViews relies on the
        // MainPresenterImpl constructor calling back here before it reaches getParams.
        setPresenter((DaojiaPresenter) presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_daojia_home;
    }

    @Override
    protected void initViews() {
        // Placeholder text until loadLocation replaces it with a street, address or city.
        tvTitle.setText(R.string.location_ing);

        // the presenter hands itself back through onSuccess
        new MainPresenterImpl(this);

        // getStringExtra returns null when the extra is absent, and the map then holds null under
        // this key.
        presenter.getParams().put("industryCode", getIntent().getStringExtra("supplier"));

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mSuperRecyclerView.setLayoutManager(layoutManager);

        // The pool caps recycled views per view type: up to 12 for type 0 and up to 10 for type 1,
        // the type the service adapter reports from getItemViewType.
        final RecyclerView.RecycledViewPool recycledViewPool = mSuperRecyclerView.getRecycledViewPool();
        mSuperRecyclerView.setRecycledViewPool(recycledViewPool);
        recycledViewPool.setMaxRecycledViews(0, 12);
        recycledViewPool.setMaxRecycledViews(1, 10);

        // The DelegateAdapter lays out its child adapters in the order they are added: the
        // industry grid first, then the services.
        delegateAdapter = new DelegateAdapter(layoutManager);
        mSuperRecyclerView.setAdapter(delegateAdapter);


        final int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
        // Four columns, with the 12dp dimension used for both gaps and for padding on all four
        // sides; with auto-expand off, a short last row keeps normal cell widths instead of
        // stretching.
        final GridLayoutHelper gridHelper = new GridLayoutHelper(4);
        gridHelper.setBgColor(Color.WHITE);
        gridHelper.setGap(padding);
        gridHelper.setPadding(padding, padding, padding, padding);
        gridHelper.setHGap(padding);
        gridHelper.setAutoExpand(false);
        industryAdapter = new LayoutListAdapter<IndustryCategory>(this, gridHelper, R.layout.text_view_rectangle) {

            @Override
            protected void onBindItem(ItemHolder holder, IndustryCategory item, int position) {
                TextView tv = holder.findTextView(android.R.id.text1);
                tv.setText(item.industryCategoryName);
                tv.setSelected(position == selectedIndustryIndex);
            }
        };

        industryAdapter.setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A tap on the already highlighted cell does nothing; otherwise the highlight
                // moves, page 1 is requested for the tapped category and only the service list
                // reloads.
                if (selectedIndustryIndex != position) {
                    selectedIndustryIndex = position;
                    industryAdapter.notifyDataSetChanged();
                    resetFilters();
                    ArrayMap<String, Object> params = presenter.getParams();
                    params.put("limit", 1);
                    params.put("industryCategoryId", industryAdapter.getItem(position).industryCategoryId);

                    presenter.loadServices();
                }
            }

        });
        delegateAdapter.addAdapter(industryAdapter);

        // Services are laid out as a list, 2px apart.
        final LinearLayoutHelper serviceHelper = new LinearLayoutHelper(2);
        serviceAdapter = new LayoutListAdapter<ServiceModel>(this, serviceHelper, R.layout.item_daojia_service) {

            @Override
            protected void onBindItem(ItemHolder holder, ServiceModel item, int position) {
                ImageView ivSellerIcon = holder.findImageView(R.id.iv_seller_icon);
                ImageLoaderUtils.loadEmptyImage(DaojiaActivity.this, item.iconUrl, ivSellerIcon);
                holder.findTextView(R.id.tv_service_name).setText(item.serviceName);
                holder.findTextView(R.id.tv_service_seller).setText(item.brandName);

                // A non-empty statusDescription always wins; without one, the label is hidden for
                // serviceable items and shows fixed out-of-range text for the rest.
                if (!TextUtils.isEmpty(item.statusDescription)) {
                    holder.findTextView(R.id.tv_canService_state).setText(item.statusDescription);
                    holder.findTextView(R.id.tv_canService_state).setVisibility(View.VISIBLE);
                } else {
                    if (item.isCanService) {
                        holder.findTextView(R.id.tv_canService_state).setVisibility(View.GONE);
                    } else {
                        holder.findTextView(R.id.tv_canService_state).setText("不在服\n务范围内");
                        holder.findTextView(R.id.tv_canService_state).setVisibility(View.VISIBLE);
                    }
                }

                // A maxSellPrice of zero means a single price, shown as "price/unit"; any other
                // value shows a range, "sellPrice~maxSellPrice/unit".
                if (item.maxSellPrice == 0) {
                    holder.findTextView(R.id.tv_price_range).setText(
                            String.format("%1$s/%2$s", FormatUtils.formatYuan(item.sellPrice), item.unitName));
                } else {
                    holder.findTextView(R.id.tv_price_range).setText(String.format("%1$s~%2$s/%3$s",
                            FormatUtils.formatYuan(item.sellPrice),
                            FormatUtils.formatYuan(item.maxSellPrice),
                            item.unitName));
                }
                holder.findTextView(R.id.tv_good_comment_count).setText(String.format("好评数: %1$s", item.goodCommentCount));
            }

            // Every service row reports type 1, which ties it to the pool limit of 10 set above.
            @Override
            public int getItemViewType(int position) {
                return 1;
            }

        };
        // Service taps go to this activity's onItemClick, which opens the detail screen.
        serviceAdapter.setItemClickListener(this);
        delegateAdapter.addAdapter(serviceAdapter);
        // The next page number comes from integer division: with 40 items loaded, 40 / 20 + 1 = 3,
        // and a partial last page such as 45 items also gives 3.
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // "limit" holds the page number, pages hold 20 services
                presenter.getParams().put("limit", serviceAdapter.getItemCount() / 20 + 1);
                presenter.loadServices();
            }
        });

        // The retry action on the error view reruns the full query with whatever parameters are
        // currently in the map.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {

            @Override
            public void onReload(View v) {
                presenter.start();
            }

        });

        tvBusiness.setText("选择商家");
        tvTime.setText("选择时间");
        tvSequence.setText("选择排序");

        // From API 23 (M) the TextView tints its own compound drawables. Below that, the drawable
        // at index 2, the right-hand one, is tinted directly, so each selector must have a right
        // drawable set in the layout.
        final ColorStateList orangeColor = ContextCompat.getColorStateList(this, R.color.color_gray_orange);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBusiness.setCompoundDrawableTintList(orangeColor);
            tvTime.setCompoundDrawableTintList(orangeColor);
            tvSequence.setCompoundDrawableTintList(orangeColor);
        } else {
            DrawableCompat.setTintList(tvBusiness.getCompoundDrawables()[2], orangeColor);
            DrawableCompat.setTintList(tvTime.getCompoundDrawables()[2], orangeColor);
            DrawableCompat.setTintList(tvSequence.getCompoundDrawables()[2], orangeColor);
        }

        findViewById(R.id.iv_btn_back).setOnClickListener(this);
        findViewById(R.id.iv_btn_search).setOnClickListener(this);
        findViewById(R.id.layout_selector_one).setOnClickListener(this);
        findViewById(R.id.layout_selector_two).setOnClickListener(this);
        findViewById(R.id.layout_selector_three).setOnClickListener(this);

        // Paired with the unregister in onDestroy; while registered, every String posted to the
        // default bus reaches onEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Picks the title from the current location, falling back from street to full address to city
     * when a value is empty. It copies the position into currentPoi and the query map, then starts
     * the first full load.
     */
    @Override
    protected void loadLocation() {
        BDLocation location = LocationHelper.getInstance().getLocation();
        String title = location.getStreet();
        if (TextUtils.isEmpty(title)) {
            title = location.getAddrStr();
            if (TextUtils.isEmpty(title)) {
                title = location.getCity();
            }
        }

        tvTitle.setText(title);
        tvTitle.setOnClickListener(this);

        // The shared static instance is reused when it already exists, so other holders of the
        // reference see the updated fields.
        if (currentPoi == null) {
            currentPoi = new PoiInfo();
        }
        currentPoi.location = new LatLng(location.getLatitude(), location.getLongitude());
        currentPoi.name = title;
        currentPoi.address = location.getAddrStr();
        currentPoi.city = location.getCity();
        currentPoi.name = location.getDistrict();

        // These four keys are what presenter.start() queries with; onActivityResult overwrites the
        // same keys for a picked place.
        ArrayMap<String, Object> params = presenter.getParams();
        params.put("latitude", location.getLatitude());
        params.put("longitude", location.getLongitude());
        params.put("city", location.getCity());
        params.put("county", location.getDistrict());

        presenter.start();
    }

    /**
     * Fails fast on null, so a missing callback from the presenter surfaces here rather than at
     * the first getParams call.
     */
    public void setPresenter(DaojiaPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter, "Presenter can not be null");
    }

    @Override
    public void addSubscription(Subscription... notice) {
        super.addSubscription(notice);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * The error text is not shown. The error view appears only when no services are loaded;
     * otherwise the list stays visible, so a failed next page does not hide items already loaded.
     */
    @Override
    public void onError(String error) {
        if (serviceAdapter.isEmpty()) {
            mSuperRecyclerView.showErrorView();
        } else {
            mSuperRecyclerView.showContent();
        }
    }

    /**
     * A non-empty list is modified in place: an entry with only a brandName set is inserted at
     * index 0 and the list is kept. An empty or null list leaves the previous list untouched, and
     * an existing popup gets the argument as passed.
     */
    @Override
    public void showBrands(List<BusinessModel> businesses) {
        if (!ListUtils.isEmpty(businesses)) {
            this.businesses = businesses;
            BusinessModel allBusiness = new BusinessModel();
            allBusiness.brandName = "全部";
            this.businesses.add(0, allBusiness);
        }

        if (businessPopup != null) {
            businessPopup.setBusinesses(businesses);
        }
    }

    @Override
    public void showServiceTimes(List<ServiceTime> serviceTimes) {
        if (!ListUtils.isEmpty(serviceTimes)) {
            this.serviceTimes = serviceTimes;
        }

        if (serviceTimePopup != null) {
            serviceTimePopup.setDays(serviceTimes);
        }
    }

    /**
     * Replaces every category. selectedIndustryIndex is not touched, so the highlight stays at the
     * same position.
     */
    @Override
    public void showIndustryCategories(List<IndustryCategory> categories) {
        industryAdapter.clear();
        industryAdapter.addAll(categories);
    }

    /**
     * A result that arrives while not loading more is a new query, so the old rows are cleared
     * first. For example, 20 items keep paging open, while 7 items, or an empty page after earlier
     * rows, mark the end; an empty first page shows the empty view.
     */
    @Override
    public void showServices(List<ServiceModel> list) {
        if (!mSuperRecyclerView.isLoadingMore()) {
            serviceAdapter.clear();
        }

        if (ListUtils.isEmpty(list)) {
            if (serviceAdapter.isEmpty()) {
                mSuperRecyclerView.showEmptyView();
            } else {
                serviceAdapter.addAll(list);
                mSuperRecyclerView.setNoMoreData();
            }
        } else {
            serviceAdapter.addAll(list);
            if (list.size() < 20) {
                mSuperRecyclerView.setNoMoreData();
            } else {
                mSuperRecyclerView.showContent();
            }
        }
    }

    /**
     * Only the loading state is touched: it shows the dialog and the refresh indicator and swaps
     * any empty or error view back to content. The query parameters are left to each caller.
     */
    private void resetFilters() {
        showLoading();
        mSuperRecyclerView.setRefreshing(true);
        mSuperRecyclerView.showContent();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped, which also keeps popups
        // from being built or shown twice.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.iv_btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_btn_search) {
            // The supplier extra is forwarded under a different key, "order_type".
            ARouter
                    .getInstance()
                    .build("/daojia/search")
                    .withString("order_type", getIntent().getStringExtra("supplier"))
                    .navigation(this);
        } else if (v.getId() == R.id.layout_selector_one) {
            // The first tap with no data only fetches. showBrands then feeds any popup that
            // already exists, so the user has to tap again to open it.
            if (ListUtils.isEmpty(businesses)) {
                presenter.loadBrands();
            } else {
                // The popup is built once and then reused; its click handler reads the businesses
                // field at click time, so later showBrands results are indexed correctly.
                if (businessPopup == null) {
                    businessPopup = new BusinessPopup(this, businesses, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            resetFilters();
                            ArrayMap<String, Object> params = presenter.getParams();

                            tvBusiness.setText(businesses.get(position).brandName);
                            if (!tvBusiness.isSelected()) {
                                tvBusiness.setSelected(true);
                            }

                            // Choosing a business sets brandId, resets the category to 0 and the
                            // page to 1, then runs a full start() rather than a service-only
                            // reload.
                            params.put("brandId", businesses.get(position).brandId);
                            params.put("industryCategoryId", 0);
                            params.put("limit", 1);
                            presenter.start();

                            tvBusiness.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                            businessPopup.dismiss();
                        }

                    });
                    businessPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            tvBusiness.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                        }
                    });
                }

                businessPopup.showAsDropDown(headerView);

                // The up arrow marks the popup as open; both the dismiss listener and the
                // selection handler put the down arrow back.
                tvBusiness.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_arrow_up, 0);
            }
        } else if (v.getId() == R.id.layout_selector_two) {
            if (ListUtils.isEmpty(serviceTimes)) {
                presenter.loadServiceTimes();
            } else {
                if (serviceTimePopup == null) {
                    serviceTimePopup = new ServiceTimePopup(this, serviceTimes, new ServiceTimePopup.ServiceTimeListener() {

                        @Override
                        public void onTimeSelected(String dateLabel, String date, String serviceTime) {
                            resetFilters();

                            ArrayMap<String, Object> params = presenter.getParams();
                            params.put("limit", 1);

                            // An empty date or time removes its key entirely, so the query carries
                            // no constraint for it instead of an empty value.
                            if (TextUtils.isEmpty(date)) {
                                params.remove("date");
                            } else {
                                params.put("date", date);
                            }

                            if (TextUtils.isEmpty(serviceTime)) {
                                params.remove("serviceTime");
                            } else {
                                params.put("serviceTime", serviceTime);
                            }
                            presenter.loadServices();


                            // Builds a "date(time)" label, with fixed fallback text for each half
                            // that is empty.
                            tvTime.setText(String.format("%1$s(%2$s)",
                                    TextUtils.isEmpty(dateLabel) ? "不限日期" : dateLabel,
                                    TextUtils.isEmpty(serviceTime) ? "时间" : serviceTime
                            ));
                            if (!tvTime.isSelected()) {
                                tvTime.setSelected(true);
                            }
                            tvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                            serviceTimePopup.dismiss();
                        }

                    });

                    serviceTimePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            tvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                        }
                    });
                }

                serviceTimePopup.showAsDropDown(headerView);

                tvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_arrow_up, 0);
            }
        } else if (v.getId() == R.id.layout_selector_three) {
            // Built lazily on the first tap, anchored under the selector header and modal, so a
            // tap outside dismisses it before reaching the screen.
            if (sortPopup == null) {
                sortPopup = new ListPopupWindow(this);
                sortPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                sortPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                sortPopup.setAnchorView(headerView);
                sortPopup.setModal(true);

                sortAdapter = new SingleChoiceAdapter(this, new String[]{"推荐排序", "价格从低到高", "好评从高到低"});
                sortPopup.setAdapter(sortAdapter);
                sortPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking the option that is already checked does nothing. Position 0
                        // removes the sort key, 1 sorts by price and 2 by quality; the list
                        // restarts at page 1.
                        if (position != sortAdapter.getCheckedPosition()) {
                            resetFilters();

                            sortAdapter.setCheckedPosition(position);
                            tvSequence.setText((CharSequence) sortAdapter.getItem(position));
                            if (!tvSequence.isSelected()) {
                                tvSequence.setSelected(true);
                            }

                            ArrayMap<String, Object> params = presenter.getParams();
                            if (position == 0) {
                                params.remove("sort");
                            } else if (position == 1) {
                                params.put("sort", "price");
                            } else if (position == 2) {
                                params.put("sort", "quality");
                            }

                            params.put("limit", 1);
                            presenter.loadServices();


                            sortPopup.dismiss();
                        }
                    }
                });
                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        tvSequence.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                    }
                });
            }

            sortPopup.show();

            tvSequence.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_arrow_up, 0);
        } else if (v.getId() == R.id.tv_title) {
            // A picked place comes back through onActivityResult, which handles request code 2
            // with a "poi_info" extra.
            Router.openLocationPicker(this, "daojia");
        }
    }

    /**
     * After a place is picked, every filter label and query key goes back to its default, the new
     * coordinates and city replace the location keys, and a full start() reloads the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                PoiInfo poi = data.getParcelableExtra("poi_info");
                if (poi != null) {
                    tvTitle.setText(poi.name);
                    currentPoi = poi;

                    selectedIndustryIndex = 0;
                    resetFilters();

                    tvBusiness.setText("选择商家");
                    tvBusiness.setSelected(false);

                    tvTime.setText("选择时间");
                    tvTime.setSelected(false);

                    // Checked only here because the sort adapter exists only once the sort popup
                    // has been opened; -1 unchecks every option, so any later pick counts as a
                    // change.
                    if (sortAdapter != null) {
                        tvSequence.setText("选择排序");
                        tvSequence.setSelected(false);
                        sortAdapter.setCheckedPosition(-1);
                    }

                    ArrayMap<String, Object> params = presenter.getParams();
                    params.remove("date");
                    params.remove("serviceTime");
                    params.remove("sort");
                    params.remove("brandId");
                    params.put("industryCategoryId", 0);
                    params.put("limit", 1);
                    // Reads from the new currentPoi, so a picked place without a location would
                    // fail here.
                    params.put("latitude", currentPoi.location.latitude);
                    params.put("longitude", currentPoi.location.longitude);
                    params.put("city", currentPoi.city);
                    params.put("county", currentPoi.address);

                    presenter.start();
                }
            }
        }
    }

    /**
     * Opens the detail screen for the tapped service, passing its id, industry code and
     * serviceable flag.
     */
    @Override
    public void onItemClick(View view, int position) {
        ServiceModel service = serviceAdapter.getItem(position);
        ARouter
                .getInstance()
                .build("/daojia/detail")
                .withString("serviceId", service.serviceId)
                .withString("industryCode", service.industryCode)
                .withBoolean("isCanService", service.isCanService)
                .navigation(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any String posted to the default bus arrives here; only "brand_sold_out" triggers a full
     * reload with the current parameters.
     */
    @Subscribe
    public void onEvent(String msg) {
        if (TextUtils.equals(msg, "brand_sold_out")) {
            presenter.start();
        }
    }

}
