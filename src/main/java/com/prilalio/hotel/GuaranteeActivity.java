/*
 * Collects credit-card guarantee details for a hotel booking and hands them back to the caller as
 * extras on the result intent. Step 1 reads a card number, either typed or read by bank-card OCR,
 * and checks it on the server together with the supplier channel. Step 2 reuses the same input for
 * the CVV. Step 3, reached through the ViewFlipper, collects expiry, holder name, ID number and,
 * for "ctrip", a phone number. currentPage tells the next button which step it is acting on; for
 * "elong" a server flag decides whether the CVV step appears at all.
 */
package com.prilalio.hotel;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.ViewFlipper;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.log.ErrorLogger;
import com.rengwuxian.materialedittext.MaterialEditText;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.service.RecognizeService;
import com.prilalio.hotel.api.HotelApi;
import com.google.gson.JsonObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 酒店预订担保信息
 */
public class GuaranteeActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * cardNoInput holds the card number in step 1, then is cleared and reused as the CVV field in
     * step 2.
     */
    private MaterialEditText cardNoInput, yearInput, monthInput, holderNameInput, idNoInput;
    private String channel;
    private String cardType;
    private String bankId;
    private String bankName;
    /**
     * Card number with spaces removed, captured in step 1 before the field is reused; this value
     * is returned, not the field's later text.
     */
    private String cardNo;
    /**
     * Stays null when the CVV step is skipped, which keeps credit_cvv out of the result.
     */
    private String cvv = null;
    private ViewFlipper mViewFlipper;
    private TextView tvLabel;
    private MaterialEditText etPhone;
    /**
     * 1 means the card-number step and 2 the CVV step, and onClick branches on these; 3 marks the
     * final page.
     */
    private int currentPage = 1;
    /**
     * Set once OCR authorization succeeds; it decides whether scanning must fetch a token first
     * and whether onDestroy releases the OCR SDK.
     */
    private boolean accessTokenReady = false;

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel_guarantee;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("添加信用卡");
        setupToolbar(toolbar);
        mViewFlipper = (ViewFlipper) findViewById(R.id.mViewFlipper);
        tvLabel = (TextView) findViewById(R.id.tv_label);
        cardNoInput = (MaterialEditText) findViewById(R.id.et_credit_card_no);
        yearInput = (MaterialEditText) findViewById(R.id.etExpirationYear);
        monthInput = (MaterialEditText) findViewById(R.id.etExpirationMonth);
        holderNameInput = (MaterialEditText) findViewById(R.id.etHolderName);
        idNoInput = (MaterialEditText) findViewById(R.id.etIdNo);
        etPhone = (MaterialEditText) findViewById(R.id.et_credit_phone);
        findViewById(R.id.btn_credit_next).setOnClickListener(this);
        findViewById(R.id.btn_credit_submit).setOnClickListener(this);
        // Defaults to 0 when the extra is missing, so the label still shows a formatted zero
        // amount.
        float guaranteePrice = getIntent().getFloatExtra("guarantee_price", 0);
        String priceText = FormatUtils.formatYuan(guaranteePrice);
        ((TextView) findViewById(R.id.tv_guarantee_price)).setText("需担保 " + priceText);
        // Sent with the card check and used to pick channel branches: phone field and bank details
        // for "ctrip", verify-code decision for "elong".
        channel = getIntent().getStringExtra("supplier");
        if ("ctrip".equals(channel)) findViewById(R.id.layout_credit_phone).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                scanBankCard();
            }
        });
        // The keyboard's done action on the phone field submits directly, like the submit button.
        etPhone.setImeActionLabel("完成", EditorInfo.IME_ACTION_DONE);
        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    return true;
                }
                return false;
            }
        });

    }

    private void scanBankCard() {
        //扫描银行卡
        if (accessTokenReady) { // 使用token拍照
            // With a token already obtained, the camera starts at once; otherwise authorization
            // runs first behind a loading indicator.
            RecognizeService.startOcrBankCard(this);
        } else {
            showLoading();
            // OCR 授权
            RecognizeService.initAccessToken(this, new OnResultListener<AccessToken>() {
                @Override public void onResult(AccessToken accessToken) {
                    accessTokenReady = true;
                    // The UI work is posted through runOnUiThread so it runs on the main thread
                    // whatever thread delivers the callback.
                    GuaranteeActivity.this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideLoading();
                            RecognizeService.startOcrBankCard(GuaranteeActivity.this);
                        }
                    });
                }

                // The flag stays false on failure, so the next scan tap retries authorization.
                @Override public void onError(OCRError ocrError) {
                    ErrorLogger.log(ocrError, ocrError.getMessage());
                    GuaranteeActivity.this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideLoading();
                            UiHelper.showToast("licence方式获取token失败");
                        }
                    });
                }
            });
        }
    }

    /**
     * Only successful results with request code 102 are handled: the image RecognizeService saved
     * is recognized and its number fills the card field, still editable before pressing next.
     * Recognition errors are only logged.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                showLoading();
                RecognizeService.recBankCard(RecognizeService.getSaveFile(getApplicationContext()).getAbsolutePath(), new OnResultListener<BankCardResult>() {
                    @Override public void onResult(BankCardResult bankCardResult) {
                        hideLoading();
                        cardNoInput.setText(bankCardResult.getBankCardNumber());
                    }

                    @Override public void onError(OCRError ocrError) {
                        hideLoading();
                        ErrorLogger.log(ocrError, ocrError.getMessage());
                    }
                });
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (accessTokenReady) {
            // Released only when a token was actually obtained.
            OCR.getInstance().release();
        }
    }

    private HotelApi apiService;

    /**
     * Created lazily on first use and reused afterwards.
     */
    private HotelApi getApiService() {
        if (apiService == null) {
            apiService = ApiClient.of().createService(HotelApi.class);
        }
        return apiService;
    }

    /**
     * true keeps the same page but turns the card field into the CVV input, hiding and detaching
     * the scan button so a scan cannot overwrite the CVV. false skips straight to the third page.
     */
    private void switchStep(boolean showViewFlipper) {
        if (showViewFlipper) {
            View scanView = findViewById(R.id.iv_btn_scan);
            scanView.setVisibility(View.INVISIBLE);
            scanView.setOnClickListener(null);
            tvLabel.setText("CVV");
            cardNoInput.setHint("请输入CVV");
            cardNoInput.setText("");
            cardNoInput.requestFocus();
            currentPage = 2;
        } else {
            currentPage = 3;
            mViewFlipper.showNext();
            yearInput.requestFocus();
        }
    }

    @Override public void onClick(View v) {
        // Rapid repeated taps are ignored, so one gesture cannot fire two card checks.
        if (DisplayUtils.isFastDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.btn_credit_next) {
            if (currentPage == 1) {
                if (cardNoInput.length() == 0) {
                    cardNoInput.setError("请填写信用卡号");
                    UiHelper.showToast("请输入正确的信用卡卡号");
                } else {
                    // Spaces are stripped, e.g. "6222 0000 1111" becomes "622200001111".
                    cardNo = cardNoInput.getText().toString().replaceAll(" ", "");
                    showLoading();
                    ArrayMap<String, String> map = new ArrayMap<>(2);
                    map.put("cardNo", cardNo);
                    map.put("channel", channel);
                    // Raw Observer: each emission is cast to Result<JsonObject>. The loading
                    // indicator is hidden in onCompleted or onError.
                    addSubscription(getApiService().checkCreditCard(map).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                        @Override public void onNext(Object o) {
                            handleResult((Result<JsonObject>) o);
                        }

                        @Override public void onCompleted() {
                            hideLoading();
                        }

                        @Override public void onError(Throwable throwable) {
                            hideLoading();
                            UiHelper.showToast("检查卡号失败，请重试~");
                            ErrorLogger.log(throwable, throwable.getMessage());
                        }

                        public void handleResult(Result<JsonObject> result) {
                            // A check counts as passed only with code 0 and non-null data; IsValid
                            // false keeps the user on step 1.
                            if (result.code == 0 && result.data != null) {
                                boolean IsValid = result.data.get("IsValid").getAsBoolean();
                                if (!IsValid) {
                                    cardNoInput.setError("无效的信用卡号");
                                    UiHelper.showToast("请输入正确的信用卡卡号");
                                    return;
                                }
                                if ("elong".equals(channel)) {
                                    // true leads to the CVV step; false jumps to step 3 and cvv
                                    // stays null.
                                    boolean IsNeedVerifyCode = result.data.get("IsNeedVerifyCode").getAsBoolean();
                                    switchStep(IsNeedVerifyCode);
                                } else {
                                    // Other channels always get the CVV step. Card type, bank id
                                    // and bank name are kept for the "ctrip" result extras.
                                    cardType = result.data.get("cardType").getAsString();
                                    bankId = result.data.get("bankId").getAsString();
                                    bankName = result.data.get("bankName").getAsString();
                                    switchStep(true);
                                }
                            } else {
                                UiHelper.showToast("请输入正确的信用卡卡号");
                                cardNoInput.setError("无效的信用卡号");
                            }
                        }
                    }));
                }
            } else if (currentPage == 2) {
                if (cardNoInput.length() == 0) {
                    cardNoInput.setError("请输入CVV");
                    UiHelper.showToast("请输入CVV");
                } else {
                    // The CVV is taken as typed, without the space stripping applied to the card
                    // number.
                    cvv = cardNoInput.getText().toString();
                    // Same transition as switchStep(false).
                    currentPage = 3;
                    mViewFlipper.showNext();
                    yearInput.requestFocus();
                }
            }
        } else if (id == R.id.btn_credit_submit) {
            onSubmit();
        }
    }

    private void onSubmit() {
        // Fields are checked in order and only the first failure is reported, with error text,
        // focus and a toast. Nothing is returned until all of them pass.
        if (yearInput.length() == 0) {
            yearInput.setError("请填写有效年份");
            yearInput.requestFocus();
            UiHelper.showToast("请填写有效年份");
        } else if (monthInput.length() == 0) {
            monthInput.setError("请填写有效月份");
            monthInput.requestFocus();
            UiHelper.showToast("请填写有效月份");
        } else if (holderNameInput.length() == 0) {
            holderNameInput.setError("请填写持卡人姓名");
            holderNameInput.requestFocus();
            UiHelper.showToast("请填写持卡人姓名");
        } else if (!Validator.isIdCard(idNoInput.getText().toString())) {
            idNoInput.setError("请填写真实身份证号");
            idNoInput.requestFocus();
            UiHelper.showToast("请填写持卡人身份证号");
        } else if ("ctrip".equals(channel) && !Validator.isPhoneNumber(etPhone.getText().toString())) {
            etPhone.setError("请填写正确的手机号");
            etPhone.requestFocus();
            UiHelper.showToast("请填写正确的手机号");
        } else {
            // The result reuses the launching intent, so the caller's original extras such as
            // guarantee_price and supplier come back alongside the card data.
            Intent intent = getIntent();
            intent.putExtra("credit_no", cardNo);
            if (cvv != null) intent.putExtra("credit_cvv", cvv);
            intent.putExtra("credit_year", yearInput.getText().toString());
            String month = monthInput.getText().toString();
            // One leading zero is dropped: "05" becomes "5". A lone "0" stays "0", since its
            // length is 1, and "12" is unchanged.
            if (month.startsWith("0") && month.length() > 1) month = month.substring(1, 2);
            if ("ctrip".equals(channel)) {
                // These values come from the step-1 check response's non-elong branch.
                intent.putExtra("card_type", cardType);
                intent.putExtra("bank_id", bankId);
                intent.putExtra("bank_name", bankName);
                intent.putExtra("credit_phone", etPhone.getText().toString());
            }
            intent.putExtra("credit_month", month);
            intent.putExtra("credit_name", holderNameInput.getText().toString());
            intent.putExtra("credit_id_no", idNoInput.getText().toString());
            // Finishing with RESULT_OK hands the filled intent back to whoever started this screen
            // for a result.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
