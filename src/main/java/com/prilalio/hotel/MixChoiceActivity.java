/*
 * Lets the user pick brands, facilities and themes of the hotels in a city, with a menu of the
 * three groups on one side and the items of the selected group on the other. initView wires both
 * lists and the confirm button, then starts loading. The answer fills groups in the order of
 * GROUPS, restores the checks from the extras and shows the first group. A tap flips an item's
 * checked flag, and confirm turns each group's checked ids back into extras and finishes with
 * RESULT_OK.
 */
package com.prilalio.hotel;

import android.content.Intent;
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
import prilalio.common.api.ApiClient;
import prilalio.common.model.ChoiceItem;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.hotel.api.HotelApi;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 综合筛选: brands, facilities and themes of the supplier's hotels in the city, several of each.
 * The ids chosen come in and go back comma-joined under "brands", "facilities" and "themes"; a
 * group with nothing chosen goes back as null.
 */
public class MixChoiceActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    /**
     * These serve both as extra keys and as answer fields. Their order is the index into groups
     * and the menu row.
     */
    private static final String[] GROUPS = {"brands", "facilities", "themes"};

    private ListView menuList, itemList;
    private BaseListAdapter<ChoiceItem> itemAdapter;
    /**
     * Filled once from the answer, one list per entry of GROUPS; it stays empty until the
     * conditions load.
     */
    private final List<List<ChoiceItem>> groups = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel_mix_choice;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        menuList = (ListView) findViewById(R.id.lvMenu);
        itemList = (ListView) findViewById(R.id.lvItem);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the groups have loaded the ids handed in go back unchanged.
                Intent intent = getIntent();
                // Loops over the loaded groups only, and index i names the same group in GROUPS
                // and in groups.
                for (int i = 0; i < groups.size(); i++) {
                    intent.putExtra(GROUPS[i], checkedIds(groups.get(i)));
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        itemAdapter = new BaseListAdapter<ChoiceItem>(this, R.layout.item_simple_choice) {
            @Override
            protected void bindView(ItemViewHolder holder, ChoiceItem item, int position) {
                TextView label = holder.getTextView(R.id.tv_chose_title);
                label.setText(item.name);
                label.setSelected(item.checked);
                if (item.checked) {
                    holder.getImageView(R.id.iv_check_state).setImageResource(R.drawable.ic_check_done);
                } else {
                    holder.getImageView(R.id.iv_check_state).setImageDrawable(null);
                }
            }
        };
        itemList.setAdapter(itemAdapter);
        itemList.setOnItemClickListener(this);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the tapped group's own items, so checks made in a group are still there
                // when it is shown again.
                itemAdapter.clear();
                itemAdapter.addAll(groups.get(position));
            }
        });
        loadConditions();
    }

    private void loadConditions() {
        showLoading();
        // The supplier and the city come from extras the caller set.
        addSubscription(ApiClient.of().createService(HotelApi.class)
                .getFilterConditions(getIntent().getStringExtra("supplier"), getIntent().getStringExtra("city_id"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>() {
                    @Override
                    public void onNext(Result<JsonObject> result) {
                        // A refused answer leaves groups empty and only shows its message.
                        if (result.code == 0 && result.data != null) {
                            showConditions(result.data);
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onCompleted does not follow an error, so the loading state is hidden
                        // here.
                        hideLoading();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }
                }));
    }

    /**
     * One menu row per group, in the order of GROUPS; the ids handed in are checked again.
     */
    private void showConditions(JsonObject data) {
        for (String group : GROUPS) {
            // A group missing from the answer becomes an empty list, which keeps the three entries
            // lined up with GROUPS.
            List<ChoiceItem> items = data.has(group) ? GsonUtils.<List<ChoiceItem>>fromJson(data.get(group),
                    new TypeToken<ArrayList<ChoiceItem>>() {
                    }.getType()) : new ArrayList<ChoiceItem>();
            String chosen = getIntent().getStringExtra(group);
            // Example: "4,9" checks items 4 and 9 of that group and unchecks the rest. With no
            // extra, items keep the checked flag they were parsed with.
            if (!TextUtils.isEmpty(chosen)) {
                List<String> ids = Arrays.asList(chosen.split(","));
                for (ChoiceItem item : items) {
                    item.checked = ids.contains(item.id);
                }
            }
            groups.add(items);
        }
        // The three labels follow the order of GROUPS, so menu position p shows groups.get(p).
        menuList.setAdapter(new MenuAdapter<String>(this, new String[]{"品牌", "设施", "主题"}) {
            @Override
            protected void bindView(ItemViewHolder holder, String item, int position) {
                holder.getTextView(android.R.id.text1).setText(item);
            }
        });
        // Marks the first menu row to match the items the list starts with.
        menuList.setItemChecked(0, true);
        itemAdapter.addAll(groups.get(0));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChoiceItem item = itemAdapter.getItem(position);
        // The flag lives on the ChoiceItem itself, which the confirm button later reads through
        // groups.
        item.checked = !item.checked;
        itemAdapter.notifyDataSetChanged();
    }

    private static String checkedIds(List<ChoiceItem> items) {
        StringBuilder ids = new StringBuilder();
        for (ChoiceItem item : items) {
            if (item.checked) {
                // Puts a comma only between ids: checked ids 3 and 7 give "3,7".
                ids.append(ids.length() > 0 ? "," : "").append(item.id);
            }
        }
        return ids.length() > 0 ? ids.toString() : null;
    }
}
