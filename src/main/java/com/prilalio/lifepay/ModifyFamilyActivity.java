/*
 * Renames the tag of a payment account. The account model arrives as a sticky EventBus event once
 * onStart registers the activity. onEvent accepts the first such model, fills the name editor, and
 * installs a watcher that enables save only for a changed, non-empty name. Saving rejects names
 * reported as already used, sends userId, channel, tid and tag through updateUserInfo, and on
 * success updates the model and local tag set, returns RESULT_OK and finishes.
 */
package com.prilalio.lifepay;

import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import com.rengwuxian.materialedittext.MaterialEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.lifepay.api.LifePayApi;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.prilalio.lifepay.util.LifePayBillUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ModifyFamilyActivity extends SwipeBackActivity {
    @BindView(R.id.btn_save)
    AppCompatButton btnSave;
    @BindView(R.id.et_account_name)
    MaterialEditText etAccountName;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Set once by onEvent; save reads its tid and, on success, overwrites its tag.
     */
    private LifePayOrgModel orgModel;


    @Override
    protected int getLayoutId() {
        return R.layout.act_lifepay_modify_family;
    }

    @Override
    protected void initViews() {
        setupToolbar(toolbar);
    }

    @OnClick(R.id.btn_save)
    void onSaveAccount() {
        // Trimmed so that surrounding spaces neither create a distinct name nor reach the server.
        final String name = etAccountName.getText().toString().trim();
        // If isTagSelected reports the name as already in use, focus returns to the editor, a
        // dialog quotes the name, and no request is sent.
        if (LifePayBillUtils.isTagSelected(name)) {
            etAccountName.requestFocus();
            new AlertDialog.Builder(this).setMessage(String.format("%1$s名称已存在，请重新命名", name))
                    .setPositiveButton(R.string.confirm, null).show();
            return;
        }
        showLoading();
        // Capacity 4 matches the four entries put below.
        ArrayMap<String, Object> params = new ArrayMap<>(4);
        params.put("userId", BaseApplication.getCurrentUser().getId());
        params.put("channel", "chinaums");
        params.put("tid", orgModel.tid);
        params.put("tag", name);
        // Results are observed on the main thread because both callbacks touch views and finish
        // the activity.
        addSubscription(ApiClient.of().createService(LifePayApi.class).updateUserInfo(params)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result>() {
                    @Override
                    public void call(Result result) {
                        hideLoading();
                        // Code 0 means success; any other code shows the server message and leaves
                        // the screen open for another try.
                        if (result.code == 0) {
                            orgModel.tag = name;
                            // Recording the new name locally lets a later isTagSelected check on
                            // this name detect the duplicate.
                            LifePayBillUtils.addTag(name);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        UiHelper.showToast("修改失败,请重试~");
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here is what delivers the sticky model; onStop unregisters before calling
        // super.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(LifePayOrgModel orgModel) {
        // Only the first model is accepted, so the watcher is added once even if the activity
        // registers again on a later onStart.
        if (this.orgModel == null) {
            this.orgModel = orgModel;
            // Removing the sticky event stops it from being delivered again to this or any later
            // subscriber.
            EventBus.getDefault().removeStickyEvent(orgModel);
            etAccountName.setText(this.orgModel.tag);
            // Places the cursor after the existing name so typing appends to it.
            etAccountName.setSelection(etAccountName.length());
            etAccountName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String name = editable.toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        btnSave.setEnabled(false);
                    } else {
                        btnSave.setEnabled(!TextUtils.equals(name, ModifyFamilyActivity.this.orgModel.tag));
                    }
                }
            });
        }
    }
}
