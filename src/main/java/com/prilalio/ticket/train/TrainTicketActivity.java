/*
 * Lets the user pick a departure station, arrival station and travel date for a train search, and
 * keeps up to five recent station pairs stored as JSON on the device. Station and date pickers are
 * opened for a result, and their replies, told apart by request code, update the text views. A
 * chosen station also gets its timestamp bumped in the local station table on a background thread.
 * A query goes through saveRecentQuery, which reorders and persists the list, then routes to the
 * schedule screen with the stations, date, displayed date text and best-train switch state.
 * Supplier tabs are fetched over Rx, and the selected tab's tag is kept in supplier.
 */
package com.prilalio.ticket.train;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.calendar.ChoiceDateActivity;
import com.prilalio.greendao.Station;
import com.prilalio.greendao.StationDao;
import com.ralrovio.android.prilalio.life.model.FromTo;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.SupplierTabBinder;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.calendar.SimpleMonthAdapter;
import prilalio.common.widget.view.FlipAnimation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.ticket.ChoiceFromToActivity;
import com.prilalio.ticket.FromToAdapter;
import com.prilalio.ticket.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@Route(path = "/huoche/home")
public class TrainTicketActivity extends SwipeBackActivity {

    @BindView(R.id.layout_recent_query) View layoutRecentQuery;
    @BindView(R.id.tv_from_station) TextView tvFrom;
    @BindView(R.id.tv_to_station) TextView tvTo;
    @BindView(R.id.tv_leave_date) TextView tvLeaveDate;
    @BindView(R.id.iv_change_station) View changeStation;
    @BindView(R.id.switch_train_best) SwitchCompat mSwitchTrain;
    @BindView(R.id.suppliersHorizontalLayout) HorizontalLayout suppliersHorizontalLayout;

    /**
     * Null until the first recent-queries list is shown; saveRecentQuery uses that to decide
     * whether to build the list from scratch.
     */
    private FromToAdapter recentQueryAdapter;
    /**
     * Kept in yyyy-MM-dd form; this is what the schedule route receives, while tvLeaveDate shows
     * the MM-dd part plus a weekday.
     */
    private String leaveDate;
    private ListView mListView;
    private AnimatorSet animatorSet;
    private long startTime;//记录开始使用的时间
    /**
     * Passed to SupplierTabBinder together with the fetched models, and overwritten whenever a tab
     * is selected.
     */
    private String supplier;

    @Override
    protected int getLayoutId() {
        return R.layout.act_train_ticket;
    }

