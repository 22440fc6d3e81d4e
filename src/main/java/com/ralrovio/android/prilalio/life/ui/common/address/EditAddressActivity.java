/*
 * Lets the user create a delivery address or edit one, then saves it to the server through
 * UserApi. initView fills the form in one of two ways. In edit mode it uses an Address passed in
 * the launching intent. In add mode it builds a new Address from the current user id, the coffee
 * flow's selected address and the device location. The shared receiveAddress field is changed by
 * the area picker, the location chooser result, reverse geocoding and the tag picker;
 * confirmAddress then copies the remaining form fields into it once validateData passes. loadAreas
 * turns area names into province, city and county ids by reading a bundled asset off the main
 * thread. An address without an id is added, otherwise updated, and on success it goes back to the
 * caller as the "receive_address" extra.
 */
package com.ralrovio.android.prilalio.life.ui.common.address;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.location.ChoseLocationActivity;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.BaseAreaModel;
import com.ralrovio.android.prilalio.life.model.Province;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.prilalio.coffee.CoffeeActivity;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.FileUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.io.IoUtils;
import prilalio.common.widget.pickerview.OptionsPickerView;
import prilalio.common.widget.materialedittext.validator.RegexValidator;
import prilalio.common.widget.mobile.MobileLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rengwuxian.materialedittext.MaterialEditText;

import prilalio.common.util.log.ErrorLogger;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@Route(path = "/address/edit")
public class EditAddressActivity extends SwipeBackActivity {

    /**
     * Intent extra key for the Address to edit; when the extra is absent, initView switches to add
     * mode.
     */
    public static final String RECEIVE_ADDRESS = "_receive_address";

    @BindView(R.id.et_receiver_name)
    MaterialEditText etReceiverName;

    @BindView(R.id.radio_btn_man)
    AppCompatRadioButton radioBtnMan;

    @BindView(R.id.radio_btn_woman)
    AppCompatRadioButton radioBtnWoman;

    @BindView(R.id.radio_receiver_gender)
    RadioGroup radioReceiverGender;

    @BindView(R.id.tv_receive_area)
    TextView tvReceiveArea;

    @BindView(R.id.tv_add_receiver_address)
    TextView tvAddress;

    @BindView(R.id.mMobileLayout)
    MobileLayout mMobileLayout;

    @BindView(R.id.tv_address_tag)
    TextView tvAddressTag;

    @BindView(R.id.et_receiver_address_detail)
    MaterialEditText etDetail;

    @BindView(R.id.mSwitchCompat)
    SwitchCompat mSwitchCompat;

    /**
     * The address being built or edited, shared by every handler and callback below; initView
     * assigns it on both branches, so it is non-null once the view is set up.
     */
    private Address receiveAddress;

