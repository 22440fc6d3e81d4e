/*
 * Collects a hotel order: it shows the hotel, dates and room, lets the guest pick a room count and
 * a latest arrival time, and holds one name row per room. It also checks the guest input and shows
 * coupon and activity reductions. The shared state is the presenter's RoomEvent, which these
 * methods change in place (rooms, orderPrice, earliest and latest arrival time), along with the
 * presenter's promotion params and guarantee price. init() drives setup: it clamps the room-count
 * range, calls setupGuarantee to build the hourly arrival slots, then calls setRoomCount to
 * inflate name rows and price the order. onAttach, setPresenter and initViews must all run before
 * init or any click, because those paths use the activity, the presenter and the view fields.
 */
package com.prilalio.hotel;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.fragment.BaseFragment;
import prilalio.common.listener.OnItemDataListener;
import prilalio.common.listener.OnItemSelectedListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.Promotions;
import prilalio.common.promotion.PayCouponActivity;
import prilalio.common.support.CouponTypes;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.mobile.MobileLayout;
import prilalio.common.widget.view.PromotionLayout;

import com.prilalio.hotel.model.GuaranteeTime;
import com.prilalio.hotel.model.Room;
import com.prilalio.hotel.model.RoomEvent;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import rx.Subscription;

/**
 * A view allow customer fill the required order information
 */
public class HotelOrderFragment extends BaseFragment implements View.OnClickListener, HotelContracts.OrderView {
    /**
     * One minute in milliseconds (60 * 1000 = 60000); the arrival-time rules add multiples of it,
     * e.g. MINUTE * 10 is ten minutes.
     */
    private static final long MINUTE = 60 * 1000L;

    private TextView tvHotelName, tvHotelDateTime, tvRoomInfo, tvBookRoomCount, tvLastArrivalTime;
    private LinearLayout layoutCustomerNames;
    private MaterialEditText etEmail;
    private View layoutEmail;
    private TextView tvCancelRules;

    private HotelContracts.OrderPresenter presenter;

    /**
     * Set by casting the attached context, so this fragment can only be attached to a
     * HotelOrderActivity; any other host throws ClassCastException in onAttach.
     */
    private HotelOrderActivity activity;

    /**
     * Created on the first tap of the arrival-time row and reused afterwards, so it keeps the
     * guaranteeTimes list it was built with.
     */
    private GuaranteeTimeDialog arrivalTimeDialog;
    /**
     * Built once on the first tap, so its items reflect the rate plan's min and max room counts at
     * that moment and are never rebuilt.
     */
    private ItemChoiceDialog roomCountDialog;
    /**
     * Hourly arrival slots from setupGuarantee, buildArrivalTimes or buildTimeGuaranteeTimes. When
     * null or empty, the arrival picker ignores taps and setRoomCount skips slot repricing.
     */
    private ArrayList<GuaranteeTime> guaranteeTimes;
    /**
     * Scratch Calendar reused for every date calculation. Its current value changes with each use,
     * so callers always set it before reading it.
     */
    private Calendar calendar;
    private MobileLayout mMobileLayout;
    private PromotionLayout mPromotionLayout;
    private View layoutTotalPrice;
    private TextView tvTotalPrice, tvCouponReduce, tvPromotionReduce;

    /**
     * Index into guaranteeTimes of the slot the guest last chose. setRoomCount reads it to redraw
     * the label and recompute the latest arrival time after the count changes.
     */
    private int selectedTimeIndex = 0;//默认选择第一项

