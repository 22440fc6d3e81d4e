/*
 * Lets the user pick one hotel location filter (an administrative district, a business zone or a
 * landmark) for the city carried in a sticky HotelParams event. Receiving that event starts
 * loadGeo. loadGeo reads a JSON geo file off the main thread, finds the entry for params.cityName,
 * builds up to three choice lists each headed by a 不限 row, and fills a tab list with their labels.
 * Tapping a tab swaps the item list. Tapping an item writes exactly one of districtId, zone or
 * locationId into the shared params and finishes with RESULT_OK, while the 不限 row finishes with
 * result code -2.
 */
package com.prilalio.hotel;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.adapter.MenuAdapter;
import prilalio.common.util.FileUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.model.ChoiceItem;

import com.prilalio.hotel.model.HotelGeo;
import com.prilalio.hotel.model.HotelParams;
import com.google.gson.reflect.TypeToken;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class ChoiceGeoActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    private ListView menuList, itemList;
    private MenuAdapter<String> menuAdapter;
    private BaseListAdapter<ChoiceItem> itemAdapter;
    /**
     * Each stays null when the city has no such data; once set, each list has its 不限 row inserted
     * at index 0.
     */
    private List<ChoiceItem> districts, commercialZones, landmarks;
    private HotelParams params;
    /**
     * selectedMenu indexes MENU_LABELS (0 district, 1 business zone, 2 landmark), not the tab row,
     * and stays -1 until loadGeo finds a non-empty list; selectedIndex is the row scrolled to
     * after loading.
     */
    private int selectedMenu = -1, selectedIndex = 0;
    /**
     * These labels are also the keys onItemClick switches on, so they must match the strings
     * loadGeo puts into the tab adapter.
     */
    private static final String[] MENU_LABELS = {"行政区", "商圈", "地标"};

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel_mix_choice;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        // There is no confirm step, because a tap on an item commits and closes the screen in
        // onItemClick.
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        menuList = (ListView) findViewById(R.id.lvMenu);
        itemList = (ListView) findViewById(R.id.lvItem);
        menuList.setPadding(0, 0, 0, 0);
        itemList.setPadding(0, 0, 0, 0);
        itemAdapter = new BaseListAdapter<ChoiceItem>(this, R.layout.item_simple_choice) {
            @Override
            protected void bindView(ItemViewHolder holder, ChoiceItem item, int position) {
                TextView label = holder.getTextView(R.id.tv_chose_title);
                label.setText(item.name);
                // Rows that loadGeo flagged as checked (the 不限 row or the item matching the
                // current params) show the check mark; the else branch resets reused row views.
                if (item.checked) {
                    holder.getImageView(R.id.iv_check_state).setImageResource(R.drawable.ic_check_done);
                    label.setSelected(true);
                } else {
                    holder.getImageView(R.id.iv_check_state).setImageDrawable(null);
                    label.setSelected(false);
                }
            }
        };
        itemList.setAdapter(itemAdapter);
        itemList.setOnItemClickListener(this);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's label gives the list: 0 districts, 1 business zones, 2
                // landmarks, matching selectedMenu as set in loadGeo.
                int menu = menuAdapter == null ? -1 : Arrays.asList(MENU_LABELS).indexOf(menuAdapter.getItem(position));
                // Re-tapping the current tab does nothing, and a label not found in MENU_LABELS
                // (-1) is ignored; otherwise the item list is cleared and refilled.
                if (menu != selectedMenu && menu != -1) {
                    if (districts != null && menu == 0) {
                        itemAdapter.clear();
                        itemAdapter.addAll(districts);
                    } else if (commercialZones != null && menu == 1) {
                        itemAdapter.clear();
                        itemAdapter.addAll(commercialZones);
                    } else if (landmarks != null) {
                        itemAdapter.clear();
                        itemAdapter.addAll(landmarks);
                    }
                    selectedMenu = menu;
                }
            }
        });

    }

    /**
     * Must run only after params is set, since both the file name and the city lookup read it;
     * onEvent calls it right after storing params.
     */
    private void loadGeo() {
        showLoading();
        // The callable runs on the io scheduler and yields the HotelGeo whose cityName equals
        // params.cityName, or null when the file parses to an empty list or no city matches.
        addSubscription(Single.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                // The international flag chooses which file suffix is read for the channel.
                String filename = params.isInternational ? params.channel + "_guoji" : params.channel + "_geo";
                List<HotelGeo> geoList = GsonUtils.fromJson(FileUtils.readFile(ChoiceGeoActivity.this, filename), new TypeToken<ArrayList<HotelGeo>>() {
                }.getType());
                if (ListUtils.isEmpty(geoList)) return null;
                int size = geoList.size();
                for (int i = 0; i < size; i++) {
                    HotelGeo hotelGeo = geoList.get(i);
                    if (TextUtils.equals(params.cityName, hotelGeo.cityName)) {
                        return hotelGeo;
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).doOnSuccess(new Action1() {
            // This runs on the io thread, before observeOn, so all list and adapter building
            // happens off the main thread; onSuccess then only reads the fields set here.
            @Override
            public void call(Object o) {
                HotelGeo geo = (HotelGeo) o;
                if (geo != null) {
                    //region 解析位置信息
                    params.cityId = geo.cityCode;
                    String menu = "";
                    // Districts are handled first and claim selectedMenu 0; the later blocks take
                    // selectedMenu only if it is still -1 or if their own list holds the current
                    // selection.
                    if (!ListUtils.isEmpty(geo.districts)) {
                        selectedMenu = 0;
                        districts = geo.districts;
                        ChoiceItem allDe = new ChoiceItem();
                        allDe.id = null;
                        allDe.name = "不限";
                        allDe.checked = true;
                        //判断有没有选中项
                        if (params.districtId != null) {
                            for (ChoiceItem item : districts) {
                                if (TextUtils.equals(params.districtId, item.id)) {
                                    allDe.checked = false;
                                    item.checked = true;
                                    // The index is taken before 不限 is inserted at 0, so in the
                                    // final list the matched item sits at selectedIndex + 1; for
                                    // example, a match at 3 ends up on row 4.
                                    selectedIndex = districts.indexOf(item);
                                    break;
                                }
                            }
                        }
                        // Inserting at 0 changes geo.districts itself and keeps 不限 on row 0, which
                        // onItemClick treats as the no-filter choice.
                        districts.add(0, allDe);
                        menu = "行政区";
                    }
                    // Business zones and landmarks are offered only for one channel value; for any
                    // other channel only districts can appear.
                    if (TextUtils.equals("elong", params.channel) && !ListUtils.isEmpty(geo.commericalLocations)) {
                        commercialZones = geo.commericalLocations;
                        if (selectedMenu == -1) {
                            selectedMenu = 1;
                        }
                        ChoiceItem allCo = new ChoiceItem();
                        allCo.id = null;
                        allCo.name = "不限";
                        allCo.checked = true;
                        if (params.zone != null) {
                            for (ChoiceItem item : commercialZones) {
                                if (TextUtils.equals(params.zone, item.id)) {
                                    allCo.checked = false;
                                    // A match here overrides selectedMenu 0 set by districts, so
                                    // the tab holding the current selection opens first; if
                                    // several lists match, the last one wins.
                                    selectedMenu = 1;
                                    item.checked = true;
                                    selectedIndex = commercialZones.indexOf(item);
                                    break;
                                }
                            }
                        }
                        commercialZones.add(0, allCo);
                        menu += ",商圈";
                    }
                    if (TextUtils.equals("elong", params.channel) && !ListUtils.isEmpty(geo.landmarkLocations)) {
                        landmarks = geo.landmarkLocations;
                        if (selectedMenu == -1) {
                            selectedMenu = 2;
                        }
                        ChoiceItem allLo = new ChoiceItem();
                        allLo.id = null;
                        allLo.name = "不限";
                        allLo.checked = true;
                        if (params.locationId != null) {
                            for (ChoiceItem item : landmarks) {
                                if (TextUtils.equals(params.locationId, item.id)) {
                                    allLo.checked = false;
                                    selectedMenu = 2;
                                    item.checked = true;
                                    selectedIndex = landmarks.indexOf(item);
                                    break;
                                }
                            }
                        }
                        landmarks.add(0, allLo);
                        menu += ",地标";
                    }
                    // The labels are joined with commas and then split; when districts are
                    // missing, the leading comma is dropped so no empty first tab appears.
                    if (!"".equals(menu)) {
                        // For example, with zones and landmarks but no districts, ",商圈,地标" becomes
                        // ["商圈", "地标"], so tab row 0 is 商圈 while its MENU_LABELS index is 1.
                        menuAdapter = new MenuAdapter<String>(ChoiceGeoActivity.this, menu.replaceFirst("^,", "").split(",")) {
                            @Override
                            protected void bindView(ItemViewHolder holder, String item, int position) {
                                holder.getTextView(android.R.id.text1).setText(item);
                            }
                        };
                    }
                    //endregion
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber() {
            @Override
            public void onSuccess(Object o) {
                HotelGeo hotelGeo = (HotelGeo) o;
                hideLoading();
                if (hotelGeo == null) {//没有数据的情况
                    UiHelper.showToast("该城市暂无区域位置数据可供筛选~");
                    finish();
                } else {
                    // If the matched city has no usable list, menuAdapter stays null and
                    // selectedMenu stays -1, so both lists stay empty while the screen stays open.
                    if (menuAdapter != null) menuList.setAdapter(menuAdapter);
                    // Translates the MENU_LABELS index into a tab row, where the row equals how
                    // many earlier lists exist; for example, selectedMenu 2 with districts absent
                    // but zones present checks row 1.
                    switch (selectedMenu) {
                        case 0:
                            itemAdapter.addAll(districts);
                            menuList.setItemChecked(0, true);
                            break;
                        case 1:
                            if (districts == null) {
                                menuList.setItemChecked(0, true);
                            } else {
                                menuList.setItemChecked(1, true);
                            }
                            itemAdapter.addAll(commercialZones);
                            break;
                        case 2:
                            if (districts == null && commercialZones == null) {
                                menuList.setItemChecked(0, true);
                            } else if (districts != null && commercialZones != null) {
                                menuList.setItemChecked(2, true);
                            } else {
                                menuList.setItemChecked(1, true);
                            }
                            itemAdapter.addAll(landmarks);
                            break;
                    }
                    itemList.setSelection(selectedIndex);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the screen stays open with empty lists; only the loading indicator is
                // dismissed and the error logged.
                hideLoading();
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));
    }

    /**
     * Row 0 is always the inserted 不限 row, so it finishes with -2 and leaves params untouched. Any
     * other row writes its id into the filter for the current tab and nulls the other two, so at
     * most one location filter is set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            setResult(-2);
            finish();
        } else {
            ChoiceItem item = itemAdapter.getItem(position);
            // selectedMenu is 0 to 2 here, since the item list only gets rows once a tab's list
            // has been loaded.
            switch (MENU_LABELS[selectedMenu]) {
                case "行政区":
                    params.districtId = item.id;
                    params.zone = null;
                    params.locationId = null;
                    break;
                case "商圈":
                    params.zone = item.id;
                    params.districtId = null;
                    params.locationId = null;
                    break;
                case "地标":
                    params.locationId = item.id;
                    params.districtId = null;
                    params.zone = null;
                    break;
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers any pending sticky HotelParams straight to onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(HotelParams params) {
        // The null guard stops a re-register after onStop and onStart from reloading, and removing
        // the sticky event keeps it from being delivered again.
        if (this.params == null) {
            this.params = params;
            EventBus.getDefault().removeStickyEvent(params);
            loadGeo();
        }
    }
}