    private UserApi userApi;
    /**
     * Cascading area picker, built by initAreas only after the asset has loaded; while it is null,
     * choseArea starts a load instead of showing it.
     */
    private OptionsPickerView choseAreaDialog;
    /**
     * Tag picker, created on the first addTag call and reused afterwards.
     */
    private OptionsPickerView<String> choseTagDialog;
    /**
     * Created on the first reverseGeo call, reused for later lookups and released in onDestroy.
     */
    private GeoCoder mGeoCoder;
    /**
     * Value of the "order_type" extra; the value "coffee" changes prefilling, disables rows in
     * edit mode and puts a confirmation dialog before address changes.
     */
    private String orderType;

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_address;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        // getParcelableExtra returns null when the extra is missing, which selects add mode below.
        receiveAddress = getIntent().getParcelableExtra(RECEIVE_ADDRESS);
        orderType = getIntent().getStringExtra("order_type");
        if (receiveAddress == null) {
            toolbar.setTitle(R.string.add_address);
            radioBtnMan.setChecked(true);
            receiveAddress = new Address();
            // AppContext.getCurrentUser() must return a user here, because its id is read without
            // a null check.
            receiveAddress.userId = AppContext.getCurrentUser().getId();
            // In the coffee flow, location fields are prefilled from CoffeeActivity's static
            // selection, and its coordinates are reverse-geocoded so province, city and county,
            // and later their ids, are filled asynchronously.
            if (TextUtils.equals("coffee", orderType) && CoffeeActivity.selectedAddress != null) {
                receiveAddress.address = CoffeeActivity.selectedAddress.address;
                receiveAddress.detail = CoffeeActivity.selectedAddress.detail;
                receiveAddress.latitude = CoffeeActivity.selectedAddress.latitude;
                receiveAddress.longitude = CoffeeActivity.selectedAddress.longitude;
                tvAddress.setText(receiveAddress.address);
                etDetail.setText(receiveAddress.detail);
                etDetail.requestFocus();
                reverseGeo(new LatLng(receiveAddress.latitude, receiveAddress.longitude));
            }
            // Runs only when no address text was prefilled; it takes the area from the last known
            // device location, and loadAreas(false) then resolves the ids without showing the
            // picker. If the location lacks a province or city, the area stays blank.
            if (TextUtils.isEmpty(receiveAddress.address)) {
                BDLocation location = LocationHelper.getInstance().getLocation();
                if (location != null && !TextUtils.isEmpty(location.getProvince()) && !TextUtils.isEmpty(location.getCity())) {
                    receiveAddress.province = location.getProvince();
                    receiveAddress.city = location.getCity();
                    receiveAddress.county = location.getDistrict();
                    // Positional format arguments simply join the three names, for example
                    // province "A", city "B" and district "C" display as "ABC".
                    tvReceiveArea.setText(String.format("%1$s%2$s%3$s", location.getProvince(), location.getCity(), location.getDistrict()));
                    loadAreas(false);
                }
            }
        } else {
            toolbar.setTitle(R.string.edit_address);
            etReceiverName.setText(receiveAddress.name);
            etReceiverName.setSelection(etReceiverName.length());
            // Gender 0 checks the man button and 1 checks the woman button; any other value leaves
            // neither checked, matching the mapping used in confirmAddress.
            if (receiveAddress.gender == 0) {
                radioBtnMan.setChecked(true);
            } else if (1 == receiveAddress.gender) {
                radioBtnWoman.setChecked(true);
            }
            mMobileLayout.setMobile(receiveAddress.phone);
            // Area text is shown only when a province name is stored; city and county are
            // concatenated as they are.
            if (!TextUtils.isEmpty(receiveAddress.province)) {
                tvReceiveArea.setText(receiveAddress.province + receiveAddress.city + receiveAddress.county);
            }
            tvAddress.setText(receiveAddress.address);
            etDetail.setText(receiveAddress.detail);
            if (!TextUtils.isEmpty(receiveAddress.tag)) {
                tvAddressTag.setVisibility(View.VISIBLE);
                tvAddressTag.setText(receiveAddress.tag);
            }
            // Only isDefault == 1 turns the switch on; any other value leaves it off.
            if (receiveAddress.isDefault == 1) {
                mSwitchCompat.setChecked(true);
            }
            // When an existing address is edited in the coffee flow, the address and area rows are
            // greyed and disabled.
            if (TextUtils.equals("coffee", orderType)) {
                tvAddress.setTextColor(ContextCompat.getColor(this, R.color.a2_gray));
                findViewById(R.id.layout_address_detail).setEnabled(false);
                findViewById(R.id.layout_chose_area).setEnabled(false);
                tvReceiveArea.setTextColor(ContextCompat.getColor(this, R.color.a2_gray));
            }
        }
        setupToolbar(toolbar);

