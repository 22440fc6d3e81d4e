/*
 * Hosts the attractions list screen: it owns the header controls and a fragment that shows the
 * results, and drives an AttractionsPresenter built in afterViews. Supplier tabs, the city
 * picker's result and three filter lists (theme, level, sort) all edit the presenter's parameter
 * map and then ask it to reload or filter. The three filter lists share one popup. Themes are
 * fetched from the presenter on the first tap and arrive through showThemes. The activity starts
 * the location service on creation, records the supplier after a visit longer than ten seconds,
 * and stops the service on destruction unless the main activity still exists.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.SingleChoiceAdapter;
import com.ralrovio.android.prilalio.life.factory.ViewFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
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

public class AttractionsActivity extends DelayLoadActivity implements AttractionsContract.MainView,
        View.OnClickListener {


    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.header_container)
    View header;

    @BindView(R.id.tv_all_themes)
    AppCompatTextView tvThemes;

    @BindView(R.id.tv_level)
    AppCompatTextView tvLevel;

    @BindView(R.id.tv_sequence)
    AppCompatTextView tvSequence;

    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;

    private AttractionsPresenter mPresenter;
    private SingleChoiceAdapter themeAdapter;
    private ListPopupWindow listPopupWindow;
    /**
     * Tracks which list the shared popup holds: -1 none, 0 themes, 1 level, 2 sort. Resetting it
     * to -1 forces the next open to set its adapter again.
     */
    private int currentChoiced = -1;
    private SingleChoiceAdapter levelAdapter;
    private SingleChoiceAdapter sequenceAdapter;
    /**
     * Timestamp taken in onStart, which onStop uses to measure how long the screen was visible.
     */
    private long initTime;
    /**
     * Request code used to open the city picker and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_CHOICE_CITY = 12;


    @Override
    protected int getLayoutId() {
        return R.layout.act_attractions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The location service is started before the base onCreate runs, ahead of any setup the
        // base class performs.
        LocationService.getInstance().start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterViews() {
        // A fragment already in the container, such as one restored after recreation, is reused so
        // that a second copy is not added.
        AttractionsFragment fragment = (AttractionsFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment == null) {
            fragment = new AttractionsFragment();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.main_container);
        }
        // The presenter gets this activity as its main view and the fragment as its list view;
        // every later handler relies on mPresenter being set here.
        mPresenter = new AttractionsPresenter(this, fragment);

        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                //切换供应商，重置主题筛选
                if (currentChoiced != -1) {
                    // Dropping the theme adapter makes the next theme tap query themes again after
                    // the supplier change. Resetting currentChoiced forces the popup to reload its
                    // adapter. The label returns to the default only if a theme was active.
                    themeAdapter = null;
                    currentChoiced = -1;
                    if (tvThemes.isSelected()) {
                        tvThemes.setText("全部主题");
                        tvThemes.setSelected(false);
                    }
                }
                // The supplier string is read from the tapped item's tag.
                mPresenter.changeSupplier(ObjectUtils.toString(item.getTag()));
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });

        // The header buttons and the three filter bars all route to onClick.
        findViewById(R.id.iv_btn_back).setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.iv_btn_search).setOnClickListener(this);
        findViewById(R.id.fl_all_themes).setOnClickListener(this);
        findViewById(R.id.fl_level).setOnClickListener(this);
        findViewById(R.id.fl_sequence).setOnClickListener(this);


    }

    @Override
    protected void init() {
        // The title starts as the city reported by the location service; a city picker result
        // later replaces it.
        tvTitle.setText(LocationService.getInstance().getLocationCity());
        mPresenter.start();
        ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.price_text_color);
        // From API 23 the text view can tint its compound drawables directly. Earlier versions
        // tint the end drawable (index 2, the right side) through DrawableCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvThemes.setCompoundDrawableTintList(colorStateList);
            tvLevel.setCompoundDrawableTintList(colorStateList);
            tvSequence.setCompoundDrawableTintList(colorStateList);
        } else {
            DrawableCompat.setTintList(tvThemes.getCompoundDrawables()[2], colorStateList);
            DrawableCompat.setTintList(tvLevel.getCompoundDrawables()[2], colorStateList);
            DrawableCompat.setTintList(tvSequence.getCompoundDrawables()[2], colorStateList);
        }
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showSuppliers(List<LifeModel> products) {
        // The supplier from the launching intent, possibly null, is passed along with the supplier
        // list to build the tabs.
        String supplier = getIntent().getStringExtra("supplier");
        ViewFactory.createSupplierLayout(this, suppliersHorizontalLayout, products, supplier);
    }

    @Override
    public void noSupplier(String message) {
        // The snackbar stays until acted on, and its action retries loading the suppliers.
        showSnackbar(suppliersHorizontalLayout, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.querySuppliers();
            }
        });
    }


    @Override
    public void showThemes(List<String> themes) {
        // The adapter is built with row 0, the clear-theme row, selected. The popup is not opened
        // here, so the user taps the theme bar again to see the list.
        themeAdapter = new SingleChoiceAdapter(this, themes);
        themeAdapter.setCurrentSelected(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start, so only the latest visible stretch counts.
        initTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //如果访问了本页面超过十秒钟，记录这个供应商
        if (System.currentTimeMillis() - initTime > 10 * 1000L) {
            // For example, starting at 0 ms and stopping at 12 000 ms gives 12 000 > 10 000, so
            // the current supplier is saved; a stop at 8 000 ms saves nothing.
            PreferenceUtil.setScanSupplier(mPresenter.getSupplier());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location service is shut down only when the main activity is no longer among the
        // activities tracked by AppManager.
        if (!AppManager.getInstance().isExist(MainActivity.class)) {
            LocationService.getInstance().destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the city picker is handled.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOICE_CITY) {
            String cityName = data.getStringExtra("city_name");
            String province = data.getStringExtra("province");
            // A missing province becomes an empty string before it reaches changeCity.
            if (province == null) province = "";


            //当城市没有变时不去请求数据
            if (!TextUtils.equals(tvTitle.getText(), cityName)) {

                //切换城市，重置主题筛选
                if (currentChoiced != -1) {
                    // Clears the theme adapter and the list choice. If a theme was active, it also
                    // clears the theme label and its request parameter.
                    themeAdapter = null;
                    currentChoiced = -1;
                    if (tvThemes.isSelected()) {
                        tvThemes.setText("全部主题");
                        tvThemes.setSelected(false);
                        mPresenter.getParams().remove("theme");
                    }
                }

                // The title is updated before the reload, so it also serves as the same-city check
                // on the next result.
                tvTitle.setText(cityName);
                mPresenter.changeCity(province, cityName);

            }
        }
    }

    private void createListPopupWindow() {
        // One popup serves all three filter lists. It spans the full width, is anchored to the
        // header and is modal, so it takes focus while open.
        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        listPopupWindow.setAnchorView(header);
        //设置成模式对话框
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch acts only for the list currently loaded and only when the tapped row
                // differs from that list's selection; a repeated tap just dismisses the popup.
                if (currentChoiced == 0 && position != themeAdapter.getCurrentSelected()) {
                    // Row 0 clears the theme; any other row uses its text both as the label and as
                    // the theme parameter.
                    if (position == 0) {
                        tvThemes.setText("全部主题");
                        tvThemes.setSelected(false);
                        mPresenter.getParams().remove("theme");
                    } else {
                        tvThemes.setText((CharSequence) themeAdapter.getItem(position));
                        tvThemes.setSelected(true);
                        mPresenter.getParams().put("theme", tvThemes.getText().toString());
                    }
                    themeAdapter.setCurrentSelected(position);
                    mPresenter.filter();
                } else if (currentChoiced == 1 && position != levelAdapter.getCurrentSelected()) {

                    if (position == 0) {
                        tvLevel.setText("景区级别");
                        tvLevel.setSelected(false);
                        mPresenter.getParams().remove("level");
                    } else {
                        tvLevel.setText((CharSequence) levelAdapter.getItem(position));
                        tvLevel.setSelected(true);
                        // Level is sent as one 'A' per row index, so row 3 gives "AAA"; row 0
                        // removes the parameter instead.
                        String level = "";
                        for (int i = 0; i < position; i++) {
                            level = level + "A";
                        }
                        mPresenter.getParams().put("level", level);
                    }
                    levelAdapter.setCurrentSelected(position);
                    mPresenter.filter();
                } else if (currentChoiced == 2 && position != sequenceAdapter.getCurrentSelected()) {

                    // Row 1 sorts by ascending distance. The only other row, row 0, sends the
                    // default sort, and the bar stays marked as selected in both cases.
                    if (1 == position) {
                        tvSequence.setText((CharSequence) sequenceAdapter.getItem(position));
                        tvSequence.setSelected(true);
                        mPresenter.getParams().put("sort", "DistanceAsc");
                    } else {
                        tvSequence.setText("默认排序");
                        tvSequence.setSelected(true);
                        mPresenter.getParams().put("sort", "Default");
                    }


                    sequenceAdapter.setCurrentSelected(position);
                    mPresenter.filter();
                }
                // The popup closes after every tap, whether or not anything changed.
                listPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_all_themes:
                // Themes load lazily: while there is no adapter, a tap only queries them, and the
                // list opens on a later tap once showThemes has built the adapter.
                if (themeAdapter == null) {
                    mPresenter.queryThemes();
                } else {
                    if (listPopupWindow == null) {
                        createListPopupWindow();
                    }
                    // setAdapter runs only when switching lists, so tapping the same bar twice
                    // keeps the popup's current adapter.
                    if (currentChoiced != 0) {
                        currentChoiced = 0;
                        listPopupWindow.setAdapter(themeAdapter);
                    }
                    listPopupWindow.show();
                }
                break;
            case R.id.fl_level:
                if (listPopupWindow == null) {
                    createListPopupWindow();
                }
                if (levelAdapter == null) {
                    // Level rows come from a string array resource, and their order sets the
                    // number of 'A's sent.
                    levelAdapter = new SingleChoiceAdapter(this, getResources().getStringArray(R.array.attractions_level));
                    levelAdapter.setCurrentSelected(0);
                }
                if (currentChoiced != 1) {
                    currentChoiced = 1;
                    listPopupWindow.setAdapter(levelAdapter);
                }

                listPopupWindow.show();
                break;
            case R.id.fl_sequence:
                if (listPopupWindow == null) {
                    createListPopupWindow();
                }
                if (sequenceAdapter == null) {
                    // Two fixed rows; the item handler maps position 0 to the Default sort value
                    // and position 1 to DistanceAsc.
                    sequenceAdapter = new SingleChoiceAdapter(this, new String[]{"默认排序", "距离从近到远"});
                    sequenceAdapter.setCurrentSelected(0);
                }

                if (currentChoiced != 2) {
                    currentChoiced = 2;
                    listPopupWindow.setAdapter(sequenceAdapter);
                }

                listPopupWindow.show();
                break;
            case R.id.iv_btn_back:
                finish();
                break;
            case R.id.tv_title:
                // Opens the city picker with the current supplier; its answer comes back through
                // onActivityResult under REQUEST_CODE_CHOICE_CITY.
                Bundle bundle = new Bundle(2);
                bundle.putString("order_type", "menpiao");
                bundle.putString("supplier", mPresenter.getSupplier());
                startForResult(SupportCityActivity.class, REQUEST_CODE_CHOICE_CITY, bundle);
                break;
            case R.id.iv_btn_search:
                // Search takes the current province and city from the presenter's parameters, not
                // from the title text, along with the current supplier.
                ArrayMap<String, Object> filters = mPresenter.getParams();
                Bundle bundleSearch = new Bundle(3);
                bundleSearch.putString("province", ObjectUtils.toString(filters.get("prov")));
                bundleSearch.putString("city_name", ObjectUtils.toString(filters.get("city")));
                bundleSearch.putString("supplier", mPresenter.getSupplier());


                start(SearchAttractionsActivity.class, bundleSearch);
                break;
            default:
                break;
        }
    }
}
