/*
 * Loads the available days and time slots for the service id passed in the intent, and shows one
 * tab and one ChoiceServiceTimeFragment per day. initView creates the API client and starts
 * requestServiceTime. A successful response first stores workTimeType, which the fragments read
 * when they attach, then passes the parsed day list to showDateTabs. A failed request shows a
 * snackbar that stays until its action retries the request.
 */
package com.prilalio.daojia;

import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.FragmentListPagerAdapter;
import prilalio.common.support.ErrorHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.api.ApiClient;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.daojia.model.ServiceTime;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 到家-选择服务时间
 */
@Route(path = "/daojia/choicetime")
public class DaoJiaChoiceServiceTimeActivity extends BaseActivity {

    @BindView(R.id.mTabLayout)
    TabLayout tabLayout;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private DaoJiaApi serviceApi;
    /**
     * Public so ChoiceServiceTimeFragment can read it in onAttach. It stays 0 when the response
     * has no workTimeType, which leaves the grids at their default column count.
     */
    public int workTimeType;

    @Override
    protected int getLayoutId() {
        return R.layout.act_choice_service_time;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        serviceApi = ApiClient.getInstance().create(DaoJiaApi.class);
        requestServiceTime();
    }

    private void requestServiceTime() {
        showLoading();
        // The subscription is handed to BaseActivity through addSubscription, and results are
        // observed on the main thread because both callbacks update views.
        addSubscription(serviceApi.getServiceTime(getIntent().getStringExtra("serviceId"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        hideLoading();
                        // Only a zero code with data that is neither null nor JSON null counts as
                        // success; anything else shows the server's message as a toast.
                        if (result.code == 0 && result.data != null && !result.data.isJsonNull()) {
                            JsonObject obj = result.data;
                            if (obj.has("workTimeType")) {
                                workTimeType = obj.get("workTimeType").getAsInt();
                            }
                            // Without dateVoList no tabs are built, and the screen stays empty
                            // after loading ends.
                            if (obj.has("dateVoList")) {
                                List<ServiceTime> list = GsonUtils.fromJson(obj.get("dateVoList").getAsJsonArray(), new TypeToken<List<ServiceTime>>() {
                                }.getType());
                                showDateTabs(list);
                            }
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.error(throwable, throwable.getMessage());
                    }
                }));
    }

    private void onError(String msg) {
        // LENGTH_INDEFINITE keeps the snackbar up until its action is tapped. The action calls
        // requestServiceTime again, so a failed load can be retried any number of times.
        showSnackbar(toolbar, msg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestServiceTime();
            }
        });
    }

    /**
     * 显示时间选择Tab
     */
    public void showDateTabs(List<ServiceTime> serviceTimes) {
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        for (ServiceTime time : serviceTimes) {
            // Each non-empty day loses its first time point before its fragment receives the list,
            // so that grid shows only the remaining entries.
            if (!ListUtils.isEmpty(time.timePointVos)) {
                time.timePointVos.remove(0);
            }
            adapter.addFragmentNoTitle(ChoiceServiceTimeFragment.newInstance(time));
        }
        mViewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(mViewPager);

        // 添加自定义的title view
        LayoutInflater inflater = getLayoutInflater();
        // Tab i, fragment i and serviceTimes.get(i) line up because exactly one fragment is added
        // per ServiceTime, in list order.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = inflater.inflate(R.layout.layout_tablayout_title, null);
                // Only the first tab starts with its weekday and date views selected, matching the
                // ViewPager's initial page.
                if (i == 0) {
                    view.findViewById(R.id.tv_select_weekday).setSelected(true);
                    view.findViewById(R.id.tv_select_date).setSelected(true);
                }
                TextView tv_weekday = (TextView) view.findViewById(R.id.tv_select_weekday);
                TextView tv_selectdate = (TextView) view.findViewById(R.id.tv_select_date);
                TextView tv_selecttips = (TextView) view.findViewById(R.id.tv_select_tips);
                String dateStr = serviceTimes.get(i).shortDate;
                // Only the last five characters of shortDate are shown, so a ten-character value
                // shows characters 5 to 9. A value of five characters or fewer is not set here, so
                // the layout's own text stays.
                if (dateStr.length() > 5) {
                    tv_selectdate.setText(dateStr.substring(dateStr.length() - 5, dateStr.length()));
                }
                tv_weekday.setText(serviceTimes.get(i).date);
                // An empty tag hides the tip view with GONE, so it takes no space in the tab
                // title.
                if (TextUtils.isEmpty(serviceTimes.get(i).tag)) {
                    tv_selecttips.setVisibility(View.GONE);
                } else {
                    tv_selecttips.setText(serviceTimes.get(i).tag);
                }
                tab.setCustomView(view);
            }
        }
    }
}
