/*
 * Shows one bill for a payment account and lets the user pick an earlier month. The account model
 * arrives as a sticky event, and onEvent fills the header, builds queryParams and calls queryBill.
 * queryBill sends queryHistory and passes the result to handleBillResult, which copies org and
 * bill data back into the model. It then shows either a no-bill message or the first bill, or, for
 * status "00", hands an order to LifePayOrderActivity and closes. For type "2" accounts,
 * loadQueryTypes checks whether another query type exists; if one does, tapping the early-date row
 * offers a dialog that forwards the model to AddAccountActivity instead of opening the month
 * picker.
 */
package com.prilalio.lifepay;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.pickerview.OptionsPickerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.lifepay.api.LifePayApi;
import com.prilalio.lifepay.model.BillModel;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.prilalio.lifepay.util.LifePayBillUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class QueryBillActivity extends SwipeBackActivity {
    @BindView(R.id.layout_chose_early_date)
    View layout_chose_early_date;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_bill_date)
    TextView tvBillDate;
    @BindView(R.id.tv_bill_org)
    TextView tvBillOrg;
    @BindView(R.id.tv_bill_price)
    TextView tvBillPrice;
    @BindView(R.id.tv_bill_status)
    TextView tvBillStatus;
    @BindView(R.id.tv_chose_bill_date)
    TextView tvChoseBillDate;
    @BindView(R.id.tv_no_bill)
    TextView tvNoBill;
    @BindView(R.id.tv_pay_type_label)
    TextView tvPayTypeLabel;
    @BindView(R.id.tv_pay_type_num)
    TextView tvPayTypeNum;
    /**
     * Shared by every queryBill call. onEvent fills ten keys (barcode or billNo plus nine common
     * ones), and the month picker overwrites only "date", so later queries keep the other values.
     */
    private ArrayMap<String, Object> queryParams = new ArrayMap<>(11);
    private LifePayOrgModel orgModel;
    private LifePayApi api;
    /**
     * Built lazily on the first tap and reused, so the month list is computed only once.
     */
    private OptionsPickerView<String> datePicker;
    /**
     * True only when the account type is "2"; it switches the early-date row from the month picker
     * to the barcode dialog.
     */
    private boolean earlyDateMode;

    @Override
    protected int getLayoutId() {
        return R.layout.act_lifepay_query_bill;
    }

    @Override
    protected void initViews() {
        setupToolbar(toolbar);
        // Created once and reused by every queryBill call.
        api = ApiClient.of().createService(LifePayApi.class);
    }


    @OnClick(R.id.layout_chose_early_date)
    void choseEarlyDate() {
        // In barcode mode the row is visible only after loadQueryTypes finds another query type,
        // so this branch runs only in that case.
        if (earlyDateMode) {
            showBarcodeDialog();
        } else {
            if (datePicker == null) {
                final ArrayList<String> dateList = LifePayBillUtils.getRecentMonths();
                datePicker = new OptionsPickerView<>(this, "往期账单");
                datePicker.setPicker(dateList);
                datePicker.setCyclic(false);
                datePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Only the first picker column is used, and options1 indexes dateList
                        // directly.
                        String currentDate = dateList.get(options1);
                        tvBillDate.setText(currentDate);
                        tvChoseBillDate.setText(currentDate);
                        // The label keeps the displayed text, while the query sends the same text
                        // passed through stripDateUnits.
                        queryParams.put("date", LifePayBillUtils.stripDateUnits(currentDate));
                        queryBill();
                    }
                });
            }
            datePicker.show();
        }
    }

    private void showBarcodeDialog() {
        new AlertDialog.Builder(this).setView(R.layout.dialog_lifepay_barcode)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming passes the current model on as a sticky event, opens
                        // AddAccountActivity and closes this screen; cancel just dismisses the
                        // dialog.
                        EventBus.getDefault().postSticky(orgModel);
                        openActivity(AddAccountActivity.class);
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void showError(String errorMsg) {
        // The snackbar stays until it is dismissed, and its action re-runs queryBill with the same
        // params; queryBill dismisses it first.
        showSnackbar(toolbar, errorMsg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryBill();
            }
        });
    }

    /**
     * 查询账单
     */
    private void queryBill() {
        dismissSnackbar();
        showLoading();
        addSubscription(api.queryHistory(queryParams).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<BillModel>>() {
                    @Override
                    public void call(Result<BillModel> result) {
                        hideLoading();
                        handleBillResult(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        showError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * Org and bill-number data are copied into orgModel even when the result code reports failure,
     * as long as data is present.
     */
    private void handleBillResult(Result<BillModel> result) {
        if (result.data != null) {
            if (result.data.org != null) {
                // org is a JSON object, so only the keys it actually contains are copied.
                if (result.data.org.has("id")) {
                    orgModel.orgId = result.data.org.get("id").getAsString();
                }
                if (result.data.org.has("name")) {
                    orgModel.orgName = result.data.org.get("name").getAsString();
                    tvBillOrg.setText(orgModel.orgName);
                }
            }
            orgModel.billNo = result.data.billNo;
            // For type "2" results with a bill number, the number replaces the barcode shown under
            // the pay-type label.
            if (TextUtils.equals("2", result.data.type)
                    && !TextUtils.isEmpty(orgModel.billNo)) {
                tvPayTypeLabel.setText("缴费户号");
                tvPayTypeNum.setText(orgModel.billNo);
            }
        }
        // A failure code, missing data or an empty bill list all show the no-bill view; the server
        // message is preferred over the default text.
        if (result.code != 0 || result.data == null || ListUtils.isEmpty(result.data.billList)) {
            tvBillPrice.setVisibility(View.INVISIBLE);
            tvBillStatus.setVisibility(View.INVISIBLE);
            tvNoBill.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(result.message)) {
                tvNoBill.setText("暂未查询到欠费账单");
            } else {
                tvNoBill.setText(result.message);
            }
        } else {
            // Only the first bill in the list is shown or acted on.
            BillModel.Bill bill = result.data.billList.get(0);
            if (!TextUtils.isEmpty(bill.date)) {
                tvBillDate.setText(bill.date);
                tvChoseBillDate.setText(bill.date);
            }
            // Status "00" does not display the bill: it posts an order built from the model, data
            // and bill as a sticky event for LifePayOrderActivity, then closes this screen.
            if (TextUtils.equals(bill.status, "00")) {
                EventBus.getDefault().postSticky(LifePayBillUtils.buildOrder(orgModel, result.data, bill));
                LifePayOrderActivity.start();
                finish();
            } else if (TextUtils.equals(bill.status, "07")) {
                tvNoBill.setVisibility(View.INVISIBLE);
                tvBillPrice.setVisibility(View.VISIBLE);
                // The price is shown with the yuan suffix, e.g. price "35.20" becomes "35.20元";
                // the "07" and "01" branches differ only in the status text.
                tvBillPrice.setText(String.format("%1$s元", bill.price));
                tvBillStatus.setVisibility(View.VISIBLE);
                tvBillStatus.setText("该账单已过期");
            } else if (TextUtils.equals(bill.status, "01")) {
                tvNoBill.setVisibility(View.INVISIBLE);
                tvBillPrice.setVisibility(View.VISIBLE);
                tvBillPrice.setText(String.format("%1$s元", bill.price));
                tvBillStatus.setVisibility(View.VISIBLE);
                tvBillStatus.setText("该账单正在销账中");
            } else {
                tvNoBill.setVisibility(View.INVISIBLE);
                tvBillPrice.setVisibility(View.VISIBLE);
                tvBillPrice.setText(String.format("%1$s元", bill.price));
                tvBillStatus.setVisibility(View.VISIBLE);
                tvBillStatus.setText("该账单已缴纳");
            }
        }
    }

    /**
     * 查看是否有往期账单查询
     */
    private void loadQueryTypes() {
        // A separate service instance is created here instead of using the shared api field.
        addSubscription(ApiClient.of().createService(LifePayApi.class)
                .getOrg(orgModel.cityId, orgModel.orgId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<LifePayOrgModel>>() {
                    @Override
                    public void call(Result<LifePayOrgModel> result) {
                        // Runs only when more than one query type is present. The first entry
                        // whose "type" is not "2" wins: its type and typeName, plus the whole
                        // list, go into orgModel, and the row becomes visible. For example,
                        // [{type:"2"},{type:"1"}] picks "1".
                        if (result.data != null && result.data.queryTypes != null
                                && !result.data.queryTypes.isJsonNull()) {
                            int size = result.data.queryTypes.size();
                            if (size > 1) {
                                for (int i = 0; i < size; i++) {
                                    JsonObject json = result.data.queryTypes.get(i).getAsJsonObject();
                                    if (json.has("type") && !TextUtils
                                            .equals("2",
                                                    json.get("type").getAsString())) {
                                        orgModel.queryTypes = result.data.queryTypes;
                                        orgModel.type = json.get("type").getAsString();
                                        orgModel.typeName = json.get("typeName").getAsString();
                                        layout_chose_early_date.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged, so the early-date row stays invisible.
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Subscribe(sticky = true)
    public void onEvent(LifePayOrgModel orgModel) {
        // Only the first model is used, and removing the sticky event keeps it from being
        // delivered again.
        if (this.orgModel == null) {
            this.orgModel = orgModel;
            EventBus.getDefault().removeStickyEvent(orgModel);
            setTitle(String.format("%1$s账单", this.orgModel.categoryName));
            TextView tvCategory = (TextView) findViewById(R.id.tv_category_label);
            tvCategory.setText(this.orgModel.categoryName);
            tvCategory.setCompoundDrawablesWithIntrinsicBounds(
                    LifePayBillUtils.getCategoryIcon(this.orgModel.categoryId), 0, 0, 0);
            // The raw current date goes into the "date" param, while the labels show it through
            // formatBillMonth.
            String date = LifePayBillUtils.getCurrentDate();
            tvBillDate.setText(LifePayBillUtils.formatBillMonth(date));
            tvChoseBillDate.setText(tvBillDate.getText());
            tvBillOrg.setText(this.orgModel.orgName);
            tvPayTypeLabel.setText(this.orgModel.typeName);
            // Type "2" accounts are queried by barcode; the row stays hidden until loadQueryTypes
            // finds another query type.
            if (TextUtils.equals(this.orgModel.type, "2")) {
                earlyDateMode = true;
                tvPayTypeNum.setText(this.orgModel.barcode);
                queryParams.put("barcode", this.orgModel.barcode);
                layout_chose_early_date.setVisibility(View.INVISIBLE);
                //查看是否有往期账单查询
                loadQueryTypes();
            } else {
                // All other types are queried by bill number, and earlyDateMode stays false, so
                // the row opens the month picker.
                tvPayTypeNum.setText(this.orgModel.billNo);
                queryParams.put("billNo", this.orgModel.billNo);
            }
            queryParams.put("userId", BaseApplication.getCurrentUser().getId());
            queryParams.put("channel", this.orgModel.channel);
            queryParams.put("cityId", this.orgModel.cityId);
            queryParams.put("categoryId", this.orgModel.categoryId);
            queryParams.put("type", this.orgModel.type);
            queryParams.put("orgId", this.orgModel.orgId);
            queryParams.put("billPwd", this.orgModel.billPwd);
            queryParams.put("backResv1", this.orgModel.backResv1);
            queryParams.put("date", date);
            // Runs the first query with the current date as soon as the params are complete.
            queryBill();
        }
    }
}
