/*
 * One tab of the life-payment screen for a single product. It loads the billing agencies for the
 * product's city, id and supplier, lets the user pick one, and collects the bill number (plus a
 * password when the agency needs one) before opening LifeBillActivity. Its arguments come from the
 * bundle LifePaymentActivity builds, and it must be attached to that activity because it drives
 * the activity's loading spinner. The agency list and the selected index stay in fields, so a
 * repeated loadData reuses the list instead of fetching it again. A scan result can also fill in
 * the number.
 */
package com.ralrovio.android.prilalio.life.ui.lifepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.QRCodeScanActivity;
import prilalio.common.fragment.DelayLoadFragment;
import prilalio.common.support.ErrorHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.network.ApiClient;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Validator;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.pickerview.OptionsPickerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.LifeApiService;
import com.ralrovio.android.prilalio.life.model.lifepay.LifeAgency;

import rx.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活缴费
 */
public class LifePaymentFragment extends DelayLoadFragment {

  @BindView(R.id.tv_rule) TextView tvRule;
  @BindView(R.id.tv_agency) TextView tvAgency;
  @BindView(R.id.tv_number_label) TextView tvNumberLabel;
  @BindView(R.id.tv_password_label) TextView tvPasswordLabel;
  @BindView(R.id.et_password) MaterialEditText etPassWord;
  @BindView(R.id.et_number) MaterialEditText etNumber;
  @BindView(R.id.iv_camera) ImageView ivCamera;
  private String productId;
  /**
   * Null until the first load that returns a non-empty list; after that it holds that list.
   */
  private ArrayList<LifeAgency> agencies;
  /**
   * -1 means no agency is selected. showAgencyInfo moves it to 0, and the picker sets it to the
   * chosen position; btnConfirm refuses to go on while it is still -1.
   */
  private int index = -1;
  private LifePaymentActivity activity;
  /**
   * The supplier id from the arguments; it is sent with the agency query and passed on to the bill
   * screen.
   */
  private String channel;

  public static LifePaymentFragment newInstance(Bundle bundle) {
    LifePaymentFragment fragment = new LifePaymentFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException if any other activity hosts this fragment.
    activity = (LifePaymentActivity) context;
  }

  @Override protected int getLayoutId() {
    return R.layout.fm_life_payment;
  }

