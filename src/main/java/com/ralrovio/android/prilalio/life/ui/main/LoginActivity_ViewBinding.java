/*
 * Connects LoginActivity's annotated fields and handlers to the views of its inflated layout. The
 * constructor looks up each required view in the source view, casts it into the matching field,
 * and attaches text watchers and click listeners that call the activity's methods. Each view with
 * a listener is also kept in a private field, so unbind can still remove the listeners after the
 * activity's view fields have been set to null. unbind must be called at most once.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees null and throws.
   */
  private LoginActivity target;

  private View etMobileView;
  private TextWatcher etMobileTextWatcher;
  private View etCodeView;
  private TextWatcher etCodeTextWatcher;
  private View btnGetCodeView;
  private View tvGetSpeechCodeView;
  private View btnLoginView;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // findRequiredView fails with the given description if the layout lacks the id, so layout and
    // activity must stay in step.
    view = Utils.findRequiredView(source, R.id.et_mobile, "field 'etMobile' and method 'afterMobileTextChange'");
    target.etMobile = Utils.castView(view, R.id.et_mobile, "field 'etMobile'", EditText.class);
    etMobileView = view;
    // Only afterTextChanged forwards a call; the other two callbacks are empty.
    etMobileTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
      }

      @Override
      public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
      }

      @Override
      public void afterTextChanged(Editable p1) {
        // castParam passes the Editable on as the CharSequence that afterMobileTextChange
        // declares.
        target.afterMobileTextChange(Utils.<CharSequence>castParam(p1, "afterTextChanged", 0, "afterMobileTextChange", 0));
      }
    };
    ((TextView) view).addTextChangedListener(etMobileTextWatcher);
    view = Utils.findRequiredView(source, R.id.et_code, "field 'etCode' and method 'afterCodeTextChange'");
    target.etCode = Utils.castView(view, R.id.et_code, "field 'etCode'", EditText.class);
    etCodeView = view;
    etCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
      }

      @Override
      public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
      }

      @Override
      public void afterTextChanged(Editable p1) {
        target.afterCodeTextChange(Utils.<CharSequence>castParam(p1, "afterTextChanged", 0, "afterCodeTextChange", 0));
      }
    };
    ((TextView) view).addTextChangedListener(etCodeTextWatcher);
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'btnGetCode' and method 'onGetCodeClick'");
    target.btnGetCode = Utils.castView(view, R.id.btn_get_code, "field 'btnGetCode'", Button.class);
    btnGetCodeView = view;
    // DebouncingOnClickListener drops clicks that arrive too soon after one already handled;
    // onGetCodeClick adds its own fast-click check on top.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onGetCodeClick();
      }
    });
    target.tvSpeechTips = Utils.findRequiredViewAsType(source, R.id.tv_speech_tips, "field 'tvSpeechTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_get_speech_code, "field 'tvGetSpeechCode' and method 'getSpeechCode'");
    target.tvGetSpeechCode = Utils.castView(view, R.id.tv_get_speech_code, "field 'tvGetSpeechCode'", TextView.class);
    tvGetSpeechCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.getSpeechCode();
      }
    });
    // The login button's click reaches onLogin, the same method the keyboard Done action and
    // autoLogin call.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onLogin'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", AppCompatButton.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onLogin();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes the unbind-once rule hold even if later steps fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields is why LoginActivity's countdown callbacks check btnGetCode for
    // null.
    target.toolbar = null;
    target.etMobile = null;
    target.etCode = null;
    target.btnGetCode = null;
    target.tvSpeechTips = null;
    target.tvGetSpeechCode = null;
    target.btnLogin = null;

    ((TextView) etMobileView).removeTextChangedListener(etMobileTextWatcher);
    etMobileTextWatcher = null;
    etMobileView = null;
    ((TextView) etCodeView).removeTextChangedListener(etCodeTextWatcher);
    etCodeTextWatcher = null;
    etCodeView = null;
    // Removing click listeners stops late clicks from calling into the unbound activity.
    btnGetCodeView.setOnClickListener(null);
    btnGetCodeView = null;
    tvGetSpeechCodeView.setOnClickListener(null);
    tvGetSpeechCodeView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
  }
}
