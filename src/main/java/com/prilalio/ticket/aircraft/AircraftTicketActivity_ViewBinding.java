/*
 * Connects the activity's fields and click handler to its layout: the constructor looks up six
 * views into fields and attaches listeners to five views, each forwarding to onClickListener
 * through ButterKnife's DebouncingOnClickListener. The clicked views are also kept here so unbind
 * can detach their listeners, and unbind may run only once.
 */
package com.prilalio.ticket.aircraft;

import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.ticket.R;

public class AircraftTicketActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind call is detected.
   */
  private AircraftTicketActivity target;

  /**
   * Kept only so unbind can remove its listener.
   */
  private View viewChangeAirport;

  private View viewFlightFrom;

  private View viewFlightTo;

  private View viewLeaveDate;

  private View viewQueryFlight;

  public AircraftTicketActivity_ViewBinding(AircraftTicketActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or has another type;
    // the string names the field in that message.
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    target.tvLeaveDate = Utils.findRequiredViewAsType(source, R.id.tv_leave_date, "field 'tvLeaveDate'", TextView.class);
    target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_flight_from, "field 'tvFrom'", TextView.class);
    target.tvTo = Utils.findRequiredViewAsType(source, R.id.tv_flight_to, "field 'tvTo'", TextView.class);
    // changeAirport is both a field and a click source, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.iv_change_airport, "field 'changeAirport' and method 'onClickListener'");
    target.changeAirport = view;
    viewChangeAirport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.layoutRecentQuery = Utils.findRequiredView(source, R.id.layout_recent_query, "field 'layoutRecentQuery'");
    // The picker rows and the query button have no field; they are looked up only to attach the
    // click.
    view = Utils.findRequiredView(source, R.id.layout_flight_from, "method 'onClickListener'");
    viewFlightFrom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_flight_to, "method 'onClickListener'");
    viewFlightTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_action_leave_date, "method 'onClickListener'");
    viewLeaveDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_query_flight, "method 'onClickListener'");
    viewQueryFlight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AircraftTicketActivity target = this.target;
    // A second call throws here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's bound fields are null, so it must not touch them once unbound.
    target.suppliersHorizontalLayout = null;
    target.tvLeaveDate = null;
    target.tvFrom = null;
    target.tvTo = null;
    target.changeAirport = null;
    target.layoutRecentQuery = null;

    viewChangeAirport.setOnClickListener(null);
    viewChangeAirport = null;
    viewFlightFrom.setOnClickListener(null);
    viewFlightFrom = null;
    viewFlightTo.setOnClickListener(null);
    viewFlightTo = null;
    viewLeaveDate.setOnClickListener(null);
    viewLeaveDate = null;
    viewQueryFlight.setOnClickListener(null);
    viewQueryFlight = null;
  }
}
