/*
 * Shows the life-payment home screen: a row of suppliers and, for the selected supplier, a tabbed
 * pager with one LifePaymentFragment for each live product. initView sets up the views, creates
 * the presenter and starts it; the presenter then fills the supplier row through showSuppliers.
 * Picking a supplier clears the old pages and asks the presenter for that supplier's products,
 * which come back through showProducts. showProducts reads the selected supplier from lifeModels,
 * so showSuppliers must have run first. Failures appear as indefinite snackbars whose action
 * retries the request.
 */
package com.ralrovio.android.prilalio.life.ui.lifepay;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.TabPagerAdapter;
import prilalio.common.helper.SupplierHelper;
import prilalio.common.model.LifeModel;
import prilalio.common.util.Preconditions;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.MultiSwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.lifepay.LifeProduct;

import java.util.List;

/**
 * 生活缴费
 */
@Route(path = "/shenghuojiaofei/home")
public class LifePaymentActivity extends BaseActivity implements LifePaymentContract.View {

  /**
   * Static, so it keeps its value for later instances of this activity in the same process; once
   * the user closes the reminder, it stays hidden the next time the screen opens.
   */
  public static boolean reminderVisible = true;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.suppliersHorizontalLayout) HorizontalLayout suppliersHorizontalLayout;

  @BindView(R.id.mSwipeRefresh) MultiSwipeRefreshLayout mSwipeRefresh;
  @BindView(R.id.tabs) TabLayout tabLayout;
  @BindView(R.id.viewpager) ViewPager viewPager;
  @BindView(R.id.rl_reminder) RelativeLayout rlReminder;
  private List<LifeModel> lifeModels;
  private LifePaymentContract.Presenter presenter;
  private TabPagerAdapter pagerAdapter;


  @Override protected int getLayoutId() {
    return R.layout.act_life_pay;
  }

  @Override protected void initView() {
    setupToolbar(toolbar);
    if (reminderVisible) {
      rlReminder.setVisibility(View.VISIBLE);
    } else {
      rlReminder.setVisibility(View.GONE);
    }

    mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
    // The swipe gesture is turned off, so this layout serves only as the loading spinner driven by
    // showLoading and hideLoading.
    mSwipeRefresh.setEnabled(false);
    suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
      @Override public void onItemSelected(HorizontalLayout.Item item) {
        // The previous supplier's fragments are removed before loading, so the reused adapter does
        // not keep their tabs.
        if (pagerAdapter != null) {
          pagerAdapter.clearFragments(fragmentManager());
        }
        // The selected item's tag, converted to a string, is the supplier id sent to loadProducts.
        presenter.loadProducts(StringUtils.toString(item.getTag()));
      }

      @Override public void onItemUnselected(HorizontalLayout.Item item) {

      }

      @Override public void onItemReselected(HorizontalLayout.Item item) {

      }
    });
    // the presenter attaches itself to this view
    new LifePaymentPresenter(this);
    // This relies on setPresenter having stored the presenter while it was being constructed on
    // the line above.
    presenter.start();
  }

  @Override public void showProducts(List<LifeProduct> products) {
    // The supplier is found by the row's selected position, so lifeModels must be in the same
    // order as the list given to bindSuppliers.
    LifeModel lifeModel = lifeModels.get(suppliersHorizontalLayout.getSelectedItemPosition());
    // The adapter is made once and then reused; a supplier change empties it instead of replacing
    // it.
    if (pagerAdapter == null) {
      pagerAdapter = new TabPagerAdapter(fragmentManager());
    }
    for (int i = 0; i < products.size(); i++) {
      LifeProduct product = products.get(i);
      // Only products with isLive equal to 1 get a tab. For example, products with isLive 1, 0 and
      // 1 give two tabs, each titled with its blmName.
      if (product.isLive == 1) {
        // The capacity of 7 matches the seven keys put below, which LifePaymentFragment reads back
        // from its arguments.
        Bundle bundle = new Bundle(7);
        bundle.putString("city_id", product.cityId);
        bundle.putString("productId", product.categoryId);
        bundle.putString("remark", product.remark);
        bundle.putString("supplier", presenter.getSupplierId());
        bundle.putString("productName", product.categoryName);
        bundle.putString("supplierName", lifeModel.name);
        bundle.putString("supplierIcon", lifeModel.icon);
        pagerAdapter.addFragment(LifePaymentFragment.newInstance(bundle), product.blmName);
      }
    }
    // Setting the adapter again and linking the tabs again rebuilds the tab strip from the new
    // pages.
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override public void showSuppliers(List<LifeModel> models) {
    this.lifeModels = models;
    // The intent's supplier extra is handed to SupplierHelper along with the models; it is null
    // when the extra is absent.
    String supplier = getIntent().getStringExtra("supplier");
    SupplierHelper.bindSuppliers(this, suppliersHorizontalLayout, models, supplier);
  }

  @Override public void showSuppliersError(String error) {
    // If loading suppliers fails, the action starts the presenter again from the beginning instead
    // of retrying one request.
    showSnackbar(suppliersHorizontalLayout, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
      @Override public void onClick(View view) {
        presenter.start();
      }
    });
  }

  @Override public void setPresenter(LifePaymentContract.Presenter presenter) {
    this.presenter = Preconditions.checkNotNull(presenter);
  }

  /**
   * Lets the presenter register its Rx subscriptions with this activity.
   */
  @Override public void addPages(rx.Subscription... subscriptions) {
    addSubscriptions(subscriptions);
  }

  @Override public void showLoading() {
    UiHelper.setRefreshing(mSwipeRefresh, true);
  }

  @Override public void hideLoading() {
    UiHelper.setRefreshing(mSwipeRefresh, false);
  }

  /**
   * Other errors retry through presenter.retry, unlike the supplier error, which restarts the
   * presenter.
   */
  @Override public void onError(String error) {
    showSnackbar(toolbar, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
      @Override public void onClick(View view) {
        presenter.retry();
      }
    });
  }

  /**
   * Bound to the close icon in the binding class; it hides the reminder and clears the static
   * flag, so later instances hide it as well.
   */
  @OnClick void setCloseReminder() {
    rlReminder.setVisibility(View.GONE);
    reminderVisible = false;
  }
}