    public static HotelOrderFragment newInstance() {
        return new HotelOrderFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (HotelOrderActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_hotel_order;
    }

    @Override
    protected void initViews() {
        // If the fragment has no view yet, none of the fields are bound and calendar stays null,
        // so the later methods would fail with a NullPointerException.
        View v = getView();
        if (v != null) {
            tvHotelName = (TextView) v.findViewById(R.id.tv_hotel_name);
            tvHotelDateTime = (TextView) v.findViewById(R.id.tv_hotel_date_time);
            tvRoomInfo = (TextView) v.findViewById(R.id.tv_room_info);
            tvBookRoomCount = (TextView) v.findViewById(R.id.tv_book_room_count);
            tvLastArrivalTime = (TextView) v.findViewById(R.id.tv_last_arrival_time);
            layoutCustomerNames = (LinearLayout) v
                    .findViewById(R.id.layout_customer_names);
            mMobileLayout = (MobileLayout) v.findViewById(R.id.ml_in_hotel_person_phone);
            layoutEmail = v.findViewById(R.id.layout_email);
            etEmail = (MaterialEditText) v.findViewById(R.id.et_email);
            tvCancelRules = (TextView) v.findViewById(R.id.tv_cancel_rules);

            layoutTotalPrice = v.findViewById(R.id.layout_total_price);
            tvTotalPrice = (TextView) v.findViewById(R.id.tv_total_price);
            mPromotionLayout = (PromotionLayout) v.findViewById(R.id.mPromotionLayout);
            tvCouponReduce = (TextView) v.findViewById(R.id.tv_coupon_reduce);
            tvPromotionReduce = (TextView) v.findViewById(R.id.tv_activity_promotion_reduce);

            v.findViewById(R.id.tv_btn_room_detail).setOnClickListener(this);
            v.findViewById(R.id.layout_book_room_count).setOnClickListener(this);
            v.findViewById(R.id.layout_last_arrival_time).setOnClickListener(this);
            mPromotionLayout.setOnClickListener(this);

            // The instant captured here is what buildTimeGuaranteeTimes reads as the current hour,
            // unless another method has already moved the calendar.
            calendar = Calendar.getInstance();
        }
    }

    @Override
    public void setPresenter(HotelContracts.OrderPresenter presenter) {
        // Rejects a null presenter right away, since almost every method here dereferences it.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void subscribe(Subscription... subscriptions) {
        addSubscription(subscriptions);
    }

    @Override
    public void resetPromotions() {
        // Puts the layout in its loading state and zeroes both reduction labels. The activity is
        // told to show the full orderPrice with a deduction of 0 until new promotions arrive.
        mPromotionLayout.showLoading();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        activity.setPriceValues(presenter.getRoomEvent().orderPrice, 0);
    }

    @Override
    public void applyPromoCode(String promoCode) {
        // Hands the code to the layout's error display; nothing is stored in the promotion params.
        mPromotionLayout.showError(promoCode);
    }

    @Override
    public void showPromotions(Promotions promotions) {
        // The layout is given the result even when it is null; only a non-null result updates
        // labels, prices and params.
        mPromotionLayout.bindPromotions(promotions);
        if (promotions != null) {
            // The coupon type selects which lists are read: 1 uses the first coupon, 2 uses the
            // first activity, 3 uses both. Any other value leaves the labels and params unchanged.
            // Each case reads element 0, so the matching list must be non-empty.
            switch (CouponTypes.getCouponType(promotions.target)) {
                case 1:
                    Promotions.Value value1 = promotions.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(value1.deductionPrice));
                    activity.setPriceValues(promotions.payPrice, value1.deductionPrice);
                    // Storing the id in the shared params means the next loadPromotions call or
                    // coupon picker request carries this selection.
                    presenter.getPromotionParams().couponId = value1.id;
                    break;
                case 2:
                    Promotions.Value value2 = promotions.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(value2.deductionPrice));
                    activity.setPriceValues(promotions.payPrice, value2.deductionPrice);
                    presenter.getPromotionParams().activityId = value2.id;
                    break;
                case 3:
                    Promotions.Value value11 = promotions.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(value11.deductionPrice));

                    Promotions.Value value22 = promotions.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(value22.deductionPrice));
                    // The two deductions are added and rounded to two decimals, e.g. 5.5 + 3.26
                    // gives 8.76, which is passed to the activity beside payPrice.
                    activity.setPriceValues(promotions.payPrice,
                            (float) MathUtils.round(value11.deductionPrice + value22.deductionPrice, 2));

