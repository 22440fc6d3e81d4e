/*
 * Loads the traffic-violation bills for one vehicle, lets the user pick which to pay, and hands
 * the selection to the next screen. A sticky PlateNumberInfo event reaches onEvent after initView
 * registers with EventBus; onEvent builds the query params and calls loadBills, and showBill fills
 * the list with every selectable bill preselected. Row clicks and the check-all button flip each
 * bill's useChoose flag, and updateCheckState and updateTotals then redraw the buttons and the
 * summary. Submitting sends the chosen order codes to getOrderCondition, and handleOrderResult
 * either opens ViolateConditionActivity to collect more car details or has createOrder post a
 * ViolatePayModel and open ViolateOrderActivity. plateInfo, params and billModel are shared by
 * these steps, and plateInfo must be set before loading or submitting.
 */
package com.prilalio.violatepay;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import prilalio.common.listener.ItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;

import com.prilalio.violatepay.api.ViolatePayApi;
import com.prilalio.violatepay.model.BillModel;
import com.prilalio.violatepay.model.PlateNumberInfo;
import com.prilalio.violatepay.model.ViolatePayModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 查询代缴罚单信息
 */
public class ViolateBillActivity extends SwipeBackActivity implements View.OnClickListener, ItemClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.btn_check_all)
    TextView btnCheckAll;
    @BindView(R.id.btn_submit)
    AppCompatButton btnSubmit;
    @BindView(R.id.tv_plate_number)
    TextView tvPlateNumber;
    @BindView(R.id.tv_violate_number)
    TextView tvViolateNum;
    @BindView(R.id.tv_marks_number)
    TextView tvMarksNumber;
    @BindView(R.id.tv_fine)
    TextView tvFine;
    @BindView(R.id.tv_agency_fee)
    TextView tvAgencyFee;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;

    private ViolatePayApi violateApi;
    private RecyclerAdapterBase<BillModel.ViolateBill> billAdapter;
    /**
     * Query built once per vehicle in onEvent and reused unchanged when the error snackbar retries
     * loadBills.
     */
    private android.support.v4.util.ArrayMap<String, Object> params;
    /**
     * Mirrors the check-all button: true only while every selectable bill is chosen.
     */
    private boolean allChecked = false;
    /**
     * Set only by onEvent and null until the sticky event arrives; the load, submit and order
     * steps all read vehicle fields from it.
     */
    private PlateNumberInfo plateInfo;
    /**
     * Last successful query result, set in showBill; updateTotals writes totalPrice into it and
     * the order steps read its violations.
     */
    private BillModel billModel;

    @Override
    protected int getLayoutId() {
        return R.layout.act_violatepay_bill;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        violateApi = ApiClient.of().createService(ViolatePayApi.class);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh stays off; the only reload path in this class is the retry action in
        // onError.
        mSuperRecyclerView.setRefreshEnabled(false);
        // Each highlight call passes the same formatYuan or point string twice, because the second
        // argument is the part of the first to colour and must match its text.
        billAdapter = new RecyclerAdapterBase<BillModel.ViolateBill>(this, R.layout.item_violate_bill) {
            @Override
            protected void bindItem(ItemHolder holder, BillModel.ViolateBill item, int position) {
                holder.getTextView(R.id.tv_time).setText(item.time);
                holder.getTextView(R.id.tv_reason).setText(item.reason);
                holder.getTextView(R.id.tv_address).setText(item.address);
                DisplayUtils.highlightTextColor(holder.getTextView(R.id.tv_point), "扣分 " + item.point, String.valueOf(item.point),
                    ContextCompat.getColor(ViolateBillActivity.this, R.color.a1_orange));
                DisplayUtils.highlightTextColor(holder.getTextView(R.id.tv_fine), "罚款 " + FormatUtils.formatYuan(item.fine), FormatUtils.formatYuan(item.fine),
                    ContextCompat.getColor(ViolateBillActivity.this, R.color.a1_orange));
                DisplayUtils.highlightTextColor(holder.getTextView(R.id.tv_agency_fee), "代理费 " + FormatUtils.formatYuan(item.serviceFee),
                    FormatUtils.formatYuan(item.serviceFee), ContextCompat.getColor(ViolateBillActivity.this, R.color.a1_orange));
                holder.getTextView(R.id.tv_status).setText(item.status);
                ImageView check = holder.getImageView(R.id.btn_choose);
                // The check icon's selected state shows useChoose; refreshItem after a flag change
                // re-runs this binding so the icon follows.
                if (item.useChoose) {
                    check.setSelected(true);
                } else {
                    check.setSelected(false);
                }
            }
        };
        mSuperRecyclerView.setAdapter(billAdapter);
        billAdapter.setItemClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCheckAll.setOnClickListener(this);
        // Registered last because the sticky PlateNumberInfo can be delivered during registration,
        // and onEvent needs tvPlateNumber and the adapter to exist.
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the message in a snackbar whose action reruns loadBills with the same params.
     */
    private void onError(String error) {
        // -2: show until dismissed
        showSnackbar(toolbar, error, -2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBills();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops event delivery to an activity that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Toggles one bill; a bill with canSelect false only shows a toast and keeps its state, and a
     * real toggle then resyncs the check-all button, the submit button and the totals.
     */
    @Override
    public void onItemClick(View view, int position) {
        BillModel.ViolateBill item = billAdapter.getItem(position);
        if (!item.canSelect) {
            UiHelper.showToast("当前的违章不可办");
            return;
        }
        item.useChoose = !item.useChoose;
        billAdapter.refreshItem(position);
        updateCheckState();
    }

    @Override
    public void onClick(View v) {
        // Ignores a second tap that comes too soon after the last, so one tap cannot send two
        // requests or toggle twice.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int vid = v.getId();
        // Unselectable bills are counted and skipped; once that count equals the item count, every
        // bill is unselectable, so a toast is shown and nothing changes. For example, with three
        // bills that all have canSelect false, the count reaches 3 at i = 2 and the method
        // returns.
        if (vid == R.id.btn_check_all) {
            int count = billAdapter.getItemCount();
            int unChooseCount = 0;
            for (int i = 0; i < count; i++) {
                BillModel.ViolateBill item = billAdapter.getItem(i);
                if (!item.canSelect) {
                    unChooseCount++;
                    if (billAdapter.getItemCount() == unChooseCount) {
                        UiHelper.showToast("当前无可缴账单");
                        return;
                    }
                    continue;
                }
                // Before the flip, false means check every selectable bill and true means clear
                // them; only rows whose flag actually changes are refreshed.
                if (!allChecked) {
                    if (!item.useChoose) {
                        item.useChoose = true;
                        billAdapter.refreshItem(i);
                    }
                } else {
                    if (item.useChoose) {
                        item.useChoose = false;
                        billAdapter.refreshItem(i);
                    }
                }
            }
            // The flip comes after the loop because the loop reads the old value to pick its
            // direction. Submit is enabled exactly when all selectable bills are now chosen, since
            // clearing leaves none chosen.
            allChecked = !allChecked;
            btnCheckAll.setSelected(allChecked);
            btnSubmit.setEnabled(allChecked);
            updateTotals();
        } else if (vid == R.id.btn_submit) {
            submitSelectedBills();
        }
    }

    /**
     * Scans every top-level value of the condition response. The first value whose text is exactly
     * "99" opens a dialog and returns, so no order is created. "Supplement" fills billModel and
     * opens the condition screen, and "give up" only closes the dialog. With no such value the
     * order is created at once.
     */
    private void handleOrderResult(final JsonObject result) {
        Set<Map.Entry<String, JsonElement>> entries = result.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            JsonElement element = entry.getValue();
            // JSON nulls are skipped so getAsString runs only on real values.
            if (element == null || element.isJsonNull()) continue;
            String txt = element.getAsString();
            // "99" marks a condition that needs more car information
            if (!TextUtils.isEmpty(txt) && TextUtils.equals(txt, "99")) {
                new AlertDialog.Builder(this)
                        .setMessage("根据交管部门在线办理要求，\n您需要补充本车相关信息才能办理")
                        .setPositiveButton("补充信息", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fillBillInfo(result);
                                // Posted sticky so ViolateConditionActivity can receive billModel
                                // when it registers after being opened.
                                EventBus.getDefault().postSticky(billModel);
                                openActivity(ViolateConditionActivity.class);
                            }
                        })
                        .setNegativeButton("放弃办理", null)
                        .show();
                return;
            }
        }
        createOrder(result);
    }

    /**
     * Copies the vehicle fields from plateInfo and the current user's phone and id into billModel,
     * sets the same channel string the query used, and attaches the whole condition response as
     * orderConfig.
     */
    private void fillBillInfo(JsonObject result) {
        billModel.plateNumber = plateInfo.plateNumber;
        billModel.plateNumberId = plateInfo.id;
        billModel.vin = plateInfo.vin;
        billModel.cityName = plateInfo.cityName;
        billModel.engineNo = plateInfo.engineNo;
        billModel.cityId = plateInfo.cityId;
        billModel.carPhone = plateInfo.carPhone;
        billModel.phone = BaseApplication.getCurrentUser().getPhone();
        billModel.userId = BaseApplication.getCurrentUser().getId();
        billModel.channel = "chexingyi";
        billModel.orderConfig = result;
    }

    /**
     * Builds the payment model from billModel's bills whose useChoose is set. It sums fine, point
     * and serviceFee and keeps orderCodes and uniqueCodes as parallel lists in the same order as
     * orderList. For example, two chosen bills with fines 200 and 100, points 3 and 0 and fees 20
     * and 20 give totalFine 300, totalPoint 3 and totalServiceFee 40, with no rounding.
     */
    private void createOrder(JsonObject result) {
        ViolatePayModel model = new ViolatePayModel();
        model.phone = BaseApplication.getCurrentUser().getPhone();
        model.userId = BaseApplication.getCurrentUser().getId();
        model.channel = "chexingyi";
        model.plateNumber = plateInfo.plateNumber;
        model.vin = plateInfo.vin;
        model.engineNo = plateInfo.engineNo;
        model.cityId = plateInfo.cityId;
        model.carPhone = plateInfo.carPhone;
        model.orderConfig = result;
        List<String> orderCodes = new ArrayList<>();
        List<String> uniqueCodes = new ArrayList<>();
        List<BillModel.ViolateBill> all = billModel.violations;
        ArrayList<BillModel.ViolateBill> select = new ArrayList<>();
        float fine = 0;
        int marks = 0;
        float fwf = 0;
        for (BillModel.ViolateBill item : all) {
            if (item.useChoose) {
                select.add(item);
                fine += item.fine;
                marks += item.point;
                fwf += item.serviceFee;
                orderCodes.add(item.orderCode);
                uniqueCodes.add(item.uniqueCode);
            }
        }
        model.orderCodes = orderCodes;
        model.uniqueCodes = uniqueCodes;
        model.orderList = select;
        model.totalFine = fine;
        model.totalServiceFee = fwf;
        model.totalPoint = marks;
        // Posted sticky so ViolateOrderActivity receives the order after it opens.
        EventBus.getDefault().postSticky(model);
        openActivity(ViolateOrderActivity.class);
    }

    /**
     * Recounts the chosen bills from the adapter and redraws the summary; billModel must already
     * be set, which showBill does before its first call.
     */
    private void updateTotals() {
        int ivNumber = 0;
        int marksNumber = 0;
        float fwf = 0;
        float fine = 0;
        int count = billAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            BillModel.ViolateBill violateBill = billAdapter.getItem(i);
            if (violateBill.useChoose) {
                ivNumber++;
                marksNumber += violateBill.point;
                fine += violateBill.fine;
                fwf += violateBill.serviceFee;
            }
        }
        // The float sum is rounded to two decimals before it is stored and shown. For example,
        // fine 200 and fee 20.5 give 220.5.
        float total = (float) MathUtils.round(fwf + fine, 2);
        billModel.totalPrice = total;
        DisplayUtils.highlightTextColor(tvViolateNum,
            String.format("违规    %1$s", ivNumber + "次"), ivNumber + "次",
            ContextCompat.getColor(this, R.color.a1_orange)
        );
        DisplayUtils.highlightTextColor(tvMarksNumber,
            String.format("扣分    %1$s", marksNumber + "次"), marksNumber + "次",
            ContextCompat.getColor(this, R.color.a1_orange)
        );
        DisplayUtils.highlightTextColor(tvFine,
            String.format("罚款   %1$s", FormatUtils.formatYuan(fine)),
            FormatUtils.formatYuan(fine),
            ContextCompat.getColor(this, R.color.a1_orange)
        );
        DisplayUtils.highlightTextColor(tvAgencyFee,
            String.format("代办费  %1$s", FormatUtils.formatYuan(fwf)),
            FormatUtils.formatYuan(fwf),
            ContextCompat.getColor(this, R.color.a1_orange)
        );
        DisplayUtils.highlightTextColor(tvTotalPrice,
            String.format("合计：%1$s", FormatUtils.formatYuan(total)),
            FormatUtils.formatYuan(total),
            ContextCompat.getColor(this, R.color.a1_orange)
        );
    }

    /**
     * If some selectable bill is still unchosen, check-all turns off and submit is enabled only
     * when at least one bill is chosen. Otherwise both turn on. The totals are redrawn either way.
     */
    private void updateCheckState() {
        if (!isAllSelectableChecked()) {
            allChecked = false;
            btnCheckAll.setSelected(false);
            boolean enable = false;
            List<BillModel.ViolateBill> items = billAdapter.getItems();
            for (BillModel.ViolateBill violateBill : items) {
                if (violateBill.useChoose) {
                    enable = true;
                    break;
                }
            }
            btnSubmit.setEnabled(enable);
        } else {
            allChecked = true;
            btnCheckAll.setSelected(true);
            btnSubmit.setEnabled(true);
        }
        updateTotals();
    }

    /**
     * Returns false at the first selectable bill that is not chosen, or once the unselectable
     * count reaches the item count, which means no bill can be chosen. For example, [chosen,
     * unselectable] gives true and [unselectable, unselectable] gives false. An empty list gives
     * true, but showBill never receives one because loadBills shows the empty view instead.
     */
    private boolean isAllSelectableChecked() {
        int unChooseCount = 0;
        List<BillModel.ViolateBill> items = billAdapter.getItems();
        for (BillModel.ViolateBill item : items) {
            if (item.canSelect) {
                if (!item.useChoose) return false;
            } else {
                unChooseCount++;
                if (billAdapter.getItemCount() == unChooseCount) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reveals the panels around the list and stores the model. It replaces the adapter's rows with
     * the new bills, preselecting exactly the selectable ones, and then syncs the buttons and
     * totals.
     */
    private void showBill(BillModel billModel) {
        findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.view_top).setVisibility(View.VISIBLE);
        this.billModel = billModel;
        for (BillModel.ViolateBill bill : billModel.violations) {
            bill.useChoose = bill.canSelect;
        }
        if (!billAdapter.isEmpty()) {
            billAdapter.clear();
        }
        billAdapter.addAll(billModel.violations);
        // The save event is posted only when the vehicle info has an empty id.
        if (TextUtils.isEmpty(plateInfo.id)) {
            EventBus.getDefault().post(ViolateUtils.saveSuccessEvent);
        }
        updateCheckState();
    }

    /**
     * Runs on the main thread and also receives a sticky event posted before this activity
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(PlateNumberInfo plateInfo) {
        this.plateInfo = plateInfo;
        // Removes the sticky event after reading it so it is not delivered again to later
        // subscribers.
        EventBus.getDefault().removeStickyEvent(plateInfo);
        tvPlateNumber.setText(ViolateUtils.maskPlateNumber(plateInfo.plateNumber));
        params = new android.support.v4.util.ArrayMap<>();
        params.put("vin", plateInfo.vin);
        params.put("cityId", plateInfo.cityId);
        params.put("engineNo", plateInfo.engineNo);
        params.put("userId", BaseApplication.getCurrentUser().getId());
        params.put("phone", BaseApplication.getCurrentUser().getPhone());
        params.put("channel", "chexingyi");
        params.put("plateNumber", plateInfo.plateNumber);
        loadBills();
    }

    /**
     * Requests the bills and handles the result on the main thread. Code 0 with no violations
     * shows the empty view, code 0 with bills calls showBill, any other code shows the server
     * message with a retry, and a thrown error shows a retry snackbar and is logged.
     */
    private void loadBills() {
        showProgress();
        addSubscription(
            violateApi.queryBill(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object res) {
                        // The subscriber is a raw Action1, so the response arrives as Object and
                        // is cast here.
                        handleBillResult((Result<BillModel>) res);
                    }

                    public void handleBillResult(Result<BillModel> result) {
                        hideProgress();
                        if (result.code == 0) {
                            if (result.data == null || ListUtils.isEmpty(result.data.violations)) {
                                mSuperRecyclerView.showEmpty(R.mipmap.ic_violate_empty,
                                    "秋名山老司机,请带我飞!\n当前没有查到违章噢,过段时间再\n来看看吧"
                                );
                            } else {
                                showBill(result.data);
                            }
                        } else {
                            mSuperRecyclerView.hideLoadingView();
                            onError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        hideProgress();
                        onError(ErrorHelper.getErrorMessage(error));
                        ErrorLogger.log(error, error.getMessage());
                    }
                })
        );
    }

    /**
     * Joins the order codes of the chosen bills with "|" and drops the trailing separator, so
     * codes A and B become "A|B" and no chosen bill gives an empty string. It then asks the server
     * for order conditions for that list, the user id and the plate number.
     */
    private void submitSelectedBills() {
        StringBuilder buffer = new StringBuilder();
        List<BillModel.ViolateBill> bills = billAdapter.getItems();
        for (BillModel.ViolateBill bill : bills) {
            if (bill.useChoose) {
                buffer.append(bill.orderCode).append("|");
            }
        }
        String ornumberlist = buffer.toString();
        if (ornumberlist.endsWith("|")) {
            ornumberlist = ornumberlist.substring(0, ornumberlist.length() - 1);
        }
        String likehpnum = plateInfo.plateNumber;
        showProgress();
        addSubscription(violateApi.getOrderCondition("chexingyi", ornumberlist, BaseApplication.getCurrentUser().getId(), likehpnum)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1() {
                    @Override
                    public void call(Object res) {
                        handleOrderResponse((Result<JsonObject>) res);
                    }

                    public void handleOrderResponse(Result<JsonObject> result) {
                        hideProgress();
                        // Only a successful response carrying a non-null JSON object goes on to
                        // handleOrderResult; anything else shows the message as a toast.
                        if (result.code == 0 && result.data != null && !result.data.isJsonNull()) {
                            handleOrderResult(result.data);
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        hideProgress();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(error));
                        ErrorLogger.log(error, error.getMessage());
                    }
                })
        );
    }
}
