/*
 * Builds a dialog that shows the full details of one hotel room rate from a RoomEvent, and can
 * also start booking it. The constructor fills every view in a fixed order: the header, the photo
 * pager, a grid of feature tiles, a collapsible facilities or description panel, then the booking
 * notices. A guarantee tip is added whose source depends on the channel. Last comes the bottom
 * bar, whose book button hands the same RoomEvent to the order screen through a sticky EventBus
 * post. onCreate runs later, when the dialog is first shown, and only sizes the window.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.ImagePagerAdapter;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.hotel.RoomEvent;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.Map;

import org.calbenor.utils.ArrayUtil;
import org.greenrobot.eventbus.EventBus;

/**
 * 详细房型信息
 */
public class RoomTypeInfoDialog extends AppCompatDialog {

    /**
     * The type argument picks the mode: 1 hides the whole booking bar, and any other value shows
     * the book button and price. The whole view tree is built here, so roomEvent and its ratePlan
     * must not be null.
     */
    public RoomTypeInfoDialog(final Context context, final RoomEvent roomEvent, int type) {
        super(context, R.style.MyDialog);

        // The content view must be set before any findViewById call below, because every lookup
        // runs against this layout.
        setContentView(R.layout.dialog_room_type_info);

        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvName = (TextView) findViewById(R.id.tv_hotel_name);
        tvName.setText(roomEvent.ratePlan.name);

        TextView tvAdditonFee = (TextView) findViewById(R.id.tv_addtion_fee);
        // Only rates flagged as abroad prices show the extra per-night tax line. Otherwise the
        // line is removed from the layout with GONE, not just hidden.
        if (roomEvent.ratePlan.isAbroadPrice) {
            tvAdditonFee.setVisibility(View.VISIBLE);
            tvAdditonFee.setText("另付税费" + StringUtils.formatPrice(roomEvent.ratePlan.additionFee) + "/晚");
        } else {
            tvAdditonFee.setVisibility(View.GONE);
        }

        final ViewPager viewPager = (ViewPager) findViewById(R.id.mViewPager);
        final TextView tvPhotoTips = (TextView) findViewById(R.id.tv_room_photo_tips);

        // The count is captured as a final local so the page listener can build the "n / count"
        // label.
        final int count = ArrayUtil.getLength(roomEvent.roomImages);
        if (count > 0) {
            viewPager.setAdapter(new ImagePagerAdapter(roomEvent.roomImages, R.mipmap.default_room_info));
            // The initial label is set by hand because the first page is shown without a
            // page-selected callback. After that, position is zero-based, so with 3 images,
            // selecting position 2 shows "3 / 3".
            tvPhotoTips.setText("1 / " + count);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    tvPhotoTips.setText((position + 1) + " / " + count);
                }
            });
        } else {
            // With no images the counter is made invisible rather than showing "1 / 0". A
            // one-entry array still gives the pager a page, together with the default room
            // placeholder resource.
            tvPhotoTips.setVisibility(View.INVISIBLE);
            viewPager.setAdapter(new ImagePagerAdapter(new String[]{""}, R.mipmap.default_room_info));
        }

        LayoutInflater mInflater = LayoutInflater.from(context);
        TextView tv_room_more_info;
        // Each tile is a quarter of 95% of the screen width, the same fraction the window width
        // uses in onCreate. For example, on a 1080 px screen, 1080 * 0.95 / 4 = 256.5, which
        // truncates to 256 px.
        int width = (int) (ViewUtils.getScreenWidth(context) * 0.95 / 4);
        GridLayout mGridLayout = (GridLayout) findViewById(R.id.mGridLayout);
        mGridLayout.setColumnCount(3);

        if (!TextUtils.isEmpty(roomEvent.ratePlan.area)) {
            // The tile is inflated against the grid but not attached (false), so it gets grid
            // layout params. It is added next, and only then is its width overwritten. This order
            // is why getLayoutParams() is non-null on the next line.
            tv_room_more_info = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
            mGridLayout.addView(tv_room_more_info);
            tv_room_more_info.getLayoutParams().width = width;
            tv_room_more_info.setText(roomEvent.ratePlan.area + "平方");
            tv_room_more_info.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.room_square, 0, 0, 0);
        }

        // Tiles appear in the order area, capacity, floor, then amenities, each only when its
        // value is present. Empty fields leave no gap in the three-column grid.
        if (!TextUtils.isEmpty(roomEvent.ratePlan.capcity)) {
            tv_room_more_info = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
            mGridLayout.addView(tv_room_more_info);
            tv_room_more_info.getLayoutParams().width = width;
            tv_room_more_info.setText(String.format("可住%1$s人", roomEvent.ratePlan.capcity));
            tv_room_more_info.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.room_person, 0, 0, 0);
        }

        if (!TextUtils.isEmpty(roomEvent.ratePlan.floor)) {
            tv_room_more_info = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
            mGridLayout.addView(tv_room_more_info);
            tv_room_more_info.getLayoutParams().width = width;
            tv_room_more_info.setText(roomEvent.ratePlan.floor + "楼");
            tv_room_more_info.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.upstairs, 0, 0, 0);
        }

        if (roomEvent.ratePlan.amentities != null && roomEvent.ratePlan.amentities.size() > 0) {
            int size = roomEvent.ratePlan.amentities.size();
            for (int i = 0; i < size; i++) {
                JsonObject jsonObject = roomEvent.ratePlan.amentities.get(i).getAsJsonObject();
                // A non-numeric code parses to the default -1. Like any code outside 1 to 12, it
                // matches no case and the amenity is skipped without a tile.
                int code = StringUtils.toInt(jsonObject.get("code").getAsString(), -1);
                // Codes only choose the icon, and the label always comes from the amenity's own
                // "text" field. Codes 1 to 4 get the cable icon, 5 and 6 wifi, 7, 11 and 12 the
                // bed icon, and 8 to 10 the breakfast icon.
                switch (code) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        tv_room_more_info = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
                        mGridLayout.addView(tv_room_more_info);
                        tv_room_more_info.getLayoutParams().width = width;
                        tv_room_more_info.setText(jsonObject.get("text").getAsString());
                        tv_room_more_info.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.cable, 0, 0, 0);
                        break;
                    case 5:
                    case 6:
                        tv_room_more_info = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
                        mGridLayout.addView(tv_room_more_info);
                        tv_room_more_info.getLayoutParams().width = width;
                        tv_room_more_info.setText(jsonObject.get("text").getAsString());
                        tv_room_more_info.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.wifi, 0, 0, 0);
                        break;
                    case 7:
                    case 11:
                    case 12:
                        tv_room_more_info = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
                        mGridLayout.addView(tv_room_more_info);
                        tv_room_more_info.getLayoutParams().width = width;
                        tv_room_more_info.setText(jsonObject.get("text").getAsString());
                        tv_room_more_info.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.room_bed_measure, 0, 0, 0);
                        break;
                    case 8:
                    case 9:
                    case 10:
                        tv_room_more_info = (TextView) mInflater.inflate(R.layout.icon_text_view, mGridLayout, false);
                        mGridLayout.addView(tv_room_more_info);
                        tv_room_more_info.getLayoutParams().width = width;
                        tv_room_more_info.setText(jsonObject.get("text").getAsString());
                        tv_room_more_info.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.have_breakfast, 0, 0, 0);
                        break;
                }
            }
        }

        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_more_info);
        final TextView tv_hotel_more_facility = (TextView) findViewById(R.id.tv_hotel_more_facility);

        // The panel takes the first available source: the structured facilities map, then the
        // plain description. If neither is present, the toggle and its divider are hidden and the
        // panel stays empty.
        if (roomEvent.roomFacilities != null && !roomEvent.roomFacilities.isJsonNull()) {
            for (Map.Entry<String, JsonElement> entries : roomEvent.roomFacilities.entrySet()) {
                View view = mInflater.inflate(R.layout.layout_2_text, layout, false);
                TextView textView1 = (TextView) view.findViewById(R.id.tv_text_1);
                // Each map key becomes a row label followed by a full-width colon. Its value must
                // deserialize to a string array.
                textView1.setText(entries.getKey() + "：");

                String[] facilities = GsonUtils.fromJson(entries.getValue(), String[].class);
                if (ArrayUtil.getLength(facilities) > 0) {
                    TextView textView2 = (TextView) view.findViewById(R.id.tv_text_2);
                    for (String str : facilities) {
                        // The separator is written only once the text view already holds text, so
                        // it appears between items and never before the first. For example, values
                        // ["a", "b"] produce "a，b".
                        if (textView2.length() > 0) {
                            textView2.append("，");
                        }
                        textView2.append(str);
                    }
                }
                layout.addView(view);
            }

            // This listener flips the panel between shown and collapsed. It also swaps the link
            // text between "view more" and "collapse" and the arrow between down and up. isShown()
            // is used as the current state, so the first tap acts on whatever visibility the
            // layout starts with.
            findViewById(R.id.tv_hotel_more_facility).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layout.isShown()) {
                        layout.setVisibility(View.GONE);
                        tv_hotel_more_facility.setText("查看更多房型设施");
                        tv_hotel_more_facility.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.room_arrow_down, 0);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        tv_hotel_more_facility.setText("收起更多房型设施");
                        tv_hotel_more_facility.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.room_arrow_up, 0);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(roomEvent.desc)) {
            View view = mInflater.inflate(R.layout.layout_2_text, layout, false);

            TextView textView1 = (TextView) view.findViewById(R.id.tv_text_1);
            textView1.setText("房间简介：");

            TextView textView2 = (TextView) view.findViewById(R.id.tv_text_2);
            textView2.setText(roomEvent.desc);

            layout.addView(view);

            findViewById(R.id.tv_hotel_more_facility).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layout.isShown()) {
                        layout.setVisibility(View.GONE);
                        tv_hotel_more_facility.setText("查看更多房型设施");
                        tv_hotel_more_facility.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.room_arrow_down, 0);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        tv_hotel_more_facility.setText("收起更多房型设施");
                        tv_hotel_more_facility.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.room_arrow_up, 0);
                    }
                }
            });
        } else {
            findViewById(R.id.tv_hotel_more_facility).setVisibility(View.GONE);
            findViewById(R.id.view_divider_line).setVisibility(View.GONE);
        }

        // These two views are only ever turned on here. Without instant confirmation they keep
        // whatever visibility the layout gives them.
        if (roomEvent.ratePlan.instantConfirmation) {
            findViewById(R.id.tv_book_special).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_book_special).setVisibility(View.VISIBLE);
        }

        // The booking notices are always added in the same order: payment mode, then cancellation
        // rule, then the optional guest-type row and the guarantee tip.
        LinearLayout layout_book_notice = (LinearLayout) findViewById(R.id.layout_book_notice);

        View viewPayment = mInflater.inflate(R.layout.layout_2_text, layout_book_notice, false);
        TextView textView1 = (TextView) viewPayment.findViewById(R.id.tv_text_1);
        TextView textView2 = (TextView) viewPayment.findViewById(R.id.tv_text_2);
        // Only the exact string "SelfPay" shows the pay-at-hotel row. Any other value shows the
        // online prepay row.
        if ("SelfPay".equals(roomEvent.ratePlan.paymentType)) {
            textView1.setText("到店付：");
            textView2.setText("达到预定酒店后向酒店支付房费");
        } else {
            textView1.setText("预付：");
            textView2.setText("预定酒店后立即在线支付房费");
        }
        layout_book_notice.addView(viewPayment);

        View viewCancelRule = mInflater.inflate(R.layout.layout_2_text, layout_book_notice, false);
        TextView textViewLeft = (TextView) viewCancelRule.findViewById(R.id.tv_text_1);
        textViewLeft.setText("取消规则：");
        TextView textViewRight = (TextView) viewCancelRule.findViewById(R.id.tv_text_2);
        textViewRight.setText(roomEvent.ratePlan.cancelPolicyDesc);
        layout_book_notice.addView(viewCancelRule);

        // Only the four listed customer types produce a row. An unknown value leaves title null
        // and adds nothing, which is what the null check below relies on.
        if (!TextUtils.isEmpty(roomEvent.ratePlan.customerType)) {
            String title = null;
            String content = null;
            switch (roomEvent.ratePlan.customerType) {
                case "Chinese":
                    title = "内宾：";
                    content = "须持大陆身份证入住";
                    break;
                case "OtherForeign":
                    title = "外宾：";
                    content = "须持国外护照入住";
                    break;
                case "HongKong":
                    title = "港澳台客人：";
                    content = "须持港澳台身份证入住";
                    break;
                case "Japanese":
                    title = "日本客人：";
                    content = "须持日本护照入住";
                    break;
            }
            if (title != null) {
                View viewCustomer = mInflater.inflate(R.layout.layout_2_text, layout_book_notice, false);
                TextView tvLeft = (TextView) viewCustomer.findViewById(R.id.tv_text_1);
                TextView tvRight = (TextView) viewCustomer.findViewById(R.id.tv_text_2);
                tvLeft.setText(title);
                tvRight.setText(content);
                layout_book_notice.addView(viewCustomer);
            }
        }

        // The two channels keep guarantee data in different places: ctrip reads it from the rate
        // plan, every other channel reads it from guaranteeRule. Rule id "5" and zero amounts
        // produce no tip. A null paymentType counts as prepaid, as above, and produces no tip.
        if ("ctrip".equals(roomEvent.channel)) {
            //非预付时酒店给了担保规则
            if (roomEvent.ratePlan.paymentType != null && !roomEvent.ratePlan.paymentType.equals("Prepay")
                && !TextUtils.isEmpty(roomEvent.ratePlan.guaranteeRuleIds)
                && !roomEvent.ratePlan.guaranteeRuleIds.equals("5")
                && roomEvent.ratePlan.guaranteeAmount > 0
                && !TextUtils.isEmpty(roomEvent.ratePlan.guaranteeRuleIds)
                && !TextUtils.isEmpty(roomEvent.ratePlan.guaranteeHoldTime)) {
                // The ctrip tip takes its time from the rate plan's guaranteeHoldTime, which the
                // condition above requires to be non-empty.
                View viewTips = mInflater.inflate(R.layout.layout_2_text, layout_book_notice, false);
                TextView tvLeft = (TextView) viewTips.findViewById(R.id.tv_text_1);
                TextView tvRight = (TextView) viewTips.findViewById(R.id.tv_text_2);
                tvLeft.setText("提示：");
                tvRight.setText("由于房量紧张，该房型" + roomEvent.ratePlan.guaranteeHoldTime + "后到店可能需要您提供担保！");
                layout_book_notice.addView(viewTips);
            }
        } else {
            // Other channels show the tip only when a guarantee rule exists and is time-based. The
            // time shown comes from the rule's starttime.
            if (roomEvent.ratePlan.paymentType != null && !roomEvent.ratePlan.paymentType.equals("Prepay")) {
                if (roomEvent.guaranteeRule != null && roomEvent.guaranteeRule.istimeguarantee) {
                    View viewTips = mInflater.inflate(R.layout.layout_2_text, layout_book_notice, false);
                    TextView tvLeft = (TextView) viewTips.findViewById(R.id.tv_text_1);
                    TextView tvRight = (TextView) viewTips.findViewById(R.id.tv_text_2);
                    tvLeft.setText("提示：");
                    tvRight.setText("由于房量紧张，该房型" + roomEvent.guaranteeRule.starttime + "后到店可能需要您提供担保！");
                    layout_book_notice.addView(viewTips);
                }
            }
        }

        // In mode 1 both the spacer and the bottom container are hidden, so the book button is
        // never wired and no price is shown.
        if (type == 1) {
            findViewById(R.id.mSpace).setVisibility(View.GONE);
            findViewById(R.id.order_bottom_container).setVisibility(View.GONE);
        } else {
            Button btnBook = (Button) findViewById(R.id.btn_confirm_order);
            // A rate with status true gets an enabled book button. Otherwise the button only reads
            // "sold out", and no click listener is attached.
            if (roomEvent.ratePlan.status) {
                btnBook.setText("预定");
                btnBook.setEnabled(true);
                btnBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = AppContext.getCurrentUser();
                        // A logged-out user is sent to the login screen with nothing posted, and
                        // the dialog stays open.
                        if (user.isLogin()) {
                            // The user's id, nickname and phone are written onto the shared
                            // RoomEvent before posting, so the order screen receives them with the
                            // room.
                            roomEvent.userId = user.getId();
                            roomEvent.userName = user.getNickname();
                            roomEvent.mobile = user.getPhone();
                            // The event is posted sticky before the activity starts, so
                            // HotelOrderActivity can receive it even though it registers with the
                            // bus only after being created.
                            EventBus.getDefault().postSticky(roomEvent);
                            context.startActivity(new Intent(context, HotelOrderActivity.class));
                        } else {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                    }
                });
            } else {
                btnBook.setText("订完");
            }

            // The displayed amount is averageRate, but the check is on price. If price is zero or
            // below, tv_need_pay keeps its layout text.
            if (roomEvent.ratePlan.price > 0) {
                TextView tv_need_pay = ((TextView) findViewById(R.id.tv_need_pay));
                tv_need_pay.setText("￥" + roomEvent.ratePlan.averageRate);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The size is applied here rather than in the constructor because window attributes are
        // set when the dialog is first created for showing. For example, a 1080 × 1920 screen
        // gives a 1026 × 1536 window.
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (ViewUtils.getScreenWidth(getContext()) * 0.95);
        p.height = (int) (ViewUtils.getScreenHeight(getContext()) * 0.8);
        window.setAttributes(p);
    }
}
