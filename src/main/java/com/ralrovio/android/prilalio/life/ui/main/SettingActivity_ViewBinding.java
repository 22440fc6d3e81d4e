/*
 * Attaches a SettingActivity to its inflated layout. Five views are looked up and written into the
 * activity's fields, and seven clickable views get listeners that all call the activity's
 * onClickListener(View), which switches on the view id. The seven views are kept here only so
 * unbind() can detach their listeners. Those seven ids are the same ones listed in
 * SettingActivity's @OnClick annotation, so any id added on one side must be handled on the other.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); null means the bindings are already gone.
   */
  private SettingActivity target;

  private View viewClearCache;
  private View viewNormalProblem;
  private View viewNewInfo;
  private View viewCheckUpdate;
  private View viewSupportUs;
  private View viewShareFriend;
  private View viewAboutUs;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws here with the field name in the message, so all
    // five fields are non-null once construction finishes.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.switchReceiveMsg = Utils.findRequiredViewAsType(source, R.id.switch_receive_msg, "field 'switchReceiveMsg'", SwitchCompat.class);
    target.tvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCache'", TextView.class);
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.tv_check_update_tips, "field 'appVersion'", TextView.class);
    target.newVersion = Utils.findRequiredViewAsType(source, R.id.iv_new_verson, "field 'newVersion'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layout_setting_clear_cache, "method 'onClickListener'");
    viewClearCache = view;
    // The debouncing wrapper ignores further clicks in the same frame, so a double tap on clear
    // cache or share calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_normal_problem, "method 'onClickListener'");
    viewNormalProblem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_new_info, "method 'onClickListener'");
    viewNewInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_check_update, "method 'onClickListener'");
    viewCheckUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_support_us, "method 'onClickListener'");
    viewSupportUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_share_friend, "method 'onClickListener'");
    viewShareFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_about_us, "method 'onClickListener'");
    viewAboutUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // Calling unbind twice throws; target is cleared before the fields are reset, marking the
    // object as unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.switchReceiveMsg = null;
    target.tvCache = null;
    target.appVersion = null;
    target.newVersion = null;

    // Each listener is removed before its view reference is dropped, breaking the path from the
    // view back to the activity.
    viewClearCache.setOnClickListener(null);
    viewClearCache = null;
    viewNormalProblem.setOnClickListener(null);
    viewNormalProblem = null;
    viewNewInfo.setOnClickListener(null);
    viewNewInfo = null;
    viewCheckUpdate.setOnClickListener(null);
    viewCheckUpdate = null;
    viewSupportUs.setOnClickListener(null);
    viewSupportUs = null;
    viewShareFriend.setOnClickListener(null);
    viewShareFriend = null;
    viewAboutUs.setOnClickListener(null);
    viewAboutUs = null;
  }
}
