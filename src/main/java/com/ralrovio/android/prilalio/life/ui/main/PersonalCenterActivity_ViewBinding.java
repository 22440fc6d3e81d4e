/*
 * Connects a PersonalCenterActivity to its inflated layout. The constructor looks up five display
 * views and writes them into the activity's fields. It then finds five clickable views and routes
 * every click to the activity's single onClickListener(View), which has to branch on the view id.
 * This object keeps the clickable views so unbind() can detach their listeners; unbind() may run
 * only once and leaves the activity's view fields null.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.R;

public class PersonalCenterActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(), which treats null as already unbound.
   */
  private PersonalCenterActivity target;

  /**
   * Kept only so unbind() can remove the listener; these five fields match the five listeners
   * attached in the constructor.
   */
  private View viewChangeAvatar;
  private View viewChangeNick;
  private View viewBindMobile;
  private View viewUserGender;
  private View viewLogout;

  public PersonalCenterActivity_ViewBinding(PersonalCenterActivity
  target, View source) {
    this.target = target;

    // Each lookup throws with the field name in its message if the id is missing or the view has
    // another type, so a layout mismatch fails here rather than as a later null.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", SelectableRoundedImageView.class);
    target.tvNick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tvNick'", TextView.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tv_bind_mobile, "field 'tvMobile'", TextView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tv_user_gender, "field 'tvGender'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_change_avatar, "method 'onClickListener'");
    viewChangeAvatar = view;
    // The debouncing listener drops repeat clicks that arrive in the same frame, so a double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_change_nick, "method 'onClickListener'");
    viewChangeNick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bind_mobile, "method 'onClickListener'");
    viewBindMobile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_gender, "method 'onClickListener'");
    viewUserGender = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onClickListener'");
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
  }

  @Override
  public void unbind() {
    PersonalCenterActivity target = this.target;
    // A second call finds target null and throws instead of touching fields that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.ivAvatar = null;
    target.tvNick = null;
    target.tvMobile = null;
    target.tvGender = null;

    // Each listener is removed before its view reference is dropped, so the views no longer reach
    // the activity through the anonymous listeners.
    viewChangeAvatar.setOnClickListener(null);
    viewChangeAvatar = null;
    viewChangeNick.setOnClickListener(null);
    viewChangeNick = null;
    viewBindMobile.setOnClickListener(null);
    viewBindMobile = null;
    viewUserGender.setOnClickListener(null);
    viewUserGender = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
  }
}
