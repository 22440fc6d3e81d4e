/*
 * initView() reads the mode from the extras, builds the adapter, and loads the passengers from
 * UserApi. Row taps go through onItemClick, and long presses go through confirmDelete and
 * deletePassenger. The add and edit screens report back through onActivityResult, which reloads
 * the list. The ids in checkedIds are shared by binding, tapping, confirming and returning. They
 * are kept apart from the adapter's rows, so ticks outlast every reload.
 */
package com.ralrovio.android.prilalio.life.ui.common.passenger;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.model.Result;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.model.Passenger;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 常用旅客: the user's passengers. With "is_chose" false it manages them (tap to edit, long press
 * to delete); otherwise it picks them for an order: one when "single_chose_id" is given (returned
 * as EditPassengerActivity.PASSENGER), else several (returned as "chose_passengers"), those in
 * "selected_passengers" already ticked.
 */
@Route(path = "/passenger/list")
public class PassengerActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener {

    /**
     * These request codes tell the add result from the edit result. Only an add ticks the new
     * passenger, but both trigger a reload.
     */
    private static final int REQUEST_ADD_PASSENGER = 1;
    private static final int REQUEST_EDIT_PASSENGER = 2;

    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerAdapterBase<Passenger> mAdapter;
    private UserApi userApi;
    /**
     * Fixed in initView() before the adapter is built, so every bound row and every click sees the
     * same mode.
     */
    private boolean isChose;
    /**
     * A non-null value puts choosing into single mode: a tap returns the passenger at once, the
     * confirm button is hidden, and the row with this id shows ticked.
     */
    private String singleChoseId;
    /**
     * Ids ticked in multi-choice mode. They are not reset by the clear and refill of a reload, and
     * they may hold ids that are not in the current list.
     */
    private final Set<String> checkedIds = new HashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.act_passenger_list;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? "选择旅客" : title);
        // A missing extra means choosing mode, so a caller must pass false to get the management
        // screen.
        isChose = getIntent().getBooleanExtra("is_chose", true);
        singleChoseId = getIntent().getStringExtra("single_chose_id");
        // The order screen hands over its current passengers (as JSON) to show them ticked.
        String selected = getIntent().getStringExtra("selected_passengers");
        if (!TextUtils.isEmpty(selected)) {
            // Only the ids are kept. Rows from the server are matched to them by id once the list
            // arrives.
            List<Passenger> passengers = GsonUtils.fromJson(selected, new TypeToken<ArrayList<Passenger>>() {
            }.getType());
            for (Passenger passenger : passengers) {
                checkedIds.add(passenger.id);
            }
        }
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
        mSwipeRefresh.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerAdapterBase<Passenger>(this, R.layout.item_passenger_list) {
            @Override
            protected void bindItem(ItemHolder holder, final Passenger passenger, int position) {
                holder.getTextView(R.id.tv_passenger_name).setText(passenger.name);
                // Type 1 is adult and 2 child; any other type is an infant.
                holder.getTextView(R.id.tv_passenger_type).setText(passenger.type == 1 ? "  (成人票)" : passenger.type == 2 ? "  (儿童票)" : "  (婴儿票)");
                // A null card type is shown as the ID-card label. The format puts three spaces
                // between the card type and the number.
                holder.getTextView(R.id.tv_passenger_cardNo).setText(String.format("%1$s   %2$s", passenger.cardType == null ? "身份证" : passenger.cardType, passenger.idCard));
                CheckBox checkBox = holder.getView(R.id.cb_choice_passenger);
                checkBox.setVisibility(isChose ? View.VISIBLE : View.GONE);
                // The checked state is recomputed from checkedIds or singleChoseId on every bind,
                // which is what lets notifyItemChanged in onItemClick redraw a toggle.
                checkBox.setChecked(checkedIds.contains(passenger.id) || TextUtils.equals(singleChoseId, passenger.id));
                // Choosing mode installs no delete handler. Returning true consumes the long
                // press, so it does not also count as a click.
                holder.itemView.setOnLongClickListener(isChose ? null : new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        confirmDelete(passenger);
                        return true;
                    }
                });
            }
        };
        mAdapter.setItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.tv_add_something).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both modes can add. The new passenger comes back through onActivityResult with
                // REQUEST_ADD_PASSENGER.
                startForResult(EditPassengerActivity.class, REQUEST_ADD_PASSENGER);
            }
        });
        View confirm = findViewById(R.id.btn_confirm);
        // Several passengers are confirmed with the button; one is picked by a tap.
        confirm.setVisibility(isChose && singleChoseId == null ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the adapter's rows rather than checkedIds, so the result keeps list order
                // and skips ticked ids that are no longer listed. For example, ticks {a, c} over
                // rows [a, b] return only [a].
                ArrayList<Passenger> chosen = new ArrayList<>();
                for (Passenger passenger : mAdapter.getItems()) {
                    if (checkedIds.contains(passenger.id)) {
                        chosen.add(passenger);
                    }
                }
                if (chosen.isEmpty()) {
                    UiHelper.showToast("请选择旅客~");
                } else {
                    // The launching intent is reused as the result, so it also carries the extras
                    // this screen was started with.
                    setResult(RESULT_OK, getIntent().putParcelableArrayListExtra("chose_passengers", chosen));
                    finish();
                }
            }
        });
        userApi = BlmRetrofit.get().create(UserApi.class);
        queryPassengers();
    }

    @Override
    public void onRefresh() {
        queryPassengers();
    }

    private void queryPassengers() {
        // Shown before each request. Both onCompleted and onError hide it, so it stops whichever
        // way the stream ends.
        UiHelper.setRefreshing(mSwipeRefresh, true);
        // The result is moved to the main thread before the observer touches the adapter. The
        // subscription is handed to the base activity through addSubscriptions.
        addSubscriptions(userApi.queryIdentities(AppContext.getCurrentUser().getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<List<Passenger>>>() {
            @Override
            public void onCompleted() {
                UiHelper.setRefreshing(mSwipeRefresh, false);
            }

            @Override
            public void onError(Throwable e) {
                UiHelper.setRefreshing(mSwipeRefresh, false);
                UiHelper.showToast("读取旅客失败，请下拉重试~");
                ErrorLogger.log(e, e.getMessage());
            }

            @Override
            public void onNext(Result<List<Passenger>> result) {
                // Cleared before the code is checked, so a failed reply leaves an empty list and a
                // toast instead of stale rows.
                mAdapter.clear();
                if (result.code == 0 && result.data != null) {
                    mAdapter.addAll(result.data);
                } else {
                    UiHelper.showToast(result.message);
                }
            }
        }));
    }

    @Override
    public void onItemClick(View view, int position) {
        // Management mode opens the editor, single mode returns this passenger and closes, and
        // multi mode flips its tick.
        Passenger passenger = mAdapter.getItem(position);
        if (!isChose) {
            Bundle extras = new Bundle(1);
            extras.putParcelable(EditPassengerActivity.PASSENGER, passenger);
            startForResult(EditPassengerActivity.class, REQUEST_EDIT_PASSENGER, extras);
        } else if (singleChoseId != null) {
            setResult(RESULT_OK, getIntent().putExtra(EditPassengerActivity.PASSENGER, passenger));
            finish();
        } else {
            // remove() returns false when the id was not ticked, so one call unticks and, failing
            // that, the add ticks.
            if (!checkedIds.remove(passenger.id)) {
                checkedIds.add(passenger.id);
            }
            // Rebinding just this row updates its checkbox from checkedIds.
            mAdapter.notifyItemChanged(position);
        }
    }

    private void confirmDelete(final Passenger passenger) {
        // Asks first. Only the positive button goes on to deletePassenger; cancel just closes the
        // dialog.
        new AlertDialog.Builder(this).setTitle("删除旅客")
                .setMessage("确认删除该旅客吗？")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePassenger(passenger);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deletePassenger(final Passenger passenger) {
        showProgressDialog("正在删除...");
        addSubscriptions(userApi.deleteIdentity(AppContext.getCurrentUser().getId(), passenger.id).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Object>>() {
            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                UiHelper.showToast("删除失败，请重试~");
                ErrorLogger.log(e, e.getMessage());
            }

            @Override
            public void onNext(Result<Object> result) {
                // Any non-zero code gets the same toast as a network error, and the server message
                // is not shown.
                if (result.code == 0) {
                    UiHelper.showToast("已删除~");
                    // On success the row is removed locally and the list is not fetched again.
                    mAdapter.remove(passenger);
                } else {
                    UiHelper.showToast("删除失败，请重试~");
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored. An edit needs only the reload, since the
        // list is fetched again in full.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_ADD_PASSENGER || requestCode == REQUEST_EDIT_PASSENGER)) {
            Passenger passenger = data.getParcelableExtra(EditPassengerActivity.PASSENGER);
            // A new passenger is ticked straight away when choosing several.
            if (passenger != null && requestCode == REQUEST_ADD_PASSENGER && isChose && singleChoseId == null) {
                checkedIds.add(passenger.id);
            }
            // checkedIds is untouched by the reload, so earlier ticks and the new one apply to the
            // refreshed rows.
            queryPassengers();
        }
    }
}
