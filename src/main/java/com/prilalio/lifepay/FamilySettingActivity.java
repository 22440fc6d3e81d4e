/*
 * Shows and edits one family account, which arrives as a sticky LifePayOrgModel event. onEvent
 * keeps the first model it receives and fills the address and family-type labels from it. The
 * address and family rows pass that same model on to their editing screens. The delete button
 * calls the delete API after a confirmation dialog. A successful edit or deletion sets tagChanged,
 * and onDestroy then broadcasts "update_tag" so the listing screen reloads.
 */
package com.prilalio.lifepay;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.UiHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.lifepay.api.LifePayApi;
import com.prilalio.lifepay.model.LifePayOrgModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 家庭设置
 */
public class FamilySettingActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_family_type)
    TextView tvFamilyType;

    /**
     * Set by a returned edit or a successful delete; only onDestroy reads it, to decide whether to
     * broadcast a change.
     */
    private boolean tagChanged;
    /**
     * Stays null until the first sticky event arrives; clicks, deleteFamily and onActivityResult
     * use it without a null check, so they assume that event came first.
     */
    private LifePayOrgModel orgModel;

    @Override
    protected int getLayoutId() {
        return R.layout.act_lifepay_family_setting;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
    }

    @OnClick({R.id.layout_chose_address, R.id.layout_chose_family, R.id.btn_delete})
    void onClickListener(View v) {
        int id = v.getId();
        if (id == R.id.layout_chose_address) {
            // Reposts the model as sticky for the next screen; afterwards onActivityResult
            // re-renders from this same object and never reads the result Intent.
            EventBus.getDefault().postSticky(orgModel);
            // request code 6 is checked in onActivityResult
            startForResult(ModifyAddressActivity.class, 6);
        } else if (id == R.id.layout_chose_family) {
            EventBus.getDefault().postSticky(orgModel);
            startForResult(ModifyFamilyActivity.class, 6);
        } else if (id == R.id.btn_delete) {
            new AlertDialog.Builder(this)
                .setMessage("删除将清除所有缴费信息")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFamily();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * Sends the current user's id and the account's tid. Result code 0 counts as success: it sets
     * tagChanged and finishes the screen. Any other code shows the server message, and a thrown
     * error shows a retry toast. The loading dialog is hidden on all three paths.
     */
    private void deleteFamily() {
        showProgressDialog("删除中...");
        ArrayMap<String, Object> params = new ArrayMap<>(2);
        params.put("userId", BaseApplication.getCurrentUser().getId());
        params.put("tid", orgModel.tid);
        addSubscription(ApiClient.of().createService(LifePayApi.class)
            .deleteCategories(params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    handleResult((Result) o);
                }

                public void handleResult(Result result) {
                    hideLoading();
                    if (result.code == 0) {
                        tagChanged = true;
                        finish();
                    } else {
                        UiHelper.showToast(result.message);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    hideLoading();
                    UiHelper.showToast("删除失败,请重试~");
                }
            }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 6) {
            tagChanged = true;
            // With no address only the city is shown; otherwise the two are joined by two spaces,
            // e.g. city "A" and address "B" give "A  B".
            if (TextUtils.isEmpty(orgModel.address)) {
                tvAddress.setText(orgModel.cityName);
            } else {
                tvAddress.setText(String.format("%1$s  %2$s", orgModel.cityName, orgModel.address));
            }
            tvFamilyType.setText(orgModel.tag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tagChanged)
            EventBus.getDefault().post("update_tag");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart delivers a pending sticky model as soon as the screen starts;
        // onStop undoes it, so no events arrive while the screen is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(LifePayOrgModel orgModel) {
        // Only the first model is kept. When the screen returns after reposting its own model for
        // a child screen, that redelivered sticky event is ignored. Removing the event stops a
        // later registration from receiving it again.
        if (this.orgModel == null) {
            this.orgModel = orgModel;
            EventBus.getDefault().removeStickyEvent(orgModel);
            if (TextUtils.isEmpty(this.orgModel.address)) {
                tvAddress.setText(this.orgModel.cityName);
            } else {
                tvAddress.setText(String.format("%1$s  %2$s", this.orgModel.cityName, this.orgModel.address));
            }
            tvFamilyType.setText(this.orgModel.tag);
        }
    }
}
