/*
 * Lists the current user's saved delivery addresses in a pull-to-refresh list, loads them from
 * UserApi when the screen starts, and lets the user add, edit, delete or pick one. If the caller
 * passes a current address under RECEIVE_ADDRESS, tapping a row returns the chosen Address as the
 * "receive_address" result extra and closes the screen. Adding and editing open
 * AddOrChangeAddressActivity for a result, and onActivityResult merges what comes back into the
 * adapter. changeItem carries the edited row from onChange to onActivityResult. Network callbacks
 * run on the main thread and are registered through addSubscriptions.
 */
package com.ralrovio.android.prilalio.life.ui.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.AddressAdapter;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.listener.OnChangeListener;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.listener.OnItemLongClickListener;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 我的收货地址
 *
 */
public class ReceiveAddressActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, OnItemLongClickListener, OnChangeListener {

    /**
     * Extra key for the caller's current address; results are returned under the different key
     * "receive_address".
     */
    public static final String RECEIVE_ADDRESS = "receive_address_";
    /**
     * The two request codes tell onActivityResult whether the reply came from an add or from an
     * edit.
     */
    private static final int REQUEST_ADD_ADDRESS = 0x3;
    private static final int REQUEST_CHANGE_ADDRESS = 0x4;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.recycler_address)
    RecyclerView mRecyclerView;
    private AddressAdapter mAdapter;
    private UserApi userApi;
    private Address receiveAddress;
    /**
     * Position of the row last opened for editing, or -1 if no row has been edited. Once set it
     * also forces onItemClick to return a result.
     */
    private int changeItem = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.act_receive_address;
    }

    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);

        // This is null when the screen is opened only to manage addresses, which turns off picking
        // in onItemClick.
        receiveAddress = getIntent().getParcelableExtra(RECEIVE_ADDRESS);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An empty id is passed when there is no current address.
        mAdapter = new AddressAdapter(this, receiveAddress == null ? "" : receiveAddress.getId());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnLongItemClickListener(this);
        mAdapter.setOnChangeListener(this);

        userApi = BlmRetrofit.get().create(UserApi.class);

        queryAddress();
    }

    @OnClick(R.id.bt_add)
    void addNewAddress() {
        startForResult(AddOrChangeAddressActivity.class, REQUEST_ADD_ADDRESS);
    }

    @Override
    public void onRefresh() {
        // A populated list is left unchanged; the pull only stops the spinner.
        if (mAdapter.isEmpty()) {
            queryAddress();
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    private void queryAddress() {
        // The spinner is cleared in onCompleted or in onError, whichever one ends the stream.
        UIHelper.setRefreshing(mSwipeRefresh, true);
        addSubscriptions(userApi.queryAddress(AppContext.getCurrentUser().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<Address>>>() {
                    @Override
                    public void onCompleted() {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        UIHelper.showToast("读取收货地址失败，请下拉重试~");
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<Address>> addressResult) {
                        // An empty response only shows a toast and does not touch the adapter.
                        if (ListUtils.isEmpty(addressResult.data)) {
                            UIHelper.showToast("还没有地址，请新增哦~");
                        } else {
                            mAdapter.addAll(addressResult.data);
                        }
                    }
                }));
    }

    private void deleteAddress(final Address address) {
        showProgressDialog("正在删除...");
        addSubscriptions(userApi.deleteAddress(AppContext.getCurrentUser().getId(), address.getId())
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
                    public void onNext(Result<Object> objectResult) {
                        // Only code 0 counts as success; any other code keeps the row and reports
                        // failure.
                        if (objectResult.code == 0) {
                            UIHelper.showToast("已删除~");
                            // The row is removed by the Address captured when the delete was
                            // requested, not by its position.
                            mAdapter.remove(address);
                        } else {
                            UIHelper.showToast("删除失败，请重试~");
                        }
                    }
                })
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD_ADDRESS) {
                // An added address is appended only if the child screen returned one.
                Address receiveAddress = data.getParcelableExtra("receive_address");
                if (receiveAddress != null) mAdapter.add(receiveAddress);
            } else if (requestCode == REQUEST_CHANGE_ADDRESS) {
                Address ra = data.getParcelableExtra("receive_address");
                // Both the returned address and a known edited row are required; otherwise the
                // result is ignored.
                if (ra != null && changeItem != -1) {
                    // The existing item is updated field by field, so its id and position in the
                    // list stay as they were.
                    Address radd = mAdapter.getItem(changeItem);
                    radd.setName(ra.getName());
                    radd.setPhone(ra.getPhone());
                    radd.setGender(ra.getGender());
                    radd.setAddress(ra.getAddress());
                    radd.setDetail(ra.getDetail());
                    radd.setLongitude(ra.getLongitude());
                    radd.setLatitude(ra.getLatitude());
                    radd.setCity(ra.getCity());
                    mAdapter.notifyItemChanged(changeItem);
                    // If the edited address is the caller's current one, the result is set now, so
                    // the caller gets the new data even if the user leaves without tapping a row.
                    if (receiveAddress != null && receiveAddress.getId().equals(ra.getId())) { //更新当前地址
                        Intent intent = getIntent();
                        intent.putExtra("receive_address", ra);
                        setResult(RESULT_OK, intent);
                    }

                }
            }
        } else if (resultCode == -2) {
            // A result code of -2 from an edit request removes the row at changeItem.
            if (requestCode == REQUEST_CHANGE_ADDRESS && changeItem != -1) {
                mAdapter.remove(changeItem);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is emptied and released when the activity is destroyed.
        mAdapter.clear();
        mAdapter = null;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Picking works only when a current address was passed in; otherwise a tap does nothing.
        if (receiveAddress != null) {
            Address address = mAdapter.getItem(position);
            // A result is set when a different address is picked, or when any row was edited.
            // Example: the current id is "a" and the user taps row "a" with changeItem still -1,
            // so no result is set and the screen just closes.
            if (!receiveAddress.getId().equals(address.getId()) || changeItem != -1) {
                Intent intent = getIntent();
                intent.putExtra("receive_address", address);
                setResult(RESULT_OK, intent);
            }
            onBackPressed();
        }
    }

    @Override
    public boolean onItemLongClick(View view, final int position) {
        // A long press asks for confirmation before deleting.
        new AlertDialog.Builder(this)
                .setTitle("删除地址")
                .setMessage("要删除地址吗？")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is looked up by position at the moment the user confirms.
                        deleteAddress(mAdapter.getItem(position));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onChange(int position) {
        // Remembered so onActivityResult knows which row to update or remove.
        changeItem = position;
        Intent intent = new Intent(this, AddOrChangeAddressActivity.class);
        // The edit screen reads its input under "_receive_address", which is a different key from
        // the result key.
        intent.putExtra("_receive_address", mAdapter.getItem(position));
        startActivityForResult(intent, REQUEST_CHANGE_ADDRESS);
    }

}
