/*
 * Compound field for entering a mobile number: an edit text fills the row, and an icon sits at the
 * right edge, vertically centered. The icon's tag records its mode: a non-null tag means the
 * contacts icon, which opens the contact picker after a runtime permission check, and null means
 * the delete icon, which clears the text. A text watcher shows delete while the text is non-empty
 * and fails the phone check, and shows contacts otherwise. setCursor reads a contact's numbers and
 * routes the chosen one through setMobile, which normalizes and validates it before display.
 */
package prilalio.common.widget.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilalio.common.R;

import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.util.io.IoUtils;
import prilalio.common.widget.materialedittext.validator.Validator;

public class MobileLayout extends RelativeLayout implements View.OnClickListener {

    private MobileNumberEditText editText;
    private ImageView contactsIcon;
    /**
     * Used for dialogs, the content resolver and starting activities; startContactPicker casts it
     * to Activity, so the view must be created with an Activity context.
     */
    private Context mContext;

    public MobileLayout(Context context) {
        this(context, null);
    }

    public MobileLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        setGravity(Gravity.CENTER_VERTICAL);

        editText = new MobileNumberEditText(context);

        // Reads the MobileText styleable; -1 serves as the "not set" default for both color and
        // size.
        TypedArray br_dmt = context.obtainStyledAttributes(attrs, R.styleable.MobileText, defStyleAttr, 0);
        int textColor = br_dmt.getColor(R.styleable.MobileText_mobileTextColor, -1);
        if (-1 != textColor) {
            editText.setMetTextColor(textColor);
        }

        // getDimensionPixelOffset returns an int, widened here to float, so the comparison against
        // -1 still detects the default.
        float textSize = br_dmt.getDimensionPixelOffset(R.styleable.MobileText_mobileTextSize, -1);
        if (-1 != textSize) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        boolean textBlod = br_dmt.getBoolean(R.styleable.MobileText_mobileTextBlod, false);
        if (textBlod) {
            editText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        String hint = br_dmt.getString(R.styleable.MobileText_mobileTextHint);
        // A missing or empty hint attribute falls back to the phone_no string resource.
        if (TextUtils.isEmpty(hint)) {
            editText.setHint(R.string.phone_no);
        } else {
            editText.setHint(hint);
        }

        // Recycled once all attributes are read; br_dmt must not be used after this.
        br_dmt.recycle();

        // The edit text spans the full width; the icon is added later, so it is drawn over the
        // right end of the edit text.
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(editText, p);

        contactsIcon = new ImageView(context);
        contactsIcon.setId(R.id.mobile_img);
        // Starts in contacts mode, which also sets the non-null tag that onClick and the watchers
        // test.
        showContactsIcon();
        p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);

        addView(contactsIcon, p);

        contactsIcon.setOnClickListener(this);

