/*
 * Lets the user pick quantities of add-on products for a home-service order and hands the chosen
 * ones back to the screen that opened it. initView builds the list, reads any earlier selection
 * from the launching intent and calls queryAttach. queryAttach fetches the available add-ons and
 * copies the earlier quantities onto the matching fetched items before the adapter shows them.
 * Each row's counter writes its count straight into its FlowerAttach and moves totalCount by one.
 * confirmBuy collects every adapter item with a positive count and returns them under ATTACH_LIST
 * with RESULT_OK.
 */
package com.ralrovio.android.prilalio.life.ui.homeservice;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.HomeServiceApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.homeservice.FlowerAttach;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;

import java.util.ArrayList;
import java.util.List;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.recycler.SuperRecyclerView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AttachActivity extends SwipeBackActivity {

    /**
     * Request code a caller can use when starting this screen for a result; nothing in this class
     * reads it.
     */
    public static final int REQUEST_ADD_ATTACH = 34;
    /**
     * Intent extra key for both the incoming earlier selection and the returned selection.
     */
    public static final String ATTACH_LIST = "attach_list";
    @BindView(R.id.mSwipeRefresh) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView) SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.btn_confirm_buy) AppCompatButton btnConfirmBuy;

    /**
     * Holds the fetched FlowerAttach objects; their attachCount fields are the live selection that
     * confirmBuy reads.
     */
    private RecyclerAdapterBase<FlowerAttach> mAdapter;
    private HomeServiceApi homeServiceApi;
    /**
     * Starts as the list passed in by the caller, which may be null, and is reused as the result
     * list in confirmBuy.
     */
    private ArrayList<FlowerAttach> attachList;
    /**
     * Running total of all quantities: it is seeded from the passed-in counts when data arrives,
     * then changes by one on every plus or minus tap. confirmBuy only checks it when attachList is
     * empty.
     */
    private int totalCount;

    @Override protected int getLayoutId() {
        return R.layout.act_attach_list;
    }

    @Override protected void initView() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setupToolbar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // The spinner is still shown while loading, but pull-to-refresh is turned off.
        mSwipeRefresh.setEnabled(false);

        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // All add-ons come back in one response, so there is no paging.
        mSuperRecyclerView.setLoadMoreEnabled(false);

        mAdapter = new RecyclerAdapterBase<FlowerAttach>(this, R.layout.item_attch_list) {
            @Override protected void bindItem(final ItemHolder holder, final FlowerAttach attach, int position) {
                ImageLoaderUtils.loadImage(AttachActivity.this, attach.attachIcon, holder.getImageView(R.id.iv_good_photo));
                holder.getTextView(R.id.tv_good_name).setText(attach.attachName);
                holder.getTextView(R.id.tv_good_description).setText(attach.attachDescription);
                holder.getTextView(R.id.tv_good_price).setText(FormatUtils.formatYuan(attach.attachPrice));
                final IncAndDecButton mIncAndDecButton = holder.getView(R.id.mIncAndDecButton);
                // bindItem re-applies the stored count, so a recycled row shows its own item's
                // quantity.
                mIncAndDecButton.setCount(attach.attachCount);
                mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
                    @Override public void onIncrement(View v, int count) {
                        // Going from 0 to 1 is when decrementing becomes possible, so the minus
                        // button appears. Example: an item at 0, tap plus, count becomes 1, the
                        // button is shown, attachCount is 1 and totalCount rises by one.
                        if (count == 1) {
                            mIncAndDecButton.showDecButton();
                        }
                        // Writing into the model keeps the selection when rows are recycled and
                        // lets confirmBuy find it.
                        attach.attachCount = count;
                        totalCount++;
                    }

                    @Override public void onDecrement(int count) {
                        // Back at zero there is nothing left to remove, so the minus button is
                        // hidden again.
                        if (count == 0) {
                            mIncAndDecButton.hideDecButton();
                        }
                        attach.attachCount = count;
                        totalCount--;
                    }
                });
            }
        };
        mSuperRecyclerView.setAdapter(mAdapter);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override public void onReload(View view) {
                // Retry after an error runs the same query again.
                queryAttach();
            }
        });
        // Null when the caller passed no earlier selection.
        attachList = getIntent().getParcelableArrayListExtra(ATTACH_LIST);
        homeServiceApi = BlmRetrofit.get().create(HomeServiceApi.class);
        // Must run after homeServiceApi is created, because queryAttach uses it.
        queryAttach();
    }

    @OnClick(R.id.btn_confirm_buy)
    void confirmBuy() {
        // Taps that follow the previous one too closely are ignored.
        if (!DisplayUtils.isFastDoubleClick()) {
            // With no incoming list, a new list is made only if something was counted; otherwise
            // the user gets a prompt and nothing is returned. An incoming list is cleared and
            // refilled, so items set back to zero drop out.
            if (ListUtils.isEmpty(attachList)) {
                if (totalCount > 0) {
                    attachList = new ArrayList<>();
                } else {
                    UiHelper.showToastCentered("请选择附加产品~");
                    return;
                }
            } else {
                attachList.clear();
            }

            // Example: adapter counts 2, 0 and 1 leave attachList holding the first and third
            // items.
            for (FlowerAttach attach : mAdapter.getItems()) {
                if (attach.attachCount > 0) {
                    attachList.add(attach);
                }
            }
            // Covers a reused caller list where every count is now zero.
            if (attachList.isEmpty()) {
                UiHelper.showToastCentered("请选择附加产品~");
            } else {
                // The launching intent is sent back as the result, so its other extras return
                // along with the new ATTACH_LIST.
                setResult(Activity.RESULT_OK, getIntent().putParcelableArrayListExtra(ATTACH_LIST, attachList));
                finish();
            }
        }
    }

    private void queryAttach() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        Intent intent = getIntent();
        // Filters by three extras the caller put on the launching intent: order type, supplier and
        // category id.
        addSubscriptions(homeServiceApi.queryAttaches(intent.getStringExtra("order_type"), intent.getStringExtra("supplier"), intent.getStringExtra("categoryId"))
                .doOnNext(new Action1<Result<List<FlowerAttach>>>() {
                    @Override public void call(Result<List<FlowerAttach>> result) {
                        // Each earlier add-on adds its count to totalCount and copies it onto the
                        // first fetched item with the same attachId. Example: passed-in A×2 and
                        // B×1 with fetched A, B, C give totalCount 3, then A=2, B=1, C=0.
                        if (!ListUtils.isEmpty(attachList) && !ListUtils.isEmpty(result.data)) {
                            for (FlowerAttach flowerAttach : attachList) {
                                totalCount += flowerAttach.attachCount;
                                for (FlowerAttach attache : result.data) {
                                    if (flowerAttach.attachId == attache.attachId) { // 产品id相等
                                        attache.attachCount = flowerAttach.attachCount; // 那么就显示传递过来的数量
                                        break;
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<FlowerAttach>>>() {
                    @Override public void onCompleted() {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                    }

                    @Override public void onError(Throwable e) {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        mSuperRecyclerView.showError(0, NetworkFactory.parseErrorMessage(e));
                    }

                    @Override public void onNext(Result<List<FlowerAttach>> result) {
                        // Only code 0 with a non-empty list fills the adapter and enables the
                        // confirm button. Any other result shows the server's message as the empty
                        // state.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            mAdapter.addAll(result.data);
                            btnConfirmBuy.setEnabled(true);
                        } else {
                            mSuperRecyclerView.showEmpty(0, result.message);
                        }
                    }
                })
        );
    }
}
