/*
 * Connects InternationalBookActivity to its layout. The constructor looks up the required views,
 * stores them in the activity's fields and routes clicks on four views to choiceRooms,
 * setAdultCount, setChildCount and confirm. The clickable views are kept so that unbind can detach
 * their listeners and clear every reference, after which this binding can't be used again.
 */
package com.prilalio.hotel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.base.R;

public class InternationalBookActivity_ViewBinding implements Unbinder {
  private InternationalBookActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View choiceRoomsView;

  private View adultCountView;

  private View childCountView;

  private View confirmView;

  public InternationalBookActivity_ViewBinding(final InternationalBookActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup is required: findRequiredViewAsType fails when the id is absent or the view has
    // a different type, and the text names the field in that failure.
    target.layoutBookRooms = Utils.findRequiredViewAsType(source, R.id.layout_book_rooms, "field 'layoutBookRooms'", LinearLayout.class);
    target.tvRoomCount = Utils.findRequiredViewAsType(source, R.id.tv_book_room_count, "field 'tvRoomCount'", TextView.class);
    target.tv_book_adult_count_1 = Utils.findRequiredViewAsType(source, R.id.tv_book_adult_count_1, "field 'tv_book_adult_count_1'", TextView.class);
    target.tv_book_child_count_1 = Utils.findRequiredViewAsType(source, R.id.tv_book_child_count_1, "field 'tv_book_child_count_1'", TextView.class);
    target.layout_room_1 = Utils.findRequiredViewAsType(source, R.id.layout_room_1, "field 'layout_room_1'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_book_room_count, "method 'choiceRooms'");
    choiceRoomsView = view;
    // Debounced listeners pass taps on to the activity's handlers and hold back rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View views) {
        target.choiceRooms();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_book_adult_count_1, "method 'setAdultCount'");
    adultCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View views) {
        target.setAdultCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_book_child_count_1, "method 'setChildCount'");
    childCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View views) {
        target.setChildCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View views) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    InternationalBookActivity target = this.target;
    // A second unbind throws, since the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBookRooms = null;
    target.tvRoomCount = null;
    target.tv_book_adult_count_1 = null;
    target.tv_book_child_count_1 = null;
    target.layout_room_1 = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity.
    choiceRoomsView.setOnClickListener(null);
    choiceRoomsView = null;
    adultCountView.setOnClickListener(null);
    adultCountView = null;
    childCountView.setOnClickListener(null);
    childCountView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
