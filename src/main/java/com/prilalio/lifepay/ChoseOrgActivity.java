/*
 * Lets the user pick the organization that issues bills for a category in a city, with a way to
 * change city and a text filter. The category, city and account fields arrive as a sticky
 * LifePayOrgModel, which starts loadOrgs; its result fills both allOrgs and the adapter. Search
 * text goes from the SearchView into searchSubject, is debounced and filtered against allOrgs, and
 * replaces the adapter contents on the main thread. Tapping an organization checks it, copies the
 * incoming account fields onto it and posts it as a sticky event before opening
 * AddAccountActivity. Picking a new city reloads the list.
 */
package com.prilalio.lifepay;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.Router;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.SearchView;

import butterknife.BindView;

import com.prilalio.lifepay.api.LifePayApi;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description 选择出账机构
 */

public class ChoseOrgActivity extends SwipeBackActivity implements ItemClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.mSearchView)
    SearchView mSearchView;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    /**
     * The incoming model. Its categoryId drives every load, and its account fields are copied onto
     * the chosen organization.
     */
    private LifePayOrgModel orgModel;
    public PublishSubject<String> searchSubject;
    /**
     * Unfiltered list from the last non-empty load. Search filters this list and does nothing
     * while it is empty.
     */
    private List<LifePayOrgModel> allOrgs;
    private RecyclerAdapterBase<LifePayOrgModel> adapter;
    /**
     * Adapter position of the checked row, -1 before any tap.
     */
    private int selectedPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.act_lifepay_chose_org;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        mSuperRecyclerView.setRefreshEnabled(false);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.openCityPicker(ChoseOrgActivity.this, "shenghuojiaofei", "chinaums");
            }
        });
        adapter = new RecyclerAdapterBase<LifePayOrgModel>(this, R.layout.item_search_category) {
            @Override
            protected void bindItem(ItemHolder holder, LifePayOrgModel item, int position) {
                holder.getTextView(R.id.tv_category_org_name).setText(item.orgName);
                ImageView ivCheck = holder.getImageView(R.id.iv_check_state);
                // Only the row at selectedPosition shows the check icon. Other rows clear it,
                // since holders are reused.
                if (position == selectedPosition) {
                    ivCheck.setImageResource(R.drawable.ic_check_done);
                } else {
                    ivCheck.setImageDrawable(null);
                }
            }
        };
        mSuperRecyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        setupSearch();
    }

    /**
     * 搜索机构
     */
    private void setupSearch() {
        searchSubject = PublishSubject.create();
        addSubscription(searchSubject
                .debounce(600L, TimeUnit.MILLISECONDS)
                .map(new Func1<String, List<LifePayOrgModel>>() {
                    @Override
                    public List<LifePayOrgModel> call(String query) {
                        List<LifePayOrgModel> results = null;
                        if (TextUtils.isEmpty(query)) {
                            return allOrgs;
                        }
                        if (!ListUtils.isEmpty(allOrgs)) {
                            results = new ArrayList<>();
                            for (LifePayOrgModel orgModel : allOrgs) {
                                // An organization matches when fullName or orgName contains the
                                // query as a plain substring; empty names never match. results
                                // stays null when allOrgs is empty, and the subscriber shows that
                                // as no results.
                                if (!TextUtils.isEmpty(orgModel.fullName) && orgModel.fullName.contains(query)
                                        || !TextUtils.isEmpty(orgModel.orgName) && orgModel.orgName.contains(query)) {
                                    results.add(orgModel);
                                }
                            }
                        }
                        return results;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<LifePayOrgModel>>() {
                    @Override
                    public void call(List<LifePayOrgModel> results) {
                        adapter.clear();
                        if (ListUtils.isEmpty(results)) {
                            mSuperRecyclerView.showEmpty(0, "没有结果");
                        } else {
                            mSuperRecyclerView.showContent();
                            adapter.addAll(results);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A filtering error empties the list, shows the no-results view and logs
                        // the cause.
                        adapter.clear();
                        mSuperRecyclerView.showEmpty(0, "没有结果");
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));

        mSearchView.setQueryHint("搜索出账机构");
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra; filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                boolean handled = false;
                // Queries are ignored, and false is returned, until a load has filled allOrgs.
                if (!ListUtils.isEmpty(allOrgs)) {
                    adapter.clear();
                    // An empty query restores the full list at once and also replaces any
                    // pending debounced query.
                    if (TextUtils.isEmpty(newText)) {
                        mSuperRecyclerView.showContent();
                        adapter.addAll(allOrgs);
                        searchSubject.onNext(newText);
                    } else {
                        searchSubject.onNext(newText);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void loadOrgs(String cityId, String categoryId) {
        showLoading();
        // The load adds to the adapter without clearing it first; the city-change path clears it
        // before calling this.
        addSubscription(ApiClient.of().create(LifePayApi.class)
                .getOrgsByCategory(cityId, categoryId, "chinaums").observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifePayOrgModel>>>() {
                    @Override
                    public void call(Result<List<LifePayOrgModel>> result) {
                        hideLoading();
                        // An empty or missing list shows the server's message in the empty view
                        // and keeps allOrgs from any earlier load.
                        if (ListUtils.isEmpty(result.data)) {
                            mSuperRecyclerView.showEmpty(0, result.message);
                        } else {
                            allOrgs = result.data;
                            adapter.addAll(allOrgs);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        mSuperRecyclerView.showError(0, ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            City city = data.getParcelableExtra("_city");
            // Picking the city already shown is ignored. The new chinaums id is used only for this
            // reload and is not stored, while the category still comes from orgModel.
            if (city != null && !TextUtils.equals(tvCity.getText().toString(), city.name)) {
                JsonElement supplierElement = TextUtils.isEmpty(city.supplierJson) ? null : new JsonParser().parse(city.supplierJson);
                JsonObject supplierJson = supplierElement != null && supplierElement.isJsonObject() ? supplierElement.getAsJsonObject() : null;
                if (supplierJson != null && !supplierJson.isJsonNull() && supplierJson.has("chinaums")) {
                    tvCity.setText(city.name);
                    String cityId = supplierJson.get("chinaums").getAsString();
                    adapter.clear();
                    mSuperRecyclerView.showContent();
                    loadOrgs(cityId, orgModel.categoryId);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also asks BaseApplication to finish AddAccountActivity instances when this screen is
        // destroyed.
        BaseApplication.getInstance().finishActivities(AddAccountActivity.class);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The previously checked row is redrawn without its check, and the tapped row with it.
        adapter.notifyItemChanged(selectedPosition);
        selectedPosition = position;
        adapter.notifyItemChanged(position);
        LifePayOrgModel item = adapter.getItem(position);
        // The tapped organization takes the category, the city currently shown and the incoming
        // account fields, so the next screen gets one combined object.
        item.categoryName = orgModel.categoryName;
        item.cityName = tvCity.getText().toString();
        item.tid = orgModel.tid;
        item.tag = orgModel.tag;
        item.bid = orgModel.bid;
        item.billNo = orgModel.billNo;
        item.billPwd = orgModel.billPwd;
        item.barcode = orgModel.barcode;
        // A cityId of "0131" gets channel "fft"; any other cityId gets "chinaums".
        if (TextUtils.equals(item.cityId, "0131")) {
            item.channel = "fft";
        } else {
            item.channel = "chinaums";
        }
        // Posted as sticky so AddAccountActivity can receive it after it starts. This activity is
        // still registered, but its own onEvent ignores the post because orgModel is already set.
        EventBus.getDefault().postSticky(item);
        openActivity(AddAccountActivity.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(LifePayOrgModel event) {
        // Only the first delivered model is used, and it is removed from the sticky store. It sets
        // the city label and starts the first load.
        if (orgModel == null) {
            this.orgModel = event;
            EventBus.getDefault().removeStickyEvent(orgModel);
            tvCity.setText(orgModel.cityName);
            loadOrgs(orgModel.cityId, orgModel.categoryId);
        }
    }
}
