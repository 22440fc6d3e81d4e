/*
 * Drives a scenic-spot list screen: a city title, a row of supplier tabs, three filter selectors
 * (theme, level, sort) that share one popup list, and a ScenicFragment in main_container.
 * initViews finds or adds the fragment and builds a ScenicListPresenterImpl over both the activity
 * and the fragment, so init, which uses that presenter, relies on initViews running first. Filter
 * picks write into the presenter's shared params map and then call refreshScenicList. A tab change
 * or city change goes through resetSelectors, which clears those keys. selectedSelector records
 * which selector currently fills the shared popup adapter, and the onStart/onStop timing decides
 * whether the channel is recorded.
 */
package com.prilalio.scenic;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import prilalio.common.activity.HandlerActivity;
import prilalio.common.adapter.SingleChoiceAdapter;
import prilalio.common.support.Router;
import prilalio.common.util.AppState;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.LifeModel;
import prilalio.common.support.SupplierTabBinder;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 景点列表主页面
 */
@Route(path = "/menpiao/home")
public class ScenicActivity extends HandlerActivity implements View.OnClickListener, ScenicContract.ScenicMainView {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_selector_one)
    AppCompatTextView tvThemes;// 主题
    @BindView(R.id.tv_selector_two)
    AppCompatTextView tvLevel;// 景区级别
    @BindView(R.id.tv_selector_three)
    AppCompatTextView tvSequence;// 排序
    @BindView(R.id.mHorizontalLayout)
    HorizontalLayout mHorizontalLayout;

    /**
     * Topic names from showTopics; while null or empty, tapping the theme selector asks the
     * presenter to load them instead of opening the popup.
     */
    private List<String> themeItems;
    /**
     * Built on the first open of their selector and reused afterwards, since they are only rebuilt
     * when empty.
     */
    private List<String> sortItems, levelItems;
    /**
     * Set in every onStart and compared in onStop to measure how long the screen stayed visible.
     */
    private long startTime;

    /**
     * 0 is theme, 1 is level, 2 is sort and -1 is none; the shared click and dismiss listeners use
     * it to pick the text view and the params key to update.
     */
    private int selectedSelector = -1; // 选择的位置
    /**
     * Created by setupPopup on the first selector tap; popupAdapter being non-null is what
     * resetSelectors checks before resetting anything.
     */
    private ListPopupWindow popupWindow; // 弹窗
    private SingleChoiceAdapter popupAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_common_selector_frame;
    }

    @Override
    protected void initViews() {
        // Reuses a fragment already in the container, for example after the activity is recreated,
        // instead of adding a second one.
        ScenicFragment fragment = (ScenicFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment == null) {
            fragment = new ScenicFragment();
            AppState.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.main_container);
        }
        // The activity serves as the main view (banners, topics, errors) and the fragment as the
        // list view of the same presenter.
        presenter = new ScenicListPresenterImpl(this, fragment);
        mHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // 重置条件
                resetSelectors();
                // Filters are reset before the channel changes so that old theme, level and sort
                // keys are not sent with the new channel; the tab's tag becomes the channel
                // string.
                presenter.setChannel(StringUtils.toString(item.getTag()));
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });

        // resetSelectors restores these same default labels.
        tvThemes.setText("主题");
        tvLevel.setText("景区级别");
        tvSequence.setText("排序");

        findViewById(R.id.iv_btn_back).setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.iv_btn_search).setOnClickListener(this);
        findViewById(R.id.layout_selector_one).setOnClickListener(this);
        findViewById(R.id.layout_selector_two).setOnClickListener(this);
        findViewById(R.id.layout_selector_three).setOnClickListener(this);
    }

    @Override
    protected void init() {
        // onActivityResult compares a picked city against this text to detect a real change.
        tvTitle.setText(LocationHelper.getInstance().getCityName());// 城市
        presenter.start();

        // Tints the right-hand arrow drawables; before API 23 the drawable at index 2 (right) is
        // tinted directly through DrawableCompat.
        ColorStateList list = ContextCompat.getColorStateList(this, R.color.color_gray_orange);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvThemes.setCompoundDrawableTintList(list);
            tvLevel.setCompoundDrawableTintList(list);
            tvSequence.setCompoundDrawableTintList(list);
        } else {
            DrawableCompat.setTintList(tvThemes.getCompoundDrawables()[2], list);
            DrawableCompat.setTintList(tvLevel.getCompoundDrawables()[2], list);
            DrawableCompat.setTintList(tvSequence.getCompoundDrawables()[2], list);
        }
    }

    //----- Actions

    private ScenicContract.ScenicListPresenter presenter;

    @Override
    public void addSubscriptions(Subscription... subscription) {
        registerSubscriptions(subscription);
    }

    @Override
    public void showBanners(List<LifeModel> banners) {
        // The "supplier" extra of the launching intent is passed with the banners when binding the
        // tab row; it is null when the extra is absent.
        String channel = getIntent().getStringExtra("supplier");
        SupplierTabBinder.bindSupplierTabs(this, mHorizontalLayout, banners, channel);
    }

    @Override
    public void showError(String msg) {
        // The snackbar's action retries loadBanners.
        showSnackbar(mHorizontalLayout, msg, -2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadBanners();
            }
        });
    }

    @Override
    public void showTopics(List<String> topics) {
        // Stored by reference, so the clear() in resetSelectors empties this same list object.
        // Nothing opens the popup here; the user has to tap the theme selector again.
        this.themeItems = topics;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        // Strictly more than 10 000 ms: onStop 12 000 ms after onStart records the channel, 10 000
        // ms does not.
        super.onStop();
        // 只有用户在该页面停留 > 10s 才记录
        if (System.currentTimeMillis() - startTime > 10 * 1000)
            DeviceIdStore.recordChannel(presenter.getChannel());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 is handled; any other result leaves the title and
        // filters unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String city = data.getStringExtra("city_name");
            String province = data.getStringExtra("province");
            // A missing province is sent to changeLocation as an empty string.
            if (province == null)
                province = "";
            // Picking the city already shown does nothing, so filters survive and no reload
            // happens.
            if (!TextUtils.equals(tvTitle.getText(), city)) {
                tvTitle.setText(city);
                // 切换城市
                resetSelectors();
                presenter.changeLocation(province, city);
            }
        }
    }

    private void resetSelectors() {
        // Until the popup has been created, nothing is reset, including themeItems.
        if (popupAdapter != null) {
            if (tvThemes.isSelected()) {
                tvThemes.setText("主题");
                tvThemes.setSelected(false);
            }
            // Tags hold the chosen popup positions; clearing them makes the next open read no
            // stored position.
            tvThemes.setTag(null);

            if (tvLevel.isSelected()) {
                tvLevel.setText("景区级别");
                tvLevel.setSelected(false);
            }
            tvLevel.setTag(null);

            if (tvSequence.isSelected()) {
                tvSequence.setText("排序");
                tvSequence.setSelected(false);
            }
            tvSequence.setTag(null);

            popupAdapter.setSelectedPosition(-1);
            // selectedSelector back to -1 forces the next tap on any selector to refill the
            // adapter. The params keys are only removed when a selector had been opened since the
            // last reset.
            if (selectedSelector != -1) {
                selectedSelector = -1;

                ArrayMap<String, Object> params = presenter.getParams();
                params.remove("theme");
                params.remove("level");
                params.remove("sort");

            }

            // Dropping the topics makes the next theme tap call loadTopics again.
            if (themeItems != null) {
                themeItems.clear();
                themeItems = null;
            }
        }
    }

    /**
     * 设置选择框
     */
    private void setupPopup() {
        // A full-width modal list anchored below the selector bar, shared by all three selectors.
        popupWindow = new ListPopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnchorView(findViewById(R.id.common_layout_selector));
        popupWindow.setModal(true);
        popupAdapter = new SingleChoiceAdapter(this);
        popupWindow.setAdapter(popupAdapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already chosen returns early, so the popup stays open
                // and no refresh happens.
                if (position == popupAdapter.getSelectedPosition())
                    return;
                else
                    popupAdapter.setSelectedPosition(position);
                if (selectedSelector == 0) {
                    // The position is kept in the tag so reopening this selector restores the
                    // check mark.
                    tvThemes.setTag(position);
                    // Row 0 means all themes and removes the key; any other row sends its own text
                    // as the theme.
                    if (position == 0) {
                        tvThemes.setText("全部主题");
                        presenter.getParams().remove("theme");
                    } else {
                        tvThemes.setText((CharSequence) popupAdapter.getItem(position));
                        presenter.getParams().put("theme", tvThemes.getText().toString());
                    }
                    if (!tvThemes.isSelected())
                        tvThemes.setSelected(true);

                    presenter.refreshScenicList();
                } else if (selectedSelector == 1) {
                    tvLevel.setTag(position);
                    // Row 0 removes the level; row n sends n letters "A", for example row 3 gives
                    // "AAA", so the order of attractions_level decides the level value.
                    if (position == 0) {
                        tvLevel.setText("不限");
                        presenter.getParams().remove("level");
                    } else {
                        tvLevel.setText((CharSequence) popupAdapter.getItem(position));
                        String level = "";
                        for (int i = 0; i < position; i++)
                            level += "A";
                        presenter.getParams().put("level", level);
                    }
                    if (!tvLevel.isSelected())
                        tvLevel.setSelected(true);

                    presenter.refreshScenicList();
                } else if (selectedSelector == 2) {
                    tvSequence.setTag(position);
                    // Unlike theme and level, row 0 still puts a value ("Default"); any other row
                    // sends "DistanceAsc". After any pick, params therefore keeps a sort key until
                    // a reset.
                    if (position == 0) {
                        tvSequence.setText("默认排序");
                        presenter.getParams().put("sort", "Default");
                    } else {
                        tvSequence.setText((CharSequence) popupAdapter.getItem(position));
                        presenter.getParams().put("sort", "DistanceAsc");
                    }
                    if (!tvSequence.isSelected())
                        tvSequence.setSelected(true);

                    presenter.refreshScenicList();
                }

                // Dismissing fires the dismiss listener, which turns the arrow back down.
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the down arrow on whichever selector set the up arrow in onClick.
                switch (selectedSelector) {
                    case 0:
                        tvThemes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                        break;
                    case 1:
                        tvLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                        break;
                    case 2:
                        tvSequence.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored for every button.
        if (DisplayUtils.isFastClick())
            return;

        int id = v.getId();
        if (id == R.id.iv_btn_back) {
            finish();
        } else if (id == R.id.tv_title) {
            Router.openCityPicker(this, "menpiao", presenter.getChannel());
        } else if (id == R.id.iv_btn_search) {
            // 搜索景点
            ArrayMap<String, Object> params = presenter.getParams();
            Intent intent = new Intent(this, ScenicSearchActivity.class);
            intent.putExtra("order_type", "menpiao");
            intent.putExtra("province", StringUtils.toString(params.get("prov")));
            intent.putExtra("city_name", StringUtils.toString(params.get("city")));
            intent.putExtra("supplier", presenter.getChannel());
            startActivity(intent);
        } else if (id == R.id.layout_selector_one) {
            // 景点主题
            if (ListUtils.isEmpty(themeItems)) {
                presenter.loadTopics();
            } else {
                if (popupWindow == null) {
                    setupPopup();
                }
                // The adapter is refilled only when switching selectors; reopening the same one
                // keeps its rows and check mark.
                if (selectedSelector != 0) {
                    selectedSelector = 0;
                    // The stored tag gives the checked row, or -1 when nothing was picked.
                    popupAdapter.setSelectedPosition(StringUtils.toInt(tvThemes.getTag(), -1));
                    popupAdapter.clear();
                    popupAdapter.addAll(themeItems);
                }
                popupWindow.show();
                tvThemes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_arrow_up, 0);
            }
        } else if (id == R.id.layout_selector_two) {
            // 景区级别
            if (popupWindow == null) {
                setupPopup();
            }
            if (ListUtils.isEmpty(levelItems)) {
                levelItems = new ArrayList<>();
                // Loaded once from resources; row index maps to the number of "A"s in the item
                // click handler.
                Collections.addAll(levelItems, getResources().getStringArray(R.array.attractions_level));
            }
            if (selectedSelector != 1) {
                selectedSelector = 1;
                popupAdapter.setSelectedPosition(StringUtils.toInt(tvLevel.getTag(), -1));
                popupAdapter.clear();
                popupAdapter.addAll(levelItems);
            }
            popupWindow.show();
            tvLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_arrow_up, 0);
        } else if (id == R.id.layout_selector_three) {
            // 排序
            if (popupWindow == null) {
                setupPopup();
            }
            if (ListUtils.isEmpty(sortItems)) {
                // The two rows must stay in this order: the click handler sends "Default" for row
                // 0 and "DistanceAsc" for any other row.
                sortItems = new ArrayList<>();
                sortItems.add("默认排序");
                sortItems.add("距离从近到远");
            }
            if (selectedSelector != 2) {
                selectedSelector = 2;
                popupAdapter.setSelectedPosition(StringUtils.toInt(tvSequence.getTag(), -1));
                popupAdapter.clear();
                popupAdapter.addAll(sortItems);
            }
            popupWindow.show();
            tvSequence.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_arrow_up, 0);
        }
    }

}
