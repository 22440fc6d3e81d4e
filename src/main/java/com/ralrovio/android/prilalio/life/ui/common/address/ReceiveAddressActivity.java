/*
 * Lists the current user's saved delivery addresses with pull-to-refresh, in one of two modes
 * chosen by the "is_chose" extra. In choosing mode, rows mark the address whose id matches the one
 * passed in, and tapping a row returns that address as the result. In managing mode, rows offer a
 * default checkbox, edit and delete, each backed by a user API call. Adding and editing both go
 * through EditAddressActivity, and onActivityResult merges the returned address into the adapter,
 * with changeItem recording which row was opened. The empty-state view is inflated lazily from a
 * ViewStub, and its being non-null also tells onRefresh that the list came back empty.
 */
package com.ralrovio.android.prilalio.life.ui.common.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.UserApi;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.List;

import android.support.v7.widget.DividerItemDecoration;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 收货地址页面
 */
@Route(path = "/address/list")
public class ReceiveAddressActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener {

  /**
   * Intent extra key for the Address the caller treats as currently selected; when it is absent,
   * "receive_address_id" can supply just that address's id.
   */
  public static final String RECEIVE_ADDRESS = "receive_address_";
  @BindView(R.id.mSwipeRefresh) SwipeRefreshLayout mSwipeRefresh;
  @BindView(R.id.mRecyclerView) RecyclerView mRecyclerView;
  private RecyclerAdapterBase<Address> mAdapter;
  private UserApi userApi;
  /**
   * The two request codes let onActivityResult tell a newly added address apart from an edited
   * one.
   */
  private static final int REQUEST_ADD_ADDRESS = 3;
  private static final int REQUEST_CHANGE_ADDRESS = 4;
  /**
   * Adapter position of the row whose edit screen was last opened; -1 means none. onItemClick
   * treats any other value as a possible edit and always returns a result.
   */
  private int changeItem = -1;
  /**
   * Only its id is ever read, so an Address built from the id alone is enough for matching rows.
   */
  private Address receiveAddress;
  /**
   * Null until the ViewStub has been inflated for an empty list; deleteAddress then reuses it
   * instead of inflating again.
   */
  private TextView emptyView;

  @Override protected int getLayoutId() {
    return R.layout.act_receive_address;
  }

