/*
 * Lets the user add a fuel card or edit an existing one, then submits it and returns the saved
 * card to the screen that opened it. initData picks the mode: an incoming "fuel_card" extra means
 * edit, and its absence means a new card typed by "fuel_card_type". It then fills the fields,
 * limits the card-number length by category, makes the phone field's done key submit, and creates
 * the API service. saveFuelCard checks the fields in order and stops at the first failure. It then
 * writes the values into the shared fuelCard and posts it with addFuelCard, which both modes use.
 */
package com.prilalio.recharge;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.MaskTransformationMethod;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.util.log.ErrorLogger;
import com.rengwuxian.materialedittext.MaterialEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.recharge.api.FuelRechargeApi;
import com.prilalio.recharge.model.FuelCard;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class EditFuelCardActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_fuel_card_id)
    MaterialEditText etCardId;
    @BindView(R.id.et_fuel_card_name)
    MaterialEditText etName;
    @BindView(R.id.et_idCard_no)
    MaterialEditText etIdCardNo;
    @BindView(R.id.et_phone)
    MaterialEditText etPhone;

    private FuelRechargeApi fuelCardService;
    /**
     * The card being edited, either the one passed in or a new one. saveFuelCard overwrites its
     * fields before sending it and returns this same object as the result.
     */
    private FuelCard fuelCard;

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_fuel_card;
    }

    @Override
    protected void initData() {
        initToolbar(toolbar);

        fuelCard = getIntent().getParcelableExtra("fuel_card");

        if (fuelCard == null) {
            fuelCard = new FuelCard();
            // The caller's category id decides both the input length limit below and which prefix
            // rule saveFuelCard applies.
            fuelCard.categoryId = getIntent().getStringExtra("fuel_card_type");
            fuelCard.credentialType = "身份证";
            setTitle(R.string.add_fuel_card);
        } else {
            setTitle(R.string.modify_fuel_card);
            etCardId.setText(fuelCard.cardId);
            etName.setText(fuelCard.userName);
            etIdCardNo.setText(fuelCard.credentialNum);
            etPhone.setText(fuelCard.phone);
            // Puts the cursor after the prefilled card number so the user can keep typing at the
            // end.
            etCardId.setSelection(etCardId.length());
            etCardId.requestFocus();
        }

        // Category "1" allows 19 characters. Every other category, including a null id, allows 16,
        // matching the lengths saveFuelCard demands.
        if (TextUtils.equals("1", fuelCard.categoryId)) {
            //中石化
            etCardId.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        } else {
            etCardId.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        }

        // Only the displayed ID number is masked. getText still returns the real characters, so
        // validation and the request see the unmasked value.
        etIdCardNo.setTransformationMethod(new MaskTransformationMethod(true));
        //监听键盘上的回车键
        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Both the layout's done action and IME_NULL (a hardware Enter) submit the form,
                // and returning true consumes them. Other actions return false and get default
                // handling.
                if (actionId == R.id.action_done
                        || actionId == EditorInfo.IME_NULL) {
                    saveFuelCard();
                    return true;
                }
                return false;
            }
        });

        // Created last in initData. saveFuelCard depends on it, so it can only submit after
        // initData has run.
        fuelCardService = ApiClient.of().createService(FuelRechargeApi.class);
    }

    @OnClick(R.id.btn_confirm)
    void saveFuelCard() {
        // Drops rapid repeat taps, and it also covers submits from the phone field's editor
        // action.
        if (DisplayUtils.isFastDoubleClick())
            return;

        String cardId = etCardId.getText().toString();

        // Category "1" needs exactly 19 characters starting with "100011", so
        // "1000111234567890123" passes and an 18-character value fails. Category "2" needs 16
        // characters starting with "9". The length test runs first, so substring never sees a
        // short string. Other categories skip the card-number check.
        if (TextUtils.equals(fuelCard.categoryId, "1")) {
            // 中石化,19位,6位前缀100011
            if (cardId.length() != 19 || !TextUtils.equals(cardId.substring(0, 6), "100011")) {
                UiHelper.showToastCentered("油卡账号输入错误,请重新输入");
                etCardId.requestFocus();
                Preconditions.showSoftInput(this, etCardId);
                return;
            }
        } else if (TextUtils.equals(fuelCard.categoryId, "2")) {
            // 中石油,16位,1位前缀9
            if (cardId.length() != 16 || !TextUtils.equals(cardId.substring(0, 1), "9")) {
                UiHelper.showToastCentered("油卡账号输入错误,请重新输入");
                etCardId.requestFocus();
                Preconditions.showSoftInput(this, etCardId);
                return;
            }
        }

        // The name only has to be non-empty; any text, even spaces, passes.
        String name = etName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            UiHelper.showToastCentered("姓名错误,请重新输入");
            etName.requestFocus();
            Preconditions.showSoftInput(this, etName);
            return;
        }

        String idCardNo = etIdCardNo.getText().toString();
        if (!Validator.isIdCard(idCardNo)) {
            UiHelper.showToastCentered("证件号错误,请重新输入");
            etIdCardNo.requestFocus();
            Preconditions.showSoftInput(this, etIdCardNo);
            return;
        }

        String phone = etPhone.getText().toString();
        if (!Validator.isPhoneNumber(phone)) {
            UiHelper.showToastCentered("手机号格式错误,请重新输入");
            etPhone.requestFocus();
            Preconditions.showSoftInput(this, etPhone);
            return;
        }

        // Reached only when every field is valid, so the keyboard stays open while the user is
        // still correcting input.
        Preconditions.hideSoftInput(this, etCardId);
        showLoading();

        fuelCard.cardId = cardId;
        fuelCard.customerUserId = BaseApplication.getCurrentUser().getId();
        fuelCard.userName = name;
        // Upper-casing sends a lowercase trailing check letter such as "x" as "X".
        fuelCard.credentialNum = idCardNo.toUpperCase();
        fuelCard.phone = phone;
        // Results are observed on the main thread, because the callbacks touch views, show toasts
        // and finish the activity.
        addSubscription(fuelCardService.addFuelCard(fuelCard)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<String>>() {
                    @Override
                    public void call(Result<String> stringResult) {
                        hideLoading();

                        // Success needs code 0 and a non-empty id in data. A code-0 reply with no
                        // id goes to the else branch and shows the server message.
                        if (stringResult.code == 0 && !TextUtils.isEmpty(stringResult.data)) {
                            fuelCard.id = stringResult.data;
                            // Reuses the launching intent as result data, replacing its
                            // "fuel_card" extra with the updated card that now carries the server
                            // id.
                            setResult(Activity.RESULT_OK, getIntent().putExtra("fuel_card", fuelCard));
                            finish();
                        } else {
                            UiHelper.showToast(stringResult.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        // On failure the screen stays open with its input intact, so the user can
                        // tap confirm again.
                        hideLoading();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(t));
                        ErrorLogger.log(t, t.getMessage());
                    }
                }));
    }
}