  @Override protected void initView() {
    productId = getArguments().getString("productId");
    channel = getArguments().getString("supplier");
    tvRule.setText(getArguments().getString("remark"));
    // The password field's done action runs the same checks as the confirm button.
    etPassWord.setImeActionLabel("查询", EditorInfo.IME_ACTION_DONE);
    etPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
          btnConfirm();
          return true;
        }
        return false;
      }
    });

    // The number field also submits on done; showAgencyInfo changes its action label depending on
    // whether the agency needs a password.
    etNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
          btnConfirm();
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Fetches only while no agencies are held; otherwise it redraws from the stored list, for
   * example after the view is rebuilt.
   */
  @Override protected void loadData() {
    if (ListUtils.isEmpty(agencies)) {
      loadAgencies();
    } else {
      showAgencyInfo(agencies);
    }
  }

  /**
   * lazyLoad runs only for the tab the user can see, so agencies are fetched for that tab instead
   * of for every page at once.
   */
  @Override protected void onVisibleLoad() {
    if (isVisibleToUser) {
      lazyLoad();
    }
  }

  private void loadAgencies() {
    activity.showLoading();
    // Adding the subscription lets the fragment's base class manage it together with its other
    // subscriptions.
    addSubscription(
        ApiClient.getInstance()
            .create(LifeApiService.class)
            .queryAgencies(getArguments().getString("city_id"), productId, channel)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
              @Override public void onNext(Object o) {
                handleResponse((Result<ArrayList<LifeAgency>>) o);
              }

              @Override public void onCompleted() {
                activity.hideLoading();
              }

              @Override public void onError(Throwable throwable) {
                activity.hideLoading();
                showError(ErrorHelper.getMessage(throwable));
                ErrorLogger.error(throwable, throwable.getMessage());
              }

              public void handleResponse(Result<ArrayList<LifeAgency>> result) {
                // Code 0 with data stores the list and shows the first agency. Code 0 with no data
                // shows only a toast, with no retry. Any other code shows a snackbar that reloads
                // the agencies.
                if (result.code == 0) {
                  if (!ListUtils.isEmpty(result.data)) {
                    agencies = result.data;
                    showAgencyInfo(result.data);
                  } else {
                    UiHelper.showToast(result.message);
                  }
                } else {
                  showError(result.message);
                }
              }
            }));
  }

  private void showAgencyInfo(List<LifeAgency> agencies) {
    // The first display selects the first agency, and later calls keep whatever the user picked
    // before.
    if (index < 0) {
      index = 0;
    }
    LifeAgency agency = agencies.get(index);
    tvAgency.setText(agency.orgName);
    tvNumberLabel.setText(agency.typeName + ":");
    etNumber.setHint("请输入" + agency.typeName);
    // The agency's remark replaces the product remark only when it is non-empty; otherwise the
    // product remark set in initView stays.
    if (!TextUtils.isEmpty(agency.remark)) {
      tvRule.setText(agency.remark);
    }
    // When a password is needed, the password row appears and the number field's action uses the
    // next-step label. Either way, the done action still runs btnConfirm.
    if (agency.needPwd) {
      tvPasswordLabel.setVisibility(View.VISIBLE);
      etPassWord.setVisibility(View.VISIBLE);
      etNumber.setImeActionLabel("下一步", EditorInfo.IME_ACTION_DONE);
    } else {
      tvPasswordLabel.setVisibility(View.GONE);
      etPassWord.setVisibility(View.GONE);
      etNumber.setImeActionLabel("查询", EditorInfo.IME_ACTION_DONE);
    }
    // The camera icon appears only for this one fixed type name, and btnConfirm later uses its
    // visibility to choose between the barcode and billNo extras.
    if (TextUtils.equals("条形码", agency.typeName)) {
      ivCamera.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE, so the icon's space stays in the layout.
      ivCamera.setVisibility(View.INVISIBLE);
    }
  }

  private void showError(String error) {
    // The snackbar action loads the agencies again.
    showSnackbar(error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
      @Override public void onClick(View view) {
        loadAgencies();
      }
    });
  }

  @OnClick void showAgency() {
    if (ListUtils.isEmpty(agencies)) {
      UiHelper.showToast("暂无出账机构数据");
    } else {
      // The picker is built once, with the agency list as it was then, and reused on later taps.
      if (agencyPicker == null) {
        agencyPicker = new OptionsPickerView<>(getContext(), "");
        agencyPicker.setItems(agencies);
        agencyPicker.setCyclic(false);
        agencyPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
          // Only the first column's position is used. The handler repeats the updates in
          // showAgencyInfo, except that it sets the remark even when it is empty.
          @Override public void onOptionsSelect(int i, int i1, int i2) {
            index = i;
            LifeAgency agency = agencies.get(index);
            tvAgency.setText(agency.orgName);
            tvNumberLabel.setText(agency.typeName + ":");
            etNumber.setHint("请输入" + agency.typeName);

            tvRule.setText(agency.remark);
            if (agency.needPwd) {
              tvPasswordLabel.setVisibility(View.VISIBLE);
              etPassWord.setVisibility(View.VISIBLE);
              etNumber.setImeActionLabel("下一步", EditorInfo.IME_ACTION_DONE);
            } else {
              tvPasswordLabel.setVisibility(View.GONE);
              etPassWord.setVisibility(View.GONE);
              etNumber.setImeActionLabel("查询", EditorInfo.IME_ACTION_DONE);
            }
            if (TextUtils.equals("条形码", agency.typeName)) {
              ivCamera.setVisibility(View.VISIBLE);
            } else {
              ivCamera.setVisibility(View.INVISIBLE);
            }
          }
        });
      }
      agencyPicker.show();
    }
  }

  @OnClick void btnConfirm() {
    // The checks run in order: an agency must be selected, then a password when needed, then a
    // non-empty number, then a number that matches the agency's expression. The first check that
    // fails shows a toast and stops.
    if (index < 0) {
      UiHelper.showToast("请选择出账机构");
    } else {
      LifeAgency agency = agencies.get(index);
      Intent intent = new Intent(getContext(), LifeBillActivity.class);
      if (agency.needPwd) {
        // The password extra is added only for agencies that need one; the early return leaves the
        // number unchecked until a password is entered.
        if (TextUtils.isEmpty(etPassWord.getText())) {
          UiHelper.showToast("请输入密码");
          return;
        } else {
          intent.putExtra("billPwd", etPassWord.getText().toString());
        }
      }
      if (TextUtils.isEmpty(etNumber.getText())) {
        UiHelper.showToast("请输入" + agency.typeName);
      } else if (!TextUtils.isEmpty(agency.validationExp)
          && TextUtils.getTrimmedLength(agency.validationExp) > 0
          && !Validator.matches(agency.validationExp, etNumber.getText().toString())) {
        UiHelper.showToast("请输入正确的" + agency.typeName);
      } else {
        // When the camera icon is visible, the number is sent as the barcode extra; otherwise it
        // is sent as billNo.
        if (ivCamera.getVisibility() == View.VISIBLE) {
          intent.putExtra("barcode", etNumber.getText().toString());
        } else {
          intent.putExtra("billNo", etNumber.getText().toString());
        }

        intent.putExtra("orgId", agency.orgId);
        intent.putExtra("orgName", agency.orgName);
        intent.putExtra("fullName", agency.fullName);
        intent.putExtra("categoryId", agency.categoryId);
        intent.putExtra("type", agency.type);
        intent.putExtra("typeName", agency.typeName);
        intent.putExtra("supplier", channel);
        // backResv1 is added only when the agency has a non-empty value.
        if (!TextUtils.isEmpty(agency.backResv1)) {
          intent.putExtra("backResv1", agency.backResv1);
        }
        intent.putExtra("productName", getArguments().getString("productName"));
        intent.putExtra("supplierName", getArguments().getString("supplierName"));
        intent.putExtra("supplierIcon", getArguments().getString("supplierIcon"));
        startActivity(intent);
      }
    }
  }

  @OnClick void getCode() {
    Intent intent = new Intent(getContext(), QRCodeScanActivity.class);
    // onActivityResult checks for this same request code.
    startActivityForResult(intent, 0x4d);
  }

  /**
   * Used only by showAgency, and null until the picker is first opened.
   */
  private OptionsPickerView<LifeAgency> agencyPicker;

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result for this request code fills the number field with the scan_code
    // extra; the user still has to confirm.
    if (resultCode == Activity.RESULT_OK && requestCode == 0x4d) {
      etNumber.setText(data.getStringExtra("scan_code"));
    }
  }
}
