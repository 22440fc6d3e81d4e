/*
 * Shows the bills owed to one supplier and lets the user pick an unpaid one to pay. Every input
 * comes from the launching intent's extras bundle. initView reads it, builds the list adapter and
 * the supplier header, then calls loadBills. loadBills sends a query built from those extras and
 * passes the parsed list to showBills, the empty view or the error view. Tapping a bill with
 * status "00" copies its fields into that same bundle and routes to the order screen, so the
 * bundle is both the query input and the payload passed on.
 */
package com.ralrovio.android.prilalio.life.ui.lifepay;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.RecyclerAdapter;
import prilalio.common.adapter.RecyclerHolder;
import prilalio.common.helper.ErrorHandler;
import prilalio.common.helper.ImageLoader;
import prilalio.common.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.network.ApiClient;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.log.ErrorLogger;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.LifeApiService;
import com.ralrovio.android.prilalio.life.model.lifepay.LifeBill;

import rx.functions.Func1;
import rx.Observer;

import java.util.ArrayList;
import java.util.List;

public class LifeBillActivity extends BaseActivity implements OnItemClickListener {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.suppliersHorizontalLayout) HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.mSuperRecyclerView) SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.rl_info) RelativeLayout rlInfo;
    @BindView(R.id.tv_number_label) TextView tvNumberLabel;
    @BindView(R.id.tv_number) TextView tvNumber;
    @BindView(R.id.tv_agency) TextView tvAgency;

    private LifeApiService apiService;
    /**
     * Read by every method here and extended in onItemClick, so it has to be set in initView
     * before anything else touches it.
     */
    private Bundle extras;
    private RecyclerAdapter<LifeBill> adapter;
    private String billNo;
    /**
     * Written by the map step in loadBills on each failure path and read by onBillsLoaded as the
     * empty-view text; map runs before onNext, so it is set by the time it is read.
     */
    String errorMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.act_life_bill;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) ButterKnife.findById(this, R.id.toolbar));
        // Must come before addSupplierHeader and loadBills at the end of this method, since both
        // read extras.
        extras = getIntent().getExtras();
        apiService = ApiClient.getInstance().create(LifeApiService.class);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mSuperRecyclerView.setLoadMoreEnabled(false);

        // Resolved once here, so every bound row reuses the same gray value instead of looking it
        // up again.
        final @ColorInt int grayColor = ContextCompat.getColor(this, R.color.a1_gray);
        adapter = new RecyclerAdapter<LifeBill>(this, R.layout.item_lifepay_bill) {
            @Override protected void bindData(RecyclerHolder friendlyHolder, LifeBill bill, final int position) {
                friendlyHolder.getTextView(R.id.tv_date).setText(bill.date);
                final TextView tvStatus = friendlyHolder.getTextView(R.id.tv_status);
                final TextView tvPrice = friendlyHolder.getTextView(R.id.tv_price);
                // An empty or null price still goes to formatPriceText. A non-empty price whose
                // first character is '0', such as "0.00", is shown blank.
                if (TextUtils.isEmpty(bill.price) || !bill.price.startsWith("0")) {
                    tvPrice.setText(FormatUtils.formatPriceText(bill.price));
                } else {
                    tvPrice.setText("");
                }
                // Only "00" (awaiting payment) gets the red label, the right-side arrow and the
                // orange price, and it is also the only status onItemClick acts on.
                if (TextUtils.equals(bill.status, "00")) {
                    tvStatus.setText("待支付");
                    tvStatus.setTextColor(ContextCompat.getColor(LifeBillActivity.this, R.color.a1_red));
                    tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_right, 0);
                    tvPrice.setTextColor(ContextCompat.getColor(LifeBillActivity.this, R.color.a1_orange));
                } else if (TextUtils.equals(bill.status, "01")) {
                    tvStatus.setText("销账中");
                    tvStatus.setTextColor(grayColor);
                    // A row view can be reused for another bill, so each non-"00" branch clears
                    // the arrow and resets the colors a "00" row may have left.
                    tvStatus.setCompoundDrawables(null, null, null, null);
                    tvPrice.setTextColor(ContextCompat.getColor(LifeBillActivity.this, R.color.a1_green));
                } else if (TextUtils.equals(bill.status, "02")) {
                    tvStatus.setText("销账成功");
                    tvStatus.setTextColor(grayColor);
                    tvStatus.setCompoundDrawables(null, null, null, null);
                    tvPrice.setTextColor(grayColor);
                } else if (TextUtils.equals(bill.status, "07")) {
                    tvStatus.setText("过期");
                    tvStatus.setTextColor(grayColor);
                    tvStatus.setCompoundDrawables(null, null, null, null);
                    tvPrice.setTextColor(grayColor);
                } else {
                    tvStatus.setText("未开账或已支付");
                    tvStatus.setTextColor(grayColor);
                    tvStatus.setCompoundDrawables(null, null, null, null);
                    tvPrice.setTextColor(grayColor);
                }
            }
        };
        mSuperRecyclerView.setAdapter(adapter);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override public void onReload(final View view) {
                loadBills();
            }
        });
        adapter.setOnItemClickListener(this);
        addSupplierHeader();
        loadBills();
    }

    /**
     * Builds the single tab of the supplier strip from supplierName and supplierIcon. An icon URL
     * that ImageLoader.isValidUrl rejects falls back to the default image, and both paths resize
     * to 16dp.
     */
    private void addSupplierHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View childView = inflater.inflate(R.layout.layout_item_supplier, null);
        ((TextView) childView.findViewById(android.R.id.text1)).setText(extras.getString("supplierName"));
        ImageView icon = (ImageView) childView.findViewById(R.id.iv_supplier_icon);
        if (ImageLoader.isValidUrl(extras.getString("supplierIcon"))) {
            Picasso.with(this).load(extras.getString("supplierIcon")).placeholder(R.mipmap.ic_default_load)
                    .error(R.mipmap.ic_default_load)
                    .resizeDimen(R.dimen.dimen_16dp, R.dimen.dimen_16dp)
                    .into(icon);
        } else {
            Picasso
                    .with(this)
                    .load(R.mipmap.ic_default_load)
                    .resizeDimen(R.dimen.dimen_16dp, R.dimen.dimen_16dp)
                    .into(icon);
        }
        suppliersHorizontalLayout.addTab(suppliersHorizontalLayout.newTab().setCustomView(childView));
    }

    /**
     * The request always carries categoryId, orgId and type, and sends supplier as channel. billNo
     * takes precedence over barcode when both keys exist, and billPwd and backResv1 are sent only
     * when present.
     */
    private void loadBills() {
        showProgress();
        android.support.v4.util.ArrayMap<String, Object> map = new android.support.v4.util.ArrayMap<>();
        map.put("categoryId", extras.getString("categoryId"));
        map.put("orgId", extras.getString("orgId"));
        map.put("type", extras.getString("type"));
        map.put("channel", extras.getString("supplier"));
        if (extras.containsKey("billNo")) {
            map.put("billNo", extras.getString("billNo"));
        } else if (extras.containsKey("barcode")) {
            map.put("barcode", extras.getString("barcode"));
        }
        if (extras.containsKey("billPwd")) {
            map.put("billPwd", extras.getString("billPwd"));
        }
        if (extras.containsKey("backResv1")) {
            map.put("backResv1", extras.getString("backResv1"));
        }
        // The map step turns the response into a list or null. It needs code 0, a data object with
        // a billList key, and that key holding a JSON array; every other case stores
        // result.message and returns null. For example, code 0 with billList set to JSON null
        // yields null plus the server's message.
        addSubscription(apiService.queryBills(map).map(new Func1<Result<JsonObject>, ArrayList<LifeBill>>() {
            @Override public ArrayList<LifeBill> call(Result<JsonObject> result) {
                if (result.code == 0) {
                    if (result.data != null && result.data.has("billList")) {
                        if (result.data.has("billNo")) {
                            billNo = result.data.get("billNo").getAsString();
                        }
                        JsonElement jsonElement = result.data.get("billList");
                        if (jsonElement != null && !jsonElement.isJsonNull() && jsonElement.isJsonArray()) {
                            return (ArrayList<LifeBill>) GsonUtils.fromJson(jsonElement, new TypeToken<ArrayList<LifeBill>>() {
                            }.getType());
                        } else {
                            errorMessage = result.message;
                        }
                    } else {
                        errorMessage = result.message;
                    }
                } else {
                    errorMessage = result.message;
                }
                return null;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<LifeBill>>() {
            @Override public void onNext(ArrayList<LifeBill> lifeBills) {
                onBillsLoaded(lifeBills);
            }

            @Override public void onCompleted() {
                hideProgress();
            }

            @Override public void onError(Throwable e) {
                hideProgress();
                // Network and parsing exceptions end here rather than in the empty view, and the
                // list shows the text ErrorHandler derives from the exception.
                mSuperRecyclerView.showError(0, ErrorHandler.getErrorMessage(e));
                ErrorLogger.error(e, e.getMessage());
            }

            public void onBillsLoaded(ArrayList<LifeBill> bills) {
                // Relies on ListUtils.isEmpty treating the map step's null as empty, so each
                // server-side failure shows the no-bill image with errorMessage.
                if (ListUtils.isEmpty(bills)) {
                    mSuperRecyclerView.showEmpty(R.mipmap.ic_no_bill, errorMessage);
                } else {
                    showBills(bills);
                }
            }
        }));
    }

    /**
     * Shows the info strip with the account label, then billNo or else barcode (the same
     * precedence as the query), then the organization name, and appends the bills to the adapter.
     */
    private void showBills(List<LifeBill> bills) {
        rlInfo.setVisibility(View.VISIBLE);
        tvNumberLabel.setText(extras.getString("typeName"));
        if (extras.containsKey("billNo")) {
            tvNumber.setText(extras.getString("billNo"));
        } else if (extras.containsKey("barcode")) {
            tvNumber.setText(extras.getString("barcode"));
        }
        tvAgency.setText(extras.getString("fullName"));
        adapter.addAll(bills);
    }

    @Override
    public void onItemClick(View view, int position) {
        LifeBill item = adapter.getItem(position);
        // Taps on any row whose status is not "00" do nothing.
        if (TextUtils.equals(item.status, "00")) {
            // These keys go into the activity's own extras, so they stay there afterwards. A later
            // loadBills without billNo will then find a barcode key and send this bill's value.
            extras.putString("date", item.date);
            extras.putString("price", item.price);
            extras.putString("barcode", item.barcode);
            extras.putString("billId", item.billId);
            // The path matches the @Route on LifeOrderActivity, which reads this bundle for its
            // labels and order parameters.
            ARouter.getInstance().build("/shenghuojiaofei/order").with(extras).navigation(LifeBillActivity.this);
        }
    }
}
