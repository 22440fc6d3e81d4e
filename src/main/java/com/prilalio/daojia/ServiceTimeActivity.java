/*
 * Shows the bookable service times for a service id from the launching intent, with one ViewPager
 * page per day and a custom header on each tab, and returns the tapped slot to the caller as an
 * activity result. loadServiceTimes fetches data through DaoJiaApi. An RxJava map step parses it
 * and stores workTimeType in a field, then on the main thread the pages are built. On failure, a
 * snackbar that stays until dismissed offers a retry that repeats the whole load. setupTabs gives
 * each page a TimeFragment with that day and the work-time type; the fragment shows the day's
 * slots in a grid and, on a click, finishes the activity with the joined date and slot text.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.FragmentListPagerAdapter;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.LayoutListAdapter;
import prilalio.common.listener.ItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.api.ApiClient;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.daojia.model.ServiceTime;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses SwipeBackActivity's loading, snackbar and subscription helpers around a single fetch.
 */
public class ServiceTimeActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mTabLayout)
    TabLayout tabLayout;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    /**
     * Written during parsing and read by setupTabs; because the map step runs before onNext, each
     * page receives the value from the same response. 0 selects a four-column grid and any other
     * value a three-column one.
     */
    private int workTimeType;

    @Override
    protected int getLayoutId() {
        return R.layout.act_daojia_service_time;
    }

    @Override
    protected void initContent() {
        setupToolbar(toolbar);
        // Toolbar setup comes first, so the error snackbar has a view to anchor to.
        loadServiceTimes();
    }

    private void loadServiceTimes() {
        // The loading indicator is hidden in both onCompleted and onError.
        showLoading();
        Intent intent = getIntent();
        // Read again on every retry; a missing extra is passed on as null.
        String serviceId = intent.getStringExtra("serviceId");

        DaoJiaApi service = ApiClient.of().create(DaoJiaApi.class);
        addSubscription(service.getProcessServiceTime(serviceId)
                .map(new Func1<Result<JsonObject>, List<ServiceTime>>() {
                    @Override
                    public List<ServiceTime> call(Result<JsonObject> timeResult) {
                        return parseTimes(timeResult);
                    }

                    // Returns null unless code is 0, data is present and dateVoList exists; a null
                    // list makes onNext skip building tabs.
                    public List<ServiceTime> parseTimes(Result<JsonObject> timeResult) {
                        if (timeResult.code == 0) {
                            JsonObject result = timeResult.data;
                            if (result != null && !result.isJsonNull()) {
                                if (result.has("workTimeType")) {
                                    // workTimeType keeps its previous value, initially 0, when the
                                    // key is absent.
                                    workTimeType = result.get("workTimeType").getAsInt();
                                }
                                if (result.has("dateVoList")) {
                                    JsonElement dateTimes = result.get("dateVoList");
                                    // dateVoList is deserialized into an ArrayList of ServiceTime
                                    // through a TypeToken, because a raw class token cannot carry
                                    // the element type.
                                    return (List<ServiceTime>) GsonUtils
                                            .fromJsonElementWithType(dateTimes, new
                                                    TypeToken<ArrayList<ServiceTime>>() {
                                                    }
                                                            .getType());
                                }
                            }
                        }
                        return null;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ServiceTime>>() {

                    @Override
                    public void onNext(List<ServiceTime> times) {
                        // A null or empty result leaves the pager empty, and onCompleted still
                        // hides the loading indicator.
                        if (!ListUtils.isNullOrEmpty(times)) {
                            setupTabs(times);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After hiding the loading indicator, shows the message for the error and
                        // logs the throwable.
                        hideLoading();
                        ServiceTimeActivity.this.showLoadError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }
                }));
    }

    /**
     * The snackbar stays until dismissed, and its action reruns the whole load, including
     * showLoading.
     */
    private void showLoadError(String loadError) {
        showSnackbar(toolbar, loadError, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadServiceTimes();
            }
        });
    }

    /**
     * Builds one page per day, then replaces the tabs that setupWithViewPager creates with custom
     * headers at matching indexes.
     */
    public void setupTabs(List<ServiceTime> times) {
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());

        for (ServiceTime serviceTime : times) {
            // Removes the first slot of each non-empty day in place, so each page lists every slot
            // except the first.
            if (!ListUtils.isNullOrEmpty(serviceTime.timePointVos)) {
                serviceTime.timePointVos.remove(0);
            }
            // Each page gets the shared work-time type and its own day as a Parcelable.
            Bundle data = new Bundle(2);
            data.putInt("type", workTimeType);
            data.putParcelable("service_times", serviceTime);
            adapter.addFragmentNoTitle(TimeFragment.newInstance(data));
        }
        mViewPager.setAdapter(adapter);
        // Tabs are created from the adapter here, which is why the custom header views can only be
        // set after this call.
        tabLayout.setupWithViewPager(mViewPager);

        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabTitle = inflater.inflate(R.layout.layout_tablayout_title, null);
                // The first tab's texts start selected, since the pager opens on page 0.
                if (i == 0) {
                    tabTitle.findViewById(R.id.tv_select_weekday).setSelected(true);
                    tabTitle.findViewById(R.id.tv_select_date).setSelected(true);
                }
                TextView tvWeekday = (TextView) tabTitle.findViewById(R.id.tv_select_weekday);
                TextView tvDate = (TextView) tabTitle.findViewById(R.id.tv_select_date);
                TextView tvSelectTips = (TextView) tabTitle.findViewById(R.id.tv_select_tips);
                // Shows only the last five characters of shortDate; e.g. a ten-character value
                // keeps characters 5 to 9, and a value of five characters or fewer leaves tvDate
                // with its layout text.
                String simpleDay = times.get(i).shortDate;
                if (simpleDay.length() > 5) {
                    tvDate.setText(simpleDay.substring(simpleDay.length() - 5, simpleDay.length()));
                }
                tvWeekday.setText(times.get(i).date);
                // The tip line is hidden when the day has no tag.
                if (TextUtils.isEmpty(times.get(i).tag)) {
                    tvSelectTips.setVisibility(View.GONE);
                } else {
                    tvSelectTips.setText(times.get(i).tag);
                }
                tab.setCustomView(tabTitle);
            }
        }
    }


    /**
     * Displays one day's slots and turns a tapped slot into the activity's result.
     */
    public static class TimeFragment extends Fragment implements ItemClickListener {

        /**
         * Read from the arguments on every view creation and used again by onItemClick to build
         * the result.
         */
        private ServiceTime serviceTime;
        /**
         * Recreated with each view and cleared in onDestroyView.
         */
        private DelegateAdapter delegateAdapter;
        /**
         * Survives view recreation, since it is cleared only in onDestroy, so a rebuilt view
         * reuses it and attaches it to a new DelegateAdapter.
         */
        private LayoutListAdapter<ServiceTime.TimeData> timeAdapter;

        public static TimeFragment newInstance(Bundle data) {
            TimeFragment f = new TimeFragment();
            f.setArguments(data);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = getContext();
            RecyclerView rvTimeList = new RecyclerView(context);
            Bundle args = getArguments();
            // With no day or no slots, an empty RecyclerView is returned and no adapters are
            // created.
            serviceTime = args.getParcelable("service_times");
            if (serviceTime == null || ListUtils.isNullOrEmpty(serviceTime.timePointVos)) {
                return rvTimeList;
            }

            VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
            rvTimeList.setLayoutManager(layoutManager);
            // 可运用于多个分型Adapter加载
            delegateAdapter = new DelegateAdapter(layoutManager);
            rvTimeList.setAdapter(delegateAdapter);

            if (timeAdapter == null) {
                int type = getArguments().getInt("type", 0);

                GridLayoutHelper helper;
                // Type 0 gives four columns; any other type gives three.
                if (type == 0) {
                    helper = new GridLayoutHelper(4);
                } else {
                    helper = new GridLayoutHelper(3);
                }
                // The same spacing is used as the margin on all four sides, and half of it as the
                // gap between cells.
                int spacing = getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
                helper.setMargin(spacing, spacing, spacing, spacing);
                helper.setGap(spacing / 2);
                // With auto-expand off, a short last row keeps the column width instead of
                // stretching.
                helper.setAutoExpand(false);

                timeAdapter = new LayoutListAdapter<ServiceTime.TimeData>(context, helper, R.layout
                        .item_daojia_service_time, serviceTime.timePointVos) {
                    @Override
                    protected void onBindItem(ItemHolder holder, ServiceTime.TimeData item, int position) {
                        TextView tvShowText = holder.findTextView(R.id.tv_show_text);
                        TextView tvShowTips = holder.findTextView(R.id.tv_show_tips);

                        tvShowText.setText(item.timePoint);
                        // A slot with a serviceTag is shown disabled with its tag; INVISIBLE
                        // rather than GONE keeps the cell height equal for untagged slots.
                        if (TextUtils.isEmpty(item.serviceTag)) {
                            tvShowTips.setVisibility(View.INVISIBLE);
                            tvShowText.setEnabled(true);
                            holder.itemView.setEnabled(true);
                        } else {
                            tvShowTips.setVisibility(View.VISIBLE);
                            tvShowTips.setText(item.serviceTag);
                            tvShowText.setEnabled(false);
                            holder.itemView.setEnabled(false);
                        }
                    }

                };
                // This fragment handles clicks, using the position to read the slot back from the
                // adapter.
                timeAdapter.setClickListener(this);
            }
            // Adds the new or reused adapter to this view's delegate adapter.
            delegateAdapter.addAdapter(timeAdapter);
            return rvTimeList;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (delegateAdapter != null) {
                delegateAdapter.clear();
                delegateAdapter = null;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (timeAdapter != null) {
                timeAdapter.clear();
                timeAdapter = null;
            }
        }

        /**
         * Joins the day's date, shortDate and the slot with commas; e.g. A, B and C give "A,B,C".
         * service_count is added only when positive, then the activity finishes with RESULT_OK.
         */
        @Override
        public void onItemClick(View v, int position) {
            ServiceTime.TimeData timeData = timeAdapter.getItem(position);
            String result = serviceTime.date + "," + serviceTime.shortDate + ","
                    + timeData.timePoint;
            Intent intent = new Intent();
            intent.putExtra("service_time", result);
            if (timeData.serviceCount > 0) {
                intent.putExtra("service_count", timeData.serviceCount);
            }
            // The result goes to the host activity, which closes and returns it to whatever
            // started it.
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
