/*
 * Builds a dialog with one hotel room's details from a Room model. It shows a swipeable photo
 * pager with a "current / total" counter, a button that hands control back to the caller when rate
 * plans exist, and a three-column grid of icon-labelled facts: area, capacity, floor, and
 * amenities chosen by numeric code. Below the grid come rows of facility lists, or a single
 * description row when there are none. The constructor fills every view right after
 * setContentView. onCreate only sizes the window to a share of the screen.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.ImagePagerAdapter;
import com.ralrovio.android.prilalio.life.model.hotel.Room;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.Locale;
import java.util.Map;

import org.calbenor.utils.ArrayUtil;

/**
 * 类名 :房型信息
 */

public class RoomInfoDialog extends AppCompatDialog {

    /**
     * room is dereferenced straight away, so it must be non-null. listener is called only from the
     * price button, which is shown only when room.ratePlans has entries.
     */
    public RoomInfoDialog(Context context, Room room, final DialogInterface.OnClickListener listener) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_room_info);
        TextView tvName = (TextView) findViewById(R.id.tv_hotel_name);
        tvName.setText(room.name);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.mViewPager);
        final TextView tvPhotoTips = (TextView) findViewById(R.id.tv_room_photo_tips);
        // This image count drives both the counter text and whether the pager falls back to a
        // placeholder page.
        final int length = ArrayUtil.getLength(room.images);
        if (length > 0) {
            viewPager.setAdapter(new ImagePagerAdapter(room.images, R.mipmap.default_room_info));
            // The pager opens on page 0, so the counter starts at 1. The listener shifts the
            // zero-based position by one: selecting position 2 of 5 images shows "3 / 5".
            tvPhotoTips.setText("1 / " + length);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    tvPhotoTips.setText((position + 1) + " / " + length);
                }
            });
        } else {
            // With no images the counter is hidden. The pager still gets a one-element array, so
            // it has one page, and the adapter also receives the default room drawable.
            tvPhotoTips.setVisibility(View.INVISIBLE);
            viewPager.setAdapter(new ImagePagerAdapter(new String[]{""}, R.mipmap.default_room_info));
        }
        AppCompatButton button = (AppCompatButton) findViewById(R.id.btn_expand_all_price);
        int count = ListUtils.getSize(room.ratePlans);
        // A rate-plan count of 3 gives a label containing 3, formatted with Locale.CHINA. With no
        // plans the button is hidden and gets no click handler.
        if (count > 0) {
            button.setText(String.format(Locale.CHINA, "查看全部%1$d个价格", count));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes this dialog and which = 0 to the caller. The dialog is not dismissed
                    // here, so closing it is left to the listener.
                    listener.onClick(RoomInfoDialog.this, 0);
                }
            });
        } else button.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Each cell is a quarter of 95% of the screen width, truncated to int. On a 1080 px screen
        // that is 1026 / 4 = 256.5, giving 256 px.
        int width = (int) ((ViewUtils.getScreenWidth(context) * .95) / 4);
        GridLayout mGridLayout = (GridLayout) findViewById(R.id.mGridLayout);
        // Cells fill row by row across three columns in the order they are added: area, capacity,
        // floor, then amenities.
        mGridLayout.setColumnCount(3);
        if (!TextUtils.isEmpty(room.area)) {
            TextView textView = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
            mGridLayout.addView(textView);
            // The layout params already exist because inflate was given mGridLayout as parent.
            // Changing their width here sets the cell size.
            textView.getLayoutParams().width = width;
            textView.setText(room.area + "平方");
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.room_square, 0, 0, 0);
        }
        if (!TextUtils.isEmpty(room.capcity)) {
            TextView textView = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
            mGridLayout.addView(textView);
            textView.getLayoutParams().width = width;
            textView.setText(String.format("可住%1$s人", room.capcity));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.room_person, 0, 0, 0);
        }
        if (!TextUtils.isEmpty(room.floor)) {
            TextView textView = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
            mGridLayout.addView(textView);
            textView.getLayoutParams().width = width;
            textView.setText(room.floor + "楼");
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.upstairs, 0, 0, 0);
        }
        // Each amenity must be a JSON object with string "code" and "text" members. A code that
        // does not parse becomes -1 through the toInt default and is skipped along with zero and
        // negatives.
        if (room.amentities != null && room.amentities.size() > 0) {
            for (int i = 0, size = room.amentities.size(); i < size; i++) {
                JsonObject jsonObject = room.amentities.get(i).getAsJsonObject();
                int code = StringUtils.toInt(jsonObject.get("code").getAsString(), -1);
                if (code <= 0) continue;//隐藏该信息点
                // Codes map to icons: 1 to 4 get the cable icon and 5 to 6 the wifi icon. 7, 11
                // and 12 get the bed icon, and 8 to 10 the breakfast icon. 13 and above add no
                // cell. Testing 7 before the "< 11" branch keeps 7 from falling into breakfast.
                if (code < 5) {
                    //有线网络
                    TextView textView = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
                    mGridLayout.addView(textView);
                    textView.getLayoutParams().width = width;
                    textView.setText(jsonObject.get("text").getAsString());
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.cable, 0, 0, 0);
                } else if (code < 7) {
                    //无线网络
                    TextView textView = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
                    mGridLayout.addView(textView);
                    textView.getLayoutParams().width = width;
                    textView.setText(jsonObject.get("text").getAsString());
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.wifi, 0, 0, 0);
                } else if ((code == 7) || (code == 11) || (code == 12)) {
                    //床型
                    TextView textView = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
                    mGridLayout.addView(textView);
                    textView.getLayoutParams().width = width;
                    textView.setText(jsonObject.get("text").getAsString());
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.room_bed_measure, 0, 0, 0);
                } else if (code < 11) {
                    TextView textView = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
                    mGridLayout.addView(textView);
                    textView.getLayoutParams().width = width;
                    textView.setText(jsonObject.get("text").getAsString());
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.have_breakfast, 0, 0, 0);
                }
            }
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_info);
        // facilities is walked as a JSON object: each key becomes a label row and its value is
        // parsed as a string array. For example, a key with ["a","b"] shows the key with a colon,
        // and "a，b" beside it.
        if (room.facilities != null && !room.facilities.isJsonNull()) {
            for (Map.Entry<String, JsonElement> entries : room.facilities.entrySet()) {
                View view = mInflater.inflate(R.layout.layout_2_text, layout, false);
                TextView textView1 = (TextView) view.findViewById(R.id.tv_text_1);
                textView1.setText(entries.getKey() + "：");
                String[] facilities = GsonUtils.fromJson(entries.getValue(), String[].class);
                if (ArrayUtil.getLength(facilities) > 0) {
                    TextView textView2 = (TextView) view.findViewById(R.id.tv_text_2);
                    for (String str : facilities) {
                        // The separator goes in only once the text is non-empty, so the joined
                        // list never starts with a comma.
                        if (textView2.length() > 0) textView2.append("，");
                        textView2.append(str);
                    }
                }
                layout.addView(view);
            }
        } else if (!TextUtils.isEmpty(room.desc) || !TextUtils.isEmpty(room.comments)) {
            View view = mInflater.inflate(R.layout.layout_2_text, layout, false);
            TextView textView1 = (TextView) view.findViewById(R.id.tv_text_1);
            textView1.setText("房间简介：");
            TextView textView2 = (TextView) view.findViewById(R.id.tv_text_2);
            textView2.setText(TextUtils.isEmpty(room.desc) ? room.comments : room.desc);
            layout.addView(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window attributes are adjusted after super.onCreate, once the content view from the
        // constructor is in place.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // The width matches the 95% base used for the grid cells. A 1080 × 1920 screen gives a
        // 1026 × 1536 window.
        p.width = (int) (ViewUtils.getScreenWidth(getContext()) * 0.95);
        p.height = (int) (ViewUtils.getScreenHeight(getContext()) * 0.8);
        window.setAttributes(p);
    }

}
