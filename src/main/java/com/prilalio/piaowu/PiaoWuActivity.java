/*
 * Ticket home screen that hosts a list fragment, a row of supplier tabs and three drop-down
 * selectors (category, sort, time), and passes the user's tab, city and selector choices to a
 * presenter. initView must create the presenter before init calls presenter.start, and the
 * presenter answers through showCategories, showBanners and showError. One ListPopupWindow and one
 * adapter serve all three selectors: selectorState records which selector last filled the adapter,
 * and each selector TextView's tag holds its chosen position. Changing tab or city calls
 * resetSelectors, which clears those choices and drops the loaded categories so that the next
 * category tap loads them again.
 */
package com.prilalio.piaowu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import prilalio.common.activity.HandlerActivity;
import prilalio.common.adapter.SingleChoiceAdapter;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import prilalio.common.model.LifeModel;
import prilalio.common.support.Router;
import prilalio.common.support.SupplierTabBinder;
import prilalio.common.util.AppState;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.StringUtils;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.BindView;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 票务主界面
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/piaowu/home")
public class PiaoWuActivity extends HandlerActivity implements View.OnClickListener, PiaowuContract.PiaowuCategoryView {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_selector_one)
    AppCompatTextView tvCategory;
    @BindView(R.id.tv_selector_two)
    AppCompatTextView tvSequence;
    @BindView(R.id.tv_selector_three)
    AppCompatTextView tvTime;
    @BindView(R.id.mHorizontalLayout)
    HorizontalLayout mHorizontalLayout;

    /**
     * Shared by all three selectors; it is created together with adapter by initPopupWindow on the
     * first selector tap, so both stay null until then.
     */
    private ListPopupWindow popupWindow;
    private SingleChoiceAdapter adapter;

    /**
     * Raw category objects from showBanners; popup position p (p > 0) maps to element p - 1,
     * because categories has "全部分类" prepended at position 0.
     */
    private JsonArray categoryArray;
    private List<String> categories; // 分类
    private List<String> sequenceItems;// 排序
    private List<String> timeItems;// 时间

    /**
     * -1：无选择 1：分类 2：排序 3：时间
     */
    private int selectorState = -1;

    /**
     * Built in initView with this activity as the view and the list fragment; every click and
     * callback below relies on it being non-null.
     */
    private PiaowuContract.PiaowuPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_common_selector_frame;
    }

    @Override
    protected void initView() {
        // Reuses a fragment already in the container, for example after the activity is recreated,
        // so a second copy is not added.
        PiaowuFragment piaowuFragment = (PiaowuFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (piaowuFragment == null) {
            piaowuFragment = new PiaowuFragment();
            AppState.addFragment(getSupportFragmentManager(), piaowuFragment, R.id.main_container);
        }
        presenter = new PiaowuListPresenter(this, piaowuFragment);
        mHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // Clears the selector labels, tags and loaded categories before the presenter
                // switches to the tapped tab's channel.
                resetSelectors();
                presenter.setChannel(StringUtils.toString(item.getTag()));
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });

        tvCategory.setText("分类");
        tvSequence.setText("排序");
        tvTime.setText("时间");

        findViewById(R.id.iv_btn_back).setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.iv_btn_search).setOnClickListener(this);
        findViewById(R.id.layout_selector_one).setOnClickListener(this);
        findViewById(R.id.layout_selector_two).setOnClickListener(this);
        findViewById(R.id.layout_selector_three).setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Needs presenter from initView, because start is called on it right after the title is
        // set.
        tvTitle.setText(LocationHelper.getInstance().getCityName());
        presenter.start();

        ColorStateList tintList = ContextCompat.getColorStateList(this, R.color.color_gray_orange);
        // setCompoundDrawableTintList exists only from API 23; older versions tint the drawable
        // directly, and index 2 of getCompoundDrawables is the right-hand arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvCategory.setCompoundDrawableTintList(tintList);
            tvSequence.setCompoundDrawableTintList(tintList);
            tvTime.setCompoundDrawableTintList(tintList);
        } else {
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(tvCategory.getCompoundDrawables()[2], tintList);
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(tvSequence.getCompoundDrawables()[2], tintList);
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(tvTime.getCompoundDrawables()[2], tintList);
        }
    }

    @Override
    public void addSubscription(rx.Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showCategories(List<LifeModel> lifeList) {
        // The launching intent's "supplier" extra chooses which supplier tab the binder shows for
        // the loaded list.
        String country_supplier = getIntent().getStringExtra("supplier");
        SupplierTabBinder.bindSupplierTabs(this, mHorizontalLayout, lifeList, country_supplier);
    }

    @Override
    public void showError(String msg) {
        // The snackbar's action retries by calling presenter.start again, which repeats the whole
        // first load.
        showSnackbar(mHorizontalLayout, msg, -2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.start();
            }
        });
    }

    @Override
    public void showBanners(JsonArray categoryArray) {
        this.categoryArray = categoryArray;
        // Reuses the existing list when there is one; for an array of 3 categories the list ends
        // up with 4 entries, "全部分类" first.
        if (categories == null) {
            categories = new ArrayList<>(categoryArray.size());
        } else {
            categories.clear();
        }
        categories.add("全部分类");
        int size = categoryArray.size();
        for (int i = 0; i < size; i++) {
            categories.add(this.categoryArray.get(i).getAsJsonObject().get("categoryName").getAsString());
        }
    }

    @Override
    public String getCityName() {
        // The title text is the current city, set in init and replaced in onActivityResult when a
        // new city is picked.
        return tvTitle.getText().toString();
    }

    /**
     * Set in onStart and read in onStop to measure how long the screen stayed visible.
     */
    private long startTime;

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 页面停留超过10秒时记录
        long endTime = System.currentTimeMillis();
        long millis = endTime - startTime;
        // For example, a start at 1000 ms and a stop at 12500 ms gives 11500, which is recorded; a
        // stay of exactly 10000 ms is not.
        if (millis > 10000) {
            DeviceIdStore.record("xishiqu");
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are ignored, so a double tap cannot open
        // a screen twice.
        if (!DisplayUtils.isFastDoubleClick()) {
            int i = v.getId();
            if (i == R.id.iv_btn_back) {
                onBackPressed();
            } else if (i == R.id.tv_title) {
                // 打开“城市”选择界面
                Router.openCityPicker(this, "piaowu", presenter.getChannel());
            } else if (i == R.id.iv_btn_search) {
                Bundle bundle = new Bundle(3);
                bundle.putString("city_id", presenter.getCityId());
                bundle.putString("city_name", presenter.getCityName());
                bundle.putString("supplier", presenter.getChannel());
                launchActivity(PiaowuSearchActivity.class, bundle);
            } else if (i == R.id.layout_selector_one) {
                // With no categories loaded yet, or after a reset, the tap only asks the presenter
                // to load them; the user must tap again once showBanners has filled the list.
                if (ListUtils.isEmpty(categories)) {
                    presenter.loadBanners();
                } else {
                    if (popupWindow == null) {
                        initPopupWindow();
                    }
                    // The adapter is refilled only when a different selector opens the popup; the
                    // checked row comes from the tag, and a null tag gives -1, meaning nothing is
                    // checked.
                    if (selectorState != 1) {
                        selectorState = 1;
                        adapter.setCheckedPosition(StringUtils.toInt(tvCategory.getTag(), -1));
                        adapter.clear();
                        adapter.addAll(categories);
                    }
                    popupWindow.show();
                    // The arrow points up while the popup is open; the dismiss listener turns it
                    // back down.
                    tvCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_arrow_up, 0);
                }
            } else if (i == R.id.layout_selector_two) {
                if (popupWindow == null) {
                    initPopupWindow();
                }
                // The sort labels are read from resources only on the first tap and then kept.
                if (ListUtils.isEmpty(sequenceItems)) {
                    sequenceItems = new ArrayList<>();
                    Collections.addAll(sequenceItems, getResources().getStringArray(R.array.piaowu_paixu));
                }
                if (selectorState != 2) {
                    selectorState = 2;
                    adapter.setCheckedPosition(StringUtils.toInt(tvSequence.getTag(), -1));
                    adapter.clear();
                    adapter.addAll(sequenceItems);
                }
                popupWindow.show();
                tvSequence.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_arrow_up, 0);
            } else if (i == R.id.layout_selector_three) {
                if (popupWindow == null) {
                    initPopupWindow();
                }
                if (ListUtils.isEmpty(timeItems)) {
                    timeItems = new ArrayList<>();
                    Collections.addAll(timeItems, getResources().getStringArray(R.array.piaowu_shijian));
                }
                if (selectorState != 3) {
                    selectorState = 3;
                    adapter.setCheckedPosition(StringUtils.toInt(tvTime.getTag(), -1));
                    adapter.clear();
                    adapter.addAll(timeItems);
                }
                popupWindow.show();
                tvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_arrow_up, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 carries a City under "_city"; only a city whose name differs from the
            // title resets the selectors and tells the presenter.
            switch (requestCode) {
                case 1:
                    City city = data.getParcelableExtra("_city");
                    if (city != null && !TextUtils.equals(tvTitle.getText(), city.name)) {
                        tvTitle.setText(city.name);
                        resetSelectors();
                        presenter.onCitySelected(city);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A selector counts as chosen when its view is selected; only those get their default label
     * back, while all three tags are cleared.
     */
    private void resetSelectors() {
        // adapter is null until a popup has been opened, so before that no selector can hold a
        // choice; the categories may already be loaded, so they are cleared either way.
        if (adapter != null) {
            if (tvCategory.isSelected()) {
                tvCategory.setText("分类");
                tvCategory.setSelected(false);
            }
            tvCategory.setTag(null);
            if (tvSequence.isSelected()) {
                tvSequence.setText("排序");
                tvSequence.setSelected(false);
            }
            tvSequence.setTag(null);
            if (tvTime.isSelected()) {
                tvTime.setText("时间");
                tvTime.setSelected(false);
            }
            tvTime.setTag(null);
            adapter.setCheckedPosition(-1);

            selectorState = -1;
        }
        // Setting the list to null sends the next category tap through presenter.loadBanners, so
        // categories always match the current channel and city.
        if (categories != null) {
            categories.clear();
            categories = null;
        }
    }

    /**
     * 初始化弹窗，还没显示
     */
    private void initPopupWindow() {
        // The popup spans the full width below the selector bar and is modal, so a tap outside it
        // dismisses it.
        popupWindow = new ListPopupWindow(this);
        popupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        popupWindow.setAnchorView(findViewById(R.id.common_layout_selector));
        popupWindow.setModal(true);

        adapter = new SingleChoiceAdapter(this);
        popupWindow.setAdapter(adapter);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already checked does nothing, and the popup stays open.
                if (position !=  adapter.getCheckedPosition()) {// 点击的Item不是已选中Item
                    adapter.setCheckedPosition(position);
                    if (selectorState == 1) {
                        tvCategory.setText( adapter.getItem(position));
                        tvCategory.setTag(position);
                        // Position 0 is "全部分类" and clears the filter; for example, tapping
                        // position 2 sends the categoryCode of categoryArray element 1.
                        if (position == 0) {
                            presenter.setCategory(null);
                        } else {
                            presenter.setCategory(categoryArray.get(position - 1).getAsJsonObject().get("categoryCode").getAsString());
                        }
                        if (!tvCategory.isSelected()) {
                            tvCategory.setSelected(true);
                        }
                    } else if (selectorState == 2) {
                        tvSequence.setText( adapter.getItem(position));
                        tvSequence.setTag(position);

                        // Positions 0, 1 and 2 map to no sort, "time" and "hot", so the order of
                        // the piaowu_paixu array must match this mapping.
                        if (position == 0) {
                            presenter.setSort(null); // 默认排序
                        } else if (position == 1) {
                            presenter.setSort("time"); // 按时间排序
                        } else if (position == 2) {
                            presenter.setSort("hot"); // 按热度排序
                        }
                        if (!tvSequence.isSelected()) {
                            tvSequence.setSelected(true);
                        }
                    } else if (selectorState == 3) {
                        tvTime.setText( adapter.getItem(position));
                        tvTime.setTag(position);

                        // Positions 0, 1 and 2 map to no range, "in_week" and "in_month",
                        // following the order of the piaowu_shijian array.
                        if (position == 0) {
                            presenter.setTimeRange(null);
                        } else if (position == 1) {

                            presenter.setTimeRange("in_week");// in_week 一周内
                        } else if (position == 2) {

                            presenter.setTimeRange("in_month");// in_month 一月内
                        }
                        if (!tvTime.isSelected()) {
                            tvTime.setSelected(true);
                        }
                    }
                    // Dismissing here also runs the dismiss listener, which restores the down
                    // arrow on the selector that was open.
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // selectorState still names the selector that opened the popup, so only that
                // selector's arrow is turned back down.
                switch (selectorState) {
                    case 1:
                        tvCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                        break;
                    case 2:
                        tvSequence.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                        break;
                    case 3:
                        tvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
