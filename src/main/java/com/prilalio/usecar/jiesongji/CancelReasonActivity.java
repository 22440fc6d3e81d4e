/*
 * Lets the user pick one cancel reason from a single-choice list built from
 * R.array.car_cancel_reasons, then sends it to the order API's cancelOrder with the order id and
 * type from the intent. A loading dialog covers the request. A result code of 0 returns RESULT_OK
 * and closes the screen, while a non-zero code or a thrown error shows a toast and keeps the
 * screen open for another try.
 */
package com.prilalio.usecar.jiesongji;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.UiHelper;

import com.prilalio.usecar.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 取消叫车：选一个取消原因，取消订单（"order_id"、"order_type"），取消成功以 RESULT_OK 返回。
 */
public class CancelReasonActivity extends SwipeBackActivity {

    private ListView lvReason;

    @Override
    protected int getLayoutId() {
        return R.layout.act_cancel_reason;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        lvReason = (ListView) findViewById(R.id.lv_cancel_reason);
        // Single-choice mode is what lets getCheckedItemPosition report the selected row. In any
        // other mode it returns INVALID_POSITION, and cancelOrder would refuse every click.
        lvReason.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvReason.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.car_cancel_reasons)));
        findViewById(R.id.btn_submit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
    }

    private void cancelOrder() {
        int position = lvReason.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            UiHelper.showToast("请选择取消原因~");
            return;
        }
        showLoadingDialog("正在取消...");
        // Capacity 3 fits id, orderType and reason. A missing intent extra is put as a null value
        // rather than left out.
        ArrayMap<String, String> params = new ArrayMap<>(3);
        params.put("id", getIntent().getStringExtra("order_id"));
        params.put("orderType", getIntent().getStringExtra("order_type"));
        params.put("reason", (String) lvReason.getItemAtPosition(position));
        // observeOn moves both callbacks to the main thread, where they close the dialog and show
        // a toast or finish the screen.
        addSubscription(ApiClient.getInstance().getOrderApi().cancelOrder(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Object>>() {
                    @Override
                    public void call(Result<Object> result) {
                        hideLoadingDialog();
                        if (result.code == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingDialog();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                    }
                }));
    }
}
