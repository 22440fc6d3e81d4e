/*
 * Hosts the ticketing screen: a header with a city title, a horizontal row of suppliers and three
 * filter buttons, above a list shown by PiaowuFragment. User actions go to a PiaowuPresenter,
 * which calls back through the MainView methods here to fill the supplier row, hand over category
 * data or report that no supplier exists. The three filter buttons share one ListPopupWindow, and
 * currentChoiced records which adapter is bound to it so that item clicks go to the right filter.
 * The location service is started in onCreate and stopped in onDestroy only when MainActivity is
 * not still open.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.PiaowuCategoryAdapter;
import com.ralrovio.android.prilalio.life.adapter.SingleChoiceAdapter;
import com.ralrovio.android.prilalio.life.factory.ViewFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.ui.base.DelayLoadActivity;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.util.ActivityUtils;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import java.util.List;

import rx.Subscription;

public class PiaoWuActivity extends DelayLoadActivity implements View.OnClickListener, PiaoWuContract.MainView {
    // 全部分类弹出界面
    private ListPopupWindow categoryPopupWindow;
    /**
     * Created in afterViews; init and every click and callback path below use it, so afterViews
     * must run before them.
     */
    private PiaoWuContract.Presenter mPresenter;
    /**
     * Set in onStart and read in onStop to measure how long the screen stayed visible.
     */
    private long initTime;
    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.header_container)
    View headerContainer;
    @BindView(R.id.tv_all_category)
    AppCompatTextView tvAllCategory;
    @BindView(R.id.tv_sequence)
    AppCompatTextView tvSequence;
    @BindView(R.id.tv_choice)
    AppCompatTextView tvChoice;

    @Override
    protected int getLayoutId() {
        return R.layout.act_piao_wu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Started before super.onCreate so the location city is available when init sets the
        // title.
        LocationService.getInstance().start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterViews() {
        // View
        PiaowuFragment piaowuFragment = (PiaowuFragment) getSupportFragmentManager().findFragmentById(R.id.piaowu_content);
        // A fragment already attached to the container, for example after the activity is
        // recreated, is reused so a second copy is not added.
        if (piaowuFragment == null) {
            piaowuFragment = new PiaowuFragment();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), piaowuFragment, R.id.piaowu_content);
        }
        // Presenter view层与model层的控制者
        mPresenter = new PiaowuPresenter(this, piaowuFragment);

        //设置供应商切换监听
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // Categories depend on the supplier, so the cached adapter is dropped and the next
                // tap on the category button fetches a fresh list.
                categoryAdapter = null;
                // Resetting currentChoiced forces the next opening of any popup to rebind its
                // adapter instead of keeping the one bound for the old supplier.
                if (currentChoiced != -1) {
                    // 恢复默认
                    currentChoiced = -1;
                    if (tvAllCategory.isSelected()) { // 恢复原状态
                        tvAllCategory.setText("全部分类");
                        tvAllCategory.setSelected(false);
                    }
                }
                // The tag of the selected item carries the supplier key passed to the presenter.
                mPresenter.changeSupplier(ObjectUtils.toString(item.getTag()));
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });

        findViewById(R.id.iv_btn_back).setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.iv_btn_search).setOnClickListener(this);
        findViewById(R.id.fl_all_category).setOnClickListener(this);
        findViewById(R.id.fl_sequence).setOnClickListener(this);
        findViewById(R.id.fl_choice).setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Relies on afterViews having already created mPresenter.
        mPresenter.start();
        tvTitle.setText(LocationService.getInstance().getLocationCity());
        // 更改Button 的Icon 颜色
        ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.price_text_color);
        // From API 23 TextView tints compound drawables directly; older versions tint the drawable
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvAllCategory.setCompoundDrawableTintList(colorStateList);
            tvSequence.setCompoundDrawableTintList(colorStateList);
            tvChoice.setCompoundDrawableTintList(colorStateList);
        } else {
            // Index 2 is the right-hand drawable in getCompoundDrawables' left, top, right, bottom
            // order, so each label needs a right drawable here.
            DrawableCompat.setTintList(tvAllCategory.getCompoundDrawables()[2], colorStateList);
            DrawableCompat.setTintList(tvSequence.getCompoundDrawables()[2], colorStateList);
            DrawableCompat.setTintList(tvChoice.getCompoundDrawables()[2], colorStateList);
        }
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showSuppliers(List<LifeModel> suppliers) {
        // The supplier key passed in the launching intent picks which supplier starts selected.
        String supplier = getIntent().getStringExtra("supplier");
        ViewFactory.createSupplierLayout(this, suppliersHorizontalLayout, suppliers, supplier);
    }

    @Override
    public void noSupplier(String msg) {
        // The snackbar stays until dismissed, and its action retries loading by calling start
        // again.
        showSnackbar(suppliersHorizontalLayout, msg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.start();
            }
        });
    }

    private PiaowuCategoryAdapter categoryAdapter;
    private SingleChoiceAdapter sequenceAdapter;// 排序
    private SingleChoiceAdapter timeRangeAdapter;// 时间段

    //服务器提供的活动分类
    @Override
    public void showActivityCategory(JsonArray categories) {
        // Only caches the adapter; the popup is not opened here, so after the first tap fetches
        // categories the user taps again to see them.
        categoryAdapter = new PiaowuCategoryAdapter(this, categories);
    }

    @Override
    public String getCityName() {
        // The city shown in the title, which the presenter can read as the current city name.
        return tvTitle.getText().toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a visit longer than 10,000 ms stores the supplier preference; started at t and
        // stopped at t + 12 s gives 12000 > 10000, so it is saved.
        if (System.currentTimeMillis() - initTime > 10 * 1000) {
            PreferenceUtil.setScanSupplier("xishiqu");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location service is kept alive while MainActivity is still open.
        if (!AppManager.getInstance().isExist(MainActivity.class)) {
            LocationService.getInstance().destroy();
        }
    }

    /**
     * Values: -1 nothing bound, 1 categories, 2 sort order, 3 time range.
     */
    private int currentChoiced = -1;// 当前一级列表pop选择的Item

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_sequence: // 排序
                // The shared popup is built lazily on the first tap of any filter button.
                if (categoryPopupWindow == null) {
                    setCategoryPopupWindow();
                }
                // The adapter is swapped only when another filter owned the popup, so reopening
                // the same filter keeps its selection and scroll state.
                if (currentChoiced != 2) {
                    currentChoiced = 2;
                    if (sequenceAdapter == null) {
                        sequenceAdapter = new SingleChoiceAdapter(this, getResources().getStringArray(R.array.piaowu_paixu));
                    }
                    categoryPopupWindow.setAdapter(sequenceAdapter);
                }
                categoryPopupWindow.show();
                break;
            case R.id.iv_btn_back:
                this.onBackPressed();
                break;
            case R.id.fl_all_category: // 全部分类
                // A null adapter means categories have not been loaded for the current supplier
                // and city, so this tap only asks the presenter to fetch them.
                if (categoryAdapter == null) {
                    // 获取分类列表
                    mPresenter.getActivityCategory();
                } else {
                    if (categoryPopupWindow == null) {
                        setCategoryPopupWindow();
                    }
                    if (currentChoiced != 1) { // 如果不是全部分类分类就设置
                        currentChoiced = 1;
                        categoryPopupWindow.setAdapter(categoryAdapter);
                    }
                    categoryPopupWindow.show();
                }
                break;
            case R.id.fl_choice: // 筛选
                if (categoryPopupWindow == null) {
                    setCategoryPopupWindow();
                }
                if (currentChoiced != 3) {
                    currentChoiced = 3;
                    if (timeRangeAdapter == null) {
                        timeRangeAdapter = new SingleChoiceAdapter(this, getResources().getStringArray(R.array.piaowu_shijian));
                    }
                    categoryPopupWindow.setAdapter(timeRangeAdapter);
                }
                categoryPopupWindow.show();
                break;
            case R.id.tv_title:
                // 选择城市
                Bundle bundle = new Bundle(2);
                // The city picker gets the order type and current supplier key; its answer comes
                // back in onActivityResult under CODE_CITY_BACK.
                bundle.putString("order_type", "piaowu");
                bundle.putString("supplier", mPresenter.getSupplier());//供应商key
                startForResult(SupportCityActivity.class, SupportCityActivity.CODE_CITY_BACK, bundle);// 更改票务网城市
                break;
            case R.id.iv_btn_search:
                Bundle extra = new Bundle(2);
                // Search opens with the presenter's current city id and name.
                extra.putString("city_id", mPresenter.getCityId());
                extra.putString("city_name", mPresenter.getCityName());
                start(SearchTicketActivity.class, extra);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Any result other than RESULT_OK, such as a cancelled picker, leaves the screen
            // unchanged.
            if (requestCode == SupportCityActivity.CODE_CITY_BACK) {
                City city = data.getParcelableExtra("_city");
                // Choosing the city already shown does nothing, so the list is not reloaded
                // needlessly.
                if (city != null && !TextUtils.equals(tvTitle.getText(), city.name)) {
                    tvTitle.setText(city.name);
                    // 切换城市同时清空筛选项
                    // 恢复默认
                    categoryAdapter = null;
                    // The category label is reset only when the popup is bound to categories,
                    // because the discarded adapter would otherwise stay bound to it.
                    if (1 == currentChoiced) {
                        currentChoiced = -1;
                        tvAllCategory.setText("全部分类");
                        tvAllCategory.setSelected(false);
                    }
                    mPresenter.changeCity(city);
                }
            }
        }
    }

    private void setCategoryPopupWindow() {
        // Full width, anchored under the header and modal, so taps outside close the popup before
        // reaching the screen.
        categoryPopupWindow = new ListPopupWindow(this);
        categoryPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        categoryPopupWindow.setAnchorView(headerContainer);
        categoryPopupWindow.setModal(true);
        categoryPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentChoiced == 1) { // 全部分类
                    // Picking the row already selected returns early, skips dismiss and leaves the
                    // popup open without a reload.
                    if (categoryAdapter.getCurrentSelected() == position) return;
                    categoryAdapter.setCurrentSelected(position);
                    // Row 0 is the all-categories entry; it restores the default label and sends
                    // an empty code to clear the filter.
                    if (position == 0) {
                        tvAllCategory.setText("全部分类");
                        mPresenter.changeCategory("");
                        tvAllCategory.setSelected(false);
                    } else {
                        JsonObject category = categoryAdapter.getItem(position);
                        tvAllCategory.setText(category.get("categoryName").getAsString());
                        tvAllCategory.setSelected(true);
                        mPresenter.changeCategory(category.get("categoryCode").getAsString());
                    }
                } else if (currentChoiced == 2) { //排序
                    if (sequenceAdapter.getCurrentSelected() == position) return;
                    sequenceAdapter.setCurrentSelected(position);

                    // Positions map to sort keys: 0 to "" (default), 1 to "time", 2 to "hot"; the
                    // label shows the chosen row's text.
                    tvSequence.setText((CharSequence) sequenceAdapter.getItem(position));
                    if (position == 0) { // 默认排序
                        mPresenter.changeSortBy("");
                        tvSequence.setSelected(false);
                    } else if (position == 1) { // 按时间排序
                        mPresenter.changeSortBy("time");
                        tvSequence.setSelected(true);
                    } else if (position == 2) { // 按热度排序
                        mPresenter.changeSortBy("hot");
                        tvSequence.setSelected(true);
                    }
                } else if (currentChoiced == 3) { //筛选
                    if (timeRangeAdapter.getCurrentSelected() == position) return;
                    timeRangeAdapter.setCurrentSelected(position);

                    // Positions map to ranges: 0 to "" (no limit), 1 to "in_week", 2 to
                    // "in_month"; a selected label marks an active filter.
                    tvChoice.setText((CharSequence) timeRangeAdapter.getItem(position));
                    if (position == 0) { // 默认显示
                        tvChoice.setSelected(false);
                        mPresenter.changeTimeRange("");
                    } else if (position == 1) {
                        mPresenter.changeTimeRange("in_week"); // 本周内
                        tvChoice.setSelected(true);
                    } else if (position == 2) {
                        mPresenter.changeTimeRange("in_month"); // 本月内
                        tvChoice.setSelected(true);
                    }
                }
                // Reached after every change, so the popup closes once the presenter has been
                // told.
                categoryPopupWindow.dismiss();
            }
        });
    }
}
