/*
 * Collects credit card details that guarantee a hotel booking and hands them back to the launching
 * screen. The card number is first checked by the supplier's card-check API. Depending on the
 * supplier and the response, a valid number leads to a CVV step typed into the same field, then to
 * a flipper page for expiry, holder name, ID number and, for ctrip, a phone number. onSubmit
 * validates that page and returns everything as extras on the launching Intent.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.VerificationUtils;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class GuaranteeActivity extends SwipeBackActivity {

    @BindView(R.id.et_credit_card_no)
    MaterialEditText et_credit_card_no;
    @BindView(R.id.et_credit_phone)
    MaterialEditText etPhone;
    @BindView(R.id.etIdNo)
    MaterialEditText etIdNo;
    @BindView(R.id.etHolderName)
    MaterialEditText etHolderName;
    @BindView(R.id.etExpirationYear)
    MaterialEditText etExpirationYear;
    @BindView(R.id.etExpirationMonth)
    MaterialEditText etExpirationMonth;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.mViewFlipper)
    ViewFlipper mViewFlipper;
    @BindView(R.id.tv_label)
    TextView tvLabel;

    /**
     * 1 means the field holds the card number, 2 means it holds the CVV, and 3 is the flipper's
     * second page; onNext acts only on 1 and 2.
     */
    private int currentPage = 1;

    private String creditCardNo;
    /**
     * Stays null when elong reports that no verify code is needed, so onSubmit leaves out the CVV
     * extra.
     */
    private String cvv = null;
    private String channel;

    /**
     * Filled from the card check for non-elong channels, but returned only for ctrip.
     */
    private String cardType;
    private String bankId;
    private String bankName;

    @Override
    protected int getLayoutId() {
        return R.layout.act_guarantee;
    }

    @Override
    protected void afterViews() {
        toolbar.setTitle("添加信用卡");
        setSupportToolbar(toolbar);
        // A missing extra formats a price of 0.
        String guarantee_price = StringUtils.formatPrice(getIntent().getFloatExtra("guarantee_price", 0));
        TextView tv_guarantee_price = ButterKnife.findById(this, R.id.tv_guarantee_price);
        tv_guarantee_price.setText("需担保 " + guarantee_price);
        // The supplier decides which card-check fields are read and which extras onSubmit returns.
        channel = getIntent().getStringExtra("supplier");
        if ("ctrip".equals(channel)) {
            // 携程则需要填写手机号码
            findViewById(R.id.layout_credit_phone).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The CVV step reuses the card number field and only relabels and clears it, so the flipper
     * stays on its first page. Skipping the CVV moves straight to page 3.
     */
    private void doNext(boolean isNeedVerifyCode) {
        if (isNeedVerifyCode) {
            tvLabel.setText("CVV");
            et_credit_card_no.setHint("请输入CVV");
            et_credit_card_no.setText("");
            currentPage = 2;
        } else {
            currentPage = 3;
            mViewFlipper.showNext();
        }
    }

    @OnClick(R.id.btn_next)
    void onNext() {
        if (currentPage == 1) {
            // 检查卡号
            if (et_credit_card_no.length() == 0) {
                et_credit_card_no.setError("请填写信用卡号");
                UIHelper.showToast("请输入正确的信用卡卡号");
            } else {
                showProgressDialog();
                // The card check delivers on the main thread; onCompleted, not onNext, closes the
                // progress dialog.
                addSubscriptions(BlmRetrofit.get()
                        .getHotelApi()
                        .checkCreditCard(channel, et_credit_card_no.getText().toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Result<JsonObject>>() {
                            @Override
                            public void onCompleted() {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgressDialog();
                                L.e(e, e.getMessage());
                                UIHelper.showToast("检查卡号失败，请重试~");
                            }

                            @Override
                            public void onNext(Result<JsonObject> jsonObjectResult) {
                                // A non-zero code or missing data counts as an invalid card, the
                                // same as IsValid being false.
                                if (jsonObjectResult.code == 0 && jsonObjectResult.data != null) {
                                    boolean IsValid = jsonObjectResult.data.get("IsValid").getAsBoolean();
                                    if (!IsValid) {
                                        et_credit_card_no.setError("无效的信用卡号");
                                        UIHelper.showToast("请输入正确的信用卡卡号");
                                    } else {
                                        // Saved now because the field is cleared when it is reused
                                        // for the CVV.
                                        creditCardNo = et_credit_card_no.getText().toString();
                                        if ("elong".equals(channel)) {
                                            boolean isNeedVerifyCode = jsonObjectResult.data.get("IsNeedVerifyCode").getAsBoolean();
                                            doNext(isNeedVerifyCode);
                                        } else {
                                            // Any channel other than elong lands here and always
                                            // asks for a CVV.
                                            cardType = jsonObjectResult.data.get("cardType").getAsString();
                                            bankId = jsonObjectResult.data.get("bankId").getAsString();
                                            bankName = jsonObjectResult.data.get("bankName").getAsString();
                                            // 携程只能是有cvv
                                            doNext(true);
                                        }
                                    }
                                } else {
                                    UIHelper.showToast("请输入正确的信用卡卡号");
                                    et_credit_card_no.setError("无效的信用卡号");
                                }
                            }
                        })
                );
            }
        } else if (currentPage == 2) {
            // Page 2 reads the CVV from the same field, then shows the expiry page.
            if (et_credit_card_no.length() == 0) {
                et_credit_card_no.setError("请输入CVV");
                UIHelper.showToast("请输入CVV");
            } else {
                cvv = et_credit_card_no.getText().toString();
                currentPage = 3;
                mViewFlipper.showNext();
            }
        }
    }

    @OnClick(R.id.btnSubmit)
    void onSubmit() {
        // Checks run in order and stop at the first failure; the phone is checked only for ctrip.
        if (etExpirationYear.length() == 0) {
            etExpirationYear.setError("请填写有效年份");
            UIHelper.showToast("请填写有效年份");
        } else if (etExpirationMonth.length() == 0) {
            etExpirationMonth.setError("请填写有效月份");
            UIHelper.showToast("请填写有效月份");
        } else if (etHolderName.length() == 0) {
            etHolderName.setError("请填写持卡人姓名");
            UIHelper.showToast("请填写持卡人姓名");
        } else if (!VerificationUtils.matcherIdentityCard(etIdNo.getText().toString())) {
            etIdNo.setError("请填写真实身份证号");
            etIdNo.requestFocus();
            UIHelper.showToast("请填写持卡人身份证号");
        } else if ("ctrip".equals(channel) && !VerificationUtils.matcherPhoneNum(etPhone.getText().toString())) {
            etPhone.setError("请填写正确的手机号");
            etPhone.requestFocus();
            UIHelper.showToast("请填写正确的手机号");
        } else {
            // 符合条件提交
            final Intent intent = getIntent();
            intent.putExtra("credit_no", creditCardNo);
            if (cvv != null) {
                intent.putExtra("credit_cvv", cvv);
            }
            intent.putExtra("credit_year", etExpirationYear.getText().toString());
            String month = etExpirationMonth.getText().toString();
            // Drops one leading zero, so "07" becomes "7"; a lone "0" is kept.
            if (month.startsWith("0") && month.length() > 1) {
                month = month.substring(1, 2);
            }
            if ("ctrip".equals(channel)) {
                intent.putExtra("card_type", cardType);
                intent.putExtra("bank_id", bankId);
                intent.putExtra("bank_name", bankName);
                intent.putExtra("credit_phone", etPhone.getText().toString());
            }
            intent.putExtra("credit_month", month);
            intent.putExtra("credit_name", etHolderName.getText().toString());
            intent.putExtra("credit_id_no", etIdNo.getText().toString());
            setResult(RESULT_OK, intent);
            // The result is set before leaving through onBackPressed.
            onBackPressed();
        }
    }

}
