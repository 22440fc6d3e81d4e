/*
 * Binds the activity's five views by id and sends clicks on the close and voice-setting buttons
 * through debouncing listeners into onClickListener, which tells them apart by view id. The two
 * button views are kept so unbind can detach their listeners. unbind also nulls every bound field,
 * and a second call throws.
 */
package com.prilalio.coffee;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CoffeeVoiceAssistantActivity_ViewBinding implements Unbinder {
  private CoffeeVoiceAssistantActivity target;

  /**
   * Held only so unbind can remove the listeners.
   */
  private View closeButton;
  private View setVoiceButton;

  public CoffeeVoiceAssistantActivity_ViewBinding(CoffeeVoiceAssistantActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted name if the layout lacks the id or the view has another
    // type.
    target.tvVoiceTips = Utils.findRequiredViewAsType(source, R.id.tv_voice_tips, "field 'tvVoiceTips'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.dialogVolume = Utils.findRequiredView(source, R.id.dialog_volume, "field 'dialogVolume'");
    target.ivVolumeState = Utils.findRequiredViewAsType(source, R.id.iv_volume_state, "field 'ivVolumeState'", ImageView.class);
    target.btnVoice = Utils.findRequiredViewAsType(source, R.id.iv_voice, "field 'btnVoice'", ImageButton.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_btn_close, "method 'onClickListener'");
    closeButton = view;
    // The debouncing listener drops rapid repeat taps, so a double tap can't open the settings
    // screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_set_voice, "method 'onClickListener'");
    setVoiceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CoffeeVoiceAssistantActivity target = this.target;
    // A null target marks bindings as already cleared. The fields are nulled so later checks, such
    // as the delayed quit check on tvVoiceTips, see them as gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVoiceTips = null;
    target.mRecyclerView = null;
    target.dialogVolume = null;
    target.ivVolumeState = null;
    target.btnVoice = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
    setVoiceButton.setOnClickListener(null);
    setVoiceButton = null;
  }
}
