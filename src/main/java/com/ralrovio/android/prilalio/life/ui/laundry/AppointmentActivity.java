/*
 * Lets the user book a laundry pickup. The screen starts its AppointmentContract presenter, which
 * answers with showAddress or noAddress. Each shown address asks the presenter for pickup dates,
 * and showDateTime stores them and preselects the first bookable slot. The address and remark are
 * changed through other activities started for a result, and the time through a cached
 * OptionsPickerView. placeOrder checks that an address and a time are present before handing off
 * to the presenter. The submit button is disabled while dates are reloading, while an order is in
 * flight and after a service-area error, and it is re-enabled when a result arrives.
 */
package com.ralrovio.android.prilalio.life.ui.laundry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.R;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import prilalio.common.activity.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.food.RemarkActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.EditAddressActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.ReceiveAddressActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import prilalio.common.order.PaySuccessActivity;
import prilalio.common.util.Preconditions;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.DeviceIdStore;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.widget.pickerview.OptionsPickerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

/**
 * 描述：立即预约
 */
public class AppointmentActivity extends SwipeBackActivity implements AppointmentContract.View {

    /**
     * One request code serves both the address editor and the address chooser, because both return
     * a "receive_address" extra.
     */
    private static final int REQUEST_CHOICE_ADDRESS = 8;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_receiver_info)
    TextView tvReceiverInfo;

    @BindView(R.id.tv_address_tag)
    TextView tvAddressTag;

    @BindView(R.id.tv_receiver_address_info)
    TextView tvReceiverAddress;

    @BindView(R.id.tv_get_date)
    TextView tvDate;

    @BindView(R.id.tv_laundry_remark)
    TextView tvRemark;

    @BindView(R.id.btn_pre_laundry)
    AppCompatButton btnPreLaundry;

    private ViewStub mViewStub;

    private AppointmentContract.Presenter mPresenter;

    /**
     * Pickup days from the presenter. Each element has a "date" string and a "times" array of
     * objects with "time" and an optional "tag". A tag of "0" marks a bookable slot. The field
     * stays null until the first showDateTime, which selectDate treats as "no address yet".
     */
    private JsonArray date;

    /**
     * Built lazily in selectDate from `date`, and set to null in showDateTime so new dates force a
     * rebuild.
     */
    private OptionsPickerView<String> timePickerDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.act_appointment;
    }

    @Override
    protected void initView() {
        toolbar.setTitle("立即预约");
        setupToolbar(toolbar);
        // mPresenter is assigned only in setPresenter, so the start() call relies on the
        // presenter's constructor having called it with this view.
        new AppointmentPresenter(this);
        mPresenter.start();
    }

    @Override
    public void setPresenter(@NonNull AppointmentContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showAddress(Address address) {
        // The "add address" title exists only after noAddress has inflated the stub, so it is
        // hidden only in that case.
        if (mViewStub != null) findViewById(R.id.tv_add_title).setVisibility(View.INVISIBLE);
        // Gender 1 shows the "女士" salutation; any other value shows "先生". Null province and county
        // become empty strings in the formatted address below.
        tvReceiverInfo.setText(getString(R.string.receiver_info, address.name, address.gender == 1 ? "女士" : "先生", address.phone));
        if (!TextUtils.isEmpty(address.tag)) {
            tvAddressTag.setVisibility(View.VISIBLE);
            tvAddressTag.setText(address.tag);
        }

        tvReceiverAddress.setText(getString(R.string.receiver_address_info, address.province == null ? "" : address.province, address.city, address.county == null ? "" : address.county, address.address, address.detail));

        // Every newly shown address reloads the pickup times.
        mPresenter.queryDate();
    }

    @Override
    public void noAddress() {
        // The stub is inflated at most once; a non-null mViewStub afterwards marks that the
        // placeholder is on screen.
        if (mViewStub == null) {
            mViewStub = (ViewStub) findViewById(R.id.mViewStub);
            if (mViewStub != null) mViewStub.inflate();
        }
    }

    @Override
    public void showDateTime(final JsonArray date) {
        // Drops the cached picker and the old text, then scans days and slots in order and keeps
        // the first slot tagged "0". For example, day D1 with only a tag "1" slot and day D2 with
        // a tag "0" slot at T2 gives "D2 T2". If no slot qualifies, the text stays empty and
        // placeOrder asks for a time.
        btnPreLaundry.setEnabled(true);
        this.date = date;
        timePickerDialog = null;
        tvDate.setText("");
        outer:
        for (int i = 0; i < date.size(); i++) {
            JsonObject dateFir = date.get(i).getAsJsonObject();
            JsonArray times = dateFir.getAsJsonArray("times");
            for (int j = 0; j < times.size(); j++) {
                JsonObject time = times.get(j).getAsJsonObject();
                if (time.has("tag") && TextUtils.equals(time.get("tag").getAsString(), "0")) {
                    tvDate.setText(String.format("%1$s %2$s", dateFir.get("date").getAsString(), time.get("time").getAsString()));
                    break outer;
                }
            }
        }

    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    @Override
    public void onError(String error) {
        dismissProgressDialog();
        // The indefinite snackbar's action retries the date query.
        showSnackbar(toolbar, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.queryDate();
            }
        });
    }

    @Override
    public void checkServiceError(String err) {
        dismissProgressDialog();
        // The dialog button leads straight into the address flow. The time is cleared and submit
        // stays disabled until a new showDateTime.
        new AlertDialog.Builder(this).setTitle(R.string.warm_tips).setMessage(err).setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addReceiveAddress();
            }
        }).show();
        tvDate.setText("");
        btnPreLaundry.setEnabled(false);
    }

    @Override
    public String getRemark() {
        return tvRemark.getText().toString();
    }

    @Override
    public void reLogin(String info) {
        dismissProgressDialog();
        UIHelper.showToast(info);
        // Submit is re-enabled only if a time is already filled in; onLoginEvent handles the
        // return from login.
        if (tvDate.length() > 0) btnPreLaundry.setEnabled(true);
        openActivity(LoginActivity.class);
    }

    @Override
    public String getDate() {
        return tvDate.getText().toString();
    }

    @Override
    public void placeOrderStart() {
        showProgressDialog();
        btnPreLaundry.setEnabled(false);
    }

    @Override
    public void placeOrderSuccess(OrderResult data) {
        dismissProgressDialog();
        // Stores the "tidy" channel, then opens the main screen and the payment result screen with
        // the order's url under "web_url", and finally leaves this screen.
        DeviceIdStore.saveChannel("tidy");
        Bundle args = new Bundle(1);
        args.putString("web_url", data.url);
        openActivity(MainActivity.class);
        openActivity(PaySuccessActivity.class, args);
        onBackPressed();
    }

    @Override
    public void placeOrderError(int code, String err) {
        dismissProgressDialog();
        // Code 10003 gets a plain alert. Any other code gets a snackbar whose action retries
        // placeOrder. Submit is re-enabled in both cases.
        if (10003 == code) {
            UIHelper.alert(this, err);
        } else {
            showSnackbar(toolbar, err, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeOrder();
                }
            });
        }
        btnPreLaundry.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Submit is disabled until the date query started by showAddress calls showDateTime. The
        // presenter is given the address before that query starts.
        if (requestCode == REQUEST_CHOICE_ADDRESS && resultCode == RESULT_OK) {//修改收货地址
            Address address = data.getParcelableExtra("receive_address");
            if (address != null) {
                btnPreLaundry.setEnabled(false);
                mPresenter.setReceiveAddress(address);
                showAddress(address);
            }
        } else if (requestCode == RemarkActivity.REQUEST_ADD_REMARK && resultCode == RESULT_OK) {
            tvRemark.setText(data.getStringExtra("new_remark"));
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before the activity's own teardown.
        mPresenter.stop();
        super.onDestroy();
    }

    @OnClick(R.id.btn_add_address)
    void addReceiveAddress() {
        // With no address the editor opens. Otherwise the chooser opens with the current address
        // under "receive_address_". checkServiceError's dialog also calls this method.
        if (mPresenter.getReceiveAddress() == null)
            startForResult(EditAddressActivity.class, REQUEST_CHOICE_ADDRESS);
        else {
            Bundle data = new Bundle(1);
            data.putParcelable("receive_address_", mPresenter.getReceiveAddress());
            startForResult(ReceiveAddressActivity.class, REQUEST_CHOICE_ADDRESS, data);
        }
    }

    @OnClick(R.id.layout_receive_date)
    void selectDate() {
        // Fast repeat taps are ignored. Opening the picker needs dates, and dates exist only after
        // an address has been shown.
        if (!DisplayUtils.isFastDoubleClick()) {
            if (date == null) {
                UIHelper.showToast("请添加取件地址");
            } else {
                // The picker is built from the current date list. A later showDateTime with new
                // dates discards it so that it is rebuilt here.
                if (timePickerDialog == null) {
                    timePickerDialog = new OptionsPickerView<String>(this, "取件日期");
                    int size = date.size();
                    final ArrayList<String> picker_date = new ArrayList<>(size);
                    final ArrayList<ArrayList<String>> item2 = new ArrayList<>(size);
                    Type type = new TypeToken<ArrayList<JsonObject>>() {
                    }.getType();

                    // Builds two picker levels: the days, and for each day only its slots tagged
                    // "0". A day with no bookable slots gets an empty list, so the index lists
                    // stay aligned with `date`.
                    for (int i = 0; i < size; i++) {
                        JsonObject jsonLevel_1 = date.get(i).getAsJsonObject();
                        picker_date.add(jsonLevel_1.get("date").getAsString());

                        ArrayList<JsonObject> jsonObjectArrayList = GsonUtils.fromJsonArray(jsonLevel_1.get("times"), type);
                        ArrayList<String> timeList = new ArrayList<>();
                        for (JsonObject jsonObject : jsonObjectArrayList) {
                            if (jsonObject.has("tag") && TextUtils.equals(jsonObject.get("tag").getAsString(), "0")) {//能预约
                                timeList.add(jsonObject.get("time").getAsString());
                            }
                        }
                        item2.add(timeList);
                    }

                    timePickerDialog.setPicker(picker_date, item2, true);
                    timePickerDialog.setCyclic(false);
                    timePickerDialog.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // A second-level index outside the chosen day's list, such as one for
                            // a day with no bookable slots, is ignored and the previous time is
                            // kept.
                            if (option2 < 0 || option2 >= item2.get(options1).size()) return;
                            tvDate.setText(String.format("%1$s %2$s", picker_date.get(options1), item2.get(options1).get(option2)));
                        }
                    });

                }
                timePickerDialog.show();
            }
        }
    }

    @OnClick(R.id.btn_add_remark)
    void addRemark() {
        // Hands an existing remark to the editor under "_remark" so it can be edited; an empty
        // remark opens the editor blank.
        if (tvRemark.length() > 0) {
            Bundle bundle = new Bundle(1);
            bundle.putString("_remark", tvRemark.getText().toString());
            startForResult(RemarkActivity.class, RemarkActivity.REQUEST_ADD_REMARK, bundle);
        } else {
            startForResult(RemarkActivity.class, RemarkActivity.REQUEST_ADD_REMARK);
        }
    }

    @OnClick(R.id.btn_pre_laundry)
    void placeOrder() {
        // Checks the address first, then the chosen time, showing a toast for whichever is
        // missing. Only when both are present does the presenter place the order.
        if (!DisplayUtils.isFastDoubleClick()) {
            if (mPresenter.getReceiveAddress() == null) {
                UIHelper.showToast("请选择收货地址");
            } else if (tvDate.length() == 0)
                UIHelper.showToast("请选择取件时间");
            else
                mPresenter.placeOrder();
        }
    }

    @Subscribe
    public void onLoginEvent(String login) {
        // After a login, the presenter is restarted only if no address has been loaded yet, so an
        // address already chosen is not replaced.
        if ("login_success".equals(login)) {
            if (mPresenter.getReceiveAddress() == null)
                mPresenter.start();
        }
    }

}
