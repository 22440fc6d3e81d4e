/*
 * Binds the hotel order fragment's views with Butter Knife. The constructor looks up each required
 * view in the source view by resource id and stores it in the matching field of the target
 * fragment. It also attaches click listeners to three views, which forward to the fragment's
 * roomDetail, choiceRooms and choiceArrivalTime methods. unbind reverses this: it nulls every
 * bound field, removes the three listeners and drops the target, so it can run only once per
 * binding and a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;

public class HotelOrderFragment_ViewBinding<T extends HotelOrderFragment> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value is what marks this binding as
   * already released.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener attached to this view; the same holds for
   * the two view fields below.
   */
  private View roomDetailView;

  private View choiceRoomsView;

  private View arrivalTimeView;

  @UiThread
  public HotelOrderFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from the layout or the view has another
    // type. The quoted description names the field in that error, so a layout change fails at bind
    // time rather than leaving a null field for later.
    target.tvHotelName = Utils.findRequiredViewAsType(source, R.id.tv_hotel_name, "field 'tvHotelName'", TextView.class);
    target.tvHotelDateTime = Utils.findRequiredViewAsType(source, R.id.tv_hotel_date_time, "field 'tvHotelDateTime'", TextView.class);
    target.tvRoomInfo = Utils.findRequiredViewAsType(source, R.id.tv_room_info, "field 'tvRoomInfo'", TextView.class);
    target.tvRoomCount = Utils.findRequiredViewAsType(source, R.id.tv_book_room_count, "field 'tvRoomCount'", TextView.class);
    target.tvLastArrivalTime = Utils.findRequiredViewAsType(source, R.id.tv_last_arrival_time, "field 'tvLastArrivalTime'", TextView.class);
    target.layout_customer_names = Utils.findRequiredViewAsType(source, R.id.layout_customer_names, "field 'layout_customer_names'", LinearLayout.class);
    target.mMobileLayout = Utils.findRequiredViewAsType(source, R.id.ml_in_hotel_person_phone, "field 'mMobileLayout'", MobileLayout.class);
    // Bound with the untyped lookup, so the fragment field only has to accept a plain View.
    target.layout_email = Utils.findRequiredView(source, R.id.layout_email, "field 'layout_email'");
    target.etMail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etMail'", MaterialEditText.class);
    target.tvCancelRules = Utils.findRequiredViewAsType(source, R.id.tv_cancel_rules, "field 'tvCancelRules'", TextView.class);
    target.layoutCoupon = Utils.findRequiredView(source, R.id.layout_my_coupon, "field 'layoutCoupon'");
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
    target.layout_promotions = Utils.findRequiredView(source, R.id.layout_promotions, "field 'layout_promotions'");
    target.tv_promotions_title = Utils.findRequiredViewAsType(source, R.id.tv_promotions_title, "field 'tv_promotions_title'", TextView.class);
    target.tv_promotions_tips = Utils.findRequiredViewAsType(source, R.id.tv_promotions_tips, "field 'tv_promotions_tips'", TextView.class);
    target.radioCheckState = Utils.findRequiredViewAsType(source, R.id.radio_check_state, "field 'radioCheckState'", AppCompatRadioButton.class);
    target.layout_total_price = Utils.findRequiredView(source, R.id.layout_total_price, "field 'layout_total_price'");
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
    target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
    // The description names a method rather than a field because this view is looked up only to
    // carry a click handler. The local variable is reused for the next two handler views.
    View view = Utils.findRequiredView(source, R.id.tv_btn_room_detail, "method 'roomDetail'");
    roomDetailView = view;
    // The debouncing listener ignores further clicks until the main looper runs its re-enable
    // step, so a rapid double tap reaches roomDetail once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.roomDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_book_room_count, "method 'choiceRooms'");
    choiceRoomsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choiceRooms();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_last_arrival_time, "method 'choiceArrivalTime'");
    arrivalTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choiceArrivalTime();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // Copies the field into a local so the null check and all the clearing below act on one
    // reference.
    T target = this.target;
    // A second call to unbind stops here, since the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHotelName = null;
    target.tvHotelDateTime = null;
    target.tvRoomInfo = null;
    target.tvRoomCount = null;
    target.tvLastArrivalTime = null;
    target.layout_customer_names = null;
    target.mMobileLayout = null;
    target.layout_email = null;
    target.etMail = null;
    target.tvCancelRules = null;
    target.layoutCoupon = null;
    target.tvCoupon = null;
    target.mContentLoadingProgressBar = null;
    target.layout_promotions = null;
    target.tv_promotions_title = null;
    target.tv_promotions_tips = null;
    target.radioCheckState = null;
    target.layout_total_price = null;
    target.tvTotalPrice = null;
    target.tvCouponReduce = null;
    target.tvPromotionReduce = null;

    // Removing the listeners drops the anonymous listeners, which capture the fragment, so these
    // views no longer reference it through them. The stored view fields are then cleared too.
    roomDetailView.setOnClickListener(null);
    roomDetailView = null;
    choiceRoomsView.setOnClickListener(null);
    choiceRoomsView = null;
    arrivalTimeView.setOnClickListener(null);
    arrivalTimeView = null;

    // Cleared last, after all fields are nulled, so the guard at the top rejects any later call.
    this.target = null;
  }
}
