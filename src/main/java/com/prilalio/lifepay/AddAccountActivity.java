/*
 * Screen for creating or editing a bill-payment account. It receives a LifePayOrgModel as a sticky
 * EventBus event, fills the form from it, and lets the user pick a name tag, organisation and
 * query type before entering the account number. orgModel is shared mutable state: the pickers,
 * onEvent and the save flow all read and write its type, typeName, billNo and barcode. Submitting
 * validates the input and chooses add or edit. It then chains the save request into a bill query
 * and finishes by opening the bill screen. EventBus registration follows onStart/onStop, so the
 * model arrives only while the activity is started.
 */
package com.prilalio.lifepay;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.Router;
import prilalio.common.util.Preconditions;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.util.log.ErrorLogger;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.pickerview.OptionsPickerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.lifepay.api.LifePayApi;
import com.prilalio.lifepay.model.BillModel;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.prilalio.lifepay.util.LifePayBillUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import static rx.android.schedulers.AndroidSchedulers.mainThread;

public class AddAccountActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tv_family) TextView tvFamily;
    @BindView(R.id.tv_org_name) TextView tvOrgName;
    @BindView(R.id.tv_pay_type) TextView tvPayType;
    @BindView(R.id.et_account_num) MaterialEditText etAccountNum;    //账号
    @BindView(R.id.tv_category_label) TextView tvCategoryLabel;
    @BindView(R.id.tv_account_label) TextView tvAccountLabel;
    @BindView(R.id.iv_btn_scan) AppCompatImageButton ivBtnScan;
    @BindView(R.id.tv_remark) TextView tvRemark;
    @BindView(R.id.layout_other_tag) View layout_other_tag;
    @BindView(R.id.et_self_name) MaterialEditText etSelfName;
    @BindView(R.id.btn_do_next) AppCompatButton btnDoNext;


    /**
     * Both pickers are built lazily on first show and then reused; onEvent resets payTypePicker so
     * it is rebuilt from the new queryTypes, while familyPicker keeps the options it had when
     * first opened.
     */
    private OptionsPickerView<String> payTypePicker, familyPicker;

    /**
     * Set only by onEvent; almost every method below dereferences it, so they rely on an event
     * having been delivered first.
     */
    private LifePayOrgModel orgModel;

    private LifePayApi accountApi;

    @Override
    protected int getLayoutId() {
        return R.layout.act_lifepay_add_account;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        // The keyboard's done action runs the same submitAccount path as the next button.
        etAccountNum.setImeActionLabel("下一步", EditorInfo.IME_ACTION_DONE);
        etAccountNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAccount();
                    handled = true;
                }
                return handled;
            }
        });
        accountApi = ApiClient.of().createService(LifePayApi.class);
    }

    /**
     * Clears the field, so callers that want the stored number must set it afterwards, as onEvent
     * does; INVISIBLE rather than GONE keeps the scan button's space in the layout.
     */
    private void refreshAccountHint() {
        etAccountNum.setHint(String.format("请输入%s", orgModel.typeName));
        etAccountNum.setText("");
        if (TextUtils.equals("2", orgModel.type)) {
            ivBtnScan.setVisibility(View.VISIBLE);
        } else {
            ivBtnScan.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Type "2" decides whether requests and onAccountSaved use the barcode field or the billNo
     * field.
     */
    private boolean isBarcodeType() {
        return TextUtils.equals("2", orgModel.type);
    }

    /**
     * If there are no unselected tags it returns without creating the picker, so a later click
     * tries again; the last option reveals the custom-name field, e.g. with 4 options, picking
     * index 3 shows layout_other_tag and focuses etSelfName.
     */
    private void showFamilyPicker() {
        if (familyPicker == null) {
            final ArrayList<String> options = LifePayBillUtils.getUnselectedTags();
            if (ListUtils.isEmpty(options)) return;
            familyPicker = new OptionsPickerView<>(this, "选择名称");
            familyPicker.setPicker(options);
            familyPicker.setCyclic(false);
            familyPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override public void onOptionsSelect(int option1, int option2, int option3) {
                    tvFamily.setText(options.get(option1));
                    if (option1 == (options.size() - 1)) {
                        layout_other_tag.setVisibility(View.VISIBLE);
                        etSelfName.requestFocus();
                    } else {
                        layout_other_tag.setVisibility(View.GONE);
                    }
                }
            });
        }
        familyPicker.show();
    }

    /**
     * Does nothing while queryTypes is missing or empty, for example before loadOrgQueryTypes has
     * answered; each entry is a JSON object read for its "typeName" and "type".
     */
    private void showPayTypePicker() {
        if (orgModel == null || orgModel.queryTypes == null || orgModel.queryTypes.size() == 0) {
            return;
        }
        if (payTypePicker == null) {
            int size = orgModel.queryTypes.size();
            final ArrayList<String> options = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                options.add(orgModel.queryTypes.get(i).getAsJsonObject().get("typeName").getAsString());
            }
            payTypePicker = new OptionsPickerView<>(this, "缴费类型");
            payTypePicker.setPicker(options);
            payTypePicker.setCyclic(false);
            payTypePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override public void onOptionsSelect(int option1, int option2, int option3) {
                    // Choosing a type rewrites orgModel.type and typeName, and refreshAccountHint
                    // then clears any typed number.
                    orgModel.type = orgModel.queryTypes.get(option1).getAsJsonObject().get("type").getAsString();
                    orgModel.typeName = options.get(option1);
                    tvAccountLabel.setText(orgModel.typeName);
                    tvPayType.setText(orgModel.typeName);
                    refreshAccountHint();
                }
            });
        }
        payTypePicker.show();
    }

    @OnClick({R.id.layout_chose_family, R.id.layout_chose_pay_org, R.id.layout_chose_pay_type, R.id.iv_btn_scan,
            R.id.btn_do_next})
    void onClickListener(View view) {
        int id = view.getId();
        if (id == R.id.layout_chose_family) {
            showFamilyPicker();
        } else if (id == R.id.layout_chose_pay_org) {
            // Posting the model while registered would deliver it straight back to this activity's
            // onEvent, which removes the sticky event, so the activity unregisters first; onStart
            // registers it again on return.
            if (!BaseApplication.getInstance().hasActivity(ChoseOrgActivity.class)) {
                EventBus.getDefault().unregister(this);
                EventBus.getDefault().postSticky(orgModel);
            }
            launch(ChoseOrgActivity.class);
        } else if (id == R.id.layout_chose_pay_type) {
            showPayTypePicker();
        } else if (id == R.id.iv_btn_scan) {
            // The scan result comes back through onActivityResult.
            Router.openScanner(this, true);
        } else if (id == R.id.btn_do_next) {
            submitAccount();
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing a toast: empty account, then
     * the regex (skipped for barcode types or a blank validationExp), then the custom name when
     * its field is showing; true only when every check passes.
     */
    private boolean validateInput() {
        boolean valid = false;
        String account = etAccountNum.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            UiHelper.showToast("请输入" + orgModel.typeName);
        } else if (!isBarcodeType() && !TextUtils.isEmpty(orgModel.validationExp) && TextUtils.getTrimmedLength(orgModel.validationExp) > 0 && !Validator.matchesRegex(
                orgModel.validationExp, account)) {
            UiHelper.showToast("请输入正确的" + orgModel.typeName);
        } else {
            if (layout_other_tag.isShown()) {
                String selfName = etSelfName.getText().toString().trim();
                if (TextUtils.isEmpty(selfName)) {
                    UiHelper.showToast("请输入自定义名称");
                } else if (LifePayBillUtils.isTagSelected(selfName)) {
                    UiHelper.showToast("您输入名称已存在,请重新输入");
                    etSelfName.setText("");
                    etSelfName.requestFocus();
                    Preconditions.showSoftInput(this, etSelfName);
                } else {
                    valid = true;
                }
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * The login check comes first and routes to the login screen; the button stays disabled until
     * a failure handler re-enables it or the screen finishes.
     */
    private void submitAccount() {
        if (!BaseApplication.getCurrentUser().isLogin()) {
            UiHelper.showToast("请先登录");
            Router.login();
        } else if (validateInput()) {
            String familyName = tvFamily.getText().toString();
            if (layout_other_tag.isShown()) familyName = etSelfName.getText().toString().trim();
            btnDoNext.setEnabled(false);
            // With neither billNo nor barcode set this is a new account; onAccountSaved fills one
            // of them, so a stored account is always edited.
            if (TextUtils.isEmpty(orgModel.billNo) && TextUtils.isEmpty(orgModel.barcode)) {
                addAccount(familyName);
            } else {
                editAccount(familyName);
            }
        }
    }

    /**
     * If the chosen name equals orgModel.tag, the existing tid is sent; otherwise a new tag is
     * sent with the city. Example: orgModel.tag "Home" and "Home" chosen sends tid; a typed
     * "Parents" sends tag=Parents, cityId and cityName.
     */
    private void addAccount(String familyName) {
        showProgress();
        ArrayMap params = new ArrayMap<>(15);
        params.put("userId", BaseApplication.getCurrentUser().getId());
        params.put("channel", orgModel.channel);
        params.put("categoryId", orgModel.categoryId);
        if (TextUtils.equals(familyName, orgModel.tag)) {
            params.put("tid", orgModel.tid);
        } else {
            params.put("tag", familyName);
            params.put("cityId", orgModel.cityId);
            params.put("cityName", orgModel.cityName);
        }
        params.put("type", orgModel.type);
        params.put("typeName", orgModel.typeName);
        params.put("orgId", orgModel.orgId);
        params.put("orgName", orgModel.orgName);
        params.put("backResv1", orgModel.backResv1);
        if (isBarcodeType()) {
            params.put("barcode", etAccountNum.getText().toString());
        } else {
            params.put("billNo", etAccountNum.getText().toString());
        }
        params.put("billCityId", orgModel.cityId);
        params.put("billCityName", orgModel.cityName);
        // Only code 0 goes on to onAccountSaved and a bill query with the same params; any other
        // code becomes a single null, which the subscriber reports as failure. The first observeOn
        // puts that flatMap step on the main thread.
        addSubscription(accountApi.getUserInfo(params).observeOn(mainThread()).flatMap(new Func1<Result, Observable<? extends Result<BillModel>>>() {
            @Override public Observable<? extends Result<BillModel>> call(Result result) {
                if (result.code == 0) {
                    onAccountSaved();
                    return accountApi.queryBills(params);
                }
                return Observable.just(null);
            }
        }).observeOn(mainThread()).subscribe(new Action1<Result<BillModel>>() {
            // A null result means the save was rejected; otherwise the account exists and the
            // screen finishes, with the bill data or with null when the query returned none.
            @Override public void call(Result<BillModel> result) {
                hideProgress();
                if (result == null) {
                    UiHelper.showToast("添加账户失败,请重试~");
                    btnDoNext.setEnabled(true);
                } else if (result.data != null) {
                    finishWithBill(result.data);
                } else {
                    finishWithBill(null);
                }
            }
        }, new Action1<Throwable>() {
            // onAccountSaved nulls toolbar, so toolbar == null tells a failure after the save
            // apart from one before it; the error is logged in both cases.
            @Override public void call(Throwable throwable) {
                hideProgress();
                if (toolbar == null) {// account already saved, only the bill query failed
                    finishWithBill(null);
                } else {
                    UiHelper.showToast("添加账户失败,请重试~");
                    btnDoNext.setEnabled(true);
                }
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));
    }

    /**
     * Unlike addAccount it always sends tid and bid along with the tag, and sends the city only as
     * billCityId and billCityName.
     */
    private void editAccount(String familyName) {
        showProgress();
        ArrayMap params = new ArrayMap<>(14);
        params.put("userId", BaseApplication.getCurrentUser().getId());
        params.put("channel", orgModel.channel);
        params.put("categoryId", orgModel.categoryId);
        params.put("tid", orgModel.tid);
        params.put("tag", familyName);
        params.put("bid", orgModel.bid);
        params.put("type", orgModel.type);
        params.put("typeName", orgModel.typeName);
        params.put("orgId", orgModel.orgId);
        params.put("orgName", orgModel.orgName);
        params.put("backResv1", orgModel.backResv1);
        if (isBarcodeType()) {
            params.put("barcode", etAccountNum.getText().toString());
        } else {
            params.put("billNo", etAccountNum.getText().toString());
        }
        params.put("billCityId", orgModel.cityId);
        params.put("billCityName", orgModel.cityName);
        // Same save-then-query chain and result handling as addAccount, with edit-specific failure
        // messages.
        addSubscription(accountApi.updateUserInfo(params)
                .flatMap(new Func1<Result, Observable<? extends Result<BillModel>>>() {
                    @Override public Observable<? extends Result<BillModel>> call(Result result) {
                        if (result.code == 0) {
                            onAccountSaved();
                            return accountApi.queryBills(params);
                        }
                        return Observable.just(null);
                    }
                })
                .observeOn(mainThread()).subscribe(new Action1<Result<BillModel>>() {
                    @Override public void call(Result<BillModel> accountResult) {
                        hideProgress();
                        if (accountResult == null) {
                            UiHelper.showToast("修改账户失败,请重试~");
                            btnDoNext.setEnabled(true);
                        } else if (accountResult.data != null) {
                            finishWithBill(accountResult.data);
                        } else {
                            finishWithBill(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        hideProgress();
                        if (toolbar == null) {// account already saved, only the bill query failed
                            finishWithBill(null);
                        } else {
                            UiHelper.showToast("修改账户失败,请重试~");
                            btnDoNext.setEnabled(true);
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * Nulling toolbar marks the account as saved for the error handlers. It stores the typed
     * number in orgModel so finishWithBill passes it on, and unregisters so no later
     * LifePayOrgModel event refills the form before "update_tag" is posted.
     */
    private void onAccountSaved() {
        toolbar = null;
        if (isBarcodeType()) {
            orgModel.barcode = etAccountNum.getText().toString();
        } else {
            orgModel.billNo = etAccountNum.getText().toString();
        }
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post("update_tag");
    }

    /**
     * Closes any ChoseOrgActivity instances before opening the bill screen; bill may be null when
     * the query returned no data.
     */
    private void finishWithBill(BillModel bill) {
        BaseApplication.getInstance().finishActivities(ChoseOrgActivity.class);
        LifePayBillUtils.navigateToBill(this, orgModel, bill);
        finish();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5: result of the barcode scanner
        if (resultCode == RESULT_OK && requestCode == 5) {
            // A scanned code is written into the account field and submitted at once, with no
            // further tap.
            etAccountNum.setText(data.getStringExtra("scan_code"));
            submitAccount();
        }
    }

    /**
     * Registering also delivers any pending sticky LifePayOrgModel to onEvent, which is how the
     * model reaches this screen and how a chosen organisation comes back.
     */
    @Override protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Fetches the organisation for orgModel's cityId and orgId and copies only its queryTypes; on
     * error or null data queryTypes stays unchanged and only a log entry is written, so the type
     * picker remains empty.
     */
    private void loadOrgQueryTypes() {
        showProgress();
        addSubscription(ApiClient.of().createService(LifePayApi.class).getOrg(orgModel.cityId, orgModel.orgId).observeOn(mainThread()).subscribe(new Action1<Result<LifePayOrgModel>>() {
            @Override public void call(Result<LifePayOrgModel> result) {
                hideProgress();
                if (result.data != null) {
                    orgModel.queryTypes = result.data.queryTypes;
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                hideProgress();
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));
    }

    /**
     * Removing the sticky event stops it being delivered again on the next onStart. tvFamily is
     * empty only on the first delivery, so the title, category and tag are set once, while later
     * deliveries update the organisation, type, account number and remark. With no stored tag, the
     * first unselected tag is used, and the custom-name field is shown when that tag is "其他".
     */
    @Subscribe(sticky = true) public void onEvent(LifePayOrgModel model) {
        orgModel = model;
        EventBus.getDefault().removeStickyEvent(model);
        payTypePicker = null;
        if (tvFamily.length() == 0) {
            if (TextUtils.isEmpty(orgModel.billNo) && TextUtils.isEmpty(orgModel.barcode)) setTitle("新增缴费账号");
            else setTitle("修改缴费账号");
            tvCategoryLabel.setText(orgModel.categoryName);
            tvCategoryLabel.setCompoundDrawablesWithIntrinsicBounds(LifePayBillUtils.getCategoryIcon(orgModel.categoryId), 0, 0, 0);
            if (TextUtils.isEmpty(model.tag)) {
                tvFamily.setText(LifePayBillUtils.getUnselectedTags().get(0));
                if (TextUtils.equals("其他", tvFamily.getText().toString())) layout_other_tag.setVisibility(View.VISIBLE);
            } else {
                tvFamily.setText(orgModel.tag);
            }
        }
        tvOrgName.setText(orgModel.orgName);
        tvPayType.setText(orgModel.typeName);
        tvAccountLabel.setText(orgModel.typeName);
        refreshAccountHint();
        if (isBarcodeType()) etAccountNum.setText(orgModel.barcode);
        else etAccountNum.setText(orgModel.billNo);
        // refreshAccountHint cleared the field, so the stored number is set again here and the
        // cursor moved to its end.
        etAccountNum.setSelection(etAccountNum.length());
        if (orgModel.remark == null || TextUtils.getTrimmedLength(orgModel.remark) <= 0) {
            tvRemark.setText("");
            tvRemark.setVisibility(View.GONE);
        } else {
            tvRemark.setVisibility(View.VISIBLE);
            tvRemark.setText(orgModel.remark);
        }
        // A model without queryTypes triggers a fetch so the pay-type picker has options.
        if (orgModel.queryTypes == null) loadOrgQueryTypes();
    }

}
