/*
 * Shows a doctor's profile and weekly schedule, then lets the user pick a bookable time slot.
 * initView creates the presenter, which loads booking terms. A sticky DoctorEntity event,
 * delivered once EventBus registers in onStart, fills the header and builds one ViewPager page per
 * calendar week of schedule. When MyHandler receives a date and duration, it stores them in the
 * shared extras Bundle and asks the presenter for slots. The slots come back through
 * showDoctorTime into a reusable ChoiceDoctorTimeDialog, and the Bundle, with hid and hbTime
 * added, goes on to HospitalOrderActivity.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.FragmentListPagerAdapter;
import prilalio.common.support.ImageLoaderUtils;
import com.ralrovio.android.prilalio.life.model.hospital.DoctorEntity;
import com.ralrovio.android.prilalio.life.model.hospital.DoctorTime;
import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.util.Preconditions;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.ListUtils;
import prilalio.common.util.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public class DoctorDetailActivity extends SwipeBackActivity implements DoctorDetailContact.View {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.pre_week)
    TextView preWeek;
    @BindView(R.id.next_week)
    TextView nextWeek;
    @BindView(R.id.date_area)
    TextView dateArea;
    @BindView(R.id.mViewPager)
    ViewPager viewpager;
    @BindView(R.id.mPageIndicator)
    LinearLayout indicator;
    private DoctorDetailContact.Presenter mPresenter;
    Handler mHandler;
    private ChoiceDoctorTimeDialog choiceDoctorTimeDialog;
    /**
     * Intent extras used as shared state: the presenter reads its query keys from it, MyHandler
     * and the slot dialog write into it, and it is forwarded to HospitalOrderActivity.
     */
    private Bundle bundle;
    /**
     * Holds one indicator dot per week page; onPageSelected recolours them.
     */
    private ArrayList<ImageView> mPointViews;

    @Override
    protected int getLayoutId() {
        return R.layout.act_doctor_detail;
    }

    @Override
    protected void initView() {
        bundle = getIntent().getExtras();
        toolbar.setTitle(bundle.getString("deptName"));
        setupToolbar(toolbar);
        // The presenter's constructor calls setPresenter, so mPresenter is assigned before start()
        // on the next line. Reversing the order would leave mPresenter null when start() is
        // called.
        new DoctorDetailPresenter(this);
        mPresenter.start();
        mHandler = new MyHandler();
    }

    @Override
    public void setPresenter(@NonNull DoctorDetailContact.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        showProgressDialog();
        // Hides any retry snackbar left from an earlier failure while the new request runs.
        dismissSnackbar();
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    @Override
    public void onError(String error) {
        // The indefinite snackbar stays until the user acts on it. Its action re-runs the slot
        // query with the date and duration currently held in the bundle.
        showSnackbar(toolbar, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.queryDoctorTimes();
            }
        });
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers the sticky DoctorEntity to onEvent, so the schedule is drawn
        // each time the activity starts with such an event pending.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop keeps events from reaching a stopped activity.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        viewpager.clearOnPageChangeListeners();
        // Nulling bundle lets MyHandler recognise a destroyed activity and drop late messages.
        bundle.clear();
        bundle = null;
        super.onDestroy();
    }

    @OnClick({R.id.pre_week, R.id.next_week})
    void onWeekClick(View view) {
        // Fast repeat taps are dropped. ViewPager clamps an index outside the adapter range, so
        // the first and last pages need no extra bounds check here.
        if (DisplayUtils.isFastDoubleClick()) return;
        if (view.getId() == R.id.pre_week) {
            viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
        } else {
            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
        }
    }

    @Override
    public void showDoctorTime(List<DoctorTime> doctorTimeList) {
        // The dialog is built once; later results reuse it through updateDatas, which resets the
        // selection and disables submit.
        if (choiceDoctorTimeDialog == null) {
            choiceDoctorTimeDialog = new ChoiceDoctorTimeDialog(this, doctorTimeList, bundle.getString("clinicDate"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String rules = mPresenter.getRules();
                    // With no terms loaded, booking proceeds directly. Otherwise the terms are
                    // shown and booking waits for confirm, while cancel does nothing.
                    if (rules == null) {
                        DoctorTime doctorTime = choiceDoctorTimeDialog.getItem();
                        // The chosen slot's values are added to the shared bundle, so
                        // HospitalOrderActivity receives them along with the hospital, department,
                        // doctor and date keys already stored there.
                        bundle.putString("hid", doctorTime.hid);
                        bundle.putString("hbTime", doctorTime.hbTime);
                        openActivity(HospitalOrderActivity.class, bundle);
                    } else {
                        new AlertDialog.Builder(DoctorDetailActivity.this)
                                .setTitle("预约挂号条款")
                                .setMessage(rules)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DoctorTime doctorTime = choiceDoctorTimeDialog.getItem();
                                        bundle.putString("hid", doctorTime.hid);
                                        bundle.putString("hbTime", doctorTime.hbTime);
                                        openActivity(HospitalOrderActivity.class, bundle);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                    // The slot dialog closes in both branches. Dismissing it leaves the adapter
                    // selection in place, so getItem in the confirm handler still returns the
                    // tapped slot.
                    choiceDoctorTimeDialog.dismiss();
                }
            });
        } else {
            choiceDoctorTimeDialog.updateDatas(doctorTimeList, bundle.getString("clinicDate"));
        }
        choiceDoctorTimeDialog.show();
    }

    /**
     * Builds one DoctorScheduleFragment per week, each given the full schedule and its own seven
     * dates. dateList must hold pageSize * 7 entries, because page i takes indices i*7 up to but
     * excluding (i+1)*7. Dots and the page listener are added only when there is more than one
     * week.
     */
    private void initViewPager(DoctorEntity doctorEntity, final ArrayList<String> dateList, final int pageSize) {
        FragmentListPagerAdapter mTabsAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < pageSize; i++) {
            Bundle extras = new Bundle(2);
            extras.putParcelableArrayList("schedule_list", doctorEntity.schedule);
            // Copying the subList into a new ArrayList gives each page's bundle its own list,
            // independent of dateList.
            extras.putStringArrayList("date_list", new ArrayList<>(dateList.subList(i * 7, (i + 1) * 7)));
            mTabsAdapter.addFragmentNoTitle(DoctorScheduleFragment.newInstance(extras));
        }
        viewpager.setAdapter(mTabsAdapter);
        if (pageSize != 1) {
            if (mPointViews == null) {
                mPointViews = new ArrayList<>(pageSize);
            }
            ImageView pointView;
            for (int i = 0; i < pageSize; i++) {
                pointView = new ImageView(this);
                pointView.setPadding(5, 0, 5, 0);
                // The first dot starts highlighted because the pager opens on page 0.
                if (i == 0) {
                    pointView.setImageResource(R.drawable.page_indicator_orange_focused);
                } else {
                    pointView.setImageResource(R.drawable.page_indicator_gray);
                }
                mPointViews.add(pointView);
                indicator.addView(pointView);
            }
            viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    if (ListUtils.isEmpty(mPointViews)) return;
                    int count = mPointViews.size();
                    for (int i = 0; i < count; i++) {
                        ImageView pointView = mPointViews.get(i);
                        if (position == i) {
                            pointView.setImageResource(R.drawable.page_indicator_orange_focused);
                        } else {
                            pointView.setImageResource(R.drawable.page_indicator_gray);
                        }
                    }

                    // Each page covers seven consecutive dates: for position 1, start is 7 and end
                    // is 13, so the label runs from dateList[7] to dateList[13].
                    int start = position * 7;
                    int end = start + 6;
                    dateArea.setText(DateUtil.getdate2(dateList.get(start)) + "-" + DateUtil.getdate2(dateList.get(end)));
                    // The arrows hide at the edges: the previous arrow on the first page, the next
                    // arrow on the last.
                    if (position == 0) {
                        preWeek.setVisibility(View.INVISIBLE);
                    } else {
                        preWeek.setVisibility(View.VISIBLE);
                    }
                    if (position == pageSize - 1) {
                        nextWeek.setVisibility(View.INVISIBLE);
                    } else {
                        nextWeek.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Treats the first schedule entry as the earliest date and the last as the latest, so schedule
     * must be non-empty. The difference of their DateUtil.judgeWeeks values plus one gives the
     * number of week pages: dates in the same week give 1. dateList then receives every day from
     * the start of the first week, pageSize * 7 days in total. ParseException from the date
     * helpers propagates to onEvent.
     */
    private void showDoctorSchedule(DoctorEntity doctorEntity) throws ParseException {
        String firstClinicDate = doctorEntity.schedule.get(0).clinicDate;
        String finalClinicDate = doctorEntity.schedule.get(doctorEntity.schedule.size() - 1).clinicDate;
        int pageSize = DateUtil.judgeWeeks(finalClinicDate) - DateUtil.judgeWeeks(firstClinicDate) + 1;
        // A single week has nowhere to page to, so both arrows are hidden. initViewPager then
        // skips the dots and the page listener.
        if (pageSize == 1) {
            preWeek.setVisibility(View.INVISIBLE);
            nextWeek.setVisibility(View.INVISIBLE);
        }
        ArrayList<String> dateList = new ArrayList<>();
        String firstDayStart = DateUtil.getWeekStart(firstClinicDate);
        dateList.add(firstDayStart);
        Date firstDate = DateUtils2.parseDate(firstDayStart + " 00:00:00");
        Calendar c = Calendar.getInstance();
        c.setTime(firstDate);
        // Steps one day at a time from the parsed week start, so Calendar handles month and year
        // boundaries. For 2 weeks, this adds 13 days after the start, giving 14 dates.
        for (int j = 0; j < pageSize * 7 - 1; j++) {
            c.add(Calendar.DATE, 1);
            dateList.add(DateUtils2.formatDate(c.getTime(), "yyyy-MM-dd"));
        }
        // Sets the label for the first week here, since ViewPager does not call onPageSelected for
        // the page it opens on.
        dateArea.setText(DateUtil.getdate2(dateList.get(0)) + "-" + DateUtil.getdate2(dateList.get(6)));
        initViewPager(doctorEntity, dateList, pageSize);
    }

    /**
     * Event 专家预约排班
     *
     * @param event 数据
     */
    @Subscribe(sticky = true)
    public void onEvent(DoctorEntity event) {
        // Fills the header from the event, except the hospital name, which comes from the intent
        // extras.
        TextView tvDoctorName = (TextView) ButterKnife.findById(this, R.id.tv_doctor_name);
        tvDoctorName.setText(event.doctorName);
        TextView tvDoctorHospital = (TextView) ButterKnife.findById(this, R.id.tv_doctor_hospital);
        tvDoctorHospital.setText(bundle.getString("hospitalName"));
        TextView tvDoctorLevel = (TextView) ButterKnife.findById(this, R.id.tv_doctor_level);
        tvDoctorLevel.setText(event.doctorTitle);
        ImageView ivDoctorPhoto = (ImageView) ButterKnife.findById(this, R.id.iv_doctor_photo);
        // Only network URLs go to Picasso, with a placeholder while loading and the default doctor
        // image on failure. Any other value shows the default image directly.
        if (ImageLoaderUtils.isNetworkUrl(event.doctorPhoto)) {
            Picasso.with(this).load(event.doctorPhoto).placeholder(R.mipmap.empty_img).error(R.mipmap.hospital_doctor_default).into(ivDoctorPhoto);
        } else {
            ivDoctorPhoto.setImageResource(R.mipmap.hospital_doctor_default);
        }
        try {
            showDoctorSchedule(event);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Removing the sticky event stops it from being delivered again when onStart registers
        // after the activity returns.
        EventBus.getDefault().removeStickyEvent(event);
    }


    /**
     * Handler 更新出诊日期和时段并重新查询号源
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // bundle is null after onDestroy, so messages that arrive late are ignored.
            if (msg == null || bundle == null) return;
            // Only what == 100 is handled. It carries a clinic date, duration and fee, which
            // overwrite the bundle keys the presenter's slot query reads, and then the query runs.
            if (msg.what == 100) {
                Bundle data = msg.getData();
                String clinicDate = data.getString("clinicDate");
                String clinicDuration = data.getString("clinicDuration");
                float regFee = data.getFloat("regFee");
                bundle.putString("clinicDate", clinicDate);
                bundle.putString("clinicDuration", clinicDuration);
                bundle.putFloat("regFee", regFee);
                mPresenter.queryDoctorTimes();
            }
        }
    }
}
