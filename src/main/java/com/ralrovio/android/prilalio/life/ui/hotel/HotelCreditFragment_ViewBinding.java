/*
 * Connects the eight TextView fields of a HotelCreditFragment to views in its inflated layout and
 * clears them again. The constructor looks up each view by id in source and checks its type.
 * unbind sets every field back to null and drops target, so calling it a second time throws
 * IllegalStateException.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class HotelCreditFragment_ViewBinding<T extends HotelCreditFragment> implements Unbinder {
  protected T target;

  @UiThread
  public HotelCreditFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field description is what ButterKnife reports when the id is missing from the
    // layout or names a view of another type.
    target.tvHotelName = Utils.findRequiredViewAsType(source, R.id.tv_hotel_name, "field 'tvHotelName'", TextView.class);
    target.tvHotelDateTime = Utils.findRequiredViewAsType(source, R.id.tv_hotel_date_time, "field 'tvHotelDateTime'", TextView.class);
    target.tvRoomInfo = Utils.findRequiredViewAsType(source, R.id.tv_room_info, "field 'tvRoomInfo'", TextView.class);
    target.tv_guarantee_price = Utils.findRequiredViewAsType(source, R.id.tv_guarantee_price, "field 'tv_guarantee_price'", TextView.class);
    target.tv_credit_no = Utils.findRequiredViewAsType(source, R.id.tv_credit_no, "field 'tv_credit_no'", TextView.class);
    target.tv_credit_date = Utils.findRequiredViewAsType(source, R.id.tv_credit_date, "field 'tv_credit_date'", TextView.class);
    target.tv_holder_name = Utils.findRequiredViewAsType(source, R.id.tv_holder_name, "field 'tv_holder_name'", TextView.class);
    target.tv_holder_card_id = Utils.findRequiredViewAsType(source, R.id.tv_holder_card_id, "field 'tv_holder_card_id'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target becomes null only at the end of a successful unbind, so this guard catches a repeated
    // unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHotelName = null;
    target.tvHotelDateTime = null;
    target.tvRoomInfo = null;
    target.tv_guarantee_price = null;
    target.tv_credit_no = null;
    target.tv_credit_date = null;
    target.tv_holder_name = null;
    target.tv_holder_card_id = null;

    // Releasing target means this binding no longer holds the fragment.
    this.target = null;
  }
}
