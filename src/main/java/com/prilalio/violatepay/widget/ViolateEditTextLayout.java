/*
 * Holds a row of seven single-character boxes that an outside keyboard fills and clears through
 * inputChar and deleteChar. Each box is tagged with its index, so clicks and focus changes update
 * the shared cursor position and report it to an EditClickListener. Once boxes 0 and 1 both hold
 * text, the first two characters go to InputOverListener.isProvinceValid while provinceEntered is
 * false, and the answer is cached there until box 0 or 1 is cleared. Whenever all seven boxes hold
 * text after an input, the joined string is passed to onInputComplete.
 */
package com.prilalio.violatepay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import prilalio.common.util.ListUtils;

import com.prilalio.violatepay.R;

import java.util.ArrayList;
import java.util.List;

public class ViolateEditTextLayout extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Boxes in on-screen order; the list index, each box's tag and position all use the same
	 * numbering 0 to 6.
	 */
	private List<EditText> editTexts;
	private boolean provinceEntered = false;

	private EditClickListener clickListener = null;
	private InputOverListener overListener = null;

	/**
	 * Index of the current box, kept in 0..6: set by clicks and focus, advanced by inputChar and
	 * stepped back by deleteChar.
	 */
	private int position = 0;

	public ViolateEditTextLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViolateEditTextLayout(Context context, AttributeSet attrs,
								 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Empty boxes add nothing, so the result counts filled boxes rather than positions, e.g. boxes
	 * "A", "", "1" give "A1"; spaces are also stripped.
	 */
	public String getInputText() {
		StringBuilder sb = new StringBuilder();
		for (EditText editText : editTexts) {
			sb.append(editText.getText().toString());
		}
		return sb.toString().trim().replace(" ", "");
	}

	/**
	 * Truncates to seven characters and writes character i into box i, leaving later boxes and
	 * position untouched, e.g. "沪A12" fills boxes 0 to 3 only.
	 */
	public void setInputText(String txt) {
		if (!TextUtils.isEmpty(txt)) {
			if (txt.length() >= 7) {
				txt = txt.substring(0, 7);
			}
			int length = txt.length();
			for (int i = 0; i < length; i++) {
				String s = txt.substring(i, i + 1);
				editTexts.get(i).setText(s);
			}
			if (txt.length() >= 2) {
				if (!provinceEntered) {
					String provinceId = txt.substring(0, 2);
					provinceEntered = overListener.isProvinceValid(provinceId);
				}
			}
		}
	}

	/**
	 * The layout is inflated without a root, so its own layout params are dropped and new ones are
	 * supplied when it is added below.
	 */
	private void initViews(Context context) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.widget_violate_edittext, null);
		EditText editText1 = (EditText) view.findViewById(R.id.edit_province);
		EditText editText2 = (EditText) view.findViewById(R.id.edit_city);
		EditText editText3 = (EditText) view.findViewById(R.id.edit_input_1);
		EditText editText4 = (EditText) view.findViewById(R.id.edit_input_2);
		EditText editText5 = (EditText) view.findViewById(R.id.edit_input_3);
		EditText editText6 = (EditText) view.findViewById(R.id.edit_input_4);
		EditText editText7 = (EditText) view.findViewById(R.id.edit_input_5);
		if (editTexts == null) {
			editTexts = new ArrayList<>(7);
		}
		editTexts.add(editText1);
		editTexts.add(editText2);
		editTexts.add(editText3);
		editTexts.add(editText4);
		editTexts.add(editText5);
		editTexts.add(editText6);
		editTexts.add(editText7);

		if (!ListUtils.isNullOrEmpty(editTexts)) {
			for (int i = 0, size = editTexts.size(); i < size; i++) {
				// The tag is what onFocusChange and onClick read back as the new position.
				editTexts.get(i).setTag(i);
				editTexts.get(i).setOnFocusChangeListener(this);
				editTexts.get(i).setOnClickListener(this);
			}
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		addView(view, lp);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Position is updated when a box loses focus as well as when it gains it, but the listener
		// is told only on gain.
		position = (int) v.getTag();
		if (hasFocus && clickListener != null) {
			clickListener.onEditClicked(position);
		}
	}

	@Override
	public void onClick(View v) {
		// Fires on every click, including a click on the box that already has focus.
		position = (int) v.getTag();
		if (clickListener != null) {
			clickListener.onEditClicked(position);
		}
	}

	/**
	 * Strings that are not exactly one character are ignored. The character replaces the current
	 * box, then position moves on, capped at 6, so once the last box is reached each new character
	 * overwrites it, e.g. at position 6 "B" replaces box 6 and position stays 6.
	 */
	public void inputChar(String c) {
		if (!ListUtils.isNullOrEmpty(editTexts) && 1 == c.length()) {
			if (position <= 6) {
				editTexts.get(position).setText(c);

				if (position <= 5) {
					++position;
				}
				editTexts.get(position).requestFocus();
			}
			// after the first two, seek for validation
			String etTxt1 = editTexts.get(0).getText().toString();
			String etTxt2 = editTexts.get(1).getText().toString();
			if (!TextUtils.isEmpty(etTxt1) && !TextUtils.isEmpty(etTxt2)) {
				if (overListener != null && !provinceEntered) {
					String inputStr = getInputText().substring(0, 2);
					provinceEntered = overListener.isProvinceValid(inputStr);
				}
			}
			// after the last of the 7
			if (getInputText().length() == 7) {
				if (overListener != null) {
					overListener.onInputComplete(getInputText());
				}
			}
		}
	}

	/**
	 * Clears the current box and moves back one, clamped at 0: at position 3 it clears box 3 and
	 * focuses box 2, while at 0 it clears box 0 and stays.
	 */
	public void deleteChar() {
		if (position <= 6 && position >= 0) {
			editTexts.get(position).setText("");
			// Clearing either province box drops the cached validation, so the next complete pair
			// is checked again.
			if (position == 0 || position == 1) {
				// reset
				if (provinceEntered) {
					provinceEntered = false;
				}
			}
			--position;
			if (position < 0) {
				position = 0;
			}
			editTexts.get(position).requestFocus();
		}
	}

	/**
	 * Listeners are detached and the boxes disabled, and the layout itself is made focusable in
	 * their place.
	 */
	public void disableInput() {
		for (EditText editText : editTexts) {
			editText.setOnFocusChangeListener(null);
			editText.setOnClickListener(null);
			editText.setEnabled(false);
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setOnClickEditText(EditClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnInputOverListener(InputOverListener listener) {
		this.overListener = listener;
	}

	/**
	 * The result of isProvinceValid becomes provinceEntered; onInputComplete receives the
	 * seven-character joined text.
	 */
	public interface InputOverListener {
		boolean isProvinceValid(String provinceId);

		void onInputComplete(String code);
	}

	public interface EditClickListener {
		void onEditClicked(int index);
	}
}
