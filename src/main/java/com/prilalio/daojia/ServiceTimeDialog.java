/*
 * Bottom dialog showing bookable service times in a BookServiceTimeView built from a JSON
 * interval. "time" is an optional TimePoint, "dayArray" a list of BookTime and "cutTimePoint" an
 * int. The view's height is sized to the number of days. It is given data only when "dayArray" is
 * non-null and "cutTimePoint" is present. The "show all" link is hidden and a close icon is shown
 * instead.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;

import com.prilalio.daojia.model.BookTime;
import com.prilalio.daojia.model.BookTime.TimePoint;
import com.prilalio.daojia.widget.BookServiceTimeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 显示服务可约时间Dialog
 */
class ServiceTimeDialog extends AppCompatDialog {
    private BookServiceTimeView timeView;
    /**
     * 16dp converted to pixels, used as the unit for the time view's height.
     */
    private int itemSpacing;

    ServiceTimeDialog(Context context, JsonObject interval) {
        super(context, R.style.Dialog_Bottom);
        setContentView(R.layout.layout_book_service_time);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_show_all_time).setVisibility(View.GONE);
        ImageView closeImg = (ImageView) findViewById(R.id.iv_btn_close);
        closeImg.setVisibility(View.VISIBLE);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        timeView = (BookServiceTimeView) findViewById(R.id.display_time_view);
        itemSpacing = context.getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
        // prepareTime stays null when interval has no "time" or a null one.
        TimePoint prepareTime = null;
        if (interval.has("time")) {
            JsonElement prepare = interval.get("time");
            if (!prepare.isJsonNull()) {
                // getAsJsonObject throws if "time" holds a non-null value that is not a JSON
                // object.
                prepare = prepare.getAsJsonObject();
                prepareTime = GsonUtils.fromJson(prepare, TimePoint.class);
            }
        }
        if (interval.has("dayArray")) {
            JsonElement times = interval.get("dayArray");
            if (!times.isJsonNull()) {
                times = times.getAsJsonArray();
                List<BookTime> bookTimes = GsonUtils.fromJsonElementWithType(times, new TypeToken<List<BookTime>>() {
                }.getType());
                if (!ListUtils.isNullOrEmpty(bookTimes)) {
                    // Height is (days + 3) spacing units: two, one per day, then one more. With
                    // itemSpacing 48 px and 5 days this is 96 + 240 + 48 = 384 px.
                    int height = itemSpacing * 2 + itemSpacing * bookTimes.size() + itemSpacing;
                    timeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                }
                // Without "cutTimePoint" the view gets no days at all, even though its height may
                // already have been resized above.
                if (interval.has("cutTimePoint")) {
                    timeView.setBookTimes(interval.get("cutTimePoint").getAsInt(), prepareTime, bookTimes);
                    timeView.invalidate();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full width, wrapped height and bottom gravity are set once the window exists in
        // onCreate.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

}
