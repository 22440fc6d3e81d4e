/*
 * Shows and edits two saved addresses for the current user, home and company, each in its own
 * TextView. On start it fetches both from SpecialCarApi. Each address is drawn as an orange name
 * line plus a smaller detail line, and the server id is stored in the view's tag. Tapping a row
 * opens SearchLocationActivity with request code 0 for home or 1 for company, and the picked place
 * is saved through saveAddress and redrawn in the matching row. Long-pressing a row that has a tag
 * asks for confirmation and then deletes that address by its id. Each request shows a progress
 * dialog that is dismissed on completion or on error.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.SpecialCarApi;
import com.ralrovio.android.prilalio.life.location.SearchLocationActivity;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class CarAddressActivity extends SwipeBackActivity {

    /**
     * The tag of this view holds the server id of the saved home address, or null when none is
     * shown; long-press and delete both rely on it.
     */
    @BindView(R.id.tv_home_address)
    TextView tvHomeAddress;

    /**
     * Holds the company address, with its server id in the tag under the same rule as the home
     * row.
     */
    @BindView(R.id.tv_company_address)
    TextView tvCompanyAddress;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Created in afterViews and reused by the save and delete requests, so those paths assume
     * afterViews has already run.
     */
    private SpecialCarApi specialCarApi;

    @Override
    protected int getLayoutId() {
        return R.layout.act_car_address;
    }

    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);
        specialCarApi = BlmRetrofit.get().create(SpecialCarApi.class);
        showProgressDialog();
        // The subscription goes to addSubscriptions, and results are observed on the main thread
        // because onNext writes to views.
        addSubscriptions(
                specialCarApi.getAddress(AppContext.getCurrentUser().getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Result<JsonObject>>() {

                            @Override
                            public void onCompleted() {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgressDialog();
                                L.e(e, e.getMessage());
                            }

                            @Override
                            public void onNext(Result<JsonObject> result) {
                                // Only a zero code with a data object updates the rows; any other
                                // reply leaves them as they are and shows no message.
                                if (result.code == 0 && result.data != null) {
                                    // A missing or JSON-null home entry leaves the home row
                                    // untouched and its tag null, so a long press on it does
                                    // nothing.
                                    if (result.data.has("home") && !result.data.get("home").isJsonNull()) {
                                        JsonObject homeObject = result.data.getAsJsonObject("home");
                                        // The address becomes line one in orange, then a newline,
                                        // then the detail at 12dip; for address "A" and detail "B"
                                        // the view reads "A\nB" with only "A" coloured.
                                        SpannableString spanStr = new SpannableString(homeObject.get("address").getAsString());
                                        spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CarAddressActivity.this, R.color.a1_orange)),
                                                0, spanStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        tvHomeAddress.setText(spanStr);
                                        tvHomeAddress.append("\n");
                                        SpannableString spanStr2 = new SpannableString(homeObject.get("detail").getAsString());
                                        spanStr2.setSpan(new AbsoluteSizeSpan(12, true), 0, spanStr2.length(),
                                                SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                                        tvHomeAddress.append(spanStr2);
                                        // The id is kept as a string tag; deleteAddress sends it
                                        // back to identify the record.
                                        tvHomeAddress.setTag(homeObject.get("id").getAsString());
                                    }
                                    // Same rendering as the home block, applied to the company
                                    // entry and its row.
                                    if (result.data.has("company") && !result.data.get("company").isJsonNull()) {
                                        JsonObject companyObject = result.data.getAsJsonObject("company");
                                        SpannableString spanStr = new SpannableString(companyObject.get("address").getAsString());
                                        spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CarAddressActivity.this, R.color.a1_orange)),
                                                0, spanStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        tvCompanyAddress.setText(spanStr);
                                        tvCompanyAddress.append("\n");
                                        SpannableString spanStr2 = new SpannableString(companyObject.get("detail").getAsString());
                                        spanStr2.setSpan(new AbsoluteSizeSpan(12, true), 0, spanStr2.length(),
                                                SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                                        tvCompanyAddress.append(spanStr2);
                                        tvCompanyAddress.setTag(companyObject.get("id").getAsString());
                                    }
                                }
                            }
                        })
        );
    }

    @OnClick({R.id.layout_home_address, R.id.layout_company_address})
    void onClickListener(View view) {
        // Rapid repeat taps are dropped so that only one search screen opens.
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        // The request code doubles as the address kind, 0 for home and 1 for company;
        // onActivityResult uses it both to pick the row and as the "tag" value sent to the server.
        if (R.id.layout_home_address == view.getId()) {
            Bundle bundle = new Bundle(1);
            bundle.putString("search_hint", "设置家的地址");
            startForResult(SearchLocationActivity.class, 0, bundle);
        } else {
            Bundle bundle = new Bundle(1);
            bundle.putString("search_hint", "设置公司地址");
            startForResult(SearchLocationActivity.class, 1, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled search changes nothing.
        if (-1 == resultCode) {
            final PoiInfo poiInfo = data.getParcelableExtra("poi_info");
            if (poiInfo != null) {
                // When the place has no street address, its name is reused so the detail line is
                // never empty; a place named "X" with an empty address is saved with address and
                // detail both "X".
                if (TextUtils.isEmpty(poiInfo.address)) {
                    poiInfo.address = poiInfo.name;
                }
                // The place name is sent as address and the street address as detail, matching how
                // afterViews reads the reply into the two lines.
                ArrayMap<String, Object> params = new ArrayMap<>(7);
                params.put("userId", AppContext.getCurrentUser().getId());
                params.put("address", poiInfo.name);
                params.put("detail", poiInfo.address);
                params.put("city", poiInfo.city);
                params.put("latitude", poiInfo.location.latitude);
                params.put("longitude", poiInfo.location.longitude);
                params.put("tag", requestCode);
                showProgressDialog();
                addSubscriptions(
                        specialCarApi.saveAddress(params)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Result<JsonObject>>() {

                                    @Override
                                    public void onCompleted() {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dismissProgressDialog();
                                        UIHelper.showToast("保存失败，请重试~");
                                    }

                                    @Override
                                    public void onNext(Result<JsonObject> result) {
                                        // Success needs a zero code and an id in the reply; the
                                        // row is then redrawn from the local PoiInfo rather than
                                        // fetched again, and the new id replaces the tag.
                                        if (result.code == 0 && result.data != null && result.data.has("id")) {
                                            SpannableString spanStr = new SpannableString(poiInfo.name);
                                            spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CarAddressActivity.this, R.color.a1_orange)),
                                                    0, spanStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            SpannableString spanStr2 = new SpannableString(poiInfo.address);
                                            spanStr2.setSpan(new AbsoluteSizeSpan(12, true), 0, spanStr2.length(),
                                                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                                            // requestCode is captured from the enclosing call, so
                                            // 0 updates the home row and any other value updates
                                            // the company row.
                                            if (requestCode == 0) {
                                                tvHomeAddress.setText(spanStr);
                                                tvHomeAddress.append("\n");
                                                tvHomeAddress.append(spanStr2);
                                                tvHomeAddress.setTag(result.data.get("id").getAsString());
                                            } else {
                                                tvCompanyAddress.setText(spanStr);
                                                tvCompanyAddress.append("\n");
                                                tvCompanyAddress.append(spanStr2);
                                                tvCompanyAddress.setTag(result.data.get("id").getAsString());
                                            }
                                        } else {
                                            // Any other reply shows the server's message as a
                                            // toast.
                                            UIHelper.showToast(result.message);
                                        }
                                    }
                                })
                );
            }
        }
    }

    /**
     * Returning false when the row has no tag leaves the long press unconsumed; returning true
     * marks it handled once the confirmation dialog is shown.
     */
    @OnLongClick({R.id.layout_home_address, R.id.layout_company_address})
    boolean onLongClickListener(View view) {
        if (R.id.layout_home_address == view.getId()) {
            if (tvHomeAddress.getTag() == null)
                return false;
            deleteAddress(tvHomeAddress);
        } else {
            if (tvCompanyAddress.getTag() == null)
                return false;
            deleteAddress(tvCompanyAddress);
        }
        return true;
    }

    /**
     * Asks for confirmation and then deletes the address whose id is in the given view's tag; only
     * the Yes button starts the request.
     */
    private void deleteAddress(final TextView tvAddress) {
        new AlertDialog.Builder(this)
                .setMessage("确定要删除吗？")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog("删除中...");
                        // The current user id and the tagged address id, passed through
                        // ObjectUtils.toString, identify the record to delete.
                        addSubscriptions(
                                specialCarApi.deleteAddress(AppContext.getCurrentUser().getId(), ObjectUtils.toString(tvAddress.getTag()))
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<Result<Object>>() {
                                            @Override
                                            public void onCompleted() {
                                                dismissProgressDialog();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                dismissProgressDialog();
                                                UIHelper.showToast("删除失败，请重试~");
                                                L.e(e, e.getMessage());
                                            }

                                            @Override
                                            public void onNext(Result<Object> result) {
                                                // On a zero code the row is emptied and its tag
                                                // cleared, so a later long press returns false;
                                                // other codes leave the row unchanged and show
                                                // nothing.
                                                if (result.code == 0) {
                                                    UIHelper.showToast("删除成功");
                                                    tvAddress.setText("");
                                                    tvAddress.setTag(null);
                                                }
                                            }
                                        }));
                    }
                }).setNegativeButton(R.string.no, null).show();
    }
}
