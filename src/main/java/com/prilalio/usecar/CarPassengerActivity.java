/*
 * Edits a car passenger's name and phone and whether a message is sent. initView fills the fields
 * from the launching intent's extras, and the confirm handler validates them before returning the
 * same three extras with RESULT_OK.
 */
package com.prilalio.usecar;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;

/**
 * 乘车人：姓名、手机号，以及是否给乘车人发短信；以 "car_passenger_name"、"car_passenger_phone"、
 * "isSendMessage"（1 发送）传入并以 RESULT_OK 返回。
 */
public class CarPassengerActivity extends SwipeBackActivity {

    private EditText etName;
    private EditText etPhone;
    private CheckBox cbSendMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.act_car_passenger;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        etName = (EditText) findViewById(R.id.et_car_passenger_name);
        etPhone = (EditText) findViewById(R.id.et_car_passenger_phone);
        cbSendMessage = (CheckBox) findViewById(R.id.cb_send_message);
        Intent intent = getIntent();
        etName.setText(intent.getStringExtra("car_passenger_name"));
        etPhone.setText(intent.getStringExtra("car_passenger_phone"));
        // A missing isSendMessage extra defaults to 0, which leaves the box unchecked; only the
        // value 1 checks it.
        cbSendMessage.setChecked(intent.getIntExtra("isSendMessage", 0) == 1);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();
                // The name must be non-empty after trimming, and it is checked before the phone,
                // so each click shows a toast for the first failing field only. Nothing is
                // returned until both checks pass.
                if (TextUtils.isEmpty(name)) {
                    UiHelper.showToast("请输入乘车人姓名~");
                } else if (!Validator.isPhoneNumber(phone)) {
                    UiHelper.showToast("请输入正确的手机号~");
                } else {
                    // The values go back trimmed. Leaving the screen without confirming sets no
                    // result, so the caller gets RESULT_CANCELED.
                    setResult(RESULT_OK, new Intent()
                            .putExtra("car_passenger_name", name)
                            .putExtra("car_passenger_phone", phone)
                            .putExtra("isSendMessage", cbSendMessage.isChecked() ? 1 : 0));
                    finish();
                }
            }
        });
    }
}
