/*
 * Shows the current user's saved home and company addresses for car rides and lets the user set or
 * delete them. initView fetches both addresses through SpecialCarApi and draws each one into its
 * TextView as an orange name line above a smaller detail line, with the server id kept in the
 * view's tag. A tap opens SearchLocationActivity with request code 0 for home or 1 for company.
 * onActivityResult saves the chosen place under that code and redraws the matching view. A long
 * press on a view that has an id in its tag asks for confirmation, then deletes that address and
 * clears the text and tag, so the tag also marks whether an address is saved.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.location.SearchLocationActivity;
import com.ralrovio.android.prilalio.life.model.Result;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.SpecialCarApi;

import rx.Observer;

/**
 * 打车地址管理
 */

public class CarAddressActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Its tag holds the saved home address id as a string, or null while no home address is known.
     */
    @BindView(R.id.tv_home_address)
    TextView tvHomeAddress;
    /**
     * Its tag holds the saved company address id, or null when none is known; the rules match the
     * home view.
     */
    @BindView(R.id.tv_company_address)
    TextView tvCompanyAddress;
    /**
     * Created in initView and reused by the save and delete calls, so those depend on initView
     * having run first.
     */
    private SpecialCarApi usecarService;

    @Override
    protected int getLayoutId() {
        return R.layout.act_car_address;
    }

    @Override
    protected void initView() {
        setSupportActionBar(toolbar);
        usecarService = ApiClient.of().createService(SpecialCarApi.class);
        showLoading();
        // Results are observed on the main thread because every callback touches views or the
        // loading indicator.
        addSubscription(usecarService.getAddress(AppContext.getCurrentUser().getId())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Result<JsonObject>>() {

                    @Override
                    public void onCompleted() {
                        // Loading is hidden in both onCompleted and onError, because RxJava calls
                        // only one of the two to end a stream.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // A failed fetch is only logged: both views stay empty with null tags, so
                        // long presses do nothing.
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<JsonObject> result) {
                        // Only a zero code with non-null data fills the views; any other reply is
                        // ignored without a message.
                        if (result.code == 0 && result.data != null) {
                            // A missing or JSON-null "home" entry leaves the home view untouched;
                            // the same check guards "company" below.
                            if (result.data.has("home") && !result.data.get("home").isJsonNull()) {
                                JsonObject home = result.data.getAsJsonObject("home");
                                // The "address" value becomes the first line, coloured orange
                                // across its whole length.
                                SpannableString home_address = new SpannableString(home.get("address").getAsString());
                                home_address.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CarAddressActivity.this, R.color.a1_orange)), 0, home_address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvHomeAddress.setText(home_address);
                                tvHomeAddress.append("\n");
                                SpannableString home_detail_address = new SpannableString(home.get("detail").getAsString());
                                // AbsoluteSizeSpan(12, true) sets the detail line to 12 dp, which
                                // is what sets it apart from the name line.
                                home_detail_address.setSpan(new AbsoluteSizeSpan(12, true), 0, home_detail_address.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                tvHomeAddress.append(home_detail_address);
                                // The id is stored as a string; onLongClickListener tests it for
                                // null and showDeleteConfirm sends it to deleteAddress.
                                tvHomeAddress.setTag(home.get("id").getAsString());
                            }
                            // Same drawing as the home branch, writing into the company view and
                            // its tag.
                            if (result.data.has("company") && !result.data.get("company").isJsonNull()) {
                                JsonObject company = result.data.getAsJsonObject("company");
                                SpannableString company_address = new SpannableString(company.get("address").getAsString());
                                company_address.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CarAddressActivity.this, R.color.a1_orange)), 0, company_address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvCompanyAddress.setText(company_address);
                                tvCompanyAddress.append("\n");
                                SpannableString company_detail_address = new SpannableString(company.get("detail").getAsString());
                                company_detail_address.setSpan(new AbsoluteSizeSpan(12, true), 0, company_detail_address.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                tvCompanyAddress.append(company_detail_address);
                                tvCompanyAddress.setTag(company.get("id").getAsString());

                            }
                        }
                    }

                }));
    }

    @OnClick({R.id.layout_home_address, R.id.layout_company_address})
    void onClickListener(View view) {
        // Returns early when DisplayUtils reports a rapid repeat tap, so two search screens are
        // not opened on top of each other.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        // Request code 0 means home and 1 means company; onActivityResult uses this code to choose
        // which view to redraw and also sends it as the "tag" field.
        if (view.getId() == R.id.layout_home_address) {
            Intent intent = new Intent(this, SearchLocationActivity.class);
            intent.putExtra("search_hint", "设置家的地址");
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(this, SearchLocationActivity.class);
            intent.putExtra("search_hint", "设置公司地址");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled search leaves the shown address and its tag
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            final PoiInfo poi = (PoiInfo) data.getParcelableExtra("poi_info");
            if (poi != null) {
                // An empty address falls back to the place name. For example, a result named
                // "Central Station" with an empty address is saved with address and detail both
                // "Central Station", so the detail line repeats the name.
                if (TextUtils.isEmpty(poi.address)) {
                    poi.address = poi.name;
                }
                // Capacity 7 matches the seven keys put below.
                android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>(7);
                params.put("userId", AppContext.getCurrentUser().getId());
                params.put("address", poi.name);
                params.put("detail", poi.address);
                params.put("city", poi.city);
                params.put("latitude", poi.location.latitude);
                params.put("longitude", poi.location.longitude);
                // The request code goes to the server as the tag: 0 for home, 1 for company.
                params.put("tag", requestCode);
                showLoading();
                addSubscription(usecarService.saveAddress(params)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Result<JsonObject>>() {
                            @Override
                            public void onCompleted() {
                                hideLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideLoading();
                                UiHelper.showToast("保存失败，请重试~");
                            }

                            @Override
                            public void onNext(Result<JsonObject> result) {
                                // Success needs a zero code and an "id" in data. The view is
                                // redrawn from the picked place, and only the new id is taken from
                                // the reply.
                                if (result.code == 0 && result.data != null && result.data.has("id")) {
                                    SpannableString spannable_title = new SpannableString(poi.name);
                                    spannable_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CarAddressActivity.this, R.color.a1_orange)), 0, spannable_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    SpannableString spannable_detail = new SpannableString(poi.address);
                                    spannable_detail.setSpan(new AbsoluteSizeSpan(12, true), 0, spannable_detail.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    // requestCode is final so this callback can read it after
                                    // onActivityResult has returned.
                                    if (requestCode == 0) {
                                        tvHomeAddress.setText(spannable_title);
                                        tvHomeAddress.append("\n");
                                        tvHomeAddress.append(spannable_detail);
                                        tvHomeAddress.setTag(result.data.get("id").getAsString());
                                    } else {
                                        tvCompanyAddress.setText(spannable_title);
                                        tvCompanyAddress.append("\n");
                                        tvCompanyAddress.append(spannable_detail);
                                        tvCompanyAddress.setTag(result.data.get("id").getAsString());
                                    }
                                } else {
                                    // Any other reply shows the server's message and keeps the
                                    // previous text and tag.
                                    UiHelper.showToast(result.message);
                                }
                            }
                        }));
            }
        }
    }

    @OnLongClick({R.id.layout_home_address, R.id.layout_company_address})
    boolean onLongClickListener(View view) {
        // Returning false when the tag is null leaves the long press unconsumed, so an empty slot
        // shows no dialog; returning true below marks it handled.
        if (view.getId() == R.id.layout_home_address) {
            if (tvHomeAddress.getTag() == null) {
                return false;
            }
            showDeleteConfirm(tvHomeAddress);

        } else {
            if (tvCompanyAddress.getTag() == null) {
                return false;
            }
            showDeleteConfirm(tvCompanyAddress);
        }
        return true;
    }

    /**
     * Only the positive button deletes; the negative button has no listener and just closes the
     * dialog.
     */
    private void showDeleteConfirm(final TextView addressView) {
        new AlertDialog.Builder(this)
                .setMessage("确定要删除吗？")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading("删除中...");
                        // The id is read from the view's tag when the user confirms, not when the
                        // dialog opens.
                        addSubscription(usecarService.deleteAddress(AppContext.getCurrentUser().getId(), StringUtils.toString(addressView.getTag()))
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Object>>() {
                                    @Override
                                    public void onCompleted() {
                                        hideLoading();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        hideLoading();
                                        UiHelper.showToast("删除失败，请重试~");
                                        ErrorLogger.log(e, e.getMessage());
                                    }

                                    @Override
                                    public void onNext(Result<Object> result) {
                                        // On a zero code the view is emptied and its tag set to
                                        // null, so further long presses are ignored until a new
                                        // address is saved.
                                        if (result.code == 0) {
                                            UiHelper.showToast("删除成功");
                                            addressView.setText("");
                                            addressView.setTag(null);
                                        }
                                    }
                                }));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
