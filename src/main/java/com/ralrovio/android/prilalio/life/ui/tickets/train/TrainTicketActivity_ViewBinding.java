/*
 * Binds TrainTicketActivity's views and clicks. The constructor looks up each required view in
 * source by id, stores it in the target's field, and gives the five clickable views a
 * DebouncingOnClickListener that forwards to target.onClickListener. References to those views are
 * kept so unbind can remove the listeners, then null every bound field and the target.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

public class TrainTicketActivity_ViewBinding<T extends TrainTicketActivity> implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * These five views are kept only so unbind can clear their click listeners.
   */
  private View changeStationView;

  private View fromStationView;

  private View toFromStationView;

  private View leaveDateView;

  private View queryTicketView;

  @UiThread
  public TrainTicketActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType and findRequiredView fail when the id is missing from source. The
    // string names the field or method for that failure message.
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from_station, "field 'tvFrom'", TextView.class);
    target.tvTo = Utils.findRequiredViewAsType(source, R.id.tv_to_station, "field 'tvTo'", TextView.class);
    // iv_change_station is both a field and a click source, so the same view is stored in
    // changeStation and given a listener.
    View view = Utils.findRequiredView(source, R.id.iv_change_station, "field 'changeStation' and method 'onClickListener'");
    target.changeStation = view;
    changeStationView = view;
    // Each listener passes the clicked view, and onClickListener switches on its id to pick the
    // action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.tvLeaveDate = Utils.findRequiredViewAsType(source, R.id.tv_leave_date, "field 'tvLeaveDate'", TextView.class);
    target.mSwitchTrain = Utils.findRequiredViewAsType(source, R.id.switch_train_best, "field 'mSwitchTrain'", SwitchCompat.class);
    target.layoutRecentQuery = Utils.findRequiredView(source, R.id.layout_recent_query, "field 'layoutRecentQuery'");
    // These layouts are only click sources; the activity holds no field for them.
    view = Utils.findRequiredView(source, R.id.layout_from_station, "method 'onClickListener'");
    fromStationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_to_from_station, "method 'onClickListener'");
    toFromStationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_action_leave_date, "method 'onClickListener'");
    leaveDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_query_ticket, "method 'onClickListener'");
    queryTicketView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws when the bindings were already cleared, so unbind runs at most once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.suppliersHorizontalLayout = null;
    target.tvFrom = null;
    target.tvTo = null;
    target.changeStation = null;
    target.tvLeaveDate = null;
    target.mSwitchTrain = null;
    target.layoutRecentQuery = null;

    // Clearing the listeners drops each view's reference to the activity through target.
    changeStationView.setOnClickListener(null);
    changeStationView = null;
    fromStationView.setOnClickListener(null);
    fromStationView = null;
    toFromStationView.setOnClickListener(null);
    toFromStationView = null;
    leaveDateView.setOnClickListener(null);
    leaveDateView = null;
    queryTicketView.setOnClickListener(null);
    queryTicketView = null;

    this.target = null;
  }
}
