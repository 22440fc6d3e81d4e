/*
 * Connects the activity's view fields and click handlers to the inflated layout, and undoes that
 * on unbind. The constructor looks up each required view by id, assigns the five view fields and
 * sets a debouncing click listener on the four clickable views that forwards to the matching
 * activity method. Those clickable views are kept in fields so unbind can remove their listeners,
 * then null the activity's view fields and its own target.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class InternationalBookActivity_ViewBinding<T extends InternationalBookActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these four fields keeps one clickable view so unbind can take its listener off again.
   */
  private View view2131755549;

  private View view2131755554;

  private View view2131755556;

  private View view2131755422;

  @UiThread
  public InternationalBookActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name if the id is missing or of another
    // type.
    target.layoutBookRooms = Utils.findRequiredViewAsType(source, R.id.layout_book_rooms, "field 'layoutBookRooms'", LinearLayout.class);
    target.tvRoomCount = Utils.findRequiredViewAsType(source, R.id.tv_book_room_count, "field 'tvRoomCount'", TextView.class);
    target.tv_book_adult_count_1 = Utils.findRequiredViewAsType(source, R.id.tv_book_adult_count_1, "field 'tv_book_adult_count_1'", TextView.class);
    target.tv_book_child_count_1 = Utils.findRequiredViewAsType(source, R.id.tv_book_child_count_1, "field 'tv_book_child_count_1'", TextView.class);
    target.layout_room_1 = Utils.findRequiredViewAsType(source, R.id.layout_room_1, "field 'layout_room_1'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_book_room_count, "method 'choiceRooms'");
    view2131755549 = view;
    // Clicks go through a debouncing listener, so a quick second tap does not open a second
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choiceRooms();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_book_adult_count_1, "method 'setAdultCount'");
    view2131755554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAdultCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_book_child_count_1, "method 'setChildCount'");
    view2131755556 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setChildCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    view2131755422 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutBookRooms = null;
    target.tvRoomCount = null;
    target.tv_book_adult_count_1 = null;
    target.tv_book_child_count_1 = null;
    target.layout_room_1 = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // activity.
    view2131755549.setOnClickListener(null);
    view2131755549 = null;
    view2131755554.setOnClickListener(null);
    view2131755554 = null;
    view2131755556.setOnClickListener(null);
    view2131755556 = null;
    view2131755422.setOnClickListener(null);
    view2131755422 = null;

    this.target = null;
  }
}
