/*
 * Shows the current user's saved plate numbers, deletes one after a confirmation dialog, and opens
 * ViolateEditActivity to edit an existing plate or add a new one. setupViews creates the API
 * service, registers on the default EventBus and loads the list. Each row's edit and delete
 * buttons carry their item as a view tag and send clicks back to onClick. selectedPlateNumber is
 * shared state: onClick sets it, and the delete request and its reply read it later. A string
 * event equal to ViolateUtils.saveSuccessEvent reloads the list.
 */
package com.prilalio.violatepay;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.app.BaseApplication;
import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;

import com.prilalio.violatepay.api.ViolatePayApi;
import com.prilalio.violatepay.model.PlateNumberInfo;
import com.google.gson.JsonObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MyPlateNumberActivity extends SwipeBackActivity implements View.OnClickListener {
    @BindView(R2.id.toolbar)
    Toolbar toolbar;
    @BindView(R2.id.mListView)
    ListView mListView;
    @BindView(R2.id.btn_add_plate_number)
    AppCompatButton btnAddPlateNumber;

    private BaseListAdapter<PlateNumberInfo> plateNumberAdapter;
    private ViolatePayApi plateNumberService;
    /**
     * Overwritten on every click that passes the double-click check, so it always refers to the
     * most recently clicked row, or to a new record for the add case.
     */
    private PlateNumberInfo selectedPlateNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.act_violatepay_platenumber;
    }

    @Override
    protected void setupViews() {
        setupToolbar(toolbar);
        plateNumberService = ApiClient.getInstance().createService(ViolatePayApi.class);
        btnAddPlateNumber.setOnClickListener(this);
        // Registration is needed for onEvent to receive the save event, and it is balanced by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        loadPlateNumbers();
    }

    @Override
    public void onClick(View v) {
        // A click is dropped when DisplayUtils.isFastDoubleClick returns true, so a quick repeat
        // tap cannot open a second dialog or editor.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        // The tag set in bindView identifies the row. A view without a tag yields null, which is
        // handled below as the add case.
        selectedPlateNumber = (PlateNumberInfo) v.getTag();
        // Any other id, such as the edit or add button, goes to the else branch.
        if (id == R.id.tv_delete_btn) { // 删除
            new AlertDialog.Builder(this).setMessage("确认删除车牌信息？")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletePlateNumber();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        } else {
            // A null selection means a new plate. It is prefilled with a fixed channel and the
            // current user's id and phone before the editor opens.
            if (selectedPlateNumber == null) { // 添加
                selectedPlateNumber = new PlateNumberInfo();
                selectedPlateNumber.channel = "chexingyi";
                selectedPlateNumber.userId = BaseApplication.getCurrentUser().getId();
                selectedPlateNumber.phone = BaseApplication.getCurrentUser().getPhone();
            }
            // A sticky event is kept by EventBus and delivered to subscribers that register after
            // this post, as a newly opened activity would.
            EventBus.getDefault().postSticky(selectedPlateNumber);
            openActivity(ViolateEditActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the bus from holding this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showPlateNumbers(List<PlateNumberInfo> data) {
        // The first call creates the adapter and attaches it to the list. Later calls, such as a
        // reload after saving, replace its contents in place.
        if (plateNumberAdapter == null) {
            plateNumberAdapter = new BaseListAdapter<PlateNumberInfo>(this, R.layout.item_edit_platenumber, data) {
                @Override
                protected void bindView(ItemViewHolder holder, PlateNumberInfo item, int position) {
                    holder.getTextView(R.id.tv_plate_number)
                            .setText(ViolateUtils.maskPlateNumber(item.plateNumber));
                    TextView deleteBtn = holder.findView(R.id.tv_delete_btn);
                    // The tag lets onClick find out which row's item was clicked.
                    deleteBtn.setTag(item);
                    deleteBtn.setOnClickListener(MyPlateNumberActivity.this);
                    TextView editBtn = holder.findView(R.id.tv_edit_btn);
                    editBtn.setTag(item);
                    editBtn.setOnClickListener(MyPlateNumberActivity.this);
                }
            };
            mListView.setAdapter(plateNumberAdapter);
        } else {
            plateNumberAdapter.clear();
            plateNumberAdapter.addAll(data);
        }
    }

    private void loadPlateNumbers() {
        // Each showProgress here is matched by hideProgress in both the success and the error
        // callback.
        showProgress();
        addSubscription(plateNumberService.getUserPlates(BaseApplication.getCurrentUser().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<PlateNumberInfo>>>() {
                    @Override
                    public void call(Result<List<PlateNumberInfo>> result) {
                        handleQueryResult(result);
                    }

                    public void handleQueryResult(Result<List<PlateNumberInfo>> result) {
                        hideProgress();
                        // Code 0 counts as success. A null or empty list only shows a hint toast
                        // and does not touch the adapter. Any other code shows the server's
                        // message.
                        if (result.code == 0) {
                            if (!ListUtils.isEmpty(result.data)) {
                                showPlateNumbers(result.data);
                            } else {
                                UiHelper.showToast("您尚未添加车牌信息～");
                            }
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgress();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.logError(throwable, throwable.getMessage());
                    }
                }));
    }

    private void deletePlateNumber() {
        showProgress();
        // The plate to delete is read from selectedPlateNumber when the user confirms the dialog.
        addSubscription(plateNumberService.deletePlate(BaseApplication.getCurrentUser().getId(), selectedPlateNumber.plateNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> jsonObjectResult) {
                        handleDeleteResult(jsonObjectResult);
                    }

                    public void handleDeleteResult(Result<JsonObject> result) {
                        hideProgress();
                        if (result.code == 0) {
                            // On success the row is removed from the adapter, so the list is not
                            // fetched again.
                            removeFromAdapter(selectedPlateNumber.plateNumber);
                            UiHelper.showToast("删除成功");
                        } else {
                            UiHelper.showToast("删除失败");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgress();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.logError(throwable, throwable.getMessage());
                    }
                }));
    }

    private void removeFromAdapter(String plateNumber) {
        // The deleted record's id is posted on the default bus before the row is removed.
        EventBus.getDefault().post(selectedPlateNumber.id);
        int count = plateNumberAdapter.getCount();
        // The count is read once before the loop, so the loop must stop right after remove. Only
        // the first row whose plate number matches is removed.
        for (int i = 0; i < count; i++) {
            PlateNumberInfo item = plateNumberAdapter.getItem(i);
            if (TextUtils.equals(item.plateNumber, plateNumber)) {
                plateNumberAdapter.remove(item);
                break;
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which is needed because
     * loadPlateNumbers shows progress and updates the adapter. Any string other than
     * saveSuccessEvent is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if (TextUtils.equals(event, ViolateUtils.saveSuccessEvent)) {
            loadPlateNumbers();
        }
    }
}