                    presenter.getPromotionParams().couponId = value11.id;
                    presenter.getPromotionParams().activityId = value22.id;
                    break;
            }
        }
    }

    @Override
    public String getPhone() {
        return mMobileLayout.getMobile();
    }

    @Override
    public String getEmail() {
        return etEmail.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped here, so a double tap cannot open a dialog twice.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_btn_room_detail) {
            RoomEvent roomEvent = presenter.getRoomEvent();
            if (roomEvent == null) {
                UiHelper.showToast("暂无详情");
            } else {
                new RoomDetailDialog(activity, roomEvent, null).show();
            }

        } else if (id == R.id.layout_book_room_count) {
            if (roomCountDialog == null) {
                RoomEvent event = presenter.getRoomEvent();
                // The room-count choices run from minAmount up to maxAmount, but maxAmount is used
                // only when it is between 1 and 10; otherwise the ceiling is 10. For example, min
                // 2 and max 0 give 9 items, "2间" to "10间", while min 1 and max 4 give 4 items.
                int maxRoomCount = 10;
                if (event.ratePlan.maxAmount > 0 && event.ratePlan.maxAmount <= 10) {
                    maxRoomCount = event.ratePlan.maxAmount;
                }
                int dataCount = maxRoomCount - event.ratePlan.minAmount + 1;
                String[] items = new String[dataCount];
                for (int i = 0; i < dataCount; i++) {
                    items[i] = (event.ratePlan.minAmount + i) + "间";
                }
                roomCountDialog = new ItemChoiceDialog(activity
                        , "选择房间数量", items);
                roomCountDialog.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, Object data) {
                        // The selected label has its room suffix removed and is parsed back to a
                        // number. If parsing fails the count falls back to 1.
                        setRoomCount(FormatUtils.parseIntOrDefault(StringUtils
                                .toString(data).replace("间", ""), 1));
                    }
                });
            }
            roomCountDialog.show();

        } else if (id == R.id.layout_last_arrival_time) {
            // With no slots built there is nothing to choose, so the tap is ignored.
            if (ListUtils.isNullOrEmpty(guaranteeTimes)) {
                return;
            }
            if (arrivalTimeDialog == null) {
                arrivalTimeDialog = new GuaranteeTimeDialog(activity, guaranteeTimes);
                arrivalTimeDialog.setChoiceListener(new OnItemDataListener() {
                    @Override
                    public void onItemData(int position, Object data) {
                        GuaranteeTime time = (GuaranteeTime) data;
                        RoomEvent event = presenter.getRoomEvent();
                        // Stored before the event is changed so a later setRoomCount redraws this
                        // same slot.
                        selectedTimeIndex = position;
                        // Slots past midnight carry this prefix, so their latest arrival is placed
                        // on the next calendar day. Slot 02:00 on arrival date D becomes D+1
                        // 02:00, while slot 20:00 becomes D 20:00.
                        if (time.label.contains("凌晨")) {
                            calendar.setTime(DateUtils2.parseDate(event.arrivalDate + " 12:00:00"));
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                            event.latestArrivalTime = DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd") + " " + time.time;
                            // For a check-in date that is not today, the earliest arrival becomes
                            // 14:00 when a past-midnight slot is picked and 08:00 otherwise. For
                            // today the earliest time is left for validateOrderInput to fill.
                            if (!event.inDateStr.contains("今天")) {
                                event.earliestArrivalTime = event.arrivalDate + " 14:00";
                            }
                        } else {
                            event.latestArrivalTime = event.arrivalDate + " " + time.time;
                            if (!event.inDateStr.contains("今天")) {
                                event.earliestArrivalTime = event.arrivalDate + " 08:00";
                            }
                        }

                        // The guarantee price must be set before updatePaymentInfo, which reads it
                        // to decide whether promotions may be shown.
                        presenter.setGuaranteePrice(time.price);
                        tvLastArrivalTime.setText(time.label);
                        // Priced slots get the guarantee amount appended to their label; free
                        // slots show only the time.
                        if (time.price > 0) {
                            tvLastArrivalTime.append(String.format("    需担保%s", FormatUtils.formatYuan(time.price)));
                        }
                        // The activity's pay info, the promotion params and the presenter's order
                        // info are all refreshed from the changed event, in that order.
                        activity.updatePayInfo(event);
                        updatePaymentInfo(event);
                        presenter.refreshOrderInfo();
                    }
                });
            }
            arrivalTimeDialog.show();

        } else if (id == R.id.layout_coupon) {
            // Before any promotions are loaded, a tap only starts the load. After that it opens
            // the coupon picker with the current params, and the reply arrives in onActivityResult
            // under REQUEST_CODE_COUPON.
            if (presenter.getPromotions() == null) {
                presenter.loadPromotions();
            } else {
                Promotions.Params params = presenter.getPromotionParams();
                Intent intent = new Intent(activity, PayCouponActivity.class);
                intent.putExtra("order_type", params.orderType);
                intent.putExtra("supplier", params.channel);
                intent.putExtra("amount", params.amount);
                intent.putExtra("count", params.count);
                intent.putExtra("coupon_id", params.couponId);
                startActivityForResult(intent, PayCouponActivity.REQUEST_CODE_COUPON);
            }

        } else if (v.getId() == R.id.layout_promotion) {
            //优惠券
            presenter.getPromotionParams().couponId = null;
            // The coupon id is cleared before reloading, so the reload is not limited to a
            // previously chosen coupon.
            presenter.loadPromotions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results are handled; a cancelled pick or coupon choice leaves every field
        // as it was.
        if (resultCode == Activity.RESULT_OK) {
            // Request 40 is a contact pick. Its first row fills the phone and, when that row is a
            // single edit text, the first name field.
            if (requestCode == 40) {
                //选择了联系人
                ContentResolver contentResolver = getActivity().getContentResolver();
                // The picked contact's URI is queried with no projection; only the first row is
                // read.
                Cursor cursor = contentResolver.query(data.getData(), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts
                            .DISPLAY_NAME));
                    // The cursor itself is handed to the phone layout, which reads the number from
                    // it.
                    mMobileLayout.setCursor(cursor);
                    if (layoutCustomerNames.getChildAt(0) instanceof MaterialEditText) {
                        ((MaterialEditText) layoutCustomerNames.getChildAt(0)).setText(name);
                    }
                }
            } else if (requestCode == PayCouponActivity.REQUEST_CODE_COUPON) {
                // An empty reply is stored as "-1" rather than null, so the reload carries a value
                // distinct from the null that other paths reset the id to.
                final String couponId = data.getStringExtra("coupon_id");
                if (TextUtils.isEmpty(couponId)) {
                    presenter.getPromotionParams().couponId = "-1";
                } else {
                    presenter.getPromotionParams().couponId = couponId;
                }
                presenter.loadPromotions();
            }
        }
    }

    /**
     * get cancel policy data.
     *
     * @param result json object result.
     */
    @Override
    public void onCancelPolicyLoaded(Result<JsonObject> result) {
        // Any non-zero code shows the server message and closes the whole order screen.
        if (result.code != 0) {
            UiHelper.showToast(result.message);
            activity.finish();
        } else {
            // When the cancelPolicy key is missing, the text set in init stays, and the rate
            // plan's description is left as it was.
            if (result.data != null && result.data.has("cancelPolicy")) {
                RoomEvent event = presenter.getRoomEvent();
                event.ratePlan.cancelPolicyDesc = result.data.get("cancelPolicy").getAsString();
                tvCancelRules.setText(event.ratePlan.cancelPolicyDesc);
            }
        }
    }

    /**
     * 入住信息校验
     *
     * @return null if failed else customer names
     */
    public String[] validateOrderInput() {
        // Stays null on any failure; on success it holds one name per row, in row order.
        String[] res = null;
        // The phone is checked first; if it fails, the method returns null without looking at
        // names or email.
        if (!Validator.isPhoneNumber(mMobileLayout.getMobile())) {
            UiHelper.showToast("请填入住人真实手机号~");
            mMobileLayout.focusEditText(true);
            Preconditions.showKeyboard(activity, etEmail);
        } else {
            // The number of rows matches event.rooms, because setRoomCount adds and removes rows
            // to keep them equal.
            int count = layoutCustomerNames.getChildCount();
            res = new String[count];
            if (presenter.getRoomEvent().ratePlan.isAbroadPrice) {
                // 海外酒店
                for (int n = 0; n < count; n++) {
                    // Each abroad row is a container holding separate last-name and first-name
                    // fields, found by their ids inside that row.
                    MaterialEditText etLastName = (MaterialEditText) layoutCustomerNames
                            .getChildAt(n).findViewById(R.id.tv_customer_last_name);
                    MaterialEditText etFirstName = (MaterialEditText) layoutCustomerNames
                            .getChildAt(n).findViewById(R.id.tv_customer_first_name);
                    final String lastName = etLastName.getText().toString();
                    final String firstName = etFirstName.getText().toString();
                    // Stops at the first row with either part empty, so later rows are not
                    // checked.
                    if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
                        UiHelper.showToast("请填写入住人姓名");
                        return null;
                    }
                    //姓名以逗号分割，名在前姓在后
                    res[n] = firstName + "," + lastName;
                }
            } else {
                // Domestic rows are the edit texts themselves, so each child is cast directly.
                for (int n = 0; n < count; n++) {
                    MaterialEditText etName = (MaterialEditText) layoutCustomerNames
                            .getChildAt(n);
                    final String tempName = etName.getText().toString();
                    if (TextUtils.isEmpty(tempName)) {
                        UiHelper.showToast("请填写入住人姓名");
                        etName.requestFocus();
                        Preconditions.showKeyboard(activity, etName);
                        return null;
                    }
                    res[n] = tempName;
                }
            }

            // Email is only required when its field is visible; init shows it only for abroad rate
            // plans.
            if (layoutEmail.getVisibility() == View.VISIBLE && !Validator.isEmail(etEmail.getText().toString())) {
                UiHelper.showToast("请填写入住人真实邮箱");
                etEmail.requestFocus();
                Preconditions.showKeyboard(activity, etEmail);
                return null;
            }
            // From here the method fills in missing arrival times on the shared event, so a
            // successful call also changes the order the presenter will submit.
            RoomEvent event = presenter.getRoomEvent();

            // When no earliest time is set: for a today check-in it becomes now plus 10 minutes
            // (15:20 gives 15:30), and an empty latest time becomes 06:00 the next day. For other
            // dates with no latest time the window is 14:00 to 23:00; if a latest time exists, the
            // earliest becomes 08:00.
            if (TextUtils.isEmpty(event.earliestArrivalTime)) {
                if (event.inDateStr.contains("今天")) {
                    calendar.setTimeInMillis(System.currentTimeMillis() + MINUTE * 10);
                    event.earliestArrivalTime = DateUtils2.formatDate(calendar.getTime());
                    if (TextUtils.isEmpty(event.latestArrivalTime)) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        event.latestArrivalTime = DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd") + " 06:00";
                    }
                } else if (TextUtils.isEmpty(event.latestArrivalTime)) {
                    event.earliestArrivalTime = event.arrivalDate + " 14:00";
                    event.latestArrivalTime = event.arrivalDate + " 23:00";
                } else {
                    event.earliestArrivalTime = event.arrivalDate + " 08:00";
                }
            }
            // The latest time may still be empty when an earliest time already existed. It becomes
            // 06:00 after today, or 23:00 on the arrival date.
            if (TextUtils.isEmpty(event.latestArrivalTime)) {
                if (event.inDateStr.contains("今天")) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    event.latestArrivalTime = DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd") + " 06:00";
                } else {
                    event.latestArrivalTime = event.arrivalDate + " 23:00";
                }
            }
            // The stored times lack seconds, so ":00" is appended before parsing.
            if (event.inDateStr.contains("今天")) {
                long earliestTime = DateUtils2.parseDate(event.earliestArrivalTime + ":00").getTime();
                if (earliestTime < System.currentTimeMillis() + MINUTE * 30 / 60) {
                    calendar.setTimeInMillis(System.currentTimeMillis() + MINUTE * 10);
                    event.earliestArrivalTime = DateUtils2.formatDate(calendar.getTime());
                }
                long latestTime = DateUtils2.parseDate(event.latestArrivalTime + ":00").getTime();
                // If the latest time is less than ten minutes after the earliest, it is pushed to
                // one hour after the earliest. For example, earliest 23:30 and latest 23:35 give a
                // latest of 00:30 the next day.
                if (latestTime < earliestTime + MINUTE * 10) {
                    calendar.setTimeInMillis(earliestTime + MINUTE * 60);
                    event.latestArrivalTime = DateUtils2.formatDate(calendar.getTime());
                }
            }
        }
        return res;
    }

    /**
     * @param event hotel room event.
     */
    private void updatePaymentInfo(RoomEvent event) {
        // Resets the shared promotion params to the event's current price and room count and drops
        // any chosen coupon or activity, so the next load starts fresh.
        Promotions.Params params = presenter.getPromotionParams();
        params.amount = event.orderPrice;
        params.count = event.rooms;
        params.activityId = null;
        params.couponId = null;
        // Promotions apply only to prepaid rate plans with no guarantee price. The promotion and
        // total-price rows are shown together and hidden together.
        if (presenter.getGuaranteePrice() <= 0 && TextUtils.equals(event.ratePlan.paymentType, "Prepay")) {//需要担保就不显示优惠券了
            if (mPromotionLayout.getVisibility() != View.VISIBLE) {
                mPromotionLayout.setVisibility(View.VISIBLE);
                layoutTotalPrice.setVisibility(View.VISIBLE);
            }
            // The total shown is the undiscounted orderPrice; loadPromotions is then asked for
            // reductions against it.
            tvTotalPrice.setText(FormatUtils.formatYuan(event.orderPrice));
            presenter.loadPromotions();
        } else if (mPromotionLayout.getVisibility() == View.VISIBLE) {
            mPromotionLayout.setVisibility(View.GONE);
            layoutTotalPrice.setVisibility(View.GONE);
        }
    }

    /**
     * 房间规则
     *
     * @param rooms 房间数量
     */
    private void setRoomCount(int rooms) {
        RoomEvent event = presenter.getRoomEvent();
        // Nothing happens when the count is unchanged, including no repricing, so a call with the
        // current count leaves every label and price as it is.
        if (event.rooms != rooms) {
            tvBookRoomCount.setText(String.format(Locale.CHINA, "%s间", rooms));
            if (event.rooms < rooms) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Only the difference is added or removed. Going from 2 to 4 rooms inflates 2
                // rows; going from 4 to 2 removes the rows at indexes 2 and 3, so names already
                // typed in earlier rows are kept.
                int size = rooms - event.rooms;
                for (int i = 0; i < size; i++) {
                    if (event.ratePlan.isAbroadPrice) {
                        //海外酒店
                        View item = inflater.inflate(R.layout.hotel_check_in_text, layoutCustomerNames, false);
                        layoutCustomerNames.addView(item);
                    } else {
                        View item = inflater.inflate(R.layout.material_edit_text, layoutCustomerNames, false);
                        layoutCustomerNames.addView(item);
                    }
                }
            } else {
                layoutCustomerNames.removeViews(rooms, event.rooms - rooms);
            }
            //当前仅有一个客户时，隐藏横线
            if (event.ratePlan.isAbroadPrice) {
                // Abroad rows are two-field containers, so their underlines stay as inflated.
            } else if (rooms == 1) {
                ((MaterialEditText) layoutCustomerNames.getChildAt(0)).setHideUnderline(true);
            } else {
                // Only the last domestic row hides its underline; every earlier row has it shown
                // again, because a row that used to be last may now be followed by new rows.
                int size = layoutCustomerNames.getChildCount();
                for (int i = 0; i < size; i++) {
                    if (i == size - 1) {
                        ((MaterialEditText) layoutCustomerNames.getChildAt(i)).setHideUnderline(true);
                    } else {
                        ((MaterialEditText) layoutCustomerNames.getChildAt(i)).setHideUnderline(false);
                    }
                }
            }
            event.rooms = rooms;
            // The order price is the rate plan's price times rooms, e.g. 288 × 3 = 864.
            event.orderPrice = event.ratePlan.price * rooms;

            float guaranteePrice = 0;
            // Guarantee pricing is redone only when setupGuarantee marked the guarantee as
            // selected; otherwise guaranteePrice stays 0 for the slot repricing below.
            if (presenter.isGuaranteeSelected()) {
                Room.GuaranteeRule guaranteeRule = event.ratePlan.guaranteeRule;
                // For a time guarantee the amount is scaled by rooms, but the presenter is updated
                // only when a guarantee price is already active, meaning the selected slot fell
                // inside the guarantee window.
                if (guaranteeRule.isTimeGuarantee) {
                    guaranteePrice = guaranteeRule.guaranteeAmount * rooms;
                    if (presenter.getGuaranteePrice() > 0) {
                        presenter.setGuaranteePrice(guaranteePrice);
                    }
                } else if (guaranteeRule.isAmountGuarantee) {
                    // An amount guarantee applies only from the rule's room threshold upward;
                    // below it the presenter's price is set to 0.
                    if (rooms >= event.ratePlan.guaranteeRule.amount) {
                        if (TextUtils.equals("FirstNightCost", guaranteeRule.guaranteeTypeCode)) {
                            // With the first-night rule, the per-night share is scaled by rooms:
                            // 600 over 3 nights for 2 rooms gives 200 × 2 = 400. The full-night
                            // rule gives amount × rooms, and any other code guarantees the whole
                            // order price.
                            guaranteePrice = (guaranteeRule.guaranteeAmount / event.totalDays) * rooms;
                        } else if (TextUtils.equals("FullNightCost", guaranteeRule.guaranteeTypeCode)) {
                            guaranteePrice = guaranteeRule.guaranteeAmount * rooms;
                        } else {
                            guaranteePrice = event.orderPrice;
                        }
                        presenter.setGuaranteePrice(guaranteePrice);
                    } else {
                        presenter.setGuaranteePrice(0);
                    }
                } else {
                    guaranteePrice = guaranteeRule.guaranteeAmount * rooms;
                    presenter.setGuaranteePrice(guaranteePrice);
                }
            }

            // A slot whose original timePrice was non-zero gets the new guarantee price; free
            // slots stay free.
            if (!ListUtils.isNullOrEmpty(guaranteeTimes)) {
                for (GuaranteeTime time : guaranteeTimes) {
                    if (time.timePrice > 0) {
                        time.price = guaranteePrice;
                    }
                }
                // The remembered slot is redrawn and its price pushed to the presenter, and the
                // latest arrival time is rebuilt with the same next-day rule as the picker.
                GuaranteeTime time = guaranteeTimes.get(selectedTimeIndex);
                tvLastArrivalTime.setText(time.label);
                if (time.price > 0) {
                    tvLastArrivalTime.append(String.format("    需担保%s", FormatUtils.formatYuan(time.price)));
                    presenter.setGuaranteePrice(time.price);
                }
                if (time.label.contains("凌晨")) {
                    calendar.setTime(DateUtils2.parseDate(event.arrivalDate + " 12:00:00"));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    event.latestArrivalTime = DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd") + " " + time.time;
                } else {
                    event.latestArrivalTime = event.arrivalDate + " " + time.time;
                }
            }
            // The activity's pay info, the promotion params and the presenter's order info are
            // refreshed from the updated event, in the same order as after a slot pick.
            activity.updatePayInfo(event);
            updatePaymentInfo(event);
            presenter.refreshOrderInfo();
        }
    }


    /**
     * @param event hotel room event.
     */
    private void buildArrivalTimes(RoomEvent event) {
        // The window runs from the start hour to the end hour, with 30 (06:00 the next day) when
        // there is no end. An end at or before the start is moved forward a day: start 14 and end
        // 2 give end 26, so there are 13 slots, 14:00 up to 02:00 with the past-midnight prefix.
        final int minHour = event.limitArrival.get("start").getAsInt();
        final int maxHour;
        if (event.limitArrival.has("end")) {
            maxHour = event.limitArrival.get("end").getAsInt();
        } else {
            maxHour = 30;
        }
        int endHour = maxHour <= minHour ? (maxHour + 24) : maxHour;
        int dataLength = endHour - minHour + 1;

        guaranteeTimes = new ArrayList<>();
        for (int i = 0; i < dataLength; i++) {
            int hour = minHour + i;
            GuaranteeTime time = new GuaranteeTime();
            // Hours under 10 are zero-padded, so 9 becomes "09:00". Hours from 24 are shifted back
            // by 24 and labelled with the past-midnight prefix.
            if (hour < 24) {
                time.label = (hour < 10 ? "0" + hour + ":" + "00" : hour + ":" + "00");
                time.time = time.label;
            } else {
                hour -= 24;
                time.time = "0" + hour + ":" + "00";
                time.label = "凌晨" + time.time;
            }
            // No price is assigned in this builder, so these slots keep the defaults of
            // GuaranteeTime.
            guaranteeTimes.add(time);
        }
    }

    /**
     * @param event hotel room event.
     */
    private void buildTimeGuaranteeTimes(RoomEvent event) {
        Room.GuaranteeRule guaranteeRule = event.ratePlan.guaranteeRule;
        // A time guarantee with neither bound set is charged as a flat amount, and the arrival
        // picker is hidden.
        if (TextUtils.isEmpty(guaranteeRule.startTime) && TextUtils.isEmpty(guaranteeRule.endTime)) {
            presenter.setGuaranteePrice(guaranteeRule.guaranteeAmount);
            getView().findViewById(R.id.layout_last_arrival_time).setVisibility(View.GONE);
        } else {
            final int guaranteeStart;
            int guaranteeEnd;
            if (!TextUtils.isEmpty(guaranteeRule.startTime)) {
                if (guaranteeRule.startTime.contains(":")) {
                    // Only the hour before the colon is read, so "18:30" gives 18. Text that does
                    // not parse gives -1.
                    guaranteeStart = FormatUtils.parseIntOrDefault((guaranteeRule.startTime).substring(0, guaranteeRule.startTime.indexOf(":")), -1);
                } else {
                    guaranteeStart = FormatUtils.parseIntOrDefault(guaranteeRule.startTime, -1);
                }
            } else {
                guaranteeStart = -1;
            }
            if (!TextUtils.isEmpty(guaranteeRule.endTime)) {
                if (guaranteeRule.endTime.contains(":")) {
                    guaranteeEnd = FormatUtils.parseIntOrDefault((guaranteeRule.endTime).substring(0, guaranteeRule.endTime.indexOf(":")), -1);
                } else {
                    guaranteeEnd = FormatUtils.parseIntOrDefault(guaranteeRule.endTime, -1);
                }
                // An end hour before the start wraps to the next day: start 20 and end 2 give 26,
                // which matches the slot hours above 24.
                if (guaranteeEnd > 0 && guaranteeEnd < guaranteeStart) {
                    guaranteeEnd += 24;
                }
            } else {
                guaranteeEnd = -1;
            }
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            // For a today check-in after noon, the first slot is two hours from the current hour
            // (15 gives 17); otherwise slots start at 14. They always end at 30, so the default
            // run has 17 slots, 14 to 30.
            final int minHour = event.inDateStr.contains("今天") && (currentHour >= 12) ? currentHour + 2 : 14;
            final int maxHour = 30;


            final int dataLength = maxHour - minHour + 1;

            guaranteeTimes = new ArrayList<>();
            for (int i = 0; i < dataLength; i++) {
                int hour = minHour + i;
                GuaranteeTime time = new GuaranteeTime();
                if (hour < 24) {
                    time.time = (hour < 10 ? "0" + hour + ":" + "00" : hour + ":" + "00");
                    time.label = time.time;
                } else {
                    time.time = "0" + (hour - 24) + ":" + "00";
                    time.label = "凌晨" + time.time;
                }

                // With no end bound, every slot at or after the start hour is charged; a start of
                // -1 therefore charges every slot. With an end bound, only slots from start to end
                // inclusive are charged. timePrice keeps this original charge so setRoomCount can
                // reprice just these slots.
                if (guaranteeEnd == -1) {
                    float price = 0;
                    if (hour >= guaranteeStart) {
                        price = event.ratePlan.guaranteeRule.guaranteeAmount;
                    }
                    time.timePrice = time.price = price;
                } else {
                    float price = 0;
                    if (hour >= guaranteeStart && hour <= guaranteeEnd) {
                        price = event.ratePlan.guaranteeRule.guaranteeAmount;
                    }
                    time.timePrice = time.price = price;
                }
                guaranteeTimes.add(time);
            }
        }
    }

    /**
     * 担保规则
     *
     * @param event hotel room event.
     */
    private void setupGuarantee(RoomEvent event) {
        // Any active guarantee marks the presenter as guarantee-selected, which is what makes
        // setRoomCount recompute guarantee prices.
        if (event.ratePlan.guaranteeRule != null && event.ratePlan.guaranteeRule.guarantee) {
            presenter.setGuaranteeSelected(true);
            Room.GuaranteeRule guaranteeRule = event.ratePlan.guaranteeRule;
            // For the channel matched here, the supplier's limitArrival window sets the slot
            // hours. Without a start value, a time guarantee falls back to
            // buildTimeGuaranteeTimes; any other rule becomes a flat price with the picker hidden.
            if (TextUtils.equals(event.channel, "ctrip")) {
                if (event.limitArrival == null || !event.limitArrival.has("start")) {
                    if (guaranteeRule.isTimeGuarantee) {
                        buildTimeGuaranteeTimes(event);
                    } else {
                        presenter.setGuaranteePrice(guaranteeRule.guaranteeAmount);
                        getView().findViewById(R.id.layout_last_arrival_time).setVisibility(View.GONE);
                    }
                    return;
                }
                final int minHour = event.limitArrival.get("start").getAsInt();
                final int maxHour;
                if (event.limitArrival.has("end")) {
                    maxHour = event.limitArrival.get("end").getAsInt();
                } else {
                    maxHour = 30;
                }
                int endHour = maxHour <= minHour ? (maxHour + 24) : maxHour;

                Room.GuaranteeRule rule = event.ratePlan.guaranteeRule;
                final int guaranteeStart;
                int guaranteeEnd;
                // Only time guarantees carry a guarantee window; other rules use -1 for both
                // bounds.
                if (rule.isTimeGuarantee) {
                    if (!TextUtils.isEmpty(rule.startTime)) {
                        if (rule.startTime.contains(":")) {
                            guaranteeStart = FormatUtils.parseIntOrDefault((rule.startTime).substring(0, rule.startTime.indexOf(":")), -1);
                        } else {
                            guaranteeStart = FormatUtils.parseIntOrDefault(rule.startTime, -1);
                        }
                    } else {
                        guaranteeStart = -1;
                    }
                    if (!TextUtils.isEmpty(rule.endTime)) {
                        if (rule.endTime.contains(":")) {
                            guaranteeEnd = FormatUtils.parseIntOrDefault((rule.endTime).substring(0, rule.endTime.indexOf(":")), -1);
                        } else {
                            guaranteeEnd = FormatUtils.parseIntOrDefault(rule.endTime, -1);
                        }
                    } else {
                        guaranteeEnd = -1;
                    }
                } else {
                    guaranteeEnd = -1;
                    guaranteeStart = -1;
                }
                // With no start hour, the whole amount becomes the presenter's guarantee price.
                // The loop below then charges that price to every slot when it is above 0.
                if (guaranteeStart == -1) {
                    presenter.setGuaranteePrice(rule.guaranteeAmount);
                } else if (guaranteeEnd > 0 && guaranteeEnd < guaranteeStart) {
                    guaranteeEnd += 24;
                }

                final int dataLength = endHour - minHour + 1;
                guaranteeTimes = new ArrayList<>();
                for (int i = 0; i < dataLength; i++) {
                    int hour = minHour + i;
                    GuaranteeTime time = new GuaranteeTime();
                    if (hour < 24) {
                        time.label = (hour < 10 ? "0" + hour + ":" + "00" : hour + ":" + "00");
                        time.time = time.label;
                    } else {
                        time.time = "0" + (hour - 24) + ":" + "00";
                        time.label = "凌晨" + time.time;
                    }
                    // A positive presenter guarantee price overrides the window, so every slot is
                    // charged the same.
                    if (presenter.getGuaranteePrice() > 0) {
                        time.price = time.timePrice = presenter.getGuaranteePrice();
                    } else {
                        if (guaranteeEnd == -1) {
                            float price = 0;
                            if (hour >= guaranteeStart) {
                                price = event.ratePlan.guaranteeRule.guaranteeAmount;
                            }
                            time.timePrice = time.price = price;
                        } else {
                            float price = 0;
                            if (hour >= guaranteeStart && hour <= guaranteeEnd) {
                                price = event.ratePlan.guaranteeRule.guaranteeAmount;
                            }
                            time.timePrice = time.price = price;
                        }
                    }
                    guaranteeTimes.add(time);
                }
            } else {
                // Amount guarantees build no slots here; their price is set in setRoomCount once
                // the room count meets the rule's threshold. Any other rule is a flat amount, and
                // the picker is hidden.
                if (guaranteeRule.isTimeGuarantee) {
                    buildTimeGuaranteeTimes(event);
                } else if (!guaranteeRule.isAmountGuarantee) {
                    presenter.setGuaranteePrice(guaranteeRule.guaranteeAmount);
                    getView().findViewById(R.id.layout_last_arrival_time).setVisibility(View.GONE);
                }
            }
        } else {
            // Without a guarantee, slots are built from limitArrival when it has a start hour;
            // otherwise the arrival row is hidden.
            if (event.limitArrival != null && event.limitArrival.has("start")) {
                buildArrivalTimes(event);
            } else {
                getView().findViewById(R.id.layout_last_arrival_time).setVisibility(View.GONE);
            }
        }

    }

    /**
     * basic info setup
     */
    public void init() {
        RoomEvent event = presenter.getRoomEvent();
        // Clamps the room-count range so it holds at least one room and max is never below min;
        // min 0 and max 0 become 1 and 1.
        if (event.ratePlan.minAmount < 1) {
            event.ratePlan.minAmount = 1;
        }
        if (event.ratePlan.maxAmount < event.ratePlan.minAmount) {
            event.ratePlan.maxAmount = event.ratePlan.minAmount;
        }
        tvHotelName.setText(event.hotelName);
        // Abroad rate plans get a help icon explaining how to split names, and the email field
        // that validateOrderInput then requires.
        if (event.ratePlan.isAbroadPrice) {
            final TextView tvCustomerTips = (TextView) getView().findViewById(R.id.tv_customer_name_tips);
            tvCustomerTips.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_about_wenhao, 0);
            tvCustomerTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setTitle("入住人填写说明").
                            setMessage("入住人姓名需要与实际入住人证件上的姓名保持一致 姓名只能填写英文或拼音。如张三丰，姓填写zhang、 名填写sanfeng。").
                            show();
                }
            });
            layoutEmail.setVisibility(View.VISIBLE);
        }

        // Check-in date, check-out date and night count are shown as colored HTML spans in one
        // line.
        tvHotelDateTime.setText(DisplayUtils.fromHtml("<font color=\"#888888\">入住</font><font color=\"#111111\">" + event.inDateStr + "</font>" +
                "<font color=\"#888888\">&nbsp;&nbsp;&nbsp;离店</font><font color=\"#111111\">" + event.outDateStr + "&nbsp;&nbsp;&nbsp;" + event.totalDays + "晚</font>"));
        mMobileLayout.setMobile(event.mobile);
        tvCancelRules.setText(event.ratePlan.cancelPolicyDesc);

        tvRoomInfo.setText(String.format("%1$s   %2$s", event.name == null ? "" : event.name
                , event.ratePlan.name == null ? "" : event.ratePlan.name));

        // Guarantee setup must run first, because setRoomCount reprices guaranteeTimes and reads
        // the guarantee-selected flag that it sets.
        setupGuarantee(event);

        // Starting at the minimum count inflates the first name rows and computes the first order
        // and guarantee prices.
        setRoomCount(event.ratePlan.minAmount);
    }
}
