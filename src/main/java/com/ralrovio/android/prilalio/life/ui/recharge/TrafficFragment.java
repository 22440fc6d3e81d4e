/*
 * Lets the user type or pick a phone number, shows the province and ISP of that number, lists
 * traffic packages, and turns a tapped package into an order. afterViews attaches a
 * RechargePresenter and fills in the user's bound number. MobileEditText callbacks then start
 * contact-name and number checks, which the presenter answers through the IRechargeView methods. A
 * disabled grid of six placeholders marks the empty state until real prices arrive. A tapped
 * package is saved as an order, or a user who is not logged in is first sent to login; a saved
 * order opens ShowOrderActivity and closes this screen.
 */
package com.ralrovio.android.prilalio.life.ui.recharge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.AppContext_;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.activity.LoginActivity_;
import com.ralrovio.android.prilalio.life.adapter.RechargeAdapter;
import com.ralrovio.android.prilalio.life.base.BaseFragment;
import com.ralrovio.android.prilalio.life.model.Mobile;
import com.ralrovio.android.prilalio.life.model.Recharge;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.presenter.RechargePresenter;
import com.ralrovio.android.prilalio.life.ui.order.ShowOrderActivity_;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;
import com.ralrovio.android.prilalio.life.util.io.LogUtils;
import com.ralrovio.android.prilalio.life.widget.view.LProgressDialog;
import com.ralrovio.android.prilalio.life.widget.view.MobileEditText;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fm_calls)
public class TrafficFragment extends BaseFragment implements AdapterView.OnItemClickListener, IRechargeView,
        MobileEditText.OnMobileTextListener {

    @ViewById(R.id.calls_gridview)
    GridView mGridView;
    @ViewById(R.id.et_recharge_phone)
    MobileEditText etMobile;
    @ViewById(R.id.tv_recharge_tips)
    TextView tvTips;
    @ViewById
    ContentLoadingProgressBar mContentLoadingProgressBar;

    @StringRes(R.string.bind_mobile_tips)
    String bingMobileTips;
    @StringRes(R.string.strange_number)
    String strangeNum;

    @ColorRes(R.color.ebpay_red)
    int colorRed;
    @ColorRes(R.color.main_color)
    int mainColor;

    private RechargeAdapter mAdapter;
    private RechargePresenter mPresenter;
    /**
     * A format string with one %1$s slot for province and ISP, built from a picked or looked-up
     * contact name; null means the number is not a known contact.
     */
    private String mobileTips;
    /**
     * Created by the first showProgressDialog call and reused after that.
     */
    private LProgressDialog mProgressDialog;

    @AfterViews
    void afterViews() {
        mPresenter = new RechargePresenter();
        mPresenter.attachView(this);
        mAdapter = new RechargeAdapter(getActivity(), false);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        etMobile.setOnMobileTextListener(this);
        // Without a bound number the grid starts with placeholders; with one, the number is
        // remembered as bound and placed in the field.
        String phoneNo = AppContext_.getInstance().getUser().getMobilePhoneNumber();
        if (TextUtils.isEmpty(phoneNo))
            showEmpty();
        else {
            mPresenter.setBindMobile(phoneNo);
            etMobile.setText(phoneNo);
        }
    }

    @Override
    public void onTextDone(String mobilePhone) {
        // The contact-name lookup runs only when the contact picker set no tips and the number is
        // not the user's own bound number.
        if (TextUtils.isEmpty(mobileTips) && !mobilePhone.equals(mPresenter.getBindMobile())) {
            mPresenter.queryContactName(getActivity().getContentResolver(),
                    mobilePhone);
        }
        // checkMobile runs for every completed number, including the bound one.
        mPresenter.checkMobile(mobilePhone);
        AndroidUtils.hideSoftKeyboard(getActivity(), etMobile);
    }

    @Override
    public void onErrorPhone() {
        // Clearing the tips keeps an earlier contact's name from labelling the next number.
        mobileTips = null;
        tvTips.setText("手机号码有误~");
        tvTips.setTextColor(colorRed);
        showEmpty();
    }

    @Override
    public void onTextClear() {
        mobileTips = null;
        tvTips.setText("");
        showEmpty();
    }

    @Override
    public void onSelectContant() {
        // Request code 1 is handled in onActivityResult, which reads the picked contact's name and
        // first number.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroyView() {
        mPresenter.detachView();
        super.onDestroyView();
    }

    /**
     * Used for the picker result: the number goes into the field, and the contact name becomes the
     * tips format, with % doubled so String.format prints it as a plain character.
     */
    private void onActivityResult(String phoneNo, String mobileTip) {
        etMobile.setText(phoneNo);
        // Example: the name "Tom" gives "Tom（%1$s）", which is later formatted with province "P"
        // and ISP "I" into "Tom（PI）".
        mobileTips = String.valueOf(mobileTip).replace("%", "%%") + "（%1$s）";
    }

    @Override
    public void onLoadStrat() {
        mContentLoadingProgressBar.show();
    }

    @Override
    public void onSuccess() {
        mContentLoadingProgressBar.hide();
    }

    @Override
    public void onError() {
        mContentLoadingProgressBar.hide();
        // A failed check on this screen is reported as a wrong number, in red.
        tvTips.setText("手机号码有误，请重新输入~");
        tvTips.setTextColor(colorRed);
    }

    @Override
    public void setContactName(String contactName) {
        // An empty name leaves mobileTips as it was.
        if (!TextUtils.isEmpty(contactName))
            mobileTips = contactName.replace("%", "%%") + "（%1$s）";
    }

    @Override
    public void setMobileTips(Mobile mobile) {
        // The bound number takes precedence over contact tips; a number that is neither bound nor
        // named is shown in red with the stranger text.
        if (mobile.getMobile().equals(mPresenter.getBindMobile())) {
            tvTips.setText(String.format(bingMobileTips, mobile.getProvince() + mobile.getIsp()));
            tvTips.setTextColor(mainColor);
        } else if (!TextUtils.isEmpty(mobileTips)) {
            tvTips.setText(String.format(mobileTips, mobile.getProvince() + mobile.getIsp()));
            tvTips.setTextColor(mainColor);
        } else {
            tvTips.setText(String.format(strangeNum, mobile.getProvince() + mobile.getIsp()));
            tvTips.setTextColor(colorRed);
        }
    }

    @Override
    public void setPriceList(List<Recharge> prices) {
        mAdapter.clear();
        mAdapter.addAll(prices);
        // Enabling the grid again ends the empty state that isEmpty reports.
        mGridView.setEnabled(true);
    }

    @Override
    public String getPriceFun() {
        // The fixed function name this fragment supplies for the price query.
        return "upappQueryAllPrice";
    }

    public boolean isEmpty() {
        // The grid's enabled flag doubles as the empty-state flag: showEmpty clears it and
        // setPriceList sets it.
        return !mGridView.isEnabled();
    }

    @Override
    public void showEmpty() {
        // Skipped when placeholders already show, so repeated clears or errors do not rebuild the
        // list.
        if (!isEmpty()) {
            // Six items named 30M to 3G fill the grid; only their names are set.
            List<Recharge> prices = new ArrayList<>(6);
            for (int i = 0; i < 6; i++) {
                Recharge box = new Recharge();
                if (i == 0)
                    box.setName("30M");
                else if (i == 1)
                    box.setName("70M");
                else if (i == 2)
                    box.setName("150M");
                else if (i == 3)
                    box.setName("500M");
                else if (i == 4)
                    box.setName("1G");
                else if (i == 5)
                    box.setName("3G");
                prices.add(box);
            }
            mAdapter.clear();
            mAdapter.addAll(prices);
            mGridView.setEnabled(false);
        }
    }

    @Override
    public void requestStart() {
        showProgressDialog();
    }

    @Override
    public void requestSuccess(String result,String orderType) {
        dismissProgressDialog();
        // The order id and type go to ShowOrderActivity, and the host activity is finished so back
        // does not return to this form.
        ShowOrderActivity_.intent(this).orderId(result).orderType(orderType).start();
        getActivity().finish();
    }

    @Override
    public void requestFail() {
        dismissProgressDialog();
        UIHelper.showToast("订单提交失败，请重试~");
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LProgressDialog(getActivity(), getString(R.string.plase_wait), true);
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped package is stored first so onLogin can save the same order after login.
        mPresenter.setRecharge(mAdapter.getItem(position));
        User user = AppContext_.getInstance().getUser();
        // An empty objectId means no logged-in user, so login starts and no order is saved yet.
        if (TextUtils.isEmpty(user.getObjectId())) {
            LoginActivity_.intent(this).start();
        } else {
            mPresenter.saveOrder("upappSaveOrder", user.getObjectId());
        }
    }

    /**
     * Takes the bound number from the now logged-in user and saves an order for the package that
     * onItemClick stored.
     */
    public void onLogin() {
        User user = AppContext_.getInstance().getUser();
        mPresenter.setBindMobile(user.getMobilePhoneNumber());
        mPresenter.saveOrder("upappSaveOrder", user.getObjectId());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the contact picker result, code 1, is handled; cancelled picks are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri contentUri = data.getData();
            ContentResolver cr = getActivity().getContentResolver();
            String phoneName = null, phoneNo = null;
            Cursor cursor = null, phoneCursor = null;
            try {
                cursor = cr.query(contentUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    phoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // Phone rows are selected by the contact id, and only the number in the first
                    // row is used.
                    phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                        phoneNo = phoneCursor.getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        LogUtils.e("--phoneNo:" + phoneNo);
                        // A contact with no number changes nothing on screen.
                        if (!TextUtils.isEmpty(phoneNo)) {
                            // 11位号码按 3-4-4 分隔显示
                            if (phoneNo.length() == 11) {
                                // Example: "12345678901" becomes "123 45678901" after the first
                                // insert and "123 4567 8901" after the second; numbers of other
                                // lengths are kept as stored.
                                StringBuffer strBuff = new StringBuffer(phoneNo);
                                strBuff.insert(3, " ");
                                strBuff.insert(8, " ");
                                phoneNo = strBuff.toString();
                            }
                            onActivityResult(phoneNo, phoneName);
                        }
                    }
                }
            } finally {
                // Both cursors are closed even when a query or a column read throws.
                IOUtils.closeQuietly(phoneCursor, cursor);
            }
        }
    }

}
