/*
 * Lets a signed-in user add a named family member (a tag), with a city and an optional address, to
 * their life-payment accounts. initView fills in the city from intent extras and preselects the
 * first unused tag. The family picker and the city-picker result then update the form, and the
 * save button's enabled state follows the picker choice and the custom-name field. Saving runs
 * validateForm and then submitAddFamily. That sends the form through LifePayApi.getUserInfo,
 * records the returned account's tag, posts the account on EventBus and closes the screen. cityId
 * and the shown city name are set together, either from the intent or in onActivityResult.
 */
package com.prilalio.lifepay;

import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.api.ApiClient;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.Router;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.pickerview.OptionsPickerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.lifepay.api.LifePayApi;
import com.prilalio.lifepay.model.LifePayAccount;
import com.prilalio.lifepay.util.LifePayBillUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Description 添加家庭成员
 */

public class AddFamilyActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_family_type)
    TextView tvFamilyType;
    @BindView(R.id.layout_other_tag)
    View layout_other_tag;
    @BindView(R.id.et_self_name)
    MaterialEditText etSelfName;
    @BindView(R.id.tv_address_city)
    TextView tvAddressCity;
    @BindView(R.id.et_detail_address)
    MaterialEditText etAddress;
    @BindView(R.id.btn_save)
    AppCompatButton btnSave;

    /**
     * Sent as "cityId". It comes from the "city_id" extra or from the "chinaums" entry of a picked
     * city's supplier JSON, and stays null if neither happened.
     */
    private String cityId;
    /**
     * Built on first open and reused, so its options are the tags that were unused at that moment.
     */
    private OptionsPickerView<String> typePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.act_lifepay_add_family;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        Intent intent = getIntent();
        // Both id and name are filled in only when the caller passes "city_id". Otherwise the city
        // stays empty and validateForm blocks saving until one is picked.
        if (intent.hasExtra("city_id")) {
            cityId = intent.getStringExtra("city_id");
            tvAddressCity.setText(intent.getStringExtra("city_name"));
        }
        ArrayList<String> unselectedTags = LifePayBillUtils.getUnselectedTags();
        // With two or more unused tags, e.g. [a, 其他], the first entry a is preselected. A single
        // entry leaves only the custom option, so the custom-name row is shown at once.
        if (unselectedTags.size() > 1) {// 如果只有一个，就是最后的“其他”
            tvFamilyType.setText(unselectedTags.get(0));
        } else {
            tvFamilyType.setText("其他");
            layout_other_tag.setVisibility(View.VISIBLE);
        }
        etSelfName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Save is enabled only while the custom name has text. Picking a preset tag in the
                // picker enables save regardless of this field.
                btnSave.setEnabled(editable.length() > 0);
            }
        });
    }

    @OnClick({R.id.btn_save, R.id.layout_chose_family, R.id.layout_chose_city})
    void onClickListener(View view) {
        // Only these three ids reach this method, through the binding class.
        switch (view.getId()) {
            case R.id.layout_chose_family:
                showFamilyTypePicker();
                break;
            case R.id.layout_chose_city:
                // The picked city comes back through onActivityResult.
                Router.openCityPicker(this, "shenghuojiaofei", "chinaums");
                break;
            case R.id.btn_save:
                // submitAddFamily runs only after every check in validateForm passes.
                if (validateForm()) {
                    submitAddFamily();
                }
                break;
        }
    }

    /**
     * 没有添加过的名称
     */
    private void showFamilyTypePicker() {
        if (typePicker == null) {
            final ArrayList<String> types = LifePayBillUtils.getUnselectedTags();
            typePicker = new OptionsPickerView<>(this, "选择名称");
            typePicker.setPicker(types);
            typePicker.setCyclic(false);
            typePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    tvFamilyType.setText(types.get(options1));
                    // The last option switches to the custom-name row and ties save to that
                    // field's text. Any other option hides the row and enables save outright; with
                    // [a, b, 其他], index 2 shows the row.
                    if (options1 == types.size() - 1) {// 最后一个是 其他
                        layout_other_tag.setVisibility(View.VISIBLE);
                        btnSave.setEnabled(etSelfName.length() > 0);
                    } else {
                        btnSave.setEnabled(true);
                        layout_other_tag.setVisibility(View.GONE);
                    }
                }
            });
        }
        typePicker.show();
    }

    private boolean validateForm() {
        // A user who is not logged in is sent to login, and nothing is submitted.
        if (!BaseApplication.getCurrentUser().isLogin()) {
            UiHelper.showToast("请先登录");
            Router.login();
            return false;
        }
        String checkCity = tvAddressCity.getText().toString().trim();
        if (TextUtils.isEmpty(checkCity)) {
            UiHelper.showToast("请选择所在城市");
            return false;
        }
        String familyType = tvFamilyType.getText().toString();
        // isShown is true only when the row and all its ancestors are visible. It chooses between
        // the typed name and the picked tag, the same choice submitAddFamily makes.
        if (layout_other_tag.isShown()) {
            familyType = etSelfName.getText().toString().trim();
            if (TextUtils.isEmpty(familyType)) {
                UiHelper.showToast("请输入自定义名称");
                return false;
            }
        }
        // A name that is already taken is rejected, whether it was typed or picked.
        if (LifePayBillUtils.isTagSelected(familyType)) {
            UiHelper.showToast(String.format("%1$s名称已存在，请重新命名", familyType));
            etSelfName.requestFocus();
            return false;
        }
        return true;
    }

    private void submitAddFamily() {
        showLoading();
        // Holds up to six keys: userId, channel, cityId, cityName, tag and, only when filled in,
        // address.
        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>(6);
        params.put("userId", BaseApplication.getCurrentUser().getId());
        params.put("channel", "chinaums");
        params.put("cityId", cityId);
        params.put("cityName", tvAddressCity.getText().toString());
        String familyType = tvFamilyType.getText().toString();
        // Uses the same tag rule as validateForm, so the name checked for duplicates is the name
        // sent.
        params.put("tag", layout_other_tag.isShown() ? etSelfName.getText().toString().trim() : familyType);
        if (etAddress.length() > 0) {
            params.put("address", etAddress.getText().toString().trim());
        }
        addSubscription(ApiClient.of().create(LifePayApi.class)
                .getUserInfo(params).map(new Func1<Result<JsonObject>, LifePayAccount>() {
                    @Override
                    public LifePayAccount call(Result<JsonObject> result) {
                        LifePayAccount account = null;
                        // The reply counts as success only when code is 0 and data has
                        // "userCategory". Anything else maps to null, which the subscriber shows
                        // as a failure.
                        if (result.code == 0 && result.data != null
                                && !result.data.isJsonNull() && result.data.has("userCategory")) {
                            Type dataType = new TypeToken<ArrayList<LifePayAccount>>() {
                            }.getType();
                            List<LifePayAccount> data = GsonUtils.fromJson(result.data.get("userCategory"), dataType);
                            if (!ListUtils.isEmpty(data)) {
                                // The last entry of userCategory is taken as the account just
                                // added.
                                account = data.get(data.size() - 1);
                            }
                        }
                        return account;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LifePayAccount>() {
                    @Override
                    public void call(LifePayAccount account) {
                        AddFamilyActivity.this.hideLoading();
                        if (account == null) {
                            UiHelper.showToast("添加失败,请重试~");
                        } else {
                            // Only a non-null account gets here. Its tag is recorded and the
                            // account is handed to EventBus subscribers before the screen closes.
                            LifePayBillUtils.addTag(account.tag);
                            EventBus.getDefault().post(account);
                            AddFamilyActivity.this.finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network or mapping error hides the loader, shows the same toast as a
                        // null account and logs the cause.
                        AddFamilyActivity.this.hideLoading();
                        UiHelper.showToast("添加失败,请重试~");
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to request code 1 is handled; it carries a City under "_city".
        if (resultCode == RESULT_OK && requestCode == 1) {
            City city = data.getParcelableExtra("_city");
            // Picking the city already shown is ignored. Otherwise the city is accepted only if
            // supplierJson parses to an object with "chinaums", e.g. {"chinaums":"X"} sets cityId
            // to X. A city without that key leaves both fields unchanged.
            if (city != null && !tvAddressCity.getText().toString().equals(city.name)) {
                JsonElement supplierElement = TextUtils.isEmpty(city.supplierJson) ? null : new JsonParser().parse(city.supplierJson);
                JsonObject supplierJson = supplierElement != null && supplierElement.isJsonObject() ? supplierElement.getAsJsonObject() : null;
                if (supplierJson != null && !supplierJson.isJsonNull() && supplierJson.has("chinaums")) {
                    cityId = supplierJson.get("chinaums").getAsString();
                    tvAddressCity.setText(city.name);
                }
            }
        }
    }
}
