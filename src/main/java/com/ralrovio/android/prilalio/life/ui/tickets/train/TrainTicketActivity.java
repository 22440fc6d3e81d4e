/*
 * Train ticket search screen. The user picks from and to stations and a leave date, and the query
 * button opens TrainScheduleActivity with those values and the best-train switch state. The
 * station and date pickers are separate activities started for a result and matched back by
 * request code in onActivityResult. Up to five recent from-to pairs are kept as JSON in
 * preferences and shown in a list inflated from a ViewStub on first use. A supplier strip is
 * filled from the network, and the selected item's tag is kept in mSupplier.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilalio.greendao.Station;
import com.prilalio.greendao.StationDao;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.RecentQueryAdapter;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.factory.ViewFactory;
import com.ralrovio.android.prilalio.life.model.FromTo;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceDateActivity;
import com.ralrovio.android.prilalio.life.ui.tickets.ChoiceFromToActivity;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import com.ralrovio.android.prilalio.life.widget.calendar.SimpleMonthAdapter;
import com.ralrovio.android.prilalio.life.widget.view.RotateAnimation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.calbenor.utils.logger.L;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TrainTicketActivity extends SwipeBackActivity {

    @BindView(R.id.tv_from_station)
    TextView tvFrom;
    @BindView(R.id.tv_to_station)
    TextView tvTo;
    @BindView(R.id.iv_change_station)
    View changeStation;
    @BindView(R.id.tv_leave_date)
    TextView tvLeaveDate;
    @BindView(R.id.switch_train_best)
    SwitchCompat mSwitchTrain;
    /**
     * Leave date as yyyy-MM-dd; tvLeaveDate shows it without the year, followed by a weekday.
     */
    private String leaveDate;
    @BindView(R.id.layout_recent_query)
    View layoutRecentQuery;
    /**
     * Both stay null until showRecentQuery builds the recent list. The query button tests mAdapter
     * to decide whether that list exists yet.
     */
    private ListView mListView;
    private RecentQueryAdapter mAdapter;
    /**
     * Starts from the intent's supplier extra, then is replaced by the tag of each selected strip
     * item.
     */
    private String mSupplier;
    /**
     * Time of the last onStart, which onStop uses to measure how long the screen was visible.
     */
    private long initTime;

    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.act_train_ticket;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);
        // Read before querySuppliers, so the starting supplier is available when the strip is
        // built.
        mSupplier = getIntent().getStringExtra("supplier");
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                mSupplier = ObjectUtils.toString(item.getTag());
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });
        querySuppliers();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // From 14:00 on, the default leave date moves to the next day. At 15:30 it becomes
        // tomorrow; at 13:59 it stays today.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 14) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        leaveDate = DateUtil.formatDateTime(calendar.getTime(), "yyyy-MM-dd");
        // substring(5) drops the "yyyy-" prefix, leaving "MM-dd", and formatWeek receives the
        // weekday of the same Calendar.
        tvLeaveDate.setText(leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(calendar.get(Calendar.DAY_OF_WEEK)));

        // Recent Query (Up to 5 unique query)
        ArrayList<FromTo> fromToList = (ArrayList<FromTo>) GsonUtils.fromArray(
                PreferenceUtil.getRecentTrain(),
                new TypeToken<ArrayList<FromTo>>() {
                }.getType());
        // The recent panel is built here only when saved entries exist; otherwise the first query
        // builds it.
        if (!ListUtils.isEmpty(fromToList)) {
            showRecentQuery(fromToList);
        }
    }

    /**
     * Shows the recent panel and inflates its ViewStub. A ViewStub can be inflated only once, and
     * this method runs only while mAdapter is null, from afterViews or from the first query. The
     * footer adds one extra row after the items.
     */
    private void showRecentQuery(ArrayList<FromTo> fromToList) {
        layoutRecentQuery.setVisibility(View.VISIBLE);
        ViewStub viewStub = (ViewStub) findViewById(R.id.mViewStub);
        viewStub.inflate();
        mListView = (ListView) findViewById(R.id.lv_recent);
        mAdapter = new RecentQueryAdapter(this, fromToList);
        mListView.setAdapter(mAdapter);
        mListView.addFooterView(getLayoutInflater().inflate(R.layout.layout_footer_view, null));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at position getCount(). Tapping it clears the adapter, hides the
                // panel and list, and removes the saved JSON; the adapter is kept, so the next
                // query refills it instead of inflating again. Any other row copies its pair into
                // the station fields.
                if (position == mAdapter.getCount()) {
                    mAdapter.clear();
                    layoutRecentQuery.setVisibility(View.INVISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                    PreferenceUtil.setRecentTrain(null);
                } else {
                    FromTo fromTo = mAdapter.getItem(position);
                    tvFrom.setText(fromTo.from);
                    tvTo.setText(fromTo.to);
                }
            }
        });
    }

    @OnClick({R.id.layout_from_station, R.id.layout_to_from_station, R.id.iv_change_station,
            R.id.layout_action_leave_date, R.id.btn_query_ticket})
    void onClickListener(View view) {
        // Drops a click that ViewUtils reports as too close to the previous one.
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_from_station:
                // Both station pickers get order_type huoche. Request codes 119 and 136 tell
                // onActivityResult which field to fill.
                Bundle extras = new Bundle(1);
                extras.putString("order_type", "huoche");
                startForResult(ChoiceFromToActivity.class, 119, extras);
                break;
            case R.id.layout_to_from_station:
                Bundle extras1 = new Bundle(1);
                extras1.putString("order_type", "huoche");
                startForResult(ChoiceFromToActivity.class, 136, extras1);
                break;
            case R.id.iv_change_station:
                // Rotates the swap icon about its own centre for 500 ms; setFillAfter keeps the
                // final angle.
                final float centerX = changeStation.getWidth() / 2.0f;
                final float centerY = changeStation.getHeight() / 2.0f;
                RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, false);
                rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                rotateAnim.setFillAfter(true);
                rotateAnim.setDuration(500);
                changeStation.startAnimation(rotateAnim);
                // change from to station
                int[] fromLocation = new int[2];
                tvFrom.getLocationOnScreen(fromLocation);
                int[] toLocation = new int[2];
                tvTo.getLocationOnScreen(toLocation);
                // The set and its end listener are created once. playTogether gets fresh animators
                // on every click, so the distances match the current layout.
                if (animatorSet == null) {
                    animatorSet = new AnimatorSet().setDuration(300);
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tvFrom.setTranslationX(0);
                            tvTo.setTranslationX(0);
                            CharSequence from = tvFrom.getText();
                            tvFrom.setText(tvTo.getText());
                            tvTo.setText(from);
                        }
                    });
                }
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(tvFrom, "translationX", toLocation[0] - fromLocation[0]),
                        ObjectAnimator.ofFloat(tvTo, "translationX", fromLocation[0] - toLocation[0])
                );
                animatorSet.start();
                break;
            case R.id.layout_action_leave_date:
                // The chosen date comes back under request code 153.
                SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 60, leaveDate, "出发");
                Bundle extras2 = new Bundle(1);
                extras2.putParcelable("date_limit", dateLimit);
                startForResult(ChoiceDateActivity.class, 153, extras2);
                break;
            case R.id.btn_query_ticket:
                String from = tvFrom.getText().toString();
                String to = tvTo.getText().toString();
                // Equal station names show a toast and stop before the recent list is touched or
                // navigation happens.
                if (from.equals(to)) {
                    UIHelper.showToast("起始站和终点站不能一样哦~");
                    break;
                }

                // The adapter's item list is edited in place, then notifyDataSetChanged is called.
                // The same pair is removed first, the fifth entry is dropped when five remain, and
                // the new pair goes to the front. Starting from [A-B, C-D, E-F, G-H, I-J], query
                // C-D gives [C-D, A-B, E-F, G-H, I-J], and query K-L gives [K-L, A-B, C-D, E-F,
                // G-H].
                if (mAdapter != null) {
                    List<FromTo> fromToList = mAdapter.getItems();

                    Iterator<FromTo> iterator = fromToList.iterator();

                    while (iterator.hasNext()) {
                        FromTo fromTo = iterator.next();
                        if (from.equals(fromTo.from) && to.equals(fromTo.to)) {
                            iterator.remove();
                            break;
                        }
                    }

                    if (fromToList.size() == 5) {
                        fromToList.remove(4);
                    }
                    FromTo fromTo = new FromTo(from, to);
                    fromToList.add(0, fromTo);
                    // Re-shows the panel and list after the footer hid them.
                    if (layoutRecentQuery.getVisibility() == View.INVISIBLE) {
                        layoutRecentQuery.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    PreferenceUtil.setRecentTrain(GsonUtils.toJson(fromToList));
                } else {
                    // First query with no panel yet: save a one-item list and build the panel from
                    // it.
                    FromTo fromTo = new FromTo(from, to);
                    ArrayList<FromTo> fromToList = new ArrayList<>(1);
                    fromToList.add(fromTo);
                    PreferenceUtil.setRecentTrain(GsonUtils.toJson(fromToList));
                    showRecentQuery(fromToList);
                }

                Bundle bundle = new Bundle(5);
                bundle.putString("from_name", from);
                bundle.putString("to_name", to);
                bundle.putString("leave_date", leaveDate);
                bundle.putString("leave_date_time", tvLeaveDate.getText().toString());
                bundle.putBoolean(ONLY_BEST_TRAIN, mSwitchTrain.isChecked());
                start(TrainScheduleActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves the fields unchanged. The
        // request codes match those sent in onClickListener.
        if (resultCode == RESULT_OK) {
            if (requestCode == 119) {
                String stationName = data.getStringExtra("choice_from_to_name");
                // An empty station name is ignored; a chosen one also has its station's update
                // time stamped.
                if (!TextUtils.isEmpty(stationName)) {
                    tvFrom.setText(stationName);
                    updateStation(stationName);
                }
            } else if (requestCode == 136) {
                String stationName = data.getStringExtra("choice_from_to_name");
                if (!TextUtils.isEmpty(stationName)) {
                    tvTo.setText(stationName);
                    updateStation(stationName);
                }
            } else if (requestCode == 153) {
                // The date picker returns yyyy-MM-dd and a weekday; a missing weekday reaches
                // formatWeek as -1.
                String date = data.getStringExtra("choice_result_date");
                if (!TextUtils.isEmpty(date)) {
                    leaveDate = date;
                    tvLeaveDate.setText(leaveDate.substring(5, leaveDate.length()) +
                            DateUtil.formatWeek(data.getIntExtra("choice_result_week", -1)));
                }
            }
        }
    }

    /**
     * Each call starts a new thread, so the database query and update run off the main thread.
     * Only the first Station whose City equals the name gets updateAt set to the current time;
     * with no match, nothing is written.
     */
    private static void updateStation(final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StationDao stationDao = AppContext.getDaoSession().getStationDao();
                List<Station> stationList = stationDao.queryBuilder().where(StationDao.Properties.City.eq(name)).list();
                if (!ListUtils.isEmpty(stationList)) {
                    Station station = stationList.get(0);
                    station.setUpdateAt(System.currentTimeMillis());
                    stationDao.update(station);
                }
            }
        }).start();
    }

    /**
     * Built lazily on the first swap and released in onDestroy.
     */
    private AnimatorSet animatorSet;

    @Override
    protected void onDestroy() {
        // Listeners are removed before cancel, because cancel reports the end to listeners and the
        // end handler would swap the station texts during destroy.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        changeStation.clearAnimation();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sets the scan supplier to tieyou only when more than 10000 ms passed since the last
        // onStart. For example, 12 s visible sets it and 8 s does not.
        if (System.currentTimeMillis() - initTime > 10000) {// over 10 seconds
            PreferenceUtil.setScanSupplier("tieyou");
        }
    }

    /**
     * LEAVE_DATE_TIME has the same value as the literal key put in the schedule bundle.
     * ONLY_BEST_TRAIN is the key for the switch state.
     */
    public static final String LEAVE_DATE_TIME = "leave_date_time";
    public static final String ONLY_BEST_TRAIN = "best_train";

    /**
     * Obtain supply list
     */
    private void querySuppliers() {
        // The subscription is handed to addSubscriptions in the base activity. Code 0 with a
        // non-empty list builds the supplier strip with mSupplier; any other code or an empty list
        // shows result.message, and a failed request shows its parsed error.
        addSubscriptions(
                NetworkFactory.querySuppliers("huoche")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Result<List<LifeModel>>>() {
                            @Override
                            public void call(Result<List<LifeModel>> result) {
                                if ((result.code == 0) && !ListUtils.isEmpty(result.data)) {
                                    ViewFactory.createSupplierLayout(TrainTicketActivity.this,
                                            suppliersHorizontalLayout, result.data, mSupplier);
                                } else {
                                    onError(result.message);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(NetworkFactory.parseErrorMessage(throwable));
                                L.e(throwable, throwable.getMessage());
                            }
                        })
        );
    }

    /**
     * Shows an indefinite snackbar on the supplier strip whose click listener re-runs
     * querySuppliers, so a failed load can be retried.
     */
    private void onError(String message) {
        showSnackbar(suppliersHorizontalLayout, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                querySuppliers();
            }
        });
    }
}
