/*
 * Runs the traffic-violation lookup screen, which shows either an input form (plate, VIN and
 * engine number) or a list of saved plates with their violation totals. initViews builds the
 * presenter and calls start. The presenter answers through showNoPlates (form mode), or through
 * showPlateList, whose loadPlateDetail call leads to showPlateDetail (list mode). Submitting the
 * form fills plateInfo and calls queryBill, which ends in showBill. Chosen plates reach the next
 * screens as sticky EventBus posts, and String events from other screens remove a plate or reload
 * the data.
 */
package com.prilalio.violatepay;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.app.BaseApplication;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.violatepay.presenter.ViolatePayContract;
import com.prilalio.violatepay.presenter.ViolatePayPresenterImpl;
import com.prilalio.violatepay.model.BillModel;
import com.prilalio.violatepay.model.PlateNumberInfo;
import com.prilalio.violatepay.widget.ViolateEditTextLayout;
import com.prilalio.violatepay.widget.ViolatePopupHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import rx.Subscription;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route path registers this screen with the router, so other modules can open it by path
 * rather than by class.
 */
@Route(path = "/weizhang/home")
public class ViolatePayActivity extends SwipeBackActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ViolateEditTextLayout.InputOverListener,
        ViolatePayContract.ViolatePayView {
    /**
     * This is null until showNoPlates runs. onInputComplete, onSubmitClick and showBill all
     * dereference it.
     */
    public PlateNumberInfo plateInfo;
    @BindView(R2.id.toolbar)
    Toolbar toolbar;
    @BindView(R2.id.mViewStub)
    ViewStub mViewStub;
    @BindView(R2.id.layout_input_licence)
    View layoutInput;
    /**
     * Stays null until the ViewStub is inflated in switchContentView, so null also means the stub
     * has not been inflated yet.
     */
    private View licenceView;
    /**
     * Lives inside the stubbed layout, so it is looked up only after inflation and gets the same
     * click handler as rl_click_car_number.
     */
    private View clickCarNumberView2;
    private EditText vinEdit;
    private EditText engineNoEdit;
    @BindView(R2.id.myEdit_layout)
    ViolateEditTextLayout editLayout;
    /**
     * Created on the first showPlateDetail call and reused after that; onEvent reads it, so String
     * events assume the list has been shown.
     */
    private BaseListAdapter<PlateNumberInfo> plateAdapter;
    /**
     * Holds the presenter's latest list, which showPlateDetail enriches and then either hands to a
     * new adapter or copies into the existing one.
     */
    private List<PlateNumberInfo> plateNumbers;
    private ListView mListView;
    private ViolatePayContract.ViolatePayPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_violatepay;
    }

    @Override
    protected void initViews() {
        setupToolbar(toolbar);
        // Both plate-management entries route to onClick, which checks login before opening the
        // plate list screen.
        findViewById(R.id.rl_click_car_number).setOnClickListener(this);
        vinEdit = (EditText) findViewById(R.id.ed_car_vin);
        engineNoEdit = (EditText) findViewById(R.id.ed_car_engine_no);
        editLayout.setOnClickEditText(new ViolateEditTextLayout.EditClickListener() {
            @Override
            public void onEditClicked(int count) {
                // Obtains the popup through getInstance with this activity and editLayout;
                // onKeyDown makes the same call to check and dismiss it.
                ViolatePopupHelper.getInstance(ViolatePayActivity.this, editLayout).show();
            }
        });
        editLayout.setOnInputOverListener(this);
        // Registration is needed for onEvent to receive String events; onDestroy removes it.
        EventBus.getDefault().register(this);
        // the presenter attaches itself to this view
        new ViolatePayPresenterImpl(this);
        // start is called on the presenter field right after construction, so the new presenter
        // must already be stored there by then.
        presenter.start();
    }

    public void setPresenter(ViolatePayContract.ViolatePayPresenter presenter) {
        // Rejects a null presenter with a message, so later presenter calls never hit an unset
        // field through this path.
        this.presenter = Preconditions.checkNotNull(presenter, "Presenter must not be Null");
    }

    @Override
    public void addSubscription(Subscription... requests) {
        addSubscriptions(requests);
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onSuccess(Object data) {
        // Treats any success payload as a presenter; any other type throws ClassCastException.
        setPresenter((ViolatePayContract.ViolatePayPresenter) data);
    }

    @Override
    public void onError(String message) {
        // The snackbar stays up until acted on, and its action retries by calling start again.
        showSnackbar(toolbar, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back first closes an open plate popup and consumes the key; only with no popup showing
        // does it go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && ViolatePopupHelper.getInstance(this, editLayout).isShowing()) {
            ViolatePopupHelper.getInstance(this, editLayout).dismiss();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void showMessage(String message) {
        UiHelper.showToast(message);
    }

    @Override
    public PlateNumberInfo getPlateInfo() {
        return plateInfo;
    }

    @Override
    public void onInputComplete(String plateNumber) {
        // Stores the plate typed in the custom input layout so onSubmitClick can validate it.
        plateInfo.plateNumber = plateNumber;
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps, then sends logged-out users to login instead of plate
        // management.
        if (!DisplayUtils.isFastDoubleClick()) {
            if (!BaseApplication.getCurrentUser().isLogin()) {
                Router.login();
            } else {
                openActivity(MyPlateNumberActivity.class);
            }
        }
    }

    @Override
    public boolean isProvinceValid(final String plateNumber) {
        // Returns whatever the presenter's prefix lookup returns for this plate.
        return presenter.loadCityPrefixes(plateNumber);
    }

    @Override
    public void showPlatePrefixes(JsonArray prefixes) {
        // Only the first element is read; an empty array throws from get(0).
        JsonObject prefixObject = prefixes.get(0).getAsJsonObject();
        // Each key is optional, and a missing key leaves the matching hint or plateInfo field as
        // it was.
        if (prefixObject.has("vinLength")) {
            int vinCount = prefixObject.get("vinLength").getAsInt();
            setInputHint(vinCount, vinEdit);
        }
        if (prefixObject.has("engineNoLength")) {
            int engineNoCount = prefixObject.get("engineNoLength").getAsInt();
            setInputHint(engineNoCount, engineNoEdit);
        }
        if (prefixObject.has("cityId")) {
            plateInfo.cityId = prefixObject.get("cityId").getAsString();
        }
        if (prefixObject.has("cityName")) {
            plateInfo.carName = prefixObject.get("cityName").getAsString();
        }
    }

    private void setInputHint(int length, EditText editText) {
        // A length of 99 or 0 gets the generic hint; any other length is formatted into the hint,
        // e.g. 6 produces the pattern with "6" filled in.
        if (length == 99 || length == 0) {
            editText.setHint("请输入完整的车架号");
        } else {
            editText.setHint(String.format("请输入车架号后%1$s位", String.valueOf(length)));
        }
    }

    @Override
    public void showNoPlates() {
        // Switches to the form and gives it a fresh PlateNumberInfo to collect input into.
        switchContentView(true);
        plateInfo = new PlateNumberInfo();
    }

    @Override
    public void showPlateList(List<PlateNumberInfo> plateNumberInfos) {
        // The list is only stored here; nothing is displayed until the detail request comes back
        // through showPlateDetail.
        plateNumbers = plateNumberInfos;
        presenter.loadPlateDetail();
    }

    @Override
    public void showPlateDetail(JsonObject plateDetail) {
        switchContentView(false);
        // A null or JSON-null detail leaves every plate's fields untouched, and the list is still
        // shown.
        if (plateDetail != null && !plateDetail.isJsonNull()) {
            for (PlateNumberInfo info : plateNumbers) {
                // Details are keyed by plate id. A plate with an entry gets hasError cleared and
                // its totals copied; a plate without one keeps its previous hasError and totals.
                JsonElement detailElement = plateDetail.get(info.id);
                if (detailElement != null && !detailElement.isJsonNull()) {
                    info.hasError = false;
                    JsonObject detailObject = detailElement.getAsJsonObject();
                    if (detailObject != null && !detailObject.isJsonNull()) {
                        if (detailObject.has("totalFine")) {
                            info.totalFine = detailObject.get("totalFine").getAsFloat();
                        }
                        if (detailObject.has("totalserviceFee")) {
                            info.totalserviceFee = detailObject.get("totalserviceFee").getAsFloat();
                        }
                        if (detailObject.has("totalPoints")) {
                            info.totalPoints = detailObject.get("totalPoints").getAsInt();
                        }
                        if (detailObject.has("untreated")) {
                            info.untreated = detailObject.get("untreated").getAsInt();
                        }
                    }
                }
            }
        }
        // The adapter and list view are set up once. Later calls clear and refill the adapter
        // instead of rebuilding it.
        if (plateAdapter == null) {
            mListView = (ListView) findViewById(R.id.mListView);
            plateAdapter = new BaseListAdapter<PlateNumberInfo>(this, R.layout.item_show_platenumber, plateNumbers) {
                @Override
                protected void bindView(ItemViewHolder holder, PlateNumberInfo item, int position) {
                    TextView plateNumberTv = holder.getTextView(R.id.tv_plate_number);
                    // maskPlateNumber returns null for anything other than a 7-character plate,
                    // which leaves the text view empty.
                    plateNumberTv.setText(ViolateUtils.maskPlateNumber(item.plateNumber));
                    View warmNoticeView = holder.getView(R.id.tv_warm_notice);
                    View violateDetailLayout = holder.getView(R.id.rl_violate_detail);
                    // The selected state lets the plate text style reflect the error flag,
                    // alongside the notice/detail visibility swap below.
                    plateNumberTv.setSelected(item.hasError);
                    if (item.hasError) {
                        warmNoticeView.setVisibility(View.VISIBLE);
                        violateDetailLayout.setVisibility(View.GONE);
                    } else {
                        warmNoticeView.setVisibility(View.GONE);
                        violateDetailLayout.setVisibility(View.VISIBLE);
                        // Each line highlights only its value part, e.g. untreated 3 shows the
                        // count line with "3次" coloured orange.
                        DisplayUtils.highlightTextColor(holder.getTextView(R.id.tv_violate_number), String.format("违规   %1$s次", String.valueOf(item.untreated)), String.valueOf(item.untreated) + "次", ContextCompat.getColor(ViolatePayActivity.this, R.color.a1_orange));
                        DisplayUtils.highlightTextColor(holder.getTextView(R.id.tv_marks_number), String.format("扣分   %1$s次", String.valueOf(item.totalPoints)), String.valueOf(item.totalPoints) + "次", ContextCompat.getColor(ViolatePayActivity.this, R.color.a1_orange));
                        DisplayUtils.highlightTextColor(holder.getTextView(R.id.tv_fine), String.format("罚款   %1$s", FormatUtils.formatYuan(item.totalFine)), FormatUtils.formatYuan(item.totalFine), ContextCompat.getColor(ViolatePayActivity.this, R.color.a1_orange));
                        DisplayUtils.highlightTextColor(holder.getTextView(R.id.tv_agency_fee), String.format("代理费  %1$s", FormatUtils.formatYuan(item.totalserviceFee)), FormatUtils.formatYuan(item.totalserviceFee), ContextCompat.getColor(ViolatePayActivity.this, R.color.a1_orange));
                    }
                }
            };
            mListView.setAdapter(plateAdapter);
            mListView.setOnItemClickListener(this);
        } else {
            plateAdapter.clear();
            plateAdapter.addAll(plateNumbers);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is posted as a sticky event before the screen opens so the new screen can pick
        // it up. Plates with errors go to the edit screen, others to the bill screen.
        PlateNumberInfo info = plateAdapter.getItem(position);
        if (info.hasError) {
            EventBus.getDefault().postSticky(info);
            openActivity(ViolateEditActivity.class);
        } else {
            EventBus.getDefault().postSticky(info);
            openActivity(ViolateBillActivity.class);
        }
    }

    @OnClick({R.id.iv_btn_vin, R.id.iv_btn_engine})
    public void onClickBtn(View view) {
        // Both help buttons show the same sample image in a plain dialog.
        ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.layout_image, null);
        ImageLoaderUtils.loadResourceImage(this, R.drawable.ic_violate_driving, imageView);
        new AlertDialog.Builder(this).setView(imageView).show();
    }

    @Override
    public void showBill(BillModel billModel) {
        // An empty or missing violations list only shows a toast; otherwise the current plateInfo
        // is posted sticky for the bill screen.
        if (ListUtils.isEmpty(billModel.violations)) {
            UiHelper.showToast("未查询到缴费记录");
        } else {
            EventBus.getDefault().postSticky(plateInfo);
            openActivity(ViolateBillActivity.class);
        }
    }

    @OnClick(R.id.btn_search_submit)
    public void onSubmitClick(View view) {
        // Checks run in order (debounce, login, plate, VIN, engine number), and the first failure
        // shows its toast and stops.
        if (!DisplayUtils.isFastDoubleClick()) {
            if (!BaseApplication.getCurrentUser().isLogin()) {
                Router.login();
            } else if (TextUtils.isEmpty(plateInfo.plateNumber)) {
                UiHelper.showToast("请输入正确的车牌号");
            } else {
                String vin = vinEdit.getText().toString().trim();
                if (TextUtils.isEmpty(vin)) {
                    UiHelper.showToast("请输入正确的车架号");
                } else {
                    String engineNo = engineNoEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(engineNo)) {
                        UiHelper.showToast("请输入正确的发动机号");
                    } else {
                        // plateInfo is fully filled before queryBill runs, and getPlateInfo
                        // exposes this same object to the view contract.
                        plateInfo.vin = vin;
                        plateInfo.engineNo = engineNo;
                        plateInfo.channel = "chexingyi";
                        plateInfo.phone = BaseApplication.getCurrentUser().getPhone();
                        plateInfo.userId = BaseApplication.getCurrentUser().getId();
                        presenter.queryBill();
                    }
                }
            }
        }
    }

    /**
     * true shows the input form and hides the plate list; false shows the list (inflating the stub
     * if needed) and hides the form.
     */
    private void switchContentView(boolean inputMode) {
        if (inputMode) {
            if (!layoutInput.isShown()) {
                layoutInput.setVisibility(View.VISIBLE);
            }
            if (licenceView != null && licenceView.isShown()) {
                licenceView.setVisibility(View.GONE);
            }
        } else {
            if (licenceView == null) {
                // A ViewStub can be inflated only once, so the licenceView null check keeps a
                // second call from throwing.
                mViewStub.inflate();
                licenceView = findViewById(R.id.layout_show_licence);
                licenceView.setVisibility(View.VISIBLE);
                // The second plate-management entry exists only after inflation, so its listener
                // is attached once here.
                if (clickCarNumberView2 == null) {
                    clickCarNumberView2 = findViewById(R.id.rl_click_car_number2);
                    clickCarNumberView2.setOnClickListener(this);
                }
            } else {
                if (!licenceView.isShown()) {
                    licenceView.setVisibility(View.VISIBLE);
                }
            }
            if (layoutInput.isShown()) {
                layoutInput.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String plateId) {
        if (!TextUtils.equals(plateId, ViolateUtils.saveSuccessEvent)) {
            int count = plateAdapter.getCount();
            for (int i = 0; i < count; i++) {
                if (TextUtils.equals(plateAdapter.getItem(i).id, plateId)) {
                    plateAdapter.remove(i);
                    if (plateAdapter.isEmpty()) {
                        presenter.start();
                    }
                    break;
                }
            }
        } else {
            presenter.start();
        }
    }
}