    @Override
    protected void initViews() {
        setupToolbar((Toolbar) ButterKnife.findById(this, R.id.toolbar));
        // Null when the extra is absent; a later tab selection replaces it with the item's tag as
        // a string.
        supplier = getIntent().getStringExtra("supplier");
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                supplier = StringUtils.toString(item.getTag());
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });
        // The fetch is asynchronous, so the date and recent list below are set up before any tabs
        // appear.
        loadSuppliers();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Example: at 15:00 the hour is 15, so the default moves to tomorrow; at 13:59 the hour is
        // 13 and today stays.
        if (hour >= 14) {
            // 如果超过两点钟,默认为第二天
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Date date = calendar.getTime();
        leaveDate = DateUtils2.formatDate(date, "yyyy-MM-dd");
        // substring(5) drops the "yyyy-" prefix, leaving MM-dd, and the weekday is read from the
        // same calendar, so it matches a shifted date.
        tvLeaveDate.setText(leaveDate.substring(5, leaveDate.length()) + DateUtils2.getWeekText(calendar.get(Calendar.DAY_OF_WEEK)));

        String recentQueriesJson = DeviceIdStore.getRecentQueriesJson();
        // Parsed back into the same list type that saveRecentQuery writes; when the list is empty,
        // showRecentQueries is skipped and nothing is prefilled.
        ArrayList<FromTo> items = (ArrayList<FromTo>) GsonUtils.fromJson(recentQueriesJson, new TypeToken<ArrayList<FromTo>>() {
        }.getType());
        if (!ListUtils.isEmpty(items)) {
            showRecentQueries(items);
        }
    }

    private void showRecentQueries(ArrayList<FromTo> items) {
        // The most recent pair sits at index 0 and prefills the station fields.
        FromTo fromTo = items.get(0);
        tvFrom.setText(fromTo.from);
        tvTo.setText(fromTo.to);
        layoutRecentQuery.setVisibility(View.VISIBLE);
        // A ViewStub can be inflated only once, so this method must run at most once per activity;
        // both callers invoke it only while recentQueryAdapter is still null.
        ViewStub stub = (ViewStub) findViewById(R.id.mViewStub);
        stub.inflate();
        mListView = (ListView) findViewById(R.id.lv_recent);
        recentQueryAdapter = new FromToAdapter(this, items);
        mListView.setAdapter(recentQueryAdapter);
        // The footer follows the adapter's rows, so its position equals the adapter's count; the
        // click handler relies on that to detect the clear-all row.
        mListView.addFooterView(getLayoutInflater().inflate(R.layout.view_clear_all, null));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with three stored pairs, rows 0 to 2 are queries and position 3 is the
                // footer.
                if (position == recentQueryAdapter.getCount()) {
                    // Clearing empties the adapter and the stored JSON but keeps the adapter
                    // object, so later queries take the list branch of saveRecentQuery, which
                    // makes the section visible again.
                    recentQueryAdapter.clear();
                    layoutRecentQuery.setVisibility(View.INVISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                    DeviceIdStore.setRecentQueriesJson(null);
                } else {
                    FromTo fromTo = recentQueryAdapter.getFromTo(position);
                    tvFrom.setText(fromTo.from);
                    tvTo.setText(fromTo.to);
                    // Picking a recent pair both fills the fields and runs the query at once,
                    // moving that pair to the front.
                    saveRecentQuery(fromTo);
                }
            }
        });
    }

    /**
     * Rapid repeat taps are filtered before any branch runs; the request codes 119, 136 and 153
     * are what onActivityResult uses to tell the from, to and date pickers apart.
     */
    @OnClick void onClickListener(View view) {
        if (!DisplayUtils.isFastDoubleClick()) {
            int id = view.getId();
            if (id == R.id.layout_from_station) {
                Intent intent = new Intent(this, ChoiceFromToActivity.class);
                intent.putExtra("order_type", "huoche");
                startActivityForResult(intent, 119);
            } else if (id == R.id.layout_to_from_station) {
                Intent intent = new Intent(this, ChoiceFromToActivity.class);
                intent.putExtra("order_type", "huoche");
                startActivityForResult(intent, 136);
            } else if (id == R.id.iv_change_station) {
                // 换站的动画
                float centerX = changeStation.getWidth() / 2.0f;
                float centerY = changeStation.getHeight() / 2.0f;
                // The flip is only visual on the swap icon; fillAfter keeps its final frame after
                // the 500 ms run.
                FlipAnimation rotate3dAnimation = new FlipAnimation(centerX, centerY, false);
                rotate3dAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                rotate3dAnimation.setFillAfter(true);
                rotate3dAnimation.setDuration(500);
                changeStation.startAnimation(rotate3dAnimation);
                // 交换起始站
                int[] fromStartPosition = new int[2];
                // Screen positions are read at click time so each text view slides exactly onto
                // the other's x position.
                tvFrom.getLocationOnScreen(fromStartPosition);

                int[] toStartPosition = new int[2];
                tvTo.getLocationOnScreen(toStartPosition);

                // The set and its end listener are created once and reused. The listener does the
                // real swap: it resets both translations so the views snap back to their own
                // places, then exchanges their texts.
                if (animatorSet == null) {
                    animatorSet = new AnimatorSet().setDuration(300);
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tvFrom.setTranslationX(0);
                            tvTo.setTranslationX(0);
                            CharSequence fromText = tvFrom.getText();
                            CharSequence toText = tvTo.getText();
                            tvFrom.setText(toText);
                            tvTo.setText(fromText);
                        }
                    });
                }
                // Example: if tvFrom starts at x 40 and tvTo at x 600, tvFrom slides +560 and tvTo
                // slides -560 over 300 ms, after which the end listener resets both and swaps the
                // strings.
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(tvFrom, "translationX", toStartPosition[0] - fromStartPosition[0]),
                        ObjectAnimator.ofFloat(tvTo, "translationX", fromStartPosition[0] - toStartPosition[0])
                );
                animatorSet.start();
            } else if (id == R.id.layout_action_leave_date) {
                // The current leaveDate goes into the picker's DateLimit together with the 0 and
                // 30 bounds; the reply comes back under request code 153.
                SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 30, leaveDate, "出发");
                Intent intent = new Intent(this, ChoiceDateActivity.class);
                intent.putExtra("title", getString(R.string.chose_leave_date));
                intent.putExtra("date_limit", dateLimit);
                startActivityForResult(intent, 153);
            } else if (id == R.id.btn_query_ticket) {
                String fromStation = tvFrom.getText().toString();
                String toStation = tvTo.getText().toString();
                // Equal names, including two empty fields, stop the query with a toast; nothing is
                // saved and no screen is opened.
                if (fromStation.equals(toStation)) {
                    UiHelper.showToast("起始站和终点站不能一样哦~");
                } else {
                    saveRecentQuery(new FromTo(fromStation, toStation));
                }
            }
        }
    }

    /**
     * Records a station pair as the newest recent query and then opens the schedule screen; the
     * route call at the end runs on both branches.
     */
    private void saveRecentQuery(FromTo fromTo) {
        if (recentQueryAdapter != null) {
            List<FromTo> adapterItems = recentQueryAdapter.getItems();
            Iterator<FromTo> iterator = adapterItems.iterator();
            while (iterator.hasNext()) {
                FromTo next = iterator.next();
                // TextUtils.equals also treats two nulls as equal. The pair is matched on both
                // names, and only the first match is removed, so at most one copy remains.
                if (TextUtils.equals(next.from, fromTo.from) && TextUtils.equals(next.to, fromTo.to)) {
                    iterator.remove();
                    break;
                }
            }
            // Caps the list at five. Example: with five stored pairs and a new one, the oldest at
            // index 4 is dropped before the new pair goes to index 0. A repeated pair was already
            // removed above, so that list shrinks to four and nothing more is dropped.
            if (adapterItems.size() == 5) {
                adapterItems.remove(4);
            }
            adapterItems.add(0, fromTo);
            if (layoutRecentQuery.getVisibility() == View.INVISIBLE) {
                layoutRecentQuery.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
            }
            recentQueryAdapter.notifyDataSetChanged();
            // Written back after every change, so the device store holds the same order the
            // adapter shows.
            String json = GsonUtils.toJson(adapterItems);
            DeviceIdStore.setRecentQueriesJson(json);
        } else {
            // First query with no list yet: the store gets a single pair and the list view is
            // built from it, which also inflates the stub.
            ArrayList<FromTo> items = new ArrayList<>(1);
            items.add(fromTo);
            String json = GsonUtils.toJson(items);
            DeviceIdStore.setRecentQueriesJson(json);
            showRecentQueries(items);
        }
        // leave_date carries the yyyy-MM-dd value while leave_date_time carries the on-screen
        // text, so the schedule screen gets both forms.
        ARouter.getInstance()
                .build("/huoche/schedule")
                .withString("from_name", fromTo.from)
                .withString("to_name", fromTo.to)
                .withString("leave_date", leaveDate)
                .withString("leave_date_time", tvLeaveDate.getText().toString())
                .withBoolean("best_train", mSwitchTrain.isChecked())
                .navigation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies with any other result code change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 119) {
                String fromStation = data.getStringExtra("choice_from_to_name");
                if (!TextUtils.isEmpty(fromStation)) {
                    tvFrom.setText(fromStation);
                    // Only a non-empty name replaces the field and bumps that station's timestamp.
                    updateStationTime(fromStation);
                }
            } else if (requestCode == 136) {
                String toStation = data.getStringExtra("choice_from_to_name");
                if (!TextUtils.isEmpty(toStation)) {
                    tvTo.setText(toStation);
                    updateStationTime(toStation);
                }
            } else if (requestCode == 153) {
                String leaveDate = data.getStringExtra("choice_result_date");
                if (!TextUtils.isEmpty(leaveDate)) {
                    this.leaveDate = leaveDate;
                    // The weekday comes from the choice_result_week extra, which reads as -1 when
                    // absent, and the date is cut to MM-dd as in initViews.
                    tvLeaveDate.setText(String.format("%1$s%2$s", this.leaveDate.substring(5, this.leaveDate.length()), DateUtils2.getWeekText(data.getIntExtra("choice_result_week", -1))));
                }
            }
        }
    }

    /**
     * Being static, the runnable captures only the city string, not the activity. It queries by
     * city, updates only the first matching row with the current time, and does nothing when no
     * row matches.
     */
    private static void updateStationTime(final String city) {
        // 每次使用都改变时间戳
        new Thread(new Runnable() {
            @Override
            public void run() {
                StationDao dao = BaseApplication.getDaoSession().getStationDao();
                List<Station> items = dao.queryBuilder().where(StationDao.Properties.City.eq(city)).list();
                if (!ListUtils.isEmpty(items)) {
                    Station station = items.get(0);
                    station.setUpdateAt(System.currentTimeMillis());
                    dao.update(station);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Removing listeners before cancel matters because cancel still fires onAnimationEnd,
        // which would otherwise swap the texts while the activity is being destroyed.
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
        // Reset on each onStart, so onStop measures only the latest visible stretch.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Usage is recorded only when that stretch lasted more than 10000 ms, that is, over ten
        // seconds.
        if (System.currentTimeMillis() - startTime > 10000) {
            DeviceIdStore.recordUsage("tieyou");
        }
    }

    private void loadSuppliers() {
        // The subscription is handed to addSubscription, and results are observed on the main
        // thread because the handlers touch the tab layout and snackbar.
        addSubscription(ErrorHelper.fetchLifeModels("huoche")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((Result<List<LifeModel>>) o);
                    }

                    public void handleResult(Result<List<LifeModel>> result) {
                        // Tabs are bound only when code is 0 and data is non-empty; any other
                        // reply shows result.message through onError.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            SupplierTabBinder.bindSupplierTabs(TrainTicketActivity.this,
                                    suppliersHorizontalLayout,
                                    result.data, supplier);
                        } else {
                            onError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed fetch shows a readable message and also logs the throwable with
                        // its message.
                        onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.logError(throwable, throwable.getMessage());
                    }
                })
        );
    }

    private void onError(String error) {
        // The snackbar's action calls loadSuppliers again, so a failed fetch can be retried from
        // the same screen, and a repeated failure shows another snackbar.
        showSnackbar(suppliersHorizontalLayout, error, -2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSuppliers();
            }
        });
    }
}
