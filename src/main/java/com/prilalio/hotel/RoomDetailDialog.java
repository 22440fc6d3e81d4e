/*
 * Builds a detail card for one rate plan of a room from a RoomEvent. The card has a photo pager
 * with a page counter, the plan's attribute rows, a collapsible list of facility groups, booking
 * notices and, optionally, a booking bar. All content is filled in the constructor, and onCreate
 * only sizes the window. Whether the booking bar appears depends on the listener passed in.
 * Pressing book closes the dialog and then hands the button, tagged with the RoomEvent, to that
 * listener.
 */
package com.prilalio.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.adapter.ImageBannerAdapter;
import prilalio.common.util.ArrayUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;

import com.prilalio.hotel.model.RoomEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 房型介绍弹窗
 */

class RoomDetailDialog extends AppCompatDialog {
    /**
     * selected and selected.ratePlan are used without null checks, so both must be present.
     * roomExt may be null, and a null bookListener hides the booking bar.
     */
    RoomDetailDialog(final Context context, final RoomEvent selected, final View.OnClickListener bookListener) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_room_type_info);

        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomDetailDialog.this.dismiss();
            }
        });

        ((TextView) findViewById(R.id.tv_hotel_name)).setText(selected.ratePlan.name);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.mViewPager);
        final TextView tvPhotoTips = (TextView) findViewById(R.id.tv_room_photo_tips);

        // Without extra room data the pager gets a one-element array holding an empty string plus
        // the default drawable, so it shows a single placeholder page, and the counter is hidden.
        if (selected.roomExt == null) {
            tvPhotoTips.setVisibility(View.INVISIBLE);
            viewPager.setAdapter(new ImageBannerAdapter(new String[]{""}, R.drawable.default_room_info));
        } else {
            int count = ArrayUtils.length(selected.roomExt.images);
            if (count > 0) {
                viewPager.setAdapter(new ImageBannerAdapter(selected.roomExt.images, R.drawable.default_room_info));
                // The pager opens on page 0, so the counter starts at "1 / count". The listener
                // turns the zero-based position into a one-based label: position 2 of 5 images
                // shows "3 / 5".
                tvPhotoTips.setText("1 / " + count);
                // The count is copied into a final local so that the anonymous page listener can
                // capture it.
                final int imageCount = count;
                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        tvPhotoTips.setText((position + 1) + " / " + imageCount);
                    }
                });
            } else {
                // An images array with no entries falls back to the same placeholder as a missing
                // roomExt.
                tvPhotoTips.setVisibility(View.INVISIBLE);
                viewPager.setAdapter(new ImageBannerAdapter(new String[]{""}, R.drawable.default_room_info));
            }
        }

        TextView infoText = (TextView) findViewById(R.id.tv_hotel_room_info);
        if (TextUtils.isEmpty(selected.ratePlan.basicInfo)) {
            // GONE collapses the empty description so that it leaves no blank gap.
            infoText.setVisibility(View.GONE);
        } else {
            infoText.setText(selected.ratePlan.basicInfo);
        }
        // The extra-info block is made visible only when at least one of breakfast, bed type,
        // extra bed or broadband is non-empty. Its rows are then added in that fixed order, and
        // each row appears only for a non-empty field.
        if (!TextUtils.isEmpty(selected.ratePlan.breakfast) || !TextUtils.isEmpty(selected.ratePlan.bedType) || !TextUtils.isEmpty(selected.ratePlan.canAddBed) || !TextUtils.isEmpty(selected.ratePlan.broadband)) {
            LinearLayout layoutMoreInfo = (LinearLayout) findViewById(R.id.layout_more_info);
            layoutMoreInfo.setVisibility(View.VISIBLE);
            // Rows get half of the 16dp dimension as top margin and the full value as side margins.
            int dp16 = context.getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
            // One params object is shared by every added row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Integer division rounds down for an odd pixel size, for example 33px gives a top
            // margin of 16px.
            layoutParams.topMargin = dp16 / 2;
            layoutParams.leftMargin = dp16;
            layoutParams.rightMargin = dp16;
            // Each row's base text color is set first, and its label prefix is then passed with
            // grayColor to DisplayUtils.setSpanColor.
            int normalColor = ContextCompat.getColor(context, R.color.a2_black);
            int grayColor = ContextCompat.getColor(context, R.color.a1_gray);
            if (!TextUtils.isEmpty(selected.ratePlan.breakfast)) {
                TextView addView = new TextView(context);
                addView.setTextColor(normalColor);
                DisplayUtils.setSpanColor(addView, "早餐：" + selected.ratePlan.breakfast, "早餐：", grayColor);
                layoutMoreInfo.addView(addView, layoutParams);
            }
            if (!TextUtils.isEmpty(selected.ratePlan.bedType)) {
                TextView addView = new TextView(context);
                addView.setTextColor(normalColor);
                DisplayUtils.setSpanColor(addView, "床型：" + selected.ratePlan.bedType, "床型：", grayColor);
                layoutMoreInfo.addView(addView, layoutParams);
            }
            if (!TextUtils.isEmpty(selected.ratePlan.canAddBed)) {
                TextView addView = new TextView(context);
                // The extra-bed row alone uses orange as its base color instead of the normal
                // black.
                addView.setTextColor(ContextCompat.getColor(context, R.color.a1_orange));
                DisplayUtils.setSpanColor(addView, "加床：" + selected.ratePlan.canAddBed, "加床：", grayColor);
                layoutMoreInfo.addView(addView, layoutParams);
            }
            if (!TextUtils.isEmpty(selected.ratePlan.broadband)) {
                TextView addView = new TextView(context);
                addView.setTextColor(normalColor);
                DisplayUtils.setSpanColor(addView, "宽带：" + selected.ratePlan.broadband, "宽带：", grayColor);
                layoutMoreInfo.addView(addView, layoutParams);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // The facility toggle is made visible only when roomExt has a non-empty facilities array.
        if (selected.roomExt != null && selected.roomExt.facilities != null && selected.roomExt.facilities.size() > 0) {
            final LinearLayout layoutFacility = (LinearLayout) findViewById(R.id.layout_more_room_more_facility);
            final TextView tvMoreFacility = (TextView) findViewById(R.id.tv_hotel_more_facility);
            tvMoreFacility.setVisibility(View.VISIBLE);
            tvMoreFacility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle keys off isShown. A shown list collapses, with the "查看更多" label
                    // and a down arrow, and a hidden list expands, with the "收起" label and an up
                    // arrow.
                    if (layoutFacility.isShown()) {
                        layoutFacility.setVisibility(View.GONE);
                        tvMoreFacility.setText("查看更多房型设施");
                        tvMoreFacility.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.room_arrow_down, 0);
                    } else {
                        layoutFacility.setVisibility(View.VISIBLE);
                        tvMoreFacility.setText("收起更多房型设施");
                        tvMoreFacility.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.room_arrow_up, 0);
                    }
                }
            });

            View itemView;
            JsonObject item;
            // A single builder is reused across groups and cleared with setLength(0) before each
            // group's text is built.
            StringBuilder sb = new StringBuilder();
            JsonArray array;
            int arraySize;
            for (int i = 0, count = selected.roomExt.facilities.size(); i < count; i++) {
                // Every element must be a JSON object, or getAsJsonObject throws. Objects without
                // a "data" key are skipped, while "group" is optional and leaves the label as
                // inflated when it is absent.
                item = selected.roomExt.facilities.get(i).getAsJsonObject();
                if (item != null && !item.isJsonNull() && item.has("data")) {
                    // Inflating against the parent without attaching gives the row the parent's
                    // layout params, and the row is added explicitly below.
                    itemView = inflater.inflate(R.layout.layout_2_text, layoutFacility, false);
                    if (item.has("group")) {
                        ((TextView) itemView.findViewById(R.id.tv_text_1)).setText(item.get("group").getAsString() + ":");
                    }
                    sb.setLength(0);
                    array = item.get("data").getAsJsonArray();
                    arraySize = array.size();
                    // Joins the values with a full-width comma and no trailing separator, for
                    // example ["Wi-Fi","TV","Desk"] becomes "Wi-Fi，TV，Desk". An empty data array
                    // gives an empty text.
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

        // Both the instant-confirmation label and its container are shown only for plans flagged
        // instantConfirmation.
        if (selected.ratePlan.instantConfirmation) {
            findViewById(R.id.tv_book_special).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_book_special).setVisibility(View.VISIBLE);
        }

        // The notice list always receives a payment row and a cancellation row, then an optional
        // guest-type row and an optional guarantee row, in that order.
        LinearLayout layoutBookNotice = (LinearLayout) findViewById(R.id.layout_book_notice);
        View addView = inflater.inflate(R.layout.layout_2_text, layoutBookNotice, false);
        TextView textView1 = (TextView) addView.findViewById(R.id.tv_text_1);
        TextView textView2 = (TextView) addView.findViewById(R.id.tv_text_2);
        // Comparing from the literal handles a null paymentType, which falls into the prepaid
        // branch like any value other than "SelfPay".
        if ("SelfPay".equals(selected.ratePlan.paymentType)) {
            textView1.setText("到店付：");
            textView2.setText("达到预定酒店后向酒店支付房费");
        } else {
            textView1.setText("预付：");
            textView2.setText("预定酒店后立即在线支付房费");
        }
        layoutBookNotice.addView(addView);

        // addView, textView1 and textView2 are reassigned for each new row, so each row must be
        // fully filled before the next inflate.
        addView = inflater.inflate(R.layout.layout_2_text, layoutBookNotice, false);
        textView1 = (TextView) addView.findViewById(R.id.tv_text_1);
        textView2 = (TextView) addView.findViewById(R.id.tv_text_2);
        textView1.setText("取消规则：");
        textView2.setText(selected.ratePlan.cancelPolicyDesc);
        layoutBookNotice.addView(addView);



        if (!TextUtils.isEmpty(selected.ratePlan.customerType)) {
            final String text1;
            final String text2;
            // Maps the four known customerType values to a label and an ID requirement. Any other
            // non-empty value leaves both texts null, and no row is added.
            switch (selected.ratePlan.customerType) {
                case "Japanese":
                    text1 = "日本客人：";
                    text2 = "须持日本护照入住";
                    break;
                case "Chinese":
                    text1 = "内宾：";
                    text2 = "须持大陆身份证入住";
                    break;
                case "HongKong":
                    text1 = "港澳台客人：";
                    text2 = "须持港澳台身份证入住";
                    break;
                case "OtherForeign":
                    text1 = "外宾：";
                    text2 = "须持国外护照入住";
                    break;
                default:
                    text1 = null;
                    text2 = null;
                    break;
            }
            if (text1 != null) {
                addView = inflater.inflate(R.layout.layout_2_text, layoutBookNotice, false);
                textView1 = (TextView) addView.findViewById(R.id.tv_text_1);
                textView2 = (TextView) addView.findViewById(R.id.tv_text_2);
                textView1.setText(text1);
                textView2.setText(text2);
                layoutBookNotice.addView(addView);
            }
        }

        // A guarantee row needs both a guaranteeRule and its guarantee flag. isTimeGuarantee
        // inserts ratePlan.startTime into the message as the arrival time after which a card is
        // required.
        if (selected.ratePlan.guaranteeRule != null && selected.ratePlan.guaranteeRule.guarantee) {
            addView = inflater.inflate(R.layout.layout_2_text, layoutBookNotice, false);
            textView1 = (TextView) addView.findViewById(R.id.tv_text_1);
            textView2 = (TextView) addView.findViewById(R.id.tv_text_2);
            textView1.setText("提示：");
            if (selected.ratePlan.guaranteeRule.isTimeGuarantee) {
                textView2.setText("由于房量紧张，该房型" + selected.ratePlan.startTime + "后到店需要您提供信用卡担保！");
            } else {
                textView2.setText("由于房量紧张，该房型需要您提供信用卡担保！");
            }
            layoutBookNotice.addView(addView);
        }

        // hotelOrder to book

        if (bookListener == null) {
            // Without a book listener, both the spacer and the bottom container are hidden, so the
            // card only displays information.
            findViewById(R.id.mSpace).setVisibility(View.GONE);
            findViewById(R.id.order_bottom_container).setVisibility(View.GONE);
        } else {
            // The price label is filled from averageRate through FormatUtils.formatPrice only when
            // price is positive. Otherwise it keeps the layout's text.
            if (selected.ratePlan.price > 0) {
                ((TextView) findViewById(R.id.tv_order_price)).setText(FormatUtils.formatPrice(selected.ratePlan.averageRate));
            }
            if (selected.ratePlan.isAbroadPrice) {
                TextView tvTaxation = (TextView) findViewById(R.id.tv_taxation);
                // For abroad prices, additionFee is formatted into the per-night tax line, which
                // is then made visible.
                tvTaxation.setText(String.format("另付税费 %s/晚", FormatUtils.formatPrice(selected.ratePlan.additionFee)));
                tvTaxation.setVisibility(View.VISIBLE);
            }
            Button bookView = (Button) findViewById(R.id.btn_confirm_order);
            // A true status makes the plan bookable. The RoomEvent is stored as the button's tag
            // so that a listener receiving the button can read the chosen plan through getTag().
            if (selected.ratePlan.status) {
                bookView.setText(R.string.book);
                bookView.setEnabled(true);
                bookView.setTag(selected);
                bookView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the external listener runs, so any screen that
                        // the listener opens is not covered by this dialog.
                        RoomDetailDialog.this.dismiss();
                        bookListener.onClick(v);
                    }
                });
            } else {
                // For a plan that cannot be booked, only the label changes to "订完", and no click
                // listener is attached.
                bookView.setText("订完");
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Casting truncates the products, for example a 1080×1920 screen gives a 1026×1536 window.
        lp.width = (int) (DisplayUtils.getScreenWidth(getContext()) * .95);
        lp.height = (int) (DisplayUtils.getScreenHeight(getContext()) * .8);
        dialogWindow.setAttributes(lp);
    }
}
