/*
 * Runs the hotel order form: the stay summary, the room count with one guest name row per room,
 * the latest arrival time with any guarantee deposit, and the coupon and platform promotion
 * discounts. The presenter owns the shared RoomEvent, the promotion request parameters and the
 * guarantee prices. This fragment edits them and reports each change to the host
 * HotelOrderActivity through doChange and setNeedPay. init must run once the presenter is set and
 * the views are bound, because it builds the arrival-time slot list that the room-count and
 * arrival-time pickers later reprice. Each change of rooms or arrival time ends in
 * checkPromotions, which resets the discount selection and, for prepaid orders with no guarantee,
 * queries promotions again.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonParser;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.listener.OnItemChoiceListener;
import com.ralrovio.android.prilalio.life.model.hotel.GuaranteeTime;
import com.ralrovio.android.prilalio.life.model.hotel.OrderRoom;
import com.ralrovio.android.prilalio.life.model.hotel.RoomEvent;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.BaseFragment;
import com.ralrovio.android.prilalio.life.ui.order.PayCouponActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.VerificationUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;

import rx.Subscription;

/**
 * View side of HotelOrderContract. It also receives the contact-pick request from MobileLayout and
 * clicks on the coupon and promotion rows.
 */
public class HotelOrderFragment extends BaseFragment implements HotelOrderContract.OrderView, MobileLayout.OnChoiceContactListener, View.OnClickListener {

  @BindView(R.id.tv_promotions_title) TextView tv_promotions_title;
  @BindView(R.id.tv_promotions_tips) TextView tv_promotions_tips;
  @BindView(R.id.layout_promotions) View layout_promotions;
  @BindView(R.id.layout_total_price) View layout_total_price;
  @BindView(R.id.tv_total_price) TextView tvTotalPrice;
  @BindView(R.id.layout_my_coupon) View layoutCoupon;
  @BindView(R.id.tv_coupon) TextView tvCoupon;
  @BindView(R.id.radio_check_state) AppCompatRadioButton radioCheckState;
  @BindView(R.id.tv_coupon_reduce) TextView tvCouponReduce;
  @BindView(R.id.tv_activity_promotion_reduce) TextView tvPromotionReduce;
  @BindView(R.id.mContentLoadingProgressBar) ContentLoadingProgressBar mContentLoadingProgressBar;

  @BindView(R.id.layout_email) View layout_email;
  @BindView(R.id.tv_hotel_name) TextView tvHotelName;
  @BindView(R.id.tv_hotel_date_time) TextView tvHotelDateTime;
  @BindView(R.id.tv_cancel_rules) TextView tvCancelRules;
  @BindView(R.id.tv_book_room_count) TextView tvRoomCount;
  @BindView(R.id.tv_last_arrival_time) TextView tvLastArrivalTime;
  @BindView(R.id.tv_room_info) TextView tvRoomInfo;
  @BindView(R.id.ml_in_hotel_person_phone) MobileLayout mMobileLayout;
  @BindView(R.id.et_email) MaterialEditText etMail;
  @BindView(R.id.layout_customer_names) LinearLayout layout_customer_names;
  /**
   * Room-count picker, built on first use, so the maximum count it offers is fixed by the rate
   * plan seen when it first opens.
   */
  private SingleChoiceBottomDialog roomsAlertDialog;

  /**
   * Holds the current time between uses. Each branch that shifts it to another day resets it to
   * System.currentTimeMillis() right after, because init reads the hour from it and the today
   * branches add one day to it.
   */
  private Calendar mCalendar;
  private HotelOrderContract.Presenter mPresenter;
  /**
   * Arrival-time picker, built on first use around the guaranteeTimeList instance that exists
   * then. A later init assigns a new list that this cached dialog does not see.
   */
  private LastInTimeDialog lastInTimeDialog;
  private HotelOrderActivity hotelOrderActivity;
  /**
   * Arrival-time slots built by init. When check-in is today, index 0 is the empty-time entry for
   * arriving within an hour, followed by hourly entries up to 06:00 the next morning. Otherwise
   * there are 17 hourly entries from 14:00 to 06:00. Entries past midnight carry the 凌晨 label
   * prefix and a "0H:00" time.
   */
  private List<GuaranteeTime> guaranteeTimeList;
  /**
   * Index of the chosen slot in guaranteeTimeList. It starts at 1 to match the slot init selects
   * by default, and doAddRoom reprices that slot.
   */
  private int currentSelected = 1;
  /**
   * Set by the international booking result so the next doAddRoom recalculates even when the room
   * count is unchanged. doAddRoom clears it.
   */
  private boolean ratesChanged;

  public static HotelOrderFragment newInstance() {
    return new HotelOrderFragment();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be a HotelOrderActivity; any other host makes this cast throw
    // ClassCastException on attach.
    hotelOrderActivity = (HotelOrderActivity) context;
  }

  @Override protected int getLayoutId() {
    return R.layout.fm_hotel_order;
  }

  @Override protected void afterViews() {
    mMobileLayout.setChoiceContactListener(this);
    // Captures the time the view is created. init takes its current hour from this instance.
    mCalendar = Calendar.getInstance();
    layoutCoupon.setOnClickListener(this);
  }

  @Override public void setPresenter(@NonNull HotelOrderContract.Presenter presenter) {
    mPresenter = AndroidUtils.checkNotNull(presenter);
  }

  @Override public void setSubscriptions(Subscription... subscriptions) {
    addSubscriptions(subscriptions);
  }

  /**
   * Puts the discount area into a neutral loading state. The coupon row is disabled, both
   * reductions show zero, and the amount due goes back to the undiscounted orderPrice. The
   * promotion check is hidden, and the promotion row stops being clickable until showPromotions
   * enables it again.
   */
  @Override public void queryCouponStart() {
    mContentLoadingProgressBar.show();
    layoutCoupon.setEnabled(false);
    tvCoupon.setText("");
    tvCouponReduce.setText("-￥0");
    tvPromotionReduce.setText("-￥0");
    hotelOrderActivity.setNeedPay("￥" + mPresenter.getRoomEvent().orderPrice);
    if (radioCheckState.getVisibility() != View.INVISIBLE) {
      radioCheckState.setVisibility(View.INVISIBLE);
    }
    if (tv_promotions_tips.getVisibility() == View.VISIBLE) {
      tv_promotions_tips.setVisibility(View.GONE);
    }
    layout_promotions.setOnClickListener(null);
  }