  @Override protected void initView() {
    Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
    setupToolbar(toolbar);
    mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
    mSwipeRefresh.setOnRefreshListener(this);
    String title = getIntent().getStringExtra("title");
    if (TextUtils.isEmpty(title)) {
      setTitle("选择地址");
    } else {
      setTitle(title);
    }
    ((TextView) ButterKnife.findById(this, R.id.tv_add_something)).setText("新增地址");
    receiveAddress = getIntent().getParcelableExtra(RECEIVE_ADDRESS);
    // Router.openAddressPage hands over only the id of the current address.
    if (receiveAddress == null && getIntent().hasExtra("receive_address_id")) {
      receiveAddress = new Address();
      receiveAddress.id = getIntent().getStringExtra("receive_address_id");
    }
    // Defaults to true, so callers that omit the flag get the choosing mode with item clicks.
    final boolean isChose = getIntent().getBooleanExtra("is_chose", true);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    if (isChose) {
      mSwipeRefresh.setBackgroundResource(R.drawable.background_white);
      mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
      mAdapter = new RecyclerAdapterBase<Address>(this, R.layout.item_chose_address) {
        @Override protected void bindItem(ItemHolder holder, final Address address, final int position) {
          TextView tv_address_info = holder.getTextView(R.id.tv_address_info);
          // Gender 1 is shown as 女士 and any other value as 先生.
          tv_address_info.setText(String.format("%1$s       %2$s       %3$s", address.name, address.gender == 1 ? "女士" : "先生", address.phone));
          TextView tv_address_detail = holder.getTextView(R.id.tv_address_detail);
          // A null province or county becomes an empty string; city, address and detail are passed
          // into the string resource unchanged.
          tv_address_detail.setText(getString(R.string.receiver_address_info, address.province == null ? "" : address.province, address.city, address.county == null ? ""
              : address.county, address.address, address.detail));
          // The tag container is shown if either a default badge or a tag will show; the two inner
          // views are then toggled on their own.
          if (address.isDefault == 1 || !TextUtils.isEmpty(address.tag)) {
            holder.getView(R.id.layout_address_tag).setVisibility(View.VISIBLE);
          } else {
            holder.getView(R.id.layout_address_tag).setVisibility(View.GONE);
          }
          if (address.isDefault == 1) {
            holder.getView(R.id.tv_default_address_tag).setVisibility(View.VISIBLE);
          } else {
            holder.getView(R.id.tv_default_address_tag).setVisibility(View.GONE);
          }
          if (TextUtils.isEmpty(address.tag)) {
            holder.getView(R.id.tv_address_tag).setVisibility(View.GONE);
          } else {
            TextView tvTag = holder.getTextView(R.id.tv_address_tag);
            tvTag.setText(address.tag);
            tvTag.setVisibility(View.VISIBLE);
          }
          // Rows are matched by id, so equals is called on receiveAddress.id, and the address
          // passed in must carry an id.
          if (receiveAddress != null && receiveAddress.id.equals(address.id)) {
            holder.getView(R.id.iv_check_state).setSelected(true);
            tv_address_info.setSelected(true);
          } else {
            holder.getView(R.id.iv_check_state).setSelected(false);
            tv_address_info.setSelected(false);
          }
          holder.getView(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              // The position captured at bind time is what onActivityResult later uses to find the
              // row to update.
              changeItem = position;
              Bundle extras = new Bundle(1);
              extras.putParcelable("_receive_address", address);
              startForResult(EditAddressActivity.class, REQUEST_CHANGE_ADDRESS, extras);
            }
          });
        }
      };
      mAdapter.setItemClickListener(this);
    } else {
      mAdapter = new RecyclerAdapterBase<Address>(this, R.layout.item_address_list) {
        @Override protected void bindItem(ItemHolder holder, final Address address, final int position) {
          holder.getTextView(R.id.tv_address_info)
              .setText(String.format("%1$s       %2$s       %3$s", address.name, address.gender == 1 ? "女士" : "先生", address.phone));
          TextView tv_address_detail = holder.getTextView(R.id.tv_address_detail);
          // Region and street go on the first line, ending in a newline, and detail is appended
          // after it.
          tv_address_detail.setText(String.format("%1$s%2$s%3$s    %4$s\n", address.province == null ? "" : address.province, address.city, address.county == null ? ""
              : address.county, address.address));
          tv_address_detail.append(address.detail);
          if (TextUtils.isEmpty(address.tag)) {
            // INVISIBLE rather than GONE keeps the tag's space, so rows with and without a tag
            // line up.
            holder.getView(R.id.tv_address_tag).setVisibility(View.INVISIBLE);
          } else {
            TextView tvTag = holder.getTextView(R.id.tv_address_tag);
            tvTag.setText(address.tag);
            tvTag.setVisibility(View.VISIBLE);
          }
          CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_default_address);
          checkBox.setOnCheckedChangeListener(null);
          checkBox.setChecked(address.isDefault == 1);
          // The listener of an earlier bind is removed before setChecked and the new one attached
          // after it, so only a user toggle fires it. A user toggle changes the model first and
          // then sends it to the server.
          checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              address.isDefault = isChecked ? 1 : 0;
              changeDefault(position, address);
            }
          });
          holder.getView(R.id.tv_edit_address).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              changeItem = position;
              Bundle extras = new Bundle(1);
              extras.putParcelable("_receive_address", address);
              startForResult(EditAddressActivity.class, REQUEST_CHANGE_ADDRESS, extras);
            }
          });
          holder.getView(R.id.tv_delete_address).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              new AlertDialog.Builder(ReceiveAddressActivity.this).setTitle("删除地址")
                  .setMessage("确认删除该收货地址吗？")
                  .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      // Deletion is requested only after the user confirms in the dialog.
                      deleteAddress(address);
                    }
                  })
                  .setNegativeButton(R.string.cancel, null)
                  .show();
            }
          });
        }
      };
    }
    mRecyclerView.setAdapter(mAdapter);
    userApi = BlmRetrofit.get().create(UserApi.class);
    queryAddress();
  }

  @OnClick(R.id.tv_add_something) void addNewAddress() {
    // The new address comes back through onActivityResult under REQUEST_ADD_ADDRESS.
    startForResult(EditAddressActivity.class, REQUEST_ADD_ADDRESS);
  }

  @Override public void onRefresh() {
    // A pull reloads only when the adapter is empty and no empty view has been shown; in every
    // other case it just stops the spinner.
    if (emptyView == null && mAdapter.isEmpty()) {
      queryAddress();
    } else {
      UiHelper.setRefreshing(mSwipeRefresh, false);
    }
  }

  private void queryAddress() {
    UiHelper.setRefreshing(mSwipeRefresh, true);
    // Results are observed on the main thread because every callback touches views; onCompleted
    // and onError both stop the spinner.
    addSubscriptions(userApi.queryAddress(AppContext.getCurrentUser().getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<List<Address>>>() {
      @Override public void onCompleted() {
        UiHelper.setRefreshing(mSwipeRefresh, false);
      }

      @Override public void onError(Throwable e) {
        UiHelper.setRefreshing(mSwipeRefresh, false);
        UiHelper.showToast("读取地址失败，请下拉重试~");
        ErrorLogger.log(e, e.getMessage());
      }

      @Override public void onNext(Result<List<Address>> result) {
        // An empty result inflates the stub and creates emptyView; otherwise the rows are handed
        // to the adapter.
        if (ListUtils.isEmpty(result.data)) {
          ViewStub mViewStub = (ViewStub) findViewById(R.id.mViewStub);
          mViewStub.inflate();
          emptyView = (TextView) findViewById(R.id.icon_text_view);
          emptyView.setText("您还没有常用地址");
        } else {
          mAdapter.addAll(result.data);
        }
      }
    }));
  }

  private void deleteAddress(final Address address) {
    showProgressDialog("正在删除...");
    addSubscriptions(userApi.deleteAddress(AppContext.getCurrentUser().getId(), address.id).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Object>>() {
      @Override public void onCompleted() {
        dismissProgressDialog();
      }

      @Override public void onError(Throwable e) {
        dismissProgressDialog();
        UiHelper.showToast("删除失败，请重试~");
        ErrorLogger.log(e, e.getMessage());
      }

      @Override public void onNext(Result<Object> result) {
        // Code 0 means the server deleted the address; any other code only shows a toast and
        // leaves the list unchanged.
        if (result.code == 0) {
          UiHelper.showToast("已删除~");
          mAdapter.remove(address);
          // If that was the last row, the empty view is inflated the first time, or shown again if
          // an earlier add had hidden it.
          if (mAdapter.isEmpty()) {
            if (emptyView == null) {
              ViewStub mViewStub = (ViewStub) findViewById(R.id.mViewStub);
              mViewStub.inflate();
              emptyView = (TextView) findViewById(R.id.icon_text_view);
              emptyView.setText("您还没有常用收货地址");
            } else {
              emptyView.setVisibility(View.VISIBLE);
            }
          }
        } else {
          UiHelper.showToast("删除失败，请重试~");
        }
      }
    }));
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result other than RESULT_OK is ignored, so backing out of the edit screen changes
    // nothing.
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUEST_ADD_ADDRESS) {
        Address address = data.getParcelableExtra("receive_address");
        if (address != null) {
          if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
          }
          if (address.isDefault == 1) { // 新建的默认地址，以前的就不再是默认地址了。
            // This runs before add, because if no other default exists, changeDefault would
            // otherwise find the new address and clear its flag.
            changeDefault();
          }
          mAdapter.add(address);
        }
      } else if (requestCode == REQUEST_CHANGE_ADDRESS) {
        Address address = data.getParcelableExtra("receive_address");
        if (address != null && changeItem != -1) {
          // The returned fields are copied into the adapter's own object rather than replacing it;
          // id is not copied.
          Address _address = mAdapter.getItem(changeItem);
          // This check runs while _address still has isDefault 0, so changeDefault clears the old
          // default and not this row.
          if (_address.isDefault == 0 && address.isDefault == 1) { // 新建的默认地址，以前的就不再是默认地址了。
            changeDefault();
          }
          _address.name = address.name;
          _address.phone = address.phone;
          _address.gender = address.gender;
          _address.province = address.province;
          _address.provinceId = address.provinceId;
          _address.city = address.city;
          _address.cityId = address.cityId;
          _address.county = address.county;
          _address.countyId = address.countyId;
          _address.address = address.address;
          _address.detail = address.detail;
          _address.longitude = address.longitude;
          _address.latitude = address.latitude;
          _address.isDefault = address.isDefault;
          _address.tag = address.tag;
          mAdapter.notifyItemChanged(changeItem);
          // If the edited address is the caller's current one, the result is refreshed now, so the
          // caller gets the new data even if the user then leaves.
          if (receiveAddress != null && receiveAddress.id.equals(address.id)) {
            setResult(RESULT_OK, getIntent().putExtra("receive_address", address));
          }
        }
      }
    }
  }

  /**
   * Clears only the first row flagged as default, which assumes at most one default exists, then
   * redraws every row.
   */
  private void changeDefault() {
    int size = mAdapter.getItemCount();
    for (int i = 0; i < size; i++) {
      Address _address = mAdapter.getItem(i);
      if (_address.isDefault == 1) {
        _address.isDefault = 0;
        break;
      }
    }
    mAdapter.notifyDataSetChanged();
  }

  /**
   * The checkbox listener has already flipped address.isDefault before this call. If the server
   * call fails, the flag is flipped back and the row rebound so the checkbox matches again. If it
   * succeeds with a new default, the previous default elsewhere in the list is cleared.
   */
  private void changeDefault(final int position, final Address address) {
    showProgressDialog();
    addSubscriptions(userApi.updateAddress(address).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Object>>() {
      @Override public void onCompleted() {
        dismissProgressDialog();
      }

      @Override public void onError(Throwable e) {
        dismissProgressDialog();
        UiHelper.showToast("设置失败~");
        // Example: the user checks the box, isDefault becomes 1, the request errors, and this
        // resets it to 0.
        address.isDefault = address.isDefault == 1 ? 0 : 1;
        mAdapter.notifyItemChanged(position);
      }

      @Override public void onNext(Result<Object> result) {
        if (result.code == 0) {
          if (address.isDefault == 1) {
            int size = mAdapter.getItemCount();
            for (int i = 0; i < size; i++) {
              // The row at position was just set as default, so it is skipped, and the loop clears
              // the first other row flagged as default.
              if (i != position) {
                Address _address = mAdapter.getItem(i);
                if (_address.isDefault == 1) {
                  _address.isDefault = 0;
                  break;
                }
              }
            }
            mAdapter.notifyDataSetChanged();
          }
        } else {
          UiHelper.showToast("设置失败~");
          address.isDefault = address.isDefault == 1 ? 0 : 1;
          mAdapter.notifyItemChanged(position);
        }
      }
    }));
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // The adapter is emptied after super.onDestroy and then dropped.
    mAdapter.clear();
    mAdapter = null;
  }

  @Override public void onItemClick(View view, int position) {
    final Address address = mAdapter.getItem(position);
    // No result is set only when the tapped address is the current one and no edit was opened.
    // Example: the current id is "a", the row with id "a" is tapped and changeItem is -1, so the
    // activity finishes without setting a result.
    if (receiveAddress == null || !receiveAddress.id.equals(address.id) || changeItem != -1) {
      setResult(RESULT_OK, getIntent().putExtra("receive_address", address));
    }
    finish();
  }
}
