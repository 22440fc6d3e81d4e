/*
 * Home screen for utility bill payment. It lists payable categories either for the shown city or
 * for a selected family account, and drives a BillPresenter through the BillView callbacks.
 * initView builds the adapter and creates BillPresenterImpl, which supplies the presenter through
 * onSuccess; init then starts the presenter. showAccounts turns the accounts into tabs, selecting
 * a tab loads that account's categories, and showCategories merges them with the account's saved
 * bills. The "update_tag" and "login_success" bus events rebuild the whole screen through reload.
 */
package com.prilalio.lifepay;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.HandlerActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.app.BaseApplication;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.lifepay.model.BillModel;
import com.prilalio.lifepay.model.LifePayAccount;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.prilalio.lifepay.model.LifePayTypeInfo;
import com.prilalio.lifepay.mvp.BillContract;
import com.prilalio.lifepay.mvp.BillPresenterImpl;
import com.prilalio.lifepay.util.LifePayBillUtils;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 生活缴费
 */
@Route(path = "/shenghuojiaofei/home")
public class LifePayActivity extends HandlerActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, ItemClickListener, BillContract.BillView {

    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;
    @BindView(R.id.tv_address_city)
    TextView tvAddressCity;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.layout_account_tabs)
    View layout_account_tabs;
    @BindView(R.id.layout_account_manage)
    View layout_account_manage;
    @BindView(R.id.iv_btn_add_account)
    AppCompatImageButton ivBtnAddAccount;
    @BindView(R.id.tv_edited)
    TextView tvEdited;

    private RecyclerAdapterBase<LifePayTypeInfo> adapter;
    private BillContract.BillPresenter presenter;
    /**
     * Kept in the same order as the tabs in mTabLayout, so a tab position indexes this list; null
     * or empty means there is no family account and categories follow the city picker.
     */
    private List<LifePayAccount> accounts;
    /**
     * Read in bindItem; setEditMode toggles it and rebinds rows, while onTabSelected resets it
     * without rebinding because the adapter is cleared right after.
     */
    private boolean editMode;

    @Override
    public void onSuccess(Object data) {
        // The cast assumes the only success payload is the presenter; setPresenter rejects a null
        // one.
        setPresenter((BillContract.BillPresenter) data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_life_pay;
    }

    @Override
    protected void initView() {
        mSuperRecyclerView.setPullRefreshEnabled(false);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new RecyclerAdapterBase<LifePayTypeInfo>(this, R.layout.item_life_pay) {
            @Override
            protected void bindItem(ItemHolder holder, LifePayTypeInfo info, int position) {
                holder.getImageView(R.id.iv_item_type).setImageResource(LifePayBillUtils.getCategoryIcon(info.categoryId));
                holder.getTextView(R.id.tv_item_type).setText(info.categoryName);
                TextView itemTypeInfo = holder.getTextView(R.id.tv_item_type_info);
                TextView addTypeInfo = (TextView) holder.getView(R.id.tv_add_type_info);
                View layoutEdit = holder.getView(R.id.layout_edit);
                // A row with a bill number or barcode is a saved bill. Type "2" shows the barcode
                // next to the org name and any other type shows the bill number, e.g. org "X" with
                // bill "123" reads "X (123)".
                if (!TextUtils.isEmpty(info.billNo) || !TextUtils.isEmpty(info.barcode)) {
                    addTypeInfo.setText("");
                    itemTypeInfo.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(info.type, "2")) {//barcode
                        itemTypeInfo.setText(String.format("%1$s (%2$s)", info.orgName, info.barcode));
                    } else {
                        itemTypeInfo.setText(String.format("%1$s (%2$s)", info.orgName, info.billNo));
                    }
                    View tvBtnModify = holder.getView(R.id.tv_btn_modify);
                    View tvBtnDelete = holder.getView(R.id.tv_btn_delete);
                    // Holders are recycled, so the non-edit branch must also clear tags and
                    // listeners; otherwise a reused row could still fire modify or delete for an
                    // earlier item.
                    if (editMode) {
                        layoutEdit.setVisibility(View.VISIBLE);
                        tvBtnModify.setTag(info);
                        tvBtnDelete.setTag(info);
                        tvBtnModify.setOnClickListener(LifePayActivity.this);
                        tvBtnDelete.setOnClickListener(LifePayActivity.this);
                    } else {
                        layoutEdit.setVisibility(View.INVISIBLE);
                        tvBtnModify.setTag(null);
                        tvBtnDelete.setTag(null);
                        tvBtnModify.setOnClickListener(null);
                        tvBtnDelete.setOnClickListener(null);
                    }
                } else {
                    addTypeInfo.setText("可添加");
                    itemTypeInfo.setVisibility(View.GONE);
                    layoutEdit.setVisibility(View.INVISIBLE);
                }
            }
        };
        mSuperRecyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // With no accounts the whole startup sequence is retried; otherwise only the
                // selected tab's categories are loaded again.
                if (ListUtils.isEmpty(accounts)) {
                    presenter.start();
                } else {
                    presenter.loadCategories(accounts.get(mTabLayout.getSelectedTabPosition()).cityId);
                }
            }
        });

        findViewById(R.id.iv_btn_back).setOnClickListener(this);
        findViewById(R.id.tv_tips).setOnClickListener(this);
        ivBtnAddAccount.setOnClickListener(this);
        layout_account_manage.setOnClickListener(this);
        tvEdited.setOnClickListener(this);

        mTabLayout.addOnTabSelectedListener(this);

        // the presenter hands itself back through onSuccess
        new BillPresenterImpl(this);
        // Registered here and unregistered only in onDestroy, so "update_tag" and new-account
        // events are received even while another screen is on top.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void init() {
        tvCity.setText(LocationHelper.getInstance().getCityName());
        tvCity.setOnClickListener(this);
        // Relies on onSuccess having set presenter during initView.
        presenter.start();
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            tvEdited.setText("取消编辑");
        } else {
            tvEdited.setText("编辑");
        }
        // Only rows with a saved bill show the edit area, so only those are rebound; e.g. with 4
        // rows where rows 1 and 3 hold bills, notifyItemChanged runs twice.
        int size = adapter.getItemCount();
        for (int i = 0; i < size; i++) {
            LifePayTypeInfo info = adapter.getItem(i);
            if (!TextUtils.isEmpty(info.billNo) || !TextUtils.isEmpty(info.barcode)) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    private void setAccountViewsVisible(boolean visiable) {
        if (visiable) {
            tvTitle.setVisibility(View.VISIBLE);
            tvCity.setVisibility(View.INVISIBLE);
            layout_account_tabs.setVisibility(View.VISIBLE);
            layout_account_manage.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.INVISIBLE);
            tvCity.setVisibility(View.VISIBLE);
            layout_account_tabs.setVisibility(View.GONE);
            layout_account_manage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the screen to its initial state (no accounts, tabs or rows, the shared tag list
     * cleared, edit mode off) and then restarts the presenter. Tabs must be removed first, because
     * showAccounts only appends tabs.
     */
    private void reload() {
        if (accounts != null) {
            accounts.clear();
            accounts = null;
        }
        mTabLayout.removeAllTabs();
        adapter.clear();
        mSuperRecyclerView.showContent();
        LifePayBillUtils.clearTags();
        setAccountViewsVisible(false);
        setEditMode(false);
        tvEdited.setVisibility(View.INVISIBLE);
        presenter.start();
    }

    public void setPresenter(BillContract.BillPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter, "Presenter must not be Null");
    }

    @Override
    public void addSubscription(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onError(String msg) {
        mSuperRecyclerView.showError(0, msg);
    }

    @Override
    public void showAccounts(List<LifePayAccount> accounts) {
        this.accounts = accounts;
        // The add button hides at 5 or more accounts; onAddAccountEvent uses the same limit.
        if (ListUtils.size(this.accounts) >= 5) {
            ivBtnAddAccount.setVisibility(View.GONE);
        } else {
            ivBtnAddAccount.setVisibility(View.VISIBLE);
        }
        // No accounts falls back to the city's categories with a null city id. Otherwise each
        // account becomes a tab in list order and its tag is recorded. this.accounts is assigned
        // first because, on an empty tab bar, adding the first tab selects it and onTabSelected
        // reads the list.
        if (ListUtils.isEmpty(this.accounts)) {
            setAccountViewsVisible(false);
            presenter.loadCategories(null);
        } else {
            setAccountViewsVisible(true);
            LifePayBillUtils.clearTags();
            for (LifePayAccount account : this.accounts) {
                mTabLayout.addTab(mTabLayout.newTab().setText(account.tag));
                LifePayBillUtils.addTag(account.tag);
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The edit button appears only if the account already has saved bills in tagInfo; the rows
        // are then cleared and reloaded for the account's city.
        LifePayAccount account = accounts.get(tab.getPosition());
        tvAddressCity.setText(account.cityName);
        if (TextUtils.isEmpty(account.address)) {
            tvAddress.setVisibility(View.GONE);
        } else {
            tvAddress.setVisibility(View.VISIBLE);
            tvAddress.setText(account.address);
        }
        editMode = false;
        tvEdited.setText("编辑");
        //设置编辑
        if (ListUtils.isEmpty(account.tagInfo)) {
            tvEdited.setVisibility(View.INVISIBLE);
        } else {
            tvEdited.setVisibility(View.VISIBLE);
        }
        adapter.clear();
        presenter.loadCategories(account.cityId);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        //do nothing
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        //do nothing
    }

    @Override
    public void showCategories(List<LifePayTypeInfo> data) {
        //已有的
        List<LifePayTypeInfo> exists;
        if (mTabLayout.getSelectedTabPosition() != -1) {
            exists = accounts.get(mTabLayout.getSelectedTabPosition()).tagInfo;
        } else {
            exists = null;
        }
        // An empty server list still shows the account's saved bills; the unsupported-city message
        // appears only when both lists are empty.
        if (ListUtils.isEmpty(data)) {
            if (ListUtils.isEmpty(exists)) {
                mSuperRecyclerView.showEmpty(0, "该城市暂不支持服务，敬请期待");
            } else {
                mSuperRecyclerView.showContent();
                adapter.addAll(exists);
            }
        } else {
            mSuperRecyclerView.showContent();
            if (ListUtils.isEmpty(exists)) {
                adapter.addAll(data);
            } else {
                // Saved bills come first, followed by each server category whose categoryId
                // matches none of them; e.g. saved {water} and server {water, power, gas} give
                // water (saved), power, gas.
                List<LifePayTypeInfo> temp = new ArrayList<>();
                temp.addAll(exists);
                for (LifePayTypeInfo info : data) {
                    boolean isExit = false;
                    for (LifePayTypeInfo exist : exists) {
                        if (TextUtils.equals(info.categoryId, exist.categoryId)) {
                            isExit = true;
                            break;
                        }
                    }
                    if (!isExit) {
                        temp.add(info);
                    }
                }
                adapter.addAll(temp);
            }
        }
    }

    @Override
    public void showBill(LifePayOrgModel org, BillModel bill) {
        LifePayBillUtils.navigateToBill(this, org, bill);
    }

    @Override
    public void onDeleteSuccess() {
        reload();
    }

    /**
     * Fills the model in priority order. First the selected account supplies city, address, tid
     * and tag. If that leaves no city id, the presenter's supplier id and the shown city name are
     * used. Finally a non-null info overrides the city with the bill's own city, when it has one,
     * and copies the bill fields. With null, only account or city data is set.
     */
    private LifePayOrgModel buildOrgModel(LifePayTypeInfo info) {
        LifePayOrgModel org = new LifePayOrgModel();
        if (!ListUtils.isEmpty(accounts) && mTabLayout.getSelectedTabPosition() != -1) {//有帐号
            LifePayAccount account = accounts.get(mTabLayout.getSelectedTabPosition());
            org.cityId = account.cityId;
            org.cityName = account.cityName;
            org.address = account.address;
            org.tid = account.tid;
            org.tag = account.tag;
        }
        if (TextUtils.isEmpty(org.cityId)) {//无帐号
            org.cityId = presenter.getChinaumsSupplier();
            org.cityName = tvCity.getText().toString();
        }
        if (info != null) {//有单
            org.channel = info.channel;
            if (!TextUtils.isEmpty(info.cityId)) {//有单的城市
                org.cityId = info.cityId;
                if (!TextUtils.isEmpty(info.cityName)) {
                    org.cityName = info.cityName;
                }
            }
            org.categoryId = info.categoryId;
            org.categoryName = info.categoryName;
            org.orgId = info.orgId;
            org.orgName = info.orgName;
            org.type = info.type;
            org.typeName = info.typeName;
            org.bid = info.bid;
            org.billNo = info.billNo;
            org.billPwd = info.billPwd;
            org.barcode = info.barcode;
            org.backResv1 = info.backResv1;
        }
        return org;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        presenter.stop();
        super.onDestroy();
        // Clears the shared tag list filled by showAccounts and onAddAccountEvent.
        LifePayBillUtils.clearTags();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 1: result of the city picker
        if (resultCode == RESULT_OK && requestCode == 1) {
            City city = data.getParcelableExtra("_city");
            // Picking the city already shown does nothing; a new city goes to the presenter and
            // the list reloads with a null city id, as in the no-account case.
            if (city != null && !TextUtils.equals(tvCity.getText().toString(), city.name)) {
                tvCity.setText(city.name);
                presenter.setCity(city);
                adapter.clear();
                mSuperRecyclerView.showContent();
                presenter.loadCategories(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated clicks on every view handled here, including the per-row modify and
        // delete buttons.
        if (DisplayUtils.isFastDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.iv_btn_back) {
            onBackPressed();
        } else if (id == R.id.tv_tips) {
            new AlertDialog.Builder(this)
                .setTitle(R.string.lifepay_instruction)
                .setMessage(R.string.lifepay_tips)
                .setPositiveButton(R.string.i_know, null)
                .show();
        } else if (id == R.id.tv_city) {
            Router.openCityPicker(this, "shenghuojiaofei", "chinaums");
        } else if (id == R.id.iv_btn_add_account) {
            Bundle bundle = new Bundle(2);
            // The add-family screen gets the presenter's supplier id under "city_id" and the shown
            // city name.
            bundle.putString("city_id", presenter.getChinaumsSupplier());
            bundle.putString("city_name", tvCity.getText().toString());
            openActivity(AddFamilyActivity.class, bundle);
        } else if (id == R.id.layout_account_manage) {
            // The sticky model is consumed by FamilySettingActivity.onEvent; with null it carries
            // only the selected account's data.
            EventBus.getDefault().postSticky(buildOrgModel(null));
            openActivity(FamilySettingActivity.class);
        } else if (id == R.id.tv_edited) {
            setEditMode(!editMode);
        } else if (id == R.id.tv_btn_modify) {
            LifePayTypeInfo modifyInfo = (LifePayTypeInfo) v.getTag();
            if (modifyInfo != null) {
                EventBus.getDefault().postSticky(buildOrgModel(modifyInfo));
                openActivity(AddAccountActivity.class);
            }
        } else if (id == R.id.tv_btn_delete) {
            LifePayTypeInfo deleteInfo = (LifePayTypeInfo) v.getTag();
            if (deleteInfo != null) {
                // Deletion needs the selected account's tid and the row's bid; success returns
                // through onDeleteSuccess, which reloads everything.
                presenter.deleteAccount(accounts.get(mTabLayout.getSelectedTabPosition()).tid, deleteInfo.bid);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Logged-out users go to login, and the later "login_success" event reloads the screen. A
        // row without a bill opens the org chooser with a prefilled model; a saved bill is queried
        // directly and shown through showBill.
        if (!BaseApplication.getCurrentUser().isLogin()) {
            Router.login();
        } else {
            LifePayTypeInfo info = adapter.getItem(position);
            LifePayOrgModel org = buildOrgModel(info);
            if (TextUtils.isEmpty(info.billNo) && TextUtils.isEmpty(info.barcode)) {
                EventBus.getDefault().postSticky(org);
                openActivity(ChoseOrgActivity.class);
            } else {
                presenter.queryBill(org);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String name) {
        // Both names lead to a full reload; any other string posted on the bus is ignored. MAIN
        // mode is needed because reload changes views.
        if (TextUtils.equals(name, "update_tag")) {//更新
            reload();
        } else if (TextUtils.equals(name, "login_success")) {//登录
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAccountEvent(LifePayAccount account) {
        // Adds the account without fetching again. The list is created when the screen had none,
        // the add button hides at exactly 5 accounts, and the new tab is selected so onTabSelected
        // loads its categories. Its index is accounts.size() - 1 because tabs and accounts stay
        // aligned.
        if (accounts == null) {
            accounts = new ArrayList<>(1);
        }
        accounts.add(account);
        setAccountViewsVisible(true);
        if (ListUtils.size(accounts) == 5) {
            ivBtnAddAccount.setVisibility(View.GONE);
        }
        mTabLayout.addTab(mTabLayout.newTab().setText(account.tag));
        mTabLayout.getTabAt(accounts.size() - 1).select();
    }
}
