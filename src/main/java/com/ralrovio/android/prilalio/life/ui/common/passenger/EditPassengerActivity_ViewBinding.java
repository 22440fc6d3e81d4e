/*
 * Connects EditPassengerActivity's annotated fields and handlers to the views under source. The
 * constructor looks up each required view and assigns it to the target. It also attaches a text
 * watcher to the card number field and click listeners to the confirm button and the card type and
 * birth date rows. The views that got listeners are kept in fields so unbind can detach exactly
 * those listeners, then clear every view field on the target. unbind can succeed only once per
 * binding.
 */
package com.ralrovio.android.prilalio.life.ui.common.passenger;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.widget.mobile.MobileLayout;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Holds the activity until unbind clears it.
 */
public class EditPassengerActivity_ViewBinding<T extends EditPassengerActivity> implements Unbinder {
	protected T target;

	/**
	 * Kept only so unbind can remove the listeners added in the constructor.
	 */
	private View etCardNoView;
	private TextWatcher etCardNoTextWatcher;
	private View btnConfirmView;
	private View layoutCardTypeView;
	private View layoutBirthDateView;

	@UiThread
	public EditPassengerActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// Required lookups stop binding with an error naming the field if the id is missing or the
		// view has another type.
		target.radioGroupPassengerType = Utils.findRequiredViewAsType(source, R.id.radio_group_passenger_type, "field 'radioGroupPassengerType'", RadioGroup.class);
		target.radioChild = Utils.findRequiredViewAsType(source, R.id.radio_child, "field 'radioChild'", AppCompatRadioButton.class);
		target.radioBaby = Utils.findRequiredViewAsType(source, R.id.radio_baby, "field 'radioBaby'", AppCompatRadioButton.class);
		target.etPassengerName = Utils.findRequiredViewAsType(source, R.id.et_passenger_name, "field 'etPassengerName'", MaterialEditText.class);
		target.layoutMobile = Utils.findRequiredViewAsType(source, R.id.layout_mobile, "field 'layoutMobile'", MobileLayout.class);
		target.tvCardType = Utils.findRequiredViewAsType(source, R.id.tv_card_type, "field 'tvCardType'", TextView.class);
		// Looked up as a plain View first so the same reference serves as the target field and as
		// the view the watcher is added to.
		view = Utils.findRequiredView(source, R.id.et_card_no, "field 'etCardNo' and method 'inputCardNo'");
		target.etCardNo = Utils.castView(view, R.id.et_card_no, "field 'etCardNo'", MaterialEditText.class);
		etCardNoView = view;
		etCardNoTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only afterTextChanged forwards, matching the AFTER_TEXT_CHANGED callback; the
				// Editable is passed as the CharSequence inputCardNo takes.
				target.inputCardNo(Utils.castParam(s, "afterTextChanged", 0, "inputCardNo", 0));
			}
		};
		((TextView) view).addTextChangedListener(etCardNoTextWatcher);
		target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tvBirthday'", TextView.class);
		view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onPassengerSubmit'");
		target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", AppCompatButton.class);
		btnConfirmView = view;
		// ButterKnife's debouncing listener drops rapid repeated clicks, on top of the activity's
		// own isFastDoubleClick check.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onPassengerSubmit();
			}
		});
		view = Utils.findRequiredView(source, R.id.layout_card_type, "method 'choiceCartType'");
		layoutCardTypeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.choiceCartType();
			}
		});
		view = Utils.findRequiredView(source, R.id.layout_birth_date, "method 'choseBirthday'");
		layoutBirthDateView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.choseBirthday();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second call throws, because target is set to null at the end of the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.radioGroupPassengerType = null;
		target.radioChild = null;
		target.radioBaby = null;
		target.etPassengerName = null;
		target.layoutMobile = null;
		target.tvCardType = null;
		target.etCardNo = null;
		target.tvBirthday = null;
		target.btnConfirm = null;

		((TextView) etCardNoView).removeTextChangedListener(etCardNoTextWatcher);
		etCardNoTextWatcher = null;
		etCardNoView = null;
		// Listeners are removed before references are dropped so views that outlive the binding no
		// longer call into the activity.
		btnConfirmView.setOnClickListener(null);
		btnConfirmView = null;
		layoutCardTypeView.setOnClickListener(null);
		layoutCardTypeView = null;
		layoutBirthDateView.setOnClickListener(null);
		layoutBirthDateView = null;

		// Marks the binding as cleared for the check at the start of unbind.
		this.target = null;
	}
}
