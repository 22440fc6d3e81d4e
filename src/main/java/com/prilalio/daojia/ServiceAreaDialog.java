/*
 * Dialog listing service areas, one row per city with its counties joined by "、". When the list
 * view is missing or the data is null or empty, the constructor stops early and the list gets no
 * adapter. onCreate centres the window at full width with wrapped height.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.util.ArrayUtils;
import prilalio.common.util.ListUtils;

import com.prilalio.daojia.model.ServiceArea;

import java.util.List;

/**
 * 选择服务区域dialog
 */
class ServiceAreaDialog extends AppCompatDialog {

    ServiceAreaDialog(Context context, List<ServiceArea> data) {
        super(context, R.style.Dialog_Bottom);
        setContentView(R.layout.dialog_choice_service_area);

        ListView listView = (ListView) findViewById(R.id.lv_support_city);
        // The early return leaves an empty dialog in either case instead of binding an adapter to
        // nothing.
        if (listView == null || ListUtils.isNullOrEmpty(data)) return;

        listView.setAdapter(new BaseListAdapter<ServiceArea>(context, R.layout.item_service_area, data) {
            // One builder is shared by every row of this adapter and is reset with setLength(0)
            // before each row fills it.
            StringBuilder builder = new StringBuilder();

            @Override
            protected void bindView(ItemViewHolder holder, ServiceArea data, int position) {
                TextView tvCity = holder.findTextView(R.id.tv_city_name);
                TextView tvCountries = holder.findTextView(R.id.tv_country_name);
                int countyCount = ArrayUtils.lengthOf(data.countyList);
                // A row counts as having counties only when countyCount is above zero.
                if (countyCount > 0) {
                    builder.setLength(0);
                    for (int i = 0; i < countyCount; i++) {
                        builder.append(data.countyList[i]);
                        // Separators go between names, not after the last. For counties
                        // ["A","B","C"] the text is "A、B、C".
                        if (i != countyCount - 1) {
                            builder.append("、");
                        }
                    }
                    tvCountries.setText(builder);
                } else {
                    // Rows with no counties clear the text so a recycled row does not show another
                    // city's counties.
                    tvCountries.setText("");
                }
                tvCity.setText(data.city);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

}