  /**
   * Re-enabling the coupon row lets the user tap it again; onClick queries again when the
   * presenter holds no Promotions.
   */
  @Override public void queryCouponError(String error) {
    mContentLoadingProgressBar.hide();
    tvCoupon.setText(error);
    tvCoupon.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
    layoutCoupon.setEnabled(true);
  }

  /**
   * Applies a promotion result. target names the discount that was applied: "unavailable" for
   * none, "platform" for the activity, "coupon" for a coupon and "mixed" for both. Each applied
   * discount sets the shown reduction, the amount due from payPrice, and the activity or coupon id
   * in the presenter's promotion params. A null result shows that no coupon can be used.
   */
  @Override public void showPromotions(Promotions promotions) {
    mContentLoadingProgressBar.hide();
    layoutCoupon.setEnabled(true);

    if (promotions == null) {
      tvCoupon.setText(R.string.no_coupon_use);
      tvCoupon.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
    } else {
      // The activity banner is shown whenever the result carries an activity, whatever the target.
      if (promotions.activity != null && !promotions.activity.isJsonNull()) {
        if (layout_promotions.getVisibility() != View.VISIBLE) {
          layout_promotions.setVisibility(View.VISIBLE);
        }
        tv_promotions_title.setText(promotions.activity.get("title").getAsString());
        tv_promotions_title.setFocusable(true);
        tv_promotions_title.requestFocus();
      }
      // No discount applies here. A positive couponNum is still shown in red as a coupon count,
      // and a visible promotion banner gets the not_enough tip.
      if ("unavailable".equals(promotions.target)) {
        if (promotions.couponNum > 0) {
          tvCoupon.setText(getString(R.string.coupon_num, promotions.couponNum));
          tvCoupon.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_red));
        } else {
          tvCoupon.setText(R.string.no_coupon_use);
          tvCoupon.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
        }
        if (layout_promotions.getVisibility() == View.VISIBLE) {
          tv_promotions_tips.setText(R.string.not_enough);
          tv_promotions_tips.setVisibility(View.VISIBLE);
        }
      } else if ("platform".equals(promotions.target)) {
        // An activity mutex of 0 keeps the coupon count visible next to the platform discount. Any
        // other value shows the not_use_coupon text instead.
        if (promotions.activity.get("mutex").getAsInt() == 0) {
          if (promotions.couponNum > 0) {
            tvCoupon.setText(getString(R.string.coupon_num, promotions.couponNum));
            tvCoupon.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_red));
          } else {
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
          }
        } else {
          tvCoupon.setText(R.string.not_use_coupon);
          tvCoupon.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
        }
        float platformPrice = promotions.activity.get("deductionPrice").getAsFloat();
        tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformPrice));
        radioCheckState.setVisibility(View.VISIBLE);
        radioCheckState.setChecked(true);
        // The amount due now comes from payPrice, in place of the full orderPrice set in
        // queryCouponStart.
        hotelOrderActivity.setNeedPay(StringUtils.formatPrice(promotions.payPrice));
        mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
      } else if ("coupon".equals(promotions.target)) {
        float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
        tvCoupon.setText(StringUtils.formatPrice(couponPrice));
        tvCoupon.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_orange));
        // The coupon reduction reuses the formatted text just set, prefixed with a minus.
        tvCouponReduce.setText("-" + tvCoupon.getText());
        // With a visible promotion banner, a coupon mutex of 0 only shows the not_enough tip.
        // Otherwise the promotion is shown unchecked and the banner becomes clickable; a tap
        // clears couponId and queries again (see onClick).
        if (layout_promotions.getVisibility() == View.VISIBLE) {
          if (promotions.coupon.get("mutex").getAsInt() == 0) {
            tv_promotions_tips.setText(R.string.not_enough);
            tv_promotions_tips.setVisibility(View.VISIBLE);
          } else {
            tv_promotions_tips.setText(R.string.not_use_promotions);
            tv_promotions_tips.setVisibility(View.VISIBLE);
            radioCheckState.setVisibility(View.VISIBLE);
            radioCheckState.setChecked(false);
            layout_promotions.setOnClickListener(this);
          }
        }
        hotelOrderActivity.setNeedPay(StringUtils.formatPrice(promotions.payPrice));
        mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
      } else if ("mixed".equals(promotions.target)) {
        float platformPrice = promotions.activity.get("deductionPrice").getAsFloat();
        tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformPrice));
        radioCheckState.setVisibility(View.VISIBLE);
        radioCheckState.setChecked(true);
        hotelOrderActivity.setNeedPay(StringUtils.formatPrice(promotions.payPrice));
        mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
        float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
        tvCoupon.setText(StringUtils.formatPrice(couponPrice));
        tvCoupon.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_orange));
        tvCouponReduce.setText("-" + tvCoupon.getText());
        mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
      }
    }
  }

  @Override public String getPhone() {
    return mMobileLayout.getMobile();
  }

  @Override public String getEmail() {
    return etMail.getText().toString();
  }

  /**
   * isFastDoubleClick filters rapid repeat taps so a query or the coupon screen is not started
   * twice.
   */
  @Override public void onClick(View v) {
    if (!ViewUtils.isFastDoubleClick()) {
      if (v.getId() == R.id.layout_my_coupon) {
        // With no promotions loaded, a tap on the coupon row retries the query. Once they are
        // loaded, it opens PayCouponActivity with request code 33 and passes the current amount,
        // room count, channel and selected coupon.
        if (mPresenter.getPromotions() == null) {
          mPresenter.queryPromotions();
        } else {
          Promotions.Params params = mPresenter.getPromotionParams();
          Bundle extras = new Bundle(5);
          extras.putString("order_type", params.orderType);
          extras.putString("supplier", params.channel);
          extras.putFloat("amount", params.amount);
          extras.putInt("count", params.count);
          extras.putString("coupon_id", params.couponId);
          startForResult(PayCouponActivity.class, 33, extras);
        }
      } else if (v.getId() == R.id.layout_promotions) {
        // Tapping the promotion banner drops the chosen coupon, so the next query is made without
        // it.
        mPresenter.getPromotionParams().couponId = null;
        mPresenter.queryPromotions();
      }
    }
  }

  /**
   * Opens the system contact picker with request code 1. The result fills the mobile field in
   * onActivityResult.
   */
  @Override public void onChoiceContact() {
    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    startActivityForResult(intent, 1);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 1) {
        Cursor cursor = null;
        Cursor phone = null;
        ContentResolver contentResolver = getActivity().getContentResolver();
        try {
          cursor = contentResolver.query(data.getData(), null, null, null, null);
          if (cursor != null && cursor.moveToFirst()) {
            cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // The picked contact's _ID selects its phone rows. Only the first row's number is
            // used, and an empty number leaves the field unchanged.
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phone != null && phone.moveToFirst()) {
              String phoneNo = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
              if (!TextUtils.isEmpty(phoneNo)) {
                mMobileLayout.setMobile(phoneNo);
              }
            }
          }
        } finally {
          // The finally block hands both cursors to IOUtils.closeQuietly even when a query or
          // lookup throws, and either cursor may still be null there.
          IOUtils.closeQuietly(phone, cursor);
        }
      } else if (requestCode == 33) {
        String couponId = data.getStringExtra("coupon_id");
        // An empty or absent coupon id from the coupon screen is stored as "-1" instead of null
        // before promotions are queried again.
        if (TextUtils.isEmpty(couponId)) {
          mPresenter.getPromotionParams().couponId = "-1";
        } else {
          mPresenter.getPromotionParams().couponId = couponId;
        }
        mPresenter.queryPromotions();
      } else if (requestCode == 100) {
        // International booking result (request 100). Rate fields are overwritten only for the
        // extras present, and the per-room adult and child counts go to the presenter. The room
        // count becomes the number of OrderRoom entries.
        ArrayList<OrderRoom> orderRooms = data.getParcelableArrayListExtra("orderRooms");
        RoomEvent roomEvent = mPresenter.getRoomEvent();
        if (data.hasExtra("price")) {
          roomEvent.ratePlan.price = data.getFloatExtra("price", 0f);
        }
        if (data.hasExtra("averageRate")) {
          roomEvent.ratePlan.averageRate = data.getIntExtra("averageRate", 0);
        }
        if (data.hasExtra("nightlyRates")) {
          roomEvent.ratePlan.nightlyRates = new JsonParser().parse(data.getStringExtra("nightlyRates")).getAsJsonArray();
        }
        mPresenter.setOrderRoomAdultAndChildCount(orderRooms);
        // Forces doAddRoom to rerun the price and guarantee update even if the room count is the
        // same as before.
        ratesChanged = true;
        doAddRoom(orderRooms.size());
      }
    }
  }

  /**
   * Shows a toast when no RoomEvent is loaded, otherwise the room-type dialog for it.
   */
  @OnClick(R.id.tv_room_info) void roomDetail() {
    RoomEvent roomEvent = mPresenter.getRoomEvent();
    if (roomEvent == null) {
      UIHelper.showToast("暂无详情");
    } else {
      new RoomTypeInfoDialog(getActivity(), roomEvent, 1).show();
    }
  }

  @OnClick(R.id.layout_book_count) void choiceRooms() {
    RoomEvent roomEvent = mPresenter.getRoomEvent();
    // Foreign rate plans choose rooms and occupants in InternationalBookActivity (request 100).
    // Domestic ones use a bottom dialog listing room counts.
    if (roomEvent.ratePlan.isAbroadPrice) {
      Bundle extras = new Bundle(7);
      extras.putString("arrivalDate", roomEvent.arrivalDate);
      extras.putString("departureDate", roomEvent.departureDate);
      extras.putString("hotelId", roomEvent.hotelId);
      extras.putString("ratePlanId", roomEvent.ratePlan.planId);
      extras.putString("latestArrivalTime", roomEvent.latestArrivalTime);
      extras.putInt("max_amount", roomEvent.ratePlan.maxAmount);
      extras.putInt("rooms", roomEvent.rooms);
      startForResult(InternationalBookActivity.class, 100, extras);
    } else {
      if (roomsAlertDialog == null) {
        // The list length is maxAmount when it is between 1 and 10, otherwise 10. With maxAmount 4
        // the dialog offers the first 4 entries of hotel_rooms_array; with 0 or 15 it offers 10,
        // so the resource must hold at least 10 entries.
        int roomsLength = 10;
        if (roomEvent.ratePlan.maxAmount > 0 && roomEvent.ratePlan.maxAmount <= 10) {
          roomsLength = roomEvent.ratePlan.maxAmount;
        }
        String[] array = getResources().getStringArray(R.array.hotel_rooms_array);
        String[] roomsArray = new String[roomsLength];
        System.arraycopy(array, 0, roomsArray, 0, roomsLength);
        roomsAlertDialog = new SingleChoiceBottomDialog(getContext(), "选择房间数量", roomsArray);
        roomsAlertDialog.setOnItemChoiceListener(new OnItemChoiceListener() {
          @Override public void onChoice(int position, Object choice) {
            // Positions are zero-based, so the first entry means one room.
            doAddRoom(position + 1);
          }
        });
      }
      roomsAlertDialog.show();
    }
  }

  /**
   * Keeps one guest name row per room and recomputes orderPrice. Once init has built the slot
   * list, it also reprices the guarantee of the selected arrival slot, pushes the RoomEvent to the
   * activity and rechecks promotions.
   */
  private void doAddRoom(int rooms) {
    RoomEvent roomEvent = mPresenter.getRoomEvent();
    // Picking the same count again is a no-op unless new rates arrived from the international
    // booking result. init's doAddRoom(1) therefore does nothing when the event already has one room.
    if (roomEvent.rooms != rooms || ratesChanged) {
      ratesChanged = false;
      tvRoomCount.setText(rooms + "间");
      // Rows are added or trimmed so the child count of layout_customer_names matches the room
      // count. Going from 1 to 3 rooms inflates 2 rows; going from 3 to 1 removes the 2 rows from
      // index 1 and keeps the first. checkData relies on this count and on the row layout matching
      // isAbroadPrice.
      if (roomEvent.rooms < rooms) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < rooms - roomEvent.rooms; i++) {
          if (roomEvent.ratePlan.isAbroadPrice) {
            View view = mInflater.inflate(R.layout.check_in_text, layout_customer_names, false);
            layout_customer_names.addView(view);
          } else {
            View view = mInflater.inflate(R.layout.material_edit_text, layout_customer_names, false);
            layout_customer_names.addView(view);
          }
        }
      } else {
        if (roomEvent.ratePlan.isAbroadPrice) {
          layout_customer_names.removeViews(rooms, roomEvent.rooms - rooms);
        } else {
          layout_customer_names.removeViews(rooms, roomEvent.rooms - rooms);
        }
      }
      roomEvent.rooms = rooms;
      // Example: averageRate 300, totalDays 2 and 3 rooms give an orderPrice of 1800.
      roomEvent.orderPrice = roomEvent.ratePlan.averageRate * roomEvent.totalDays * rooms;
      // guaranteeTimeList is null during init's first doAddRoom(1), so the guarantee, doChange and
      // promotion steps are skipped until init has built the slots.
      if (guaranteeTimeList != null) {
        if ("elong".equals(roomEvent.channel)) {
          // Amount guarantee for elong: from guaranteeRule.amount rooms upward, every slot charges
          // the same deposit. FirstNightCost is one night per room (300 × 3 = 900 in the example
          // above), FullNightCost is the whole orderPrice, and any other type gives 0. Below that
          // count, the base price and each slot's timePrice are restored.
          if (mPresenter.isCheckGuarantee() && roomEvent.guaranteeRule.isamountguarantee) {
            if (rooms >= roomEvent.guaranteeRule.amount) {
              float guaranteePrice = 0f;
              if ("FirstNightCost".equals(roomEvent.guaranteeRule.guaranteetype)) {
                guaranteePrice = roomEvent.ratePlan.averageRate * rooms;
              } else if ("FullNightCost".equals(roomEvent.guaranteeRule.guaranteetype)) {
                guaranteePrice = roomEvent.orderPrice;
              }
              mPresenter.setNeedGuaranteePrice(guaranteePrice);
              for (GuaranteeTime guaranteeTime : guaranteeTimeList) {
                guaranteeTime.price = guaranteePrice;
              }
            } else {
              mPresenter.setNeedGuaranteePrice(mPresenter.getGuaranteePrice());
              for (GuaranteeTime guaranteeTime : guaranteeTimeList) {
                guaranteeTime.price = guaranteeTime.timePrice;
              }
            }
          }
        } else {
          // Other channels scale the per-room guarantee by the room count, but only for slots
          // that carry a guarantee.
          for (GuaranteeTime guaranteeTime : guaranteeTimeList) {
            if (guaranteeTime.price > 0) {
              // Example: guaranteeAmount 200 with 3 rooms gives 600 per charged slot, while a slot
              // at 0 stays at 0.
              guaranteeTime.price = roomEvent.ratePlan.guaranteeAmount * rooms;
            }
          }
        }
        // The selected slot's price becomes the required guarantee, replacing what the
        // amount-guarantee branch stored above.
        GuaranteeTime guaranteeTime = guaranteeTimeList.get(currentSelected);
        // The label shows the slot time, or the arrive-within-an-hour text for the empty-time
        // slot, followed by the deposit when the price is above 0.
        tvLastArrivalTime.setText((TextUtils.isEmpty(guaranteeTime.time) ?
            "马上到店(1小时内)" : guaranteeTime.time) + (guaranteeTime.price > 0 ?
            ("  需担保" + StringUtils.formatPrice(guaranteeTime.price)) : ""));
        mPresenter.setNeedGuaranteePrice(guaranteeTime.price);

        hotelOrderActivity.doChange(roomEvent);

        checkPromotions(roomEvent);
      }
    }
  }

  /**
   * Choosing a slot records its index and turns it into "yyyy-MM-dd HH:mm" earliestArrivalTime and
   * latestArrivalTime strings on the RoomEvent. It then makes the slot's price the required
   * guarantee, updates the label and calls doChange and checkPromotions.
   */
  @OnClick(R.id.layout_last_arrive_time) void choiceArrivalTime() {
    if (lastInTimeDialog == null) {
      lastInTimeDialog = new LastInTimeDialog(getContext(), guaranteeTimeList);
      lastInTimeDialog.setOnItemChoiceListener(new OnItemChoiceListener() {
        @Override public void onChoice(int position, Object choice) {
          GuaranteeTime guaranteeTime = (GuaranteeTime) choice;
          RoomEvent roomEvent = mPresenter.getRoomEvent();
          currentSelected = position;
          // For check-in today, a 凌晨 slot falls on the next calendar day. Earliest arrival is
          // 23:59 of the arrival date, and latest is the slot time on the day after the date
          // mCalendar holds.
          if (roomEvent.inDateStr.contains("今天")) {
            if (guaranteeTime.label.contains("凌晨")) {
              roomEvent.earliestArrivalTime = roomEvent.arrivalDate + " " + "23:59";
              mCalendar.add(Calendar.DATE, 1);
              roomEvent.latestArrivalTime = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd") + " " + guaranteeTime.time;
              mCalendar.setTimeInMillis(System.currentTimeMillis());
            } else {
              mCalendar.setTimeInMillis(System.currentTimeMillis());
              int nowHour = mCalendar.get(Calendar.HOUR_OF_DAY);
              // The immediate entry gives a one-hour window starting at the next hour. For
              // example, at 09:xx it gives 10:00 to 11:00. At 22:xx or later the times roll over
              // to the next day.
              if (position == 0) {
                mCalendar.setTime(DateUtil.ParseDate(roomEvent.arrivalDate + " " + "00:00:00"));
                mCalendar.add(Calendar.HOUR_OF_DAY, nowHour + 1);
                roomEvent.earliestArrivalTime = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd HH:mm");
                mCalendar.add(Calendar.HOUR_OF_DAY, 1);
                roomEvent.latestArrivalTime = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd HH:mm");
                mCalendar.setTimeInMillis(System.currentTimeMillis());
              } else {
                // For other slots today, earliest arrival is 14:00 before 14:00, and from 14:00 on
                // it is the next full hour, so at 15:xx it is 16:00. Latest arrival is the slot
                // time on the arrival date.
                if (nowHour < 14) {
                  roomEvent.earliestArrivalTime = roomEvent.arrivalDate + " " + "14:00";
                } else if (nowHour <= 6) {
                  roomEvent.earliestArrivalTime = roomEvent.arrivalDate + " " + "07:00";
                } else {
                  roomEvent.earliestArrivalTime = roomEvent.arrivalDate + " " +
                      (nowHour + 1 < 10 ? "0" + (nowHour + 1) + ":00" : ((nowHour + 1) + ":00"));
                }
                roomEvent.latestArrivalTime = roomEvent.arrivalDate + " " + guaranteeTime.time;
              }
            }
          } else {
            // Later check-in days always start at 07:00. A 凌晨 slot's latest time moves to the day
            // after arrivalDate.
            roomEvent.earliestArrivalTime = roomEvent.arrivalDate + " " + "07:00";
            if (guaranteeTime.label.contains("凌晨")) {
              mCalendar.setTime(DateUtil.ParseDate(roomEvent.arrivalDate + " " + "00:00:00"));
              mCalendar.add(Calendar.DATE, 1);
              roomEvent.latestArrivalTime = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd") + " " + guaranteeTime.time;
              mCalendar.setTimeInMillis(System.currentTimeMillis());
            } else {
              roomEvent.latestArrivalTime = roomEvent.arrivalDate + " " + guaranteeTime.time;
            }
          }

          // Each branch stores the chosen slot's price as the required guarantee.
          if ("elong".equals(roomEvent.channel)) {
            if (mPresenter.isCheckGuarantee() && roomEvent.guaranteeRule.istimeguarantee) {
              mPresenter.setNeedGuaranteePrice(guaranteeTime.price);
            } else {
              mPresenter.setNeedGuaranteePrice(guaranteeTime.price);
            }
          } else {
            mPresenter.setNeedGuaranteePrice(guaranteeTime.price);
          }

          tvLastArrivalTime.setText((TextUtils.isEmpty(guaranteeTime.time) ?
              "马上到店(1小时内)" : guaranteeTime.time) + (guaranteeTime.price > 0 ?
              ("  需担保" + StringUtils.formatPrice(guaranteeTime.price)) : ""));

          hotelOrderActivity.doChange(roomEvent);

          checkPromotions(roomEvent);
        }
      });
    }
    lastInTimeDialog.show();
  }

  /**
   * Validates the form and returns one entry per room, or null after showing a toast. It checks
   * the mobile number first, then each name row, then the email when its row is visible (foreign
   * rate plans). Foreign rows join first and last name as "first,last", so first A and last B give
   * "A,B". Domestic rows give the single field's text.
   */
  public String[] checkData() {
    String[] nameArray = null;
    if (!VerificationUtils.matcherPhoneNum(mMobileLayout.getMobile())) {
      UIHelper.showToast("请填入住人真实手机号~");
    } else {
      int count = layout_customer_names.getChildCount();
      nameArray = new String[count];
      if (mPresenter.getRoomEvent().ratePlan.isAbroadPrice) {
        for (int i = 0; i < count; i++) {
          String lastName = ((MaterialEditText) layout_customer_names.getChildAt(i).findViewById(R.id.tv_customer_last_name)).getText().toString();
          String firstName = ((MaterialEditText) layout_customer_names.getChildAt(i).findViewById(R.id.tv_customer_first_name)).getText().toString();
          if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            UIHelper.showToast("请填写入住人姓名");
            return null;
          }
          nameArray[i] = firstName + "," + lastName;
        }
      } else {
        for (int i = 0; i < count; i++) {
          String name = ((MaterialEditText) layout_customer_names.getChildAt(i)).getText().toString();
          if (TextUtils.isEmpty(name)) {
            UIHelper.showToast("请填写入住人姓名");
            return null;
          }
          nameArray[i] = name;
        }
      }
      if (layout_email.getVisibility() == View.VISIBLE) {
        if (!VerificationUtils.matcherEmail(etMail.getText().toString())) {
          UIHelper.showToast("请填写入住人真实邮箱");
          nameArray = null;
        }
      }
    }
    return nameArray;
  }

  /**
   * Fills the form from the presenter's RoomEvent and builds guaranteeTimeList for the channel.
   * ctrip and elong plans with a guarantee get per-slot deposits, and any other plan falls back to
   * one price for every slot. Slot 1 is then selected as the default: it sets the arrival window
   * and the label, and init ends with doChange and checkPromotions.
   */
  public void init() {
    RoomEvent roomEvent = mPresenter.getRoomEvent();

    tvHotelName.setText(roomEvent.hotelName);
    // Runs before the channel branches, so when it changes the room count, the FullNightCost case
    // below reads the orderPrice it computed.
    doAddRoom(1);
    // Foreign rate plans get the name-format help dialog and a visible email row, which makes
    // checkData require a valid email.
    if (roomEvent.ratePlan.isAbroadPrice) {
      TextView tv_customer_name_tips = ButterKnife.findById(getView(), R.id.tv_customer_name_tips);
      tv_customer_name_tips.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_about_name, 0);
      tv_customer_name_tips.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          new AlertDialog.Builder(getActivity())
              .setTitle("入住人填写说明")
              .setMessage("入住人姓名需要与实际入住人证件上的姓名保持一致 姓名只能填写英文或拼音。如张三丰，姓填写zhang、 名填写sanfeng。")
              .show();
        }
      });
      layout_email.setVisibility(View.VISIBLE);
    }

    tvHotelDateTime.setText(ViewUtils.fromHtml("<font color=\"#888888\">入住</font><font color=\"#111111\">" + roomEvent.inDateStr + "</font>" +
        "<font color=\"#888888\">&nbsp;&nbsp;&nbsp;离店</font><font color=\"#111111\">" + roomEvent.outDateStr + "&nbsp;&nbsp;&nbsp;" + roomEvent.totalDays + "晚</font>"));

    mMobileLayout.setMobile(roomEvent.mobile);
    tvCancelRules.setText(roomEvent.ratePlan.cancelPolicyDesc);

    guaranteeTimeList = new ArrayList<>();
    //刷新担保时间
    int timeInt;
    // Hour taken from mCalendar, which holds the time captured in afterViews or at its last reset,
    // not the moment of this call.
    int nowHour = mCalendar.get(Calendar.HOUR_OF_DAY);
    if ("ctrip".equals(roomEvent.channel)) {
      tvRoomInfo.setText(roomEvent.ratePlan.name);

      // Prepaid or unknown payment, no guarantee rule ids, or rule id "5" means no ctrip
      // guarantee. The list stays empty and the fallback below fills it.
      if (roomEvent.ratePlan.paymentType == null || roomEvent.ratePlan.paymentType.equals("Prepay") ||
          TextUtils.isEmpty(roomEvent.ratePlan.guaranteeRuleIds)
          || roomEvent.ratePlan.guaranteeRuleIds.equals("5")) {
      } else {
        GuaranteeTime guaranteeTime;
        float guaranteePrice = roomEvent.ratePlan.guaranteeAmount;
        mPresenter.setCheckGuarantee(true);
        mPresenter.setGuaranteePrice(guaranteePrice);
        String guaranteeHoldTime = roomEvent.ratePlan.guaranteeHoldTime;
        // With no hold time, the required price is the full deposit, and the empty list lets the
        // fallback give that price to every slot.
        if (TextUtils.isEmpty(guaranteeHoldTime)) {
          mPresenter.setNeedGuaranteePrice(guaranteePrice);
        } else {
          int startTimeInt;
          // Hour of guaranteeHoldTime with a leading zero dropped, or 0 if parsing fails: "06:00"
          // gives 6 and "18:00" gives 18.
          if (guaranteeHoldTime.startsWith("0")) {
            startTimeInt = StringUtils.toInt(guaranteeHoldTime.substring(1, guaranteeHoldTime.indexOf(":")), 0);
          } else {
            startTimeInt = StringUtils.toInt(guaranteeHoldTime.substring(0, guaranteeHoldTime.indexOf(":")), 0);
          }
          if (roomEvent.inDateStr.contains("今天")) {
            // Today, the immediate slot needs the deposit once the next hour is past the hold
            // hour; a hold of 18:00 at 18:xx gives 19 > 18. Hourly slots start at 14:00 before
            // noon, otherwise four hours ahead (at 13:xx the first is 17:00).
            if (nowHour + 1 > startTimeInt) {
              mPresenter.setNeedGuaranteePrice(guaranteePrice);
            }
            guaranteeTime = new GuaranteeTime("", "马上到店(1小时内)", mPresenter.getNeedGuaranteePrice());
            guaranteeTimeList.add(guaranteeTime);
            if (nowHour < 12) {
              timeInt = 14;
            } else {
              timeInt = nowHour + 4;
            }
            for (; timeInt <= 30; timeInt++) {
              if (timeInt < 24) {
                String _time;
                if (timeInt < 10) {
                  _time = "0" + timeInt + ":00";
                } else {
                  _time = timeInt + ":00";
                }
                // A slot charges guaranteePrice only when its hour is strictly after the hold
                // hour: with 18:00, the 18:00 slot does not and the 19:00 slot does. Earlier slots
                // take the presenter's current required price, and 凌晨 slots always charge.
                GuaranteeTime _guaranteeTime = new GuaranteeTime(_time, _time, timeInt > startTimeInt ? guaranteePrice : mPresenter.getNeedGuaranteePrice());
                guaranteeTimeList.add(_guaranteeTime);
              } else {
                String _time = "0" + (timeInt - 24) + ":00";
                GuaranteeTime _guaranteeTime = new GuaranteeTime(_time, "凌晨" + _time, guaranteePrice);
                guaranteeTimeList.add(_guaranteeTime);
              }
            }
          } else {
            for (timeInt = 14; timeInt <= 30; timeInt++) {
              if (timeInt < 24) {
                String time;
                if (timeInt < 10) {
                  time = "0" + timeInt + ":00";
                } else {
                  time = timeInt + ":00";
                }
                // For later check-in days, slots up to and including the hold hour are free (price
                // 0).
                guaranteeTime = new GuaranteeTime(time, time, timeInt > startTimeInt ? guaranteePrice : 0);
                guaranteeTimeList.add(guaranteeTime);
              } else {
                String time = "0" + (timeInt - 24) + ":00";
                guaranteeTime = new GuaranteeTime(time, "凌晨" + time, guaranteePrice);
                guaranteeTimeList.add(guaranteeTime);
              }
            }
          }
        }
      }
    } else if ("elong".equals(roomEvent.channel)) {
      tvRoomInfo.setText(String.format("%1$s   %2$s", roomEvent.name, roomEvent.ratePlan.name));
      // Any elong guarantee rule turns on guarantee checking, but prepaid or unknown payment
      // builds no slots here.
      if (roomEvent.guaranteeRule != null) {
        mPresenter.setCheckGuarantee(true);
        if (roomEvent.ratePlan.paymentType == null || roomEvent.ratePlan.paymentType.equals("Prepay")) {
        } else {
          GuaranteeTime guaranteeTime;
          float guaranteePrice = 0f;
          // Deposit size by type: one night's averageRate for FirstNightCost, the orderPrice for
          // FullNightCost, otherwise 0.
          if ("FirstNightCost".equals(roomEvent.guaranteeRule.guaranteetype)) {
            guaranteePrice = roomEvent.ratePlan.averageRate;
          } else if ("FullNightCost".equals(roomEvent.guaranteeRule.guaranteetype)) {
            guaranteePrice = roomEvent.orderPrice;
          }
          // With neither a time nor an amount condition, or with an amount condition that a single
          // room already meets, the deposit applies outright, so the base and the required price
          // are both set.
          if (!roomEvent.guaranteeRule.istimeguarantee && !roomEvent.guaranteeRule.isamountguarantee) {
            mPresenter.setNeedGuaranteePrice(guaranteePrice);
            mPresenter.setGuaranteePrice(guaranteePrice);
          } else if (roomEvent.guaranteeRule.isamountguarantee && roomEvent.guaranteeRule.amount <= 1) {
            mPresenter.setNeedGuaranteePrice(guaranteePrice);
            mPresenter.setGuaranteePrice(guaranteePrice);
          }
          if (roomEvent.guaranteeRule.istimeguarantee) {
            int startTimeInt;
            // The hours of starttime and endtime are parsed the same way as the ctrip hold time.
            if (roomEvent.guaranteeRule.starttime.startsWith("0")) {
              startTimeInt = StringUtils.toInt(roomEvent.guaranteeRule.starttime.substring(1,
                  roomEvent.guaranteeRule.starttime.indexOf(":")), 0);
            } else {
              startTimeInt = StringUtils.toInt(roomEvent.guaranteeRule.starttime.substring(0,
                  roomEvent.guaranteeRule.starttime.indexOf(":")), 0);
            }
            int endTimeInt;
            if (roomEvent.guaranteeRule.endtime.startsWith("0")) {
              endTimeInt = StringUtils.toInt(roomEvent.guaranteeRule.endtime.substring(1,
                  roomEvent.guaranteeRule.endtime.indexOf(":")), 0);
            } else {
              endTimeInt = StringUtils.toInt(roomEvent.guaranteeRule.endtime.substring(0,
                  roomEvent.guaranteeRule.endtime.indexOf(":")), 0);
            }
            if (roomEvent.inDateStr.contains("今天")) {
              // An end hour below the start hour means the window runs past midnight (for example
              // 20:00 to 06:00), so only the start bound is checked. Otherwise a slot is charged
              // when its hour lies in (start, end]; start 18 and end 23 charge 19:00 to 23:00.
              // Uncharged slots take the presenter's base guarantee price.
              if (endTimeInt < startTimeInt) {
                if (nowHour + 1 > startTimeInt) {
                  mPresenter.setNeedGuaranteePrice(guaranteePrice);
                }
                guaranteeTime = new GuaranteeTime("", "马上到店(1小时内)", mPresenter.getNeedGuaranteePrice());
                guaranteeTimeList.add(guaranteeTime);
                if (nowHour < 12) {
                  timeInt = 14;
                } else {
                  timeInt = nowHour + 4;
                }
                for (; timeInt <= 30; timeInt++) {
                  if (timeInt < 24) {
                    String _time;
                    if (timeInt < 10) {
                      _time = "0" + timeInt + ":00";
                    } else {
                      _time = timeInt + ":00";
                    }
                    GuaranteeTime _guaranteeTime = new GuaranteeTime(_time, _time, timeInt > startTimeInt ? guaranteePrice : mPresenter.getGuaranteePrice());
                    guaranteeTimeList.add(_guaranteeTime);
                  } else {
                    String _time = "0" + (timeInt - 24) + ":00";
                    GuaranteeTime _guaranteeTime = new GuaranteeTime(_time, "凌晨" + _time, guaranteePrice);
                    guaranteeTimeList.add(_guaranteeTime);
                  }
                }
              } else {
                // The immediate slot needs the deposit when the next hour falls inside (start,
                // end].
                if (nowHour + 1 > startTimeInt && nowHour + 1 <= endTimeInt) {
                  mPresenter.setNeedGuaranteePrice(guaranteePrice);
                }
                guaranteeTime = new GuaranteeTime("", "马上到店(1小时内)", mPresenter.getNeedGuaranteePrice());
                guaranteeTimeList.add(guaranteeTime);
                if (nowHour < 12) {
                  timeInt = 14;
                } else {
                  timeInt = nowHour + 4;
                }
                for (; timeInt <= 30; timeInt++) {
                  if (timeInt < 24) {
                    String _time;
                    if (timeInt < 10) {
                      _time = "0" + timeInt + ":00";
                    } else {
                      _time = timeInt + ":00";
                    }
                    GuaranteeTime _guaranteeTime = new GuaranteeTime(_time, _time, timeInt > startTimeInt && timeInt <= endTimeInt ?
                        guaranteePrice : mPresenter.getGuaranteePrice());
                    guaranteeTimeList.add(_guaranteeTime);
                  } else {
                    String _time = "0" + (timeInt - 24) + ":00";
                    GuaranteeTime _guaranteeTime = new GuaranteeTime(_time, "凌晨" + _time, guaranteePrice);
                    guaranteeTimeList.add(_guaranteeTime);
                  }
                }
              }
            } else {
              // Later check-in days use the same rules, with no immediate slot and hours starting
              // at 14:00.
              if (endTimeInt < startTimeInt) {
                for (timeInt = 14; timeInt <= 30; timeInt++) {
                  if (timeInt < 24) {
                    String time;
                    if (timeInt < 10) {
                      time = "0" + timeInt + ":00";
                    } else {
                      time = timeInt + ":00";
                    }
                    guaranteeTime = new GuaranteeTime(time, time, timeInt > startTimeInt ? guaranteePrice : mPresenter.getGuaranteePrice());
                    guaranteeTimeList.add(guaranteeTime);
                  } else {
                    String time = "0" + (timeInt - 24) + ":00";
                    guaranteeTime = new GuaranteeTime(time, "凌晨" + time, guaranteePrice);
                    guaranteeTimeList.add(guaranteeTime);
                  }
                }
              } else {
                for (timeInt = 14; timeInt <= 30; timeInt++) {
                  if (timeInt < 24) {
                    String time;
                    if (timeInt < 10) {
                      time = "0" + timeInt + ":00";
                    } else {
                      time = timeInt + ":00";
                    }
                    guaranteeTime = new GuaranteeTime(time, time, timeInt > startTimeInt && timeInt <= endTimeInt ? guaranteePrice : mPresenter.getGuaranteePrice());
                    guaranteeTimeList.add(guaranteeTime);
                  } else {
                    String time = "0" + (timeInt - 24) + ":00";
                    guaranteeTime = new GuaranteeTime(time, "凌晨" + time, guaranteePrice);
                    guaranteeTimeList.add(guaranteeTime);
                  }
                }
              }
            }
          }
          // The base price becomes the required price computed above, which doAddRoom restores
          // when the room count drops below the amount threshold.
          mPresenter.setGuaranteePrice(mPresenter.getNeedGuaranteePrice());
        }
      }
    } else if ("qunar".equals(roomEvent.channel)) {
      tvRoomInfo.setText(roomEvent.ratePlan.name);
    }
    // Fallback when no channel branch built slots, for example qunar, prepaid plans or a ctrip
    // plan with no hold time. It uses the same hour layout with every slot at the presenter's
    // current required price.
    if (guaranteeTimeList.isEmpty()) {
      if (roomEvent.inDateStr.contains("今天")) {
        GuaranteeTime guaranteeTime;
        guaranteeTime = new GuaranteeTime("", "马上到店(1小时内)", mPresenter.getNeedGuaranteePrice());
        guaranteeTimeList.add(guaranteeTime);
        if (nowHour < 12) {
          timeInt = 14;
        } else {
          timeInt = nowHour + 4;
        }
        for (; timeInt <= 30; timeInt++) {
          if (timeInt < 24) {
            String _time;
            if (timeInt < 10) {
              _time = "0" + timeInt + ":00";
            } else {
              _time = timeInt + ":00";
            }
            GuaranteeTime _guaranteeTime = new GuaranteeTime(_time, _time, mPresenter.getNeedGuaranteePrice());
            guaranteeTimeList.add(_guaranteeTime);
          } else {
            String _time = "0" + (timeInt - 24) + ":00";
            GuaranteeTime _guaranteeTime = new GuaranteeTime(_time, "凌晨" + _time, mPresenter.getNeedGuaranteePrice());
            guaranteeTimeList.add(_guaranteeTime);
          }
        }
      } else {
        for (timeInt = 14; timeInt <= 30; timeInt++) {
          if (timeInt < 24) {
            String time;
            if (timeInt < 10) {
              time = "0" + timeInt + ":00";
            } else {
              time = timeInt + ":00";
            }
            GuaranteeTime guaranteeTime = new GuaranteeTime(time, time, mPresenter.getNeedGuaranteePrice());
            guaranteeTimeList.add(guaranteeTime);
          } else {
            String time = "0" + (timeInt - 24) + ":00";
            GuaranteeTime guaranteeTime = new GuaranteeTime(time, "凌晨" + time, mPresenter.getNeedGuaranteePrice());
            guaranteeTimeList.add(guaranteeTime);
          }
        }
      }
    }

    // Index 1 is the default: the first hourly slot when check-in is today, otherwise 15:00. It
    // always exists, because at 23:xx the today list still holds the immediate slot plus 03:00 to
    // 06:00.
    GuaranteeTime guaranteeTime = guaranteeTimeList.get(1);
    if (roomEvent.inDateStr.contains("今天")) {
      if (guaranteeTime.label.contains("凌晨")) {
        roomEvent.earliestArrivalTime = roomEvent.arrivalDate + " " + "23:59";
        mCalendar.add(Calendar.DATE, 1);
        roomEvent.latestArrivalTime = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd") + " " + guaranteeTime.time;
        mCalendar.setTimeInMillis(System.currentTimeMillis());
      } else {
        // nowHour + 2 stays below 24 here, because from 20:00 on the first hourly slot is already
        // a 凌晨 one. At 09:xx, earliest arrival is 11:00 and latest is the first slot's 14:00.
        roomEvent.earliestArrivalTime = roomEvent.arrivalDate + " " +
            (nowHour + 2 < 10 ? "0" + (nowHour + 2) + ":00" : ((nowHour + 2) + ":00"));
        roomEvent.latestArrivalTime = roomEvent.arrivalDate + " " + guaranteeTime.time;
      }
    } else {
      roomEvent.earliestArrivalTime = roomEvent.arrivalDate + " " + "07:00";
      if (guaranteeTime.label.contains("凌晨")) {
        mCalendar.setTime(DateUtil.ParseDate(roomEvent.arrivalDate + " " + "00:00:00"));
        mCalendar.add(Calendar.DATE, 1);
        roomEvent.latestArrivalTime = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd") + " " + guaranteeTime.time;
        mCalendar.setTimeInMillis(System.currentTimeMillis());
      } else {
        roomEvent.latestArrivalTime = roomEvent.arrivalDate + " " + guaranteeTime.time;
      }
    }
    tvLastArrivalTime.setText((TextUtils.isEmpty(guaranteeTime.time) ?
        "马上到店(1小时内)" : guaranteeTime.time) + (guaranteeTime.price > 0 ?
        ("  需担保" + StringUtils.formatPrice(guaranteeTime.price)) : ""));
    // Unlike doAddRoom and the arrival picker, a zero-price default slot leaves the required price
    // as the channel branches set it.
    if (guaranteeTime.price > 0) {
      mPresenter.setNeedGuaranteePrice(guaranteeTime.price);
    }

    hotelOrderActivity.doChange(roomEvent);

    checkPromotions(roomEvent);
  }

  /**
   * Restarts discount selection for the current order: amount and room count are copied into the
   * promotion params and both chosen ids are cleared. Coupons and promotions appear only for
   * prepaid orders with no required guarantee. In that case the total price is shown and
   * promotions are queried; otherwise the coupon, promotion and total rows are hidden.
   */
  private void checkPromotions(RoomEvent roomEvent) {
    Promotions.Params params = mPresenter.getPromotionParams();
    params.amount = roomEvent.orderPrice;
    params.count = roomEvent.rooms;
    params.activityId = null;
    params.couponId = null;
    if (mPresenter.getNeedGuaranteePrice() <= 0 && TextUtils.equals(roomEvent.ratePlan.paymentType, "Prepay")) {
      if (layoutCoupon.getVisibility() != View.VISIBLE) {
        layoutCoupon.setVisibility(View.VISIBLE);
        layout_total_price.setVisibility(View.VISIBLE);
      }
      tvTotalPrice.setText("￥" + roomEvent.orderPrice);
      mPresenter.queryPromotions();
    } else {
      if (layoutCoupon.getVisibility() == View.VISIBLE) {
        layoutCoupon.setVisibility(View.GONE);
        layout_promotions.setVisibility(View.GONE);
        layout_total_price.setVisibility(View.GONE);
      }
    }
  }

}
