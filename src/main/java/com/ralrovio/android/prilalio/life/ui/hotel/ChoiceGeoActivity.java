/*
 * Lets the user pick one location filter for a hotel search (an administrative district, a
 * commercial area or a landmark) for the city held in a HotelParams object. The params arrive as a
 * sticky EventBus event once the screen starts, and this triggers loading a city list from a JSON
 * asset on an IO thread. The matching city's lists each get an unlimited row prepended and their
 * current selection marked, and a left-hand menu gets one row per available list. Menu taps swap
 * which list the right-hand view shows, and an item tap writes the chosen id into the same
 * HotelParams instance and finishes with a result code.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.Adapter;
import com.ralrovio.android.prilalio.life.adapter.base.MenuAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.ViewHolder;
import com.ralrovio.android.prilalio.life.model.hotel.ChoiceItem;
import com.ralrovio.android.prilalio.life.model.hotel.HotelGeo;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.ResourceUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChoiceGeoActivity extends SwipeBackActivity {

    public static final int REQUEST_CODE_CHOICE_LOCATION = 0x0F;

    @BindView(R.id.lvMenu)
    ListView lvMenu;
    @BindView(R.id.lvItem)
    ListView lvItem;

    /**
     * Left-hand tabs built from the comma-joined labels in loadData; stays null when the matched
     * city has no list to show, and onMenuItemClick checks for that.
     */
    private MenuAdapter<String> menuAdapter;
    /**
     * Right-hand list; it holds one of the three lists at a time, each with its unlimited row at
     * index 0.
     */
    private Adapter<ChoiceItem> itemAdapter;
    /**
     * Received from the sticky event. loadData reads channel, city and the three selected ids from
     * it, the load writes cityId back, and onItemClick writes the chosen filter ids.
     */
    private HotelParams mHotelParams;

    /**
     * Each list stays null until the load finds a non-empty list for it, and commercial areas and
     * landmarks are only filled for the elong channel. The null checks in onSuccess and
     * onMenuItemClick rely on this to work out which menu row maps to which list.
     */
    private List<ChoiceItem> districtList;
    private List<ChoiceItem> commericalList;
    private List<ChoiceItem> landmarkList;

    /**
     * Set to -1 until loading picks a tab: 0 for districts, 1 for commercial areas, 2 for
     * landmarks. Once the data is shown it holds the highlighted menu row, and after a menu click
     * it holds the clicked menu row.
     */
    private int currentPosition = -1;

    /**
     * Index of the preselected item as found in its list before the unlimited row is prepended, so
     * in the shown list that item sits one row further down. A later match in commercial areas or
     * landmarks overwrites an earlier district match.
     */
    private int choicedItemPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_mix_choice;
    }

    @Override
    protected void afterViews() {
        final Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);
        // Tapping an item finishes the screen straight away, so the submit button and its divider
        // are hidden.
        findViewById(R.id.tv_choice_submit).setVisibility(View.GONE);
        findViewById(R.id.view_divider_line).setVisibility(View.GONE);

        itemAdapter = new Adapter<ChoiceItem>(this, R.layout.item_simple_choice) {
            @Override
            protected void bindData(ViewHolder holder, ChoiceItem data, int position) {
                TextView title = holder.getText(R.id.choice_title);
                title.setText(data.name);
                // Both branches set the icon and the selected state, because ListView rows can be
                // reused for other items and would otherwise keep a previous check mark.
                if (data.checked) {
                    holder.getView(R.id.view_choiced_done).setBackgroundResource(R.mipmap.ic_check_done);
                    title.setSelected(true);
                } else {
                    ViewUtils.setDrawable(holder.getView(R.id.view_choiced_done), null);
                    title.setSelected(false);
                }
            }
        };
        lvItem.setAdapter(itemAdapter);
    }

    /**
     * Must run only after mHotelParams is set, as onEvent does. The callable and the doOnSuccess
     * step both run on the IO thread because observeOn comes after them; only the subscriber
     * touches views, on the main thread.
     */
    private void loadData() {
        showProgressDialog();
        addSubscriptions(Single
                .fromCallable(new Callable<HotelGeo>() {
                    @Override
                    public HotelGeo call() throws Exception {
                        // International cities read a separate asset; for example, channel elong
                        // gives hotel/elong_geo, or hotel/elong_guoji when isInternational is set.
                        String path;
                        if (mHotelParams.isInternational) {
                            path = "hotel/" + mHotelParams.channel + "_guoji";
                        } else {
                            path = "hotel/" + mHotelParams.channel + "_geo";
                        }
                        List<HotelGeo> hotelGeos = GsonUtils.fromArray(
                                ResourceUtils.readFileFromAssets(ChoiceGeoActivity.this,
                                        path), new TypeToken<ArrayList<HotelGeo>>() {
                                }.getType());
                        // City names are compared exactly and the first match wins. Null means
                        // there is no data for this city, which onSuccess turns into a toast and
                        // finish.
                        if (!ListUtils.isEmpty(hotelGeos)) {
                            final int length = hotelGeos.size();
                            for (int i = 0; i < length; i++) {
                                HotelGeo geo = hotelGeos.get(i);
                                if (TextUtils.equals(mHotelParams.cityName, geo.cityName)) {
                                    return geo;
                                }
                            }
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSuccess(new Action1<HotelGeo>() {
                    @Override
                    public void call(HotelGeo hotelGeo) {
                        if (hotelGeo != null) {
                            // Fields set in this step are written off the main thread; onSuccess
                            // reads them after the switch to the main thread.
                            mHotelParams.cityId = hotelGeo.cityCode;
                            String menu_order = "";
                            // Districts come first and make tab 0 the default whenever they are
                            // present, for any channel.
                            if (!ListUtils.isEmpty(hotelGeo.districts)) {
                                currentPosition = 0;
                                districtList = hotelGeo.districts;
                                ChoiceItem un_limit_district = new ChoiceItem();
                                un_limit_district.id = null;
                                un_limit_district.name = "不限";
                                un_limit_district.checked = true;
                                // The unlimited row stays checked when no id is stored or the
                                // stored id matches no item.
                                if (mHotelParams.districtId != null) {
                                    for (ChoiceItem item : districtList) {
                                        if (TextUtils.equals(mHotelParams.districtId, item.id)) {
                                            un_limit_district.checked = false;
                                            item.checked = true;
                                            choicedItemPosition = districtList.indexOf(item);
                                            break;
                                        }
                                    }
                                }
                                // Inserted after the search, so indexOf gave the position among
                                // the real items only.
                                districtList.add(0, un_limit_district);
                                menu_order = "行政区";
                            }
                            // Commercial areas take the tab only when no districts exist, or when
                            // the stored zone matches, which overrides a district match.
                            if (TextUtils.equals("elong", mHotelParams.channel) && !ListUtils.isEmpty(hotelGeo.commericalLocations)) {
                                commericalList = hotelGeo.commericalLocations;
                                if (currentPosition == -1) {
                                    currentPosition = 1;
                                }
                                ChoiceItem un_limit_commercial = new ChoiceItem();
                                un_limit_commercial.id = null;
                                un_limit_commercial.name = "不限";
                                un_limit_commercial.checked = true;
                                if (mHotelParams.zone != null) {
                                    for (ChoiceItem item : commericalList) {
                                        if (TextUtils.equals(mHotelParams.zone, item.id)) {
                                            un_limit_commercial.checked = false;
                                            currentPosition = 1;
                                            item.checked = true;
                                            choicedItemPosition = commericalList.indexOf(item);
                                            break;
                                        }
                                    }
                                }
                                commericalList.add(0, un_limit_commercial);
                                // menu_order collects labels in tab order, so menu rows are packed
                                // without gaps for missing lists; for example, districts plus
                                // landmarks gives "行政区,地标".
                                menu_order += menu_order.isEmpty() ? "商圈" : ",商圈";
                            }
                            // Landmarks follow the same rule, and a matching locationId wins over
                            // both earlier tabs.
                            if (TextUtils.equals("elong", mHotelParams.channel) && !ListUtils.isEmpty(hotelGeo.landmarkLocations)) {
                                landmarkList = hotelGeo.landmarkLocations;
                                if (currentPosition == -1) {
                                    currentPosition = 2;
                                }
                                ChoiceItem un_limit_landmarkList = new ChoiceItem();
                                un_limit_landmarkList.id = null;
                                un_limit_landmarkList.name = "不限";
                                un_limit_landmarkList.checked = true;
                                if (mHotelParams.locationId != null) {
                                    for (ChoiceItem item : landmarkList) {
                                        if (TextUtils.equals(mHotelParams.locationId, item.id)) {
                                            un_limit_landmarkList.checked = false;
                                            currentPosition = 2;
                                            item.checked = true;
                                            choicedItemPosition = landmarkList.indexOf(item);
                                            break;
                                        }
                                    }
                                }
                                landmarkList.add(0, un_limit_landmarkList);
                                menu_order += menu_order.isEmpty() ? "地标" : ",地标";
                            }
                            // With no list at all, menuAdapter stays null and currentPosition
                            // stays -1, so onSuccess leaves both lists empty.
                            if (!"".equals(menu_order)) {
                                menuAdapter = new MenuAdapter<String>(ChoiceGeoActivity.this, menu_order.split(",")) {
                                    @Override
                                    protected void bindData(ViewHolder holder, String data, int position) {
                                        holder.getText(android.R.id.text1).setText(data);
                                    }
                                };
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<HotelGeo>() {
                    @Override
                    public void onSuccess(HotelGeo hotelGeo) {
                        dismissProgressDialog();
                        if (hotelGeo == null) {
                            UIHelper.showToast("该城市暂无区域位置数据可供筛选~");
                            finish();
                        } else {
                            if (menuAdapter != null) {
                                lvMenu.setAdapter(menuAdapter);
                            }
                            // Maps the tab number to the packed menu row. For example, with
                            // districts and landmarks, no commercial areas and a matched landmark,
                            // currentPosition is 2. The else branch then checks row 1, and
                            // currentPosition becomes 1 + 0 = 1, so later clicks compare against
                            // menu rows.
                            switch (currentPosition) {
                                case 0:
                                    itemAdapter.addAll(districtList);
                                    lvMenu.setItemChecked(0, true);
                                    break;
                                case 1:
                                    if (districtList == null) {
                                        lvMenu.setItemChecked(0, true);
                                    } else {
                                        lvMenu.setItemChecked(1, true);
                                    }
                                    itemAdapter.addAll(commericalList);
                                    currentPosition = districtList != null ? 1 : 0;
                                    break;
                                case 2:
                                    if (districtList == null && commericalList == null) {
                                        lvMenu.setItemChecked(0, true);
                                    } else if (districtList != null && commericalList != null) {
                                        lvMenu.setItemChecked(2, true);
                                    } else {
                                        lvMenu.setItemChecked(1, true);
                                    }
                                    itemAdapter.addAll(landmarkList);
                                    currentPosition = (districtList != null ? 1 : 0) + (commericalList != null ? 1 : 0);
                                    break;
                            }
                            // Scrolls so that the preselected item's original index is at the top;
                            // this is index 0 when nothing matched.
                            lvItem.setSelection(choicedItemPosition);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // An error only closes the progress dialog and logs; the screen stays open
                        // with empty lists.
                        dismissProgressDialog();
                        L.e(error, error.getMessage());
                    }
                })
        );
    }

    /**
     * Receives a menu row index. Districts, when present, are always row 0. Any other row shows
     * commercial areas unless its label is the landmark label, and shows landmarks otherwise. For
     * example, with menu "商圈,地标", row 0 shows commercial areas and row 1 shows landmarks.
     * currentPosition takes the row even if no branch matched.
     */
    @OnItemClick(R.id.lvMenu)
    void onMenuItemClick(int position) {
        if (position != currentPosition && menuAdapter != null) {
            if (districtList != null && position == 0) {
                itemAdapter.clear();
                itemAdapter.addAll(districtList);
            } else if (commericalList != null && !"地标".equals(menuAdapter.getItem(position))) {
                itemAdapter.clear();
                itemAdapter.addAll(commericalList);
            } else if (landmarkList != null) {
                itemAdapter.clear();
                itemAdapter.addAll(landmarkList);
            }
            currentPosition = position;
        }
    }

    /**
     * Row 0 is always the unlimited row: it returns code -2 and leaves mHotelParams unchanged. Any
     * other row sets the id field for the list named by the current menu label and clears the
     * other two, so at most one location filter is set. No Intent is returned; the change lives
     * only in the HotelParams instance received from the event.
     */
    @OnItemClick(R.id.lvItem)
    void onItemClick(int position) {
        if (position == 0) {
            setResult(-2);
            finish();
        } else {
            final ChoiceItem choicedItem = itemAdapter.getItem(position);
            String tag = menuAdapter.getItem(currentPosition);
            switch (tag) {
                case "行政区":
                    mHotelParams.districtId = choicedItem.id;
                    mHotelParams.zone = null;
                    mHotelParams.locationId = null;
                    break;
                case "商圈":
                    mHotelParams.zone = choicedItem.id;
                    mHotelParams.districtId = null;
                    mHotelParams.locationId = null;
                    break;
                case "地标":
                    mHotelParams.locationId = choicedItem.id;
                    mHotelParams.districtId = null;
                    mHotelParams.zone = null;
                    break;
            }
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers the stored sticky HotelParams to onEvent, which starts loading.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(HotelParams event) {
        this.mHotelParams = event;
        // Removing the sticky event stops it from arriving again on the next onStart. Otherwise
        // loadData would run again and append the loaded list to the items already shown.
        EventBus.getDefault().removeStickyEvent(event);
        loadData();
    }

}
