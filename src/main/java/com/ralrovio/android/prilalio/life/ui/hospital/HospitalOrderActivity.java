/*
 * Collects a patient's phone, ID card number and name for a hospital appointment, and hands them
 * to a HospitalOrderPresent through the Bundle of the launching intent, which also carries the
 * doctor, department, time and fee. placeOrder validates the input, writes each accepted value
 * into that Bundle and then calls the presenter, which reads it back via getBundle, so the Bundle
 * is state shared by both. The presenter reports back through placeOrderStart, placeOrderSuccess,
 * placeOrderError and reLogin, which toggle the progress dialog and the confirm button. A contact
 * picker can fill in the phone and name, and the location button opens a map when coordinates are
 * known.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import prilalio.common.location.MarkMapActivity;
import prilalio.common.model.User;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import prilalio.common.activity.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import prilalio.common.order.PaySuccessActivity;
import prilalio.common.util.Preconditions;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.FormatUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import prilalio.common.util.Validator;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.io.IoUtils;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import com.rengwuxian.materialedittext.MaterialEditText;

import rx.Subscription;

public class HospitalOrderActivity extends SwipeBackActivity
        implements HospitalOrderContract.View, MobileLayout.OnChoiceContactListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.doctor_name)
    TextView doctor_name;

    @BindView(R.id.doctor_level)
    TextView doctor_level;

    @BindView(R.id.hospital_name)
    TextView hospital_name;

    @BindView(R.id.hospital_address)
    TextView hospital_address;

    @BindView(R.id.hospital_subject)
    TextView hospital_subject;

    @BindView(R.id.date)
    TextView date;

    @BindView(R.id.mMobileLayout)
    MobileLayout mMobileLayout;

    @BindView(R.id.et_contact_name)
    MaterialEditText etName;

    @BindView(R.id.et_id_card)
    MaterialEditText etIdCard;

    @BindView(R.id.fee)
    TextView tipFee;

    @BindView(R.id.confirm_btn)
    AppCompatButton confirmBtn;

    /**
     * The intent extras object itself. It holds the appointment details from the launcher and,
     * after placeOrder, the userId, phone, id_card and name keys the presenter sends.
     */
    private Bundle bundle;
    private HospitalOrderContract.Presenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_hospital_order;
    }

    @Override
    protected void initView() {
        bundle = getIntent().getExtras();

        setupToolbar(toolbar);

        doctor_name.setText(bundle.getString("doctorName"));
        doctor_level.setText(bundle.getString("doctorTitle"));
        hospital_name.setText(bundle.getString("hospitalName"));
        hospital_address.setText(bundle.getString("hospitalAddress"));
        // Shows title and department as "title(dept)". For example, doctorTitle "Chief" and
        // deptName "Cardiology" give "Chief(Cardiology)".
        hospital_subject.setText(String.format("%1$s(%2$s)", bundle.getString("doctorTitle"), bundle.getString("deptName")));
        date.setText(bundle.getString("clinicDate") + " " + bundle.getString("hbTime"));
        // Bundle.getFloat returns 0 when regFee is absent, so a missing fee is formatted as zero.
        tipFee.setText(FormatUtils.formatYuan(bundle.getFloat("regFee")));

        mMobileLayout.setChoiceContactListener(this);

        // The presenter's constructor calls setPresenter(this), so mPresenter is assigned here
        // without keeping the returned object.
        new HospitalOrderPresent(this);
    }

    @Override
    public void setPresenter(@NonNull HospitalOrderContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public void placeOrderStart() {
        showProgressDialog("正在预约...");
        // Stays disabled until placeOrderError or reLogin re-enables it, which blocks a second
        // submission while the request is in flight.
        confirmBtn.setEnabled(false);
    }

    @Override
    public void placeOrderSuccess(OrderResult result) {
        DeviceIdStore.saveChannel(bundle.getString("supplier"));

        Bundle startParams = new Bundle(1);
        startParams.putString("web_url", result.url);

        // MainActivity is opened first and the payment page second, so the payment page, given the
        // order's url as web_url, is the one launched last.
        openActivity(MainActivity.class);
        openActivity(PaySuccessActivity.class, startParams);
    }

    @Override
    public void placeOrderError(int code, String msg) {
        dismissProgressDialog();
        confirmBtn.setEnabled(true);

        // Code 10003 gets an alert. Every other code, including -1 from the presenter's onError
        // path, gets a snackbar whose action calls placeOrder again and so re-runs every check.
        if (10003 == code) {
            UIHelper.alert(this, msg);
        } else {
            showSnackbar(toolbar, msg, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeOrder();
                }
            });
        }
    }

    @Override
    public void reLogin(String msg) {
        UIHelper.showToast(msg);
        openActivity(LoginActivity.class);
        // The button was disabled by placeOrderStart, and re-enabling it lets the user retry after
        // logging in.
        confirmBtn.setEnabled(true);
    }

    @OnClick(R.id.confirm_btn)
    void placeOrder() {

        // Checks run in this order: double click, login, phone, ID card, name. Each accepted value
        // is written to the bundle at once, so a later failing check leaves the earlier keys set
        // until the next attempt overwrites them.
        if (DisplayUtils.isFastDoubleClick()) return;

        User user = AppContext.getCurrentUser();
        if (!user.isLogin()) {
            openActivity(LoginActivity.class);
            return;
        }
        bundle.putString("userId", user.getId());

        if (!Validator.isPhoneNumber(mMobileLayout.getMobile())) {
            UIHelper.showToast("请填写正确的手机号~");
            return;
        }
        bundle.putString("phone", mMobileLayout.getMobile());

        if (!Validator.isIdCard(etIdCard.getText().toString())) {
            etIdCard.setError("请填写真实的身份证号");
            etIdCard.requestFocus();
            return;
        }
        bundle.putString("id_card", etIdCard.getText().toString());

        if (!Validator.isChineseOrLetters(etName.getText().toString())) {
            UIHelper.showToast("请填写真实姓名~");
            return;
        }
        bundle.putString("name", etName.getText().toString());

        mPresenter.placeOrder();
    }

    @Override
    public void onChoiceContact() {
        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 1 is the one onActivityResult matches when it reads the chosen contact.
        startActivityForResult(pickContact, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            ContentResolver cr = getContentResolver();
            Cursor cursor = null;
            Cursor phone = null;
            try {
                // Reads the picked contact for its display name and _ID, then queries the phone
                // rows whose CONTACT_ID equals that id.
                cursor = cr.query(contactData, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                    // Only the first phone row is used. Phone and name are filled only when its
                    // number is non-empty, so a contact without a number changes nothing.
                    if (phone != null && phone.moveToFirst()) {
                        String contactNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (!TextUtils.isEmpty(contactNumber)) {
                            mMobileLayout.setMobile(contactNumber);
                            etName.setText(contactName);
                        }
                    }
                }
            } finally {
                // Runs on every path, including a throwing query or column lookup, so whichever
                // cursors were opened are handed back.
                IoUtils.closeQuietly(phone, cursor);
            }
        }
    }

    @OnClick(R.id.location)
    void toLocation() {
        String name = bundle.getString("hospitalName");
        double lon = bundle.getDouble("longitude");
        double lat = bundle.getDouble("latitude");
        // Bundle.getDouble returns 0.0 for a missing key, so absent coordinates fail this check,
        // as do values at or below zero. For example, lon 121.47, lat 31.23 and a name open the
        // map, while a missing latitude shows the toast.
        if (lon > 0 && lat > 0 && !TextUtils.isEmpty(name)) {
            Bundle params = new Bundle(3);
            params.putString("label", name);
            params.putDouble("lat", lat);
            params.putDouble("lng", lon);
            openActivity(MarkMapActivity.class, params);
        } else {
            UIHelper.showToast("暂无该医院的地理位置");
        }
    }
}
