/*
 * Edits the home address, and optionally the city, stored for a bill organisation, and saves them
 * through LifePayApi.updateUserInfo. The LifePayOrgModel arrives as a sticky event once onStart
 * registers, and the first one fills the city and address fields. A text watcher enables save only
 * when the trimmed address is non-empty and differs from orgModel.address. Picking a city that has
 * a "chinaums" supplier id also sets cityId and enables save. On success the orgModel fields are
 * overwritten, RESULT_OK is set and the activity finishes.
 */
package com.prilalio.lifepay;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.Router;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import com.rengwuxian.materialedittext.MaterialEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.lifepay.api.LifePayApi;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ModifyAddressActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tv_address_city) TextView tvAddressCity;
    @BindView(R.id.et_detail_address) MaterialEditText etAddress;
    @BindView(R.id.btn_save) AppCompatButton btnSave;

    private LifePayOrgModel orgModel;

    /**
     * cityId stays null until a city with a "chinaums" supplier id is picked; while it is null,
     * the save request carries no city fields.
     */
    private String cityId;

    @Override
    protected int getLayoutId() {
        return R.layout.act_lifepay_modify_address;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);

        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String adrs = s.toString().trim();
                if (TextUtils.isEmpty(adrs)) {
                    btnSave.setEnabled(false);
                } else {
                    // This reads orgModel.address, so orgModel has to be set before the field
                    // changes. For example, if orgModel.address is "Road 5" and the trimmed field
                    // text is "Road 5", save is disabled; any other non-empty text enables it.
                    btnSave.setEnabled(!TextUtils.equals(adrs, orgModel.address));
                }
            }
        });
    }

    @OnClick({R.id.btn_save, R.id.layout_chose_city})
    void onClickListener(View v) {
        int vId = v.getId();
        if (vId == R.id.layout_chose_city) {
            //start city activity for result
            Router.openCityPicker(this, "shenghuojiaofei", "chinaums");
        } else if (vId == R.id.btn_save) {
            String adrs = etAddress.getText().toString().trim();
            if (TextUtils.isEmpty(adrs)) {
                UiHelper.showToast("请输入家庭地址");
            } else {
                saveAddress();
            }
        }
    }

    private void saveAddress() {
        showLoadingMessage("保存中...");
        // The capacity matches the most entries the request can hold: four fixed entries plus two
        // for the city.
        ArrayMap<String, Object> params = new ArrayMap<>(6);
        params.put("userId", BaseApplication.getCurrentUser().getId());
        params.put("channel", "chinaums");
        params.put("tid", orgModel.tid);
        params.put("address", etAddress.getText().toString().trim());
        if (cityId != null) {
            params.put("cityId", cityId);
            params.put("cityName", tvAddressCity.getText().toString());
        }
        LifePayApi api = ApiClient.of().createService(LifePayApi.class);
        // Results are observed on the main thread because both callbacks touch views and finish
        // the activity.
        bindSubscriptions(api.updateUserInfo(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // The raw Action1 hands over an Object, which is cast to Result here.
                        onResult((Result) o);
                    }

                    public void onResult(Result response) {
                        hideLoading();
                        // A code of 0 counts as success; for any other code, the server's message
                        // is shown and the screen stays open.
                        if (response.code == 0) {
                            UiHelper.showToast("修改地址信息成功");
                            orgModel.address = etAddress.getText().toString();
                            // The city fields of orgModel change only when a new supported city
                            // was picked in this session.
                            if (cityId != null) {
                                orgModel.cityId = cityId;
                                orgModel.cityName = tvAddressCity.getText().toString();
                            }
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            UiHelper.showToast(response.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a failure the loading state is cleared and the error is logged, and
                        // the activity stays open so the user can save again.
                        hideLoading();
                        UiHelper.showToast("修改识别,请重试~");
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // city back
                City city = data.getParcelableExtra("_city");
                // A picked city with the same name as the one already shown is ignored.
                if (city != null && !tvAddressCity.getText().toString().equals(city.name)) {
                    // supplierJson is parsed only when present. For example, {"chinaums":"123"}
                    // sets cityId to "123".
                    JsonElement supplierElement = TextUtils.isEmpty(city.supplierJson) ? null : new JsonParser().parse(city.supplierJson);
                    JsonObject supplierObject = supplierElement != null && supplierElement.isJsonObject() ? supplierElement.getAsJsonObject() : null;
                    if (supplierObject != null && !supplierObject.isJsonNull()) {
                        // A city without a "chinaums" entry is silently ignored, and the shown
                        // city and cityId stay unchanged.
                        if (supplierObject.has("chinaums")) {
                            tvAddressCity.setText(city.name);
                            cityId = supplierObject.get("chinaums").getAsString();
                            btnSave.setEnabled(true);
                        }
                    }

                }
            }
        }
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
    public void onEvent(LifePayOrgModel model) {
        if (orgModel == null) {
            // The model is assigned before setText below, because setText fires the text watcher,
            // which reads orgModel.address; since the text then equals the address, save stays
            // disabled.
            orgModel = model;
            tvAddressCity.setText(orgModel.cityName);
            etAddress.setText(orgModel.address);
            // Places the cursor at the end of the prefilled address.
            etAddress.setSelection(etAddress.length());
        }
    }
}