        // Used only by saveAddress and updateAddress, which run after the user confirms.
        userApi = BlmRetrofit.get().create(UserApi.class);
    }

    /**
     * Parses the "areas" asset into a province list on an io thread. Along the way it fills
     * missing province, city and county ids in receiveAddress by exact name match, then builds the
     * picker on the main thread. show decides whether the picker pops up at once. The subscription
     * is registered through addSubscriptions; errors are only logged, and an empty parse produces
     * no picker.
     */
    private void loadAreas(final boolean show) {
        addSubscriptions(Observable.fromCallable(new Callable<ArrayList<Province>>() {
            @Override
            public ArrayList<Province> call() throws Exception {
                String jsonStr = FileUtils.readAssetFile(EditAddressActivity.this, "areas");
                ArrayList<Province> areas = GsonUtils.fromJson(jsonStr, new TypeToken<ArrayList<Province>>() {
                }.getType());
                if (!ListUtils.isEmpty(areas)) {
                    // Resolve the area ids for names that are known but not yet matched to an id
                    if (!TextUtils.isEmpty(receiveAddress.provinceId) || TextUtils.isEmpty(receiveAddress.province)) {
                        return areas;
                    }
                    // Matching walks down one level at a time and stops at the deepest level that
                    // matched.
                    Province province = null;
                    for (Province p : areas) {
                        if (TextUtils.equals(receiveAddress.province, p.getName())) {
                            receiveAddress.provinceId = p.getId();
                            province = p;
                            break;
                        }
                    }
                    // For example, a matched province with an unknown city name sets provinceId
                    // but leaves cityId and countyId untouched.
                    if (province == null || ListUtils.isEmpty(province.city)) {
                        return areas;
                    }
                    Province.City city = null;
                    for (Province.City c : province.city) {
                        if (TextUtils.equals(receiveAddress.city, c.getName())) {
                            receiveAddress.cityId = c.getId();
                            city = c;
                            break;
                        }
                    }
                    // An empty county name or a city without counties ends resolution with only
                    // province and city ids set.
                    if (city == null || ListUtils.isEmpty(city.county) || TextUtils.isEmpty(receiveAddress.county)) {
                        return areas;
                    }
                    for (BaseAreaModel county : city.county) {
                        if (TextUtils.equals(receiveAddress.county, county.getName())) {
                            receiveAddress.countyId = county.getId();
                            break;
                        }
                    }
                } else {
                    // An empty parsed list becomes null so that the subscriber skips initAreas.
                    areas = null;
                }
                return areas;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<Province>>() {
            @Override
            public void call(ArrayList<Province> provinces) {
                if (provinces != null) {
                    initAreas(provinces, show);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));
    }

    /**
     * Builds three parallel lists for the cascading picker: options2Items[i] holds province i's
     * cities, and options3Items[i][j] holds the counties of city j in province i. An empty list is
     * inserted for cities without counties so the indices at every level stay aligned.
     */
    private void initAreas(final ArrayList<Province> provinces, boolean show) {
        choseAreaDialog = new OptionsPickerView(this, "选择区域");
        ArrayList<ArrayList<Province.City>> options2Items = new ArrayList<>(provinces.size());
        for (int i = 0, size = provinces.size(); i < size; i++) {
            options2Items.add(provinces.get(i).city);
        }
        ArrayList<ArrayList<ArrayList<BaseAreaModel>>> options3Items = new ArrayList<>(provinces.size());
        for (int i = 0, size = options2Items.size(); i < size; i++) {
            ArrayList<Province.City> cities = options2Items.get(i);
            ArrayList<ArrayList<BaseAreaModel>> counties = new ArrayList<>(cities.size());
            for (Province.City city : cities) {
                if (!ListUtils.isEmpty(city.county)) {
                    counties.add(city.county);
                } else {
                    counties.add(new ArrayList<BaseAreaModel>());
                }
            }
            options3Items.add(counties);
        }
        choseAreaDialog.setPicker(provinces, options2Items, options3Items, true);
        choseAreaDialog.setCyclic(false);
        // A selection writes names and ids for all three levels and rebuilds the area text by
        // appending. For example, picking indices (2, 0, 3) sets province 2, that province's city
        // 0 and that city's county 3.
        choseAreaDialog.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Province province = provinces.get(options1);
                receiveAddress.province = province.getName();
                receiveAddress.provinceId = province.getId();
                tvReceiveArea.setText(province.getName());
                Province.City city = province.city.get(option2);
                receiveAddress.city = city.getName();
                receiveAddress.cityId = city.getId();
                tvReceiveArea.append(city.getName());
                // A city without counties stores an empty county name and id, and nothing is
                // appended to the area text.
                if (ListUtils.isEmpty(city.county)) {
                    receiveAddress.county = "";
                    receiveAddress.countyId = "";
                } else {
                    BaseAreaModel county = city.county.get(options3);
                    receiveAddress.county = county.getName();
                    receiveAddress.countyId = county.getId();
                    tvReceiveArea.append(county.getName());
                }
                // Choosing an area clears the address and detail in both the model and the views,
                // so the user has to pick a location again within the new area.
                receiveAddress.detail = "";
                receiveAddress.address = "";
                tvAddress.setText("");
                etDetail.setText("");
            }
        });
        if (show) {
            choseAreaDialog.show();
        }
    }

    /**
     * In the coffee flow a confirmation dialog comes first. Confirming broadcasts
     * "com.action.prilalio_COFFEE" with clear_car, calls finishActivitiesExcept with MainActivity
     * and CoffeeActivity, and then opens the picker. Outside the coffee flow the picker opens
     * directly; the first tap loads the areas with show=true, and later taps reuse the built
     * picker.
     */
    @OnClick(R.id.layout_chose_area)
    void choseArea() {
        if (TextUtils.equals("coffee", orderType)) {
            new AlertDialog.Builder(this).setMessage("更换地址将清空您的购物车哦~")
                    .setPositiveButton("仍要更换", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("com.action.prilalio_COFFEE");
                            intent.putExtra("clear_car", true);
                            sendBroadcast(intent);
                            BaseApplication.getInstance().finishActivitiesExcept(new Class<?>[]{MainActivity.class, CoffeeActivity.class}, EditAddressActivity.class);
                            // choseAreaDialog is still null while an earlier loadAreas(false) has
                            // not finished, and in that case a second load is started here.
                            if (choseAreaDialog == null) {
                                loadAreas(true);
                            } else {
                                choseAreaDialog.show();
                            }
                        }
                    })
                    .setNegativeButton("暂不更换", null).show();
        } else {
            if (choseAreaDialog == null) {
                loadAreas(true);
            } else {
                choseAreaDialog.show();
            }
        }
    }


    /**
     * In the coffee flow, confirming broadcasts clear_car together with change_address and calls
     * finishActivitiesExcept; this branch does not open the location chooser. Otherwise
     * ChoseLocationActivity opens under REQUEST_CHOICE_ADDRESS_CODE, and its extras depend on the
     * device location and the stored coordinates.
     */
    @OnClick(R.id.layout_address_detail)
    void choiceAddressDetail() {
        if (TextUtils.equals("coffee", orderType)) {
            new AlertDialog.Builder(this).setMessage("更换地址将清空您的购物车哦~")
                    .setPositiveButton("仍要更换", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("com.action.prilalio_COFFEE");
                            intent.putExtra("clear_car", true);
                            intent.putExtra("change_address", true);
                            sendBroadcast(intent);
                            BaseApplication.getInstance().finishActivitiesExcept(new Class<?>[]{MainActivity.class}, CoffeeActivity.class);
                        }
                    })
                    .setNegativeButton("暂不更换", null).show();
        } else {
            BDLocation location = LocationHelper.getInstance().getLocation();
            // With no known device location, or when the address is in the device's current city,
            // the chooser opens without extras.
            if (location == null || TextUtils.equals(receiveAddress.city, location.getCity())) {
                startForResult(ChoseLocationActivity.class, REQUEST_CHOICE_ADDRESS_CODE);
            } else {
                // A latitude of 0 is treated as having no coordinates, so the chooser gets only
                // the city to search in. Otherwise it gets a PoiInfo built from the stored city
                // and coordinates.
                if (receiveAddress.latitude == 0) {
                    Bundle extras = new Bundle(1);
                    extras.putString("search_city", receiveAddress.city);
                    startForResult(ChoseLocationActivity.class, REQUEST_CHOICE_ADDRESS_CODE, extras);
                } else {
                    PoiInfo poi = new PoiInfo();
                    poi.city = receiveAddress.city;
                    poi.location = new LatLng(receiveAddress.latitude, receiveAddress.longitude);
                    Bundle extras = new Bundle(1);
                    extras.putParcelable("show_poi_info", poi);
                    startForResult(ChoseLocationActivity.class, REQUEST_CHOICE_ADDRESS_CODE, extras);
                }
            }
        }
    }

    /**
     * Tags come from R.array.receive_address_tags. Selecting index 0 clears the tag and hides the
     * label with INVISIBLE, which keeps its layout space. Any other index stores that entry's text
     * and shows it.
     */
    @OnClick(R.id.layout_address_tag)
    void addTag() {
        if (choseTagDialog == null) {
            choseTagDialog = new OptionsPickerView<>(this, "选择标签");
            String[] tags = getResources().getStringArray(R.array.receive_address_tags);
            final ArrayList<String> tagList = new ArrayList<>(tags.length);
            Collections.addAll(tagList, tags);
            choseTagDialog.setPicker(tagList);
            choseTagDialog.setCyclic(false);
            choseTagDialog.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    if (options1 == 0) {
                        receiveAddress.tag = "";
                        tvAddressTag.setVisibility(View.INVISIBLE);
                    } else {
                        receiveAddress.tag = tagList.get(options1);
                        tvAddressTag.setVisibility(View.VISIBLE);
                        tvAddressTag.setText(receiveAddress.tag);
                    }
                }
            });
        }
        choseTagDialog.show();
    }

    @OnClick(R.id.tv_confirm_receiver_address)
    void confirmAddress() {
        // Province, city, county, their ids, the coordinates and the tag are already in
        // receiveAddress from the pickers and callbacks, so only the directly edited fields are
        // copied here.
        if (validateData()) {
            receiveAddress.name = etReceiverName.getText().toString();
            // If neither radio button is checked, gender keeps its previous value.
            if (radioReceiverGender.getCheckedRadioButtonId() == R.id.radio_btn_man) {
                receiveAddress.gender = 0;
            } else if (radioReceiverGender.getCheckedRadioButtonId() == R.id.radio_btn_woman) {
                receiveAddress.gender = 1;
            }
            receiveAddress.phone = mMobileLayout.getMobile();
            receiveAddress.address = tvAddress.getText().toString();
            receiveAddress.detail = etDetail.getText().toString();
            if (mSwitchCompat.isChecked()) {
                receiveAddress.isDefault = 1;
            } else {
                receiveAddress.isDefault = 0;
            }
            // An empty id means the address has never been saved on the server, so it is added;
            // otherwise it is updated.
            if (TextUtils.isEmpty(receiveAddress.id)) {
                saveAddress(receiveAddress);
            } else {
                updateAddress(receiveAddress);
            }
        }
    }

    /**
     * Posts the address to the server. On success it stores the returned id on the address,
     * returns the address through setResult and finishes. Any other response shows the server
     * message and keeps the screen open. The progress dialog is dismissed in onCompleted or
     * onError.
     */
    private void saveAddress(final Address address) {
        showProgressDialog("正在保存...");
        addSubscriptions(userApi.addAddress(address).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<JsonObject>>() {
            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                UiHelper.showToast("保存失败，请重试~");
                ErrorLogger.log(e, e.getMessage());
            }

            @Override
            public void onNext(Result<JsonObject> result) {
                // Success needs code 0 and a data object with a non-empty "id"; for example, data
                // {"id":"17"} sets address.id to "17".
                if (result.code == 0 && result.data != null && result.data.has("id")) {
                    String id = result.data.get("id").getAsString();
                    if (TextUtils.isEmpty(id)) {
                        UiHelper.showToast(result.message);
                    } else {
                        address.id = id;
                        // The address is put on the launching intent under "receive_address", a
                        // different key from RECEIVE_ADDRESS, and that intent is handed back as
                        // the result.
                        setResult(RESULT_OK, getIntent().putExtra("receive_address", address));
                        finish();
                    }
                } else {
                    UiHelper.showToast(result.message);
                }
            }
        }));
    }

    /**
     * Sends the edited address to the server; a response code of 0 alone counts as success, and
     * the address then goes back to the caller under "receive_address".
     */
    private void updateAddress(final Address address) {
        showProgressDialog("正在更新...");
        addSubscriptions(userApi.updateAddress(address).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Object>>() {
            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                UiHelper.showToast("更新失败，请重试~");
                ErrorLogger.log(e, e.getMessage());
            }

            @Override
            public void onNext(Result<Object> result) {
                if (result.code == 0) {
                    setResult(RESULT_OK, getIntent().putExtra("receive_address", address));
                    finish();
                } else {
                    UiHelper.showToast(result.message);
                }
            }
        }));
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one error shows
     * at a time. The phone pattern needs exactly 11 digits, one digit followed by ten more:
     * 12345678901 passes and a 10-digit number fails. The area check needs all three ids, which
     * come from the incoming address, the picker or loadAreas's name matching.
     */
    private boolean validateData() {
        boolean result = false;
        if (etReceiverName.length() == 0) {
            etReceiverName.setError("联系人不能为空~");
            etReceiverName.requestFocus();
        } else if (!mMobileLayout.validate(new RegexValidator("手机号有误~", "^[0-9]\\d{10}$"))) {
            mMobileLayout.requestFocus();
        } else if (TextUtils.isEmpty(receiveAddress.provinceId) || TextUtils.isEmpty(receiveAddress.cityId) || TextUtils.isEmpty(receiveAddress.countyId)) {
            UiHelper.showToast("请选择收货人所在的省市区");
        } else if (tvAddress.length() == 0) {
            tvAddress.setError("请填写收货地址~");
        } else if (etDetail.length() == 0) {
            etDetail.setError("请填写详细地址~");
            etDetail.requestFocus();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Request code 4 is used for the location chooser; 40 is used for the contact picker, which
     * the mobile layout opens.
     */
    private static final int REQUEST_CHOICE_ADDRESS_CODE = 4;

    /**
     * Opens the system contact picker; its result is handled in onActivityResult under request
     * code 40.
     */
    public void onChoiceContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 40);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled chooser or picker leaves the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CHOICE_ADDRESS_CODE) {
                // The chosen place fills the coordinates, the place name and the street address.
                // It is then reverse-geocoded so that area names and ids follow the chosen point.
                final PoiInfo poiInfo = data.getParcelableExtra("poi_info");
                if (poiInfo != null) {
                    receiveAddress.latitude = poiInfo.location.latitude;
                    receiveAddress.longitude = poiInfo.location.longitude;
                    tvAddress.setText(poiInfo.name);
                    // Black text overrides the grey set for coffee-flow edit mode.
                    tvAddress.setTextColor(ContextCompat.getColor(this, R.color.a1_black));
                    etDetail.setText(poiInfo.address);
                    etDetail.setSelection(etDetail.length());
                    etDetail.requestFocus();
                    reverseGeo(poiInfo.location);
                }
            } else if (requestCode == 40) {
                // Reads the picked contact's display name and _ID, then queries the phone table
                // for that contact id. Only the first number is used, and the name and phone are
                // filled only when that number is non-empty.
                Uri contactData = data.getData();
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = null;
                Cursor phone = null;
                try {
                    cursor = contentResolver.query(contactData, null, null, null, null);
                    String phoneNumber;
                    String contactName;
                    if (cursor != null && cursor.moveToFirst()) {
                        contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                        if (phone != null && phone.moveToFirst()) {
                            phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                etReceiverName.setText(contactName);
                                mMobileLayout.setMobile(phoneNumber);
                            }
                        }
                    }
                } finally {
                    // Both cursors are closed whatever happens, including when a query throws or
                    // returns no rows.
                    IoUtils.closeQuietly(phone, cursor);
                }
            }
        }
    }

    /**
     * Asks the GeoCoder for the area at loc; the result arrives later in the listener. On success
     * it overwrites the province, city and county names, clears their ids and calls
     * loadAreas(false) to resolve fresh ids by name. On failure it shows a toast asking the user
     * to choose the area by hand.
     */
    private void reverseGeo(LatLng loc) {
        if (mGeoCoder == null) {
            mGeoCoder = GeoCoder.newInstance();
            mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && result.getAddressDetail() != null) {
                        receiveAddress.province = result.getAddressDetail().province;
                        receiveAddress.city = result.getAddressDetail().city;
                        receiveAddress.county = result.getAddressDetail().district;
                        // The ids must be cleared, because loadAreas resolves names only when
                        // provinceId is empty; stale ids would otherwise stay paired with the new
                        // names.
                        receiveAddress.provinceId = "";
                        receiveAddress.cityId = "";
                        receiveAddress.countyId = "";
                        tvReceiveArea.setText(String.format("%1$s%2$s%3$s", receiveAddress.province, receiveAddress.city, receiveAddress.county));
                        loadAreas(false);
                    } else {
                        UiHelper.showToast("地址检索失败，请手动选择省市区~");
                    }
                }
            });
        }
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(loc);
        mGeoCoder.reverseGeoCode(option);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before destroy so that a late result cannot write to
        // receiveAddress or this activity's views.
        if (mGeoCoder != null) {
            mGeoCoder.setOnGetGeoCodeResultListener(null);
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
        super.onDestroy();
    }
}
