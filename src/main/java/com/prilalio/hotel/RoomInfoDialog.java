/*
 * Shows a room type summary from a Room. The summary has a photo pager with a counter, an info
 * line, facility groups and a button that reports a request to see all rate plans. The constructor
 * fills every view, and onCreate sizes the window to 95% of the screen width and 80% of its
 * height. The facility rows are parsed the same way as in RoomDetailDialog but go straight into
 * the info layout, with no collapse toggle.
 */
package com.prilalio.hotel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.adapter.ImageBannerAdapter;
import prilalio.common.util.ArrayUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;

import com.prilalio.hotel.model.Room;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * 酒店房型信息
 *
 */

class RoomInfoDialog extends AppCompatDialog {
    /**
     * @param context      context
     * @param room         酒店房型基本信息
     * @param detailAction 点击查看全部价格时回调
     */
    RoomInfoDialog(final Context context, final Room room, final DialogInterface.OnClickListener detailAction) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_room_info);
        ((TextView) findViewById(R.id.tv_hotel_name)).setText(room.name);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.mViewPager);
        final TextView tvPhotoTips = (TextView) findViewById(R.id.tv_room_photo_tips);

        // room.info is used only when ext is null. When ext exists, the area and floor line
        // replaces it.
        if (room.ext == null) {
            tvPhotoTips.setVisibility(View.INVISIBLE);
            // As in the detail dialog, a single empty-string entry makes the pager show one
            // default placeholder image.
            viewPager.setAdapter(new ImageBannerAdapter(new String[]{""}, R.drawable.default_room_info));
            if (!TextUtils.isEmpty(room.info)) {
                TextView infoText = (TextView) findViewById(R.id.tv_hotel_room_info);
                infoText.setText(room.info);
            }
        } else {
            int count = ArrayUtils.length(room.ext.images);
            if (count > 0) {
                viewPager.setAdapter(new ImageBannerAdapter(room.ext.images, R.drawable.default_room_info));
                // The counter starts at "1 / count" and converts each zero-based page position to
                // one-based, so page 0 of 3 shows "1 / 3".
                tvPhotoTips.setText("1 / " + count);
                final int imageCount = count;
                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        tvPhotoTips.setText((position + 1) + " / " + imageCount);
                    }
                });
            } else {
                tvPhotoTips.setVisibility(View.INVISIBLE);
                viewPager.setAdapter(new ImageBannerAdapter(new String[]{""}, R.drawable.default_room_info));
            }

            TextView infoText = (TextView) findViewById(R.id.tv_hotel_room_info);
            if (!TextUtils.isEmpty(room.ext.area)) {
                // Area and floor are joined with a spaced bar when both are present: area "30" and
                // floor "5" give "建筑面积 30   |   楼层 5". With only a floor, the line is just the
                // floor part.
                infoText.setText("建筑面积 " + room.ext.area);
            }
            if (!TextUtils.isEmpty(room.ext.floor)) {
                if (infoText.length() > 0) {
                    infoText.append("   |   ");
                    infoText.append("楼层 " + room.ext.floor);
                } else {
                    infoText.setText("楼层 " + room.ext.floor);
                }
            }

            // 房型设施
            if (room.ext.facilities != null && room.ext.facilities.size() > 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                LinearLayout layoutFacility = (LinearLayout) findViewById(R.id.layout_hotel_room_info);
                View itemView;
                JsonObject item;
                StringBuilder sb = new StringBuilder();
                JsonArray array;
                int arraySize;
                // Every facility element must be a JSON object. Elements without "data" are
                // skipped, and the values are joined with full-width commas and no trailing
                // separator.
                for (int i = 0, count2 = room.ext.facilities.size(); i < count2; i++) {
                    item = room.ext.facilities.get(i).getAsJsonObject();
                    if (item != null && !item.isJsonNull() && item.has("data")) {
                        itemView = inflater.inflate(R.layout.layout_2_text, layoutFacility, false);
                        if (item.has("group")) {
                            ((TextView) itemView.findViewById(R.id.tv_text_1)).setText(item.get("group").getAsString() + ":");
                        }
                        sb.setLength(0);
                        array = item.get("data").getAsJsonArray();
                        arraySize = array.size();
                        for (int j = 0; j < arraySize; j++) {
                            if (j < arraySize - 1) {
                                sb.append(array.get(j).getAsString()).append("，");
                            } else {
                                sb.append(array.get(j).getAsString());
                            }
                        }
                        ((TextView) itemView.findViewById(R.id.tv_text_2)).setText(sb);
                        layoutFacility.addView(itemView);
                    }
                }
            }
        }

        AppCompatButton btnExpandAll = (AppCompatButton) findViewById(R.id.btn_expand_all_price);
        // The button text is formatted with Locale.CHINA, so three rate plans give "查看全部3个价格".
        int priceCount = ListUtils.size(room.ratePlans);
        if (priceCount > 0) {
            btnExpandAll.setText(String.format(Locale.CHINA, "查看全部%1$d个价格", priceCount));
            btnExpandAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback receives this dialog and 0. The dialog does not dismiss itself,
                    // so the callback decides whether to close it.
                    detailAction.onClick(RoomInfoDialog.this, 0);
                }
            });
        } else {
            // INVISIBLE keeps the button's space, so the layout does not shift when there are no
            // rate plans.
            btnExpandAll.setVisibility(View.INVISIBLE);
        }


        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomInfoDialog.this.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Runs after super.onCreate so that the screen-relative size overrides the style. A
        // 1080×1920 screen gives a 1026×1536 window.
        lp.width = (int) (DisplayUtils.getScreenWidth(getContext()) * .95);
        lp.height = (int) (DisplayUtils.getScreenHeight(getContext()) * .8);
        dialogWindow.setAttributes(lp);
    }
}