        // On gaining focus while in contacts mode with text present, the contacts icon and tag are
        // applied again; losing focus does nothing.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (contactsIcon.getTag() != null) {
                        if (editText.length() > 0) {
                            showContactsIcon();
                        }
                    }
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tag guards keep the image from being reset on every keystroke: only a real
                // change of mode calls showContactsIcon or showDeleteIcon.
                if (s.length() > 0) {
                    // Checks the value reported by getMobile rather than the raw Editable.
                    if (prilalio.common.util.Validator.isPhoneNumber(editText.getMobile())) {

                        if (contactsIcon.getTag() == null) {
                            showContactsIcon();
                        }
                    } else {

                        if (contactsIcon.getTag() != null) {
                            showDeleteIcon();
                        }
                    }
                } else {
                    if (contactsIcon.getTag() == null) {
                        showContactsIcon();
                    }
                }
            }
        });

    }

    public String getMobile() {
        return editText.getMobile();
    }

    /**
     * Null or empty input is ignored. Example: "+86 138-0013-8000" loses its spaces and dashes to
     * become "+8613800138000" (14 chars), then substring(3, 14) yields "13800138000". After the
     * prefix, at most 11 characters are kept.
     */
    public void setMobile(String mobile) {

        if (!TextUtils.isEmpty(mobile)) {

            if (mobile.contains(" ")) {
                mobile = mobile.replaceAll(" ", "");
            }

            if (mobile.contains("-")) {
                mobile = mobile.replaceAll("-", "");
            }

            if (mobile.startsWith("+86")) {
                mobile = mobile.substring(3, Math.min(14, mobile.length()));
            }

            // On success the text is shown and the icon returns to contacts mode; on failure a
            // toast appears and the current text is left unchanged.
            if (prilalio.common.util.Validator.isPhoneNumber(mobile)) {
                editText.setText(mobile);
                editText.clearFocus();

                showContactsIcon();
            } else {
                UiHelper.showToast("手机号码不正确~");
            }
        }

    }

    /**
     * Expects a cursor already positioned on a contacts row that has _ID and DISPLAY_NAME columns.
     * Both this cursor and the phone query are closed in finally, so the caller must not use the
     * cursor afterwards. Any exception is printed and swallowed.
     */
    public void setCursor(Cursor cursor) {

        Cursor phone = null;

        try {
            ContentResolver contentResolver = mContext.getContentResolver();

            final String contactId = cursor
                    .getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // The selection is built by concatenating the contact id, with no selection arguments.
            String numberId = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId;

            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};

            phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    numberId, null, null);

            if (phone != null) {
                // With several numbers, a list dialog titled with the contact's name offers them
                // all, and the picked one goes through setMobile. The array is filled before the
                // cursor closes, so the dialog still works after finally runs.
                if (phone.getCount() > 1) {

                    final String[] contactName = new String[phone.getCount()];
                    int index = 0;

                    while (phone.moveToNext()) {
                        String strPhoneNumber = phone
                                .getString(phone
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        contactName[index] = strPhoneNumber;
                        index++;
                    }

                    AlertDialog.Builder build = new AlertDialog.Builder(mContext).setTitle(name);
                    build.setItems(contactName, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setMobile(contactName[which]);
                        }

                    }).show();

                } else {
                    // With zero rows, moveToFirst fails and the following read throws, which the
                    // catch below absorbs.
                    phone.moveToFirst();

                    setMobile(phone.getString(phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(phone, cursor);
        }

    }

    /**
     * A tag of 1 marks contacts mode; onClick and both listeners rely on it being non-null.
     */
    private void showContactsIcon() {
        contactsIcon.setImageResource(R.drawable.icon_contacts);
        contactsIcon.setTag(1);
    }

    /**
     * A null tag marks delete mode, so the next click clears the text.
     */
    private void showDeleteIcon() {
        contactsIcon.setImageResource(R.drawable.delete_all);
        contactsIcon.setTag(null);
    }

    /**
     * Assumes getMobile returns non-null; the empty flag is derived from a zero length. The error
     * is set only on failure, and the field is redrawn in every case.
     */
    public boolean validate(Validator validator) {
        CharSequence text = getMobile();
        boolean isValid = validator.validate(text, text.length() == 0);
        if (!isValid) {
            editText.setError(validator.getErrorMessage());
        }
        editText.postInvalidate();
        return isValid;
    }

    /**
     * Forwards the listener unchanged to the inner edit text.
     */
    public void setMobileTextListener(MobileNumberEditText.MobileTextListener listener) {
        editText.setMobileTextListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Delete mode: clears the text and returns to contacts mode without touching contacts.
        if (v.getTag() == null) {
            editText.setText("");
            showContactsIcon();
        } else {

            // When runtime permissions apply and READ_CONTACTS is missing, no request is made; the
            // dialog button instead opens this app's system settings page.
            if (Preconditions.isRuntimePermissionRequired()) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(mContext).setTitle(R.string.warm_tips)
                            .setMessage("此应用程序没有权限访问您的通讯录，您可以手动开启相应权限。")
                            .setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", mContext.getPackageName(),
                                                    null));

                                    mContext.startActivity(intent);
                                }

                            }).show();
                } else {
                    startContactPicker();
                }
            } else {
                startContactPicker();
            }

        }
    }

    /**
     * The picker result goes to the activity's onActivityResult with request code 40, not to this
     * view.
     */
    private void startContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        /**
         * 查询联系人手机数据
         */
        ((Activity) mContext).startActivityForResult(intent, 40);
    }

    /**
     * Returns the inner edit text in both cases, so callers can keep working with it after
     * changing focus.
     */
    public EditText focusEditText(boolean isFocus) {
        if (isFocus) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }

        return editText;
    }
}
