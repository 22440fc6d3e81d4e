/*
 * Draws the password as a row of equal-width cells while the text itself lives in one zero-width
 * EditText. Every edit to that field, whether typed or set through setPassword or clearPassword,
 * runs afterTextChanged, which redraws all cells from the field's text and then notifies the
 * listener. The visibility flag only changes how cells are drawn, so toggling it redraws from the
 * current text. Input type and length cap are applied to the field, not the cells.
 */
package com.ralrovio.android.prilalio.life.widget.gridpasswordview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;

import prilalio.common.util.Preconditions;

/**
 * 网格密码输入框: gpvPasswordLength cells (6 by default) side by side. The characters go into one
 * input field behind the cells, and each cell shows its character as a dot, or as itself while the
 * password is visible. The listener hears every change and, once every cell is filled,
 * onInputFinish with the input field.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

    /**
     * Callbacks fire after the cells have been redrawn; onInputFinish also receives the input
     * field itself.
     */
    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(EditText editText, String psw);
    }

    private static final String DOT = "\u25cf";

    private final int passwordLength;
    private final EditText inputView;
    private final TextView[] cells;
    private boolean passwordVisible;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridPasswordView);
        // The styled attribute sets the cell count, with 6 as the default; the array is recycled
        // right after the value is read.
        passwordLength = a.getInt(R.styleable.GridPasswordView_gpvPasswordLength, 6);
        a.recycle();

        setOrientation(HORIZONTAL);
        cells = new TextView[passwordLength];
        for (int i = 0; i < passwordLength; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            // Width 0 with weight 1 gives each cell an equal share of the row.
            addView(cells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The input field takes no room: the cells show what it holds.
        inputView = new EditText(context);
        // The length filter caps the field at passwordLength characters. It also applies to text
        // set through setText, so showPassword never sees a longer string.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        inputView.setCursorVisible(false);
        addView(inputView, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        // Numeric password input is the default until setPasswordType is called.
        setPasswordType(PasswordType.NUMBER);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                showPassword(psw);
                // With no listener set, only the cells change.
                if (listener != null) {
                    listener.onTextChanged(psw);
                    // onInputFinish fires each time the text reaches full length, including when
                    // setPassword supplies a full-length password.
                    if (psw.length() == passwordLength) {
                        listener.onInputFinish(inputView, psw);
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row passes the hidden input field to
                // Preconditions.showKeyboard.
                Preconditions.showKeyboard(getContext(), inputView);
            }
        });
    }

    private void showPassword(String psw) {
        for (int i = 0; i < passwordLength; i++) {
            // Cells past the text's end are blanked. For a length of 6 and the text "123", hidden,
            // the cells read ●, ●, ●, then three empty cells; when visible, they read 1, 2, 3,
            // then three empty cells.
            cells[i].setText(i < psw.length() ? (passwordVisible ? String.valueOf(psw.charAt(i)) : DOT) : "");
        }
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!passwordVisible);
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        // Redraws at once from the field's text, since no text change event follows a visibility
        // change.
        showPassword(getPassWord());
    }

    @Override
    public void setPassword(String password) {
        inputView.setText(password);
    }

    @Override
    public String getPassWord() {
        return inputView.getText().toString();
    }

    @Override
    public void clearPassword() {
        // Setting empty text triggers afterTextChanged, so the cells blank and the listener
        // receives "".
        inputView.setText("");
    }

    @Override
    public void setPasswordType(PasswordType type) {
        switch (type) {
            case TEXT:
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TEXTVISIBLE:
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case TEXTWEB:
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                break;
            // NUMBER, and any type not named above, gets numeric password input.
            default:
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
        }
    }
}
