/*
 * Combines a phone-number edit text with a right-aligned icon that works either as a contact
 * picker or as a clear button. The icon's tag holds the mode: a non-null tag means the contact
 * icon is showing, and null means the clear icon is showing. The text watcher, focus listener,
 * setMobile and onClick all read that tag, and they switch it only through showContactButton and
 * showClearButton. Text appearance comes from the MobileText styled attributes, which the
 * constructor reads once. Callers read the digits with getMobile, push a number with setMobile,
 * and check it against a METValidator with validateWith.
 */
package com.ralrovio.android.prilalio.life.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;

import com.rengwuxian.materialedittext.validation.METValidator;

/**
 * 添加到输入框右侧的联系人控件，获取输入的手机号
 */

public class MobileLayout extends RelativeLayout implements View.OnClickListener {

    private ImageView mobileImg;
    private MobileEditText mobileEditText;
    /**
     * Called when the icon is tapped while in contact mode; it may stay null, and then that tap
     * does nothing.
     */
    private OnChoiceContactListener mChoiceContactListener;

    public MobileLayout(Context context) {
        this(context, null);
    }

    public MobileLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobileLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);
        mobileEditText = new MobileEditText(context);
        // Attributes are read by their position in the MobileText styleable (0 color, 1 size, 2
        // hint, 3 bold), so reordering that styleable would shift these indexes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MobileText,
                defStyle, 0);
        int color = ta.getColor(0, Color.WHITE);
        // Color.WHITE is -1 as an int, so both a missing attribute and an explicit white skip
        // setMetTextColor and leave the edit text's own color.
        if (color != -1) {
            mobileEditText.setMetTextColor(color);
        }
        // -1 marks an absent size; any other value is applied as raw pixels.
        float size = ta.getDimensionPixelOffset(1, -1);
        if (size != -1f) {
            mobileEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        boolean isBold = ta.getBoolean(3, false);
        if (isBold) {
            mobileEditText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        CharSequence hint = ta.getString(2);
        if (TextUtils.isEmpty(hint)) {
            mobileEditText.setHint(R.string.phone_no);
        } else {
            mobileEditText.setHint(hint);
        }
        // The TypedArray must be recycled after all four values are read and must not be used
        // afterwards.
        ta.recycle();
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The edit text is added first and spans the full width, so the icon added below sits over
        // its right end.
        addView(mobileEditText, editParams);
        mobileImg = new ImageView(context);
        mobileImg.setId(R.id.mobile_img);
        // Starts in contact mode, so the tag is already set before any listener reads it.
        showContactButton();
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(ALIGN_PARENT_RIGHT);
        imageParams.addRule(CENTER_VERTICAL);
        addView(mobileImg, imageParams);

        mobileImg.setOnClickListener(this);
        mobileEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mobileImg.getTag() != null) {
                        // On regaining focus in contact mode with text present, the contact icon
                        // is set again and the tag stays 1.
                        if (mobileEditText.length() > 0) {
                            showContactButton();
                        }
                    }
                }
            }
        });
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A valid number or empty text shows the contact icon, and any other non-empty
                // text shows the clear icon; each switch happens only when the tag says the other
                // mode is active.
                if (s.length() > 0) {
                    if (Validator.isPhoneNumber(mobileEditText.getMobile())) {
                        if (mobileImg.getTag() == null) {
                            showContactButton();
                        }
                    } else {
                        if (mobileImg.getTag() != null) {
                            showClearButton();
                        }
                    }
                } else {
                    if (mobileImg.getTag() == null) {
                        showContactButton();
                    }
                }
            }
        });
    }

    public void setEditable(boolean flag) {
        setEnabled(flag);
        // The child is disabled explicitly because setEnabled on a ViewGroup does not pass down to
        // its children; TYPE_NULL also stops the soft keyboard from editing.
        mobileEditText.setEnabled(flag);
        if (flag) {
            mobileEditText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        } else {
            mobileEditText.setInputType(EditorInfo.TYPE_NULL);
        }
    }

    public String getMobile() {
        return mobileEditText.getMobile();
    }

    public void setMobile(String mobile) {
        // Null or empty input is ignored. Example: "+86 123 4567 8901" loses its spaces to become
        // "+8612345678901" (14 chars), and substring(3, 14) then leaves "12345678901"; the cut at
        // 14 keeps at most eleven characters after the prefix. If the result fails
        // Validator.isPhoneNumber, a toast is shown and the field keeps its old text.
        if (!TextUtils.isEmpty(mobile)) {
            if (mobile.contains(" ")) {
                mobile = mobile.replaceAll(" ", "");
            }
            if (mobile.startsWith("+86")) {
                mobile = mobile.substring(3, Math.min(mobile.length(), 14));
            }
            if (Validator.isPhoneNumber(mobile)) {
                mobileEditText.setText(mobile);
                // Clearing focus and forcing contact mode leave the field at rest with the contact
                // icon after a programmatic fill.
                mobileEditText.clearFocus();
                showContactButton();
            } else {
                UiHelper.showToast("手机号码不正确~");
            }
        }
    }

    private void showContactButton() {
        mobileImg.setImageResource(R.mipmap.icon_contacts);
        mobileImg.setTag(1);
    }

    private void showClearButton() {
        mobileImg.setImageResource(R.mipmap.delete_all);
        mobileImg.setTag(null);
    }

    public boolean validateWith(@NonNull METValidator validator) {
        CharSequence text = getMobile();
        // Emptiness is taken from getMobile rather than from the raw text, and the validator
        // decides whether empty is acceptable.
        final boolean isEmpty = text.length() == 0;
        boolean isValid = validator.isValid(text, isEmpty);
        if (!isValid) {
            mobileEditText.setError(validator.getErrorMessage());
        }
        // Redraws whether or not validation failed, so an error set above is shown.
        mobileEditText.postInvalidate();
        return isValid;
    }

    public void setMobileTextListener(MobileEditText.OnMobileTextListener mobileTextListener) {
        mobileEditText.setMobileTextListener(mobileTextListener);
    }

    public void setChoiceContactListener(OnChoiceContactListener choiceContactListener) {
        this.mChoiceContactListener = choiceContactListener;
    }

    @Override
    public void onClick(View v) {
        // A null tag means the clear icon is showing, so the text is emptied and contact mode
        // restored; otherwise the tap goes to the contact listener.
        if (v.getTag() == null) {
            mobileEditText.setText("");
            showContactButton();
        } else {
            if (mChoiceContactListener != null) {
                mChoiceContactListener.onChoiceContact();
            }
        }
    }

    public interface OnChoiceContactListener {
        void onChoiceContact();
    }
}
