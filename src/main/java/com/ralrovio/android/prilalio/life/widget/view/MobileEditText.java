/*
 * Phone-number input with autocomplete. As the user types, the text is regrouped into 3-4-4 digits
 * separated by spaces and capped at 13 characters, and a listener is told when a full number is
 * valid, invalid or removed. On creation, previously saved numbers are loaded off the main thread
 * into a history adapter, each named from the device contacts. Once five characters are typed, the
 * contacts are searched into a second adapter. The text watcher switches the view between the two
 * adapters, and both filter a snapshot of their items by prefix so the dropdown narrows as digits
 * are entered. One subscription field holds the current background query and is cancelled on
 * detach.
 */
package com.ralrovio.android.prilalio.life.widget.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.hotel.ChoiceItem;
import prilalio.common.util.ListUtils;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.io.IoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import prilalio.common.util.ArrayUtils;
import prilalio.common.util.log.ErrorLogger;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MobileEditText extends MaterialAutoCompleteTextView {

    /**
     * Receives the done, error and clear callbacks from afterTextChanged. It may stay null, and
     * every call site checks for that.
     */
    private OnMobileTextListener mMobileTextListener;

    /**
     * Saved-number adapter. It stays null until the startup load delivers a non-empty list, so
     * until then the click handler and the empty-text branch skip it.
     */
    private HistoryAdapter historyAdapter;
    /**
     * Contact-search adapter. The first non-empty query result creates it; after that it is
     * refilled or cleared, never replaced.
     */
    private ContactAdapter contactAdapter;
    /**
     * Holds only the latest background query. queryContacts replaces it, so starting a contact
     * search also cancels the startup history load if that load is still running.
     */
    private Subscription subscription;
    /**
     * Cleared by the first click on non-empty text, so only that one click wipes the field.
     */
    private boolean isFirstClick = true;

    public MobileEditText(Context context) {
        super(context);
        init(context);
    }

    public MobileEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MobileEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The length filter caps input at 13 characters (11 digits plus two spaces), and the watcher's
     * length checks rely on that limit. A threshold of 1 lets the dropdown filter from the first
     * character.
     */
    private void init(final Context context) {
        setFocusableInTouchMode(true);
        setInputType(InputType.TYPE_CLASS_PHONE);
        InputFilter[] filter = {new InputFilter.LengthFilter(13)};
        setFilters(filter);
        setHideUnderline(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setThreshold(1);
        final TextWatcher mTextWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means one character was typed. Each setText below re-enters this
                // watcher with count equal to the whole new length, so the nested call goes to the
                // paste branch instead of back into this one.
                if (count == 1) {
                    int length = s.length();
                    // Typing the third or eighth digit appends the separating space. For example,
                    // "138" becomes "138 " with the cursor at 4.
                    if (length == 3 || length == 8) {
                        setText(s + " ");
                        setSelection(length + 1);
                    } else if (length == 4 || length == 9) {
                        //防止多次删除
                        if (!" ".equals(String.valueOf(s.charAt(start)))) {
                            // Length 4 or 9 after one typed character means a separator is
                            // missing, as after the space was deleted. Typing 4 onto "138" gives
                            // "1384", and inserting a space before the last character yields "138
                            // 4". The check above skips this when the typed character is itself a
                            // space.
                            String text = new StringBuilder(s).insert(length - 1, " ").toString();
                            setText(text);
                            setSelection(text.length());
                        }
                    }
                } else {//粘贴
                    // A multi-character change (a paste or a setText) that passes the phone-number
                    // check is treated as 11 bare digits and split at 3 and 8, so "13812345678"
                    // becomes "138 1234 5678".
                    if (prilalio.common.util.Validator.isPhoneNumber(s.toString())) {
                        String text = new StringBuilder(s).insert(3, " ").insert(8, " ").toString();
                        setText(text);
                        setSelection(text.length());
                    } else if (count == 0) {
                        // count == 0 is a deletion. Spaces are stripped, and if the remaining
                        // digits still pass the check, the grouping is rebuilt and the cursor
                        // returns to where the deletion happened. Deleting the space at index 3 of
                        // "138 1234 5678" thus puts it back with the cursor at 3.
                        String text = s.toString().replaceAll(" ", "");
                        if (prilalio.common.util.Validator.isPhoneNumber(text)) {
                            setText(new StringBuilder(text).insert(3, " ").insert(8, " "));
                            //自动补充位数,将光标移动到刚才的位置.
                            setSelection(start);
                        }
                    }
                }
            }

            @Override public void afterTextChanged(Editable s) {
                // At five characters, e.g. "138 1", the contact search runs with spaces removed
                // ("1381"). It runs again only once the contact list is empty, and the zero-length
                // branch below empties it.
                if (s.length() == 5 && (contactAdapter == null || contactAdapter.isEmpty())) {
                    queryContacts(context, s.toString().replace(" ", ""));
                }
                // Thirteen characters is a complete formatted number. The listener gets either the
                // bare 11 digits or an error callback.
                if (s.length() == 13) {
                    if (mMobileTextListener != null) {
                        String text = s.toString().replaceAll(" ", "");
                        if (prilalio.common.util.Validator.isPhoneNumber(text)) {
                            mMobileTextListener.onTextDone(MobileEditText.this, text);
                        } else {
                            mMobileTextListener.onErrorPhone();
                        }
                    }
                } else if (s.length() == 12) {
                    // Twelve characters means one character was removed from a complete number, so
                    // the earlier result is withdrawn.
                    if (mMobileTextListener != null) {
                        mMobileTextListener.onTextClear();
                    }
                } else if (s.length() == 0) {
                    if (mMobileTextListener != null) {
                        mMobileTextListener.onTextClear();
                    }
                    // A filter may have narrowed the history list. Restoring it from the snapshot
                    // and switching back to the history adapter shows the full list again on an
                    // empty field, and the old contact matches are dropped.
                    if (historyAdapter != null && !ListUtils.isEmpty(historyAdapter.mOriginalValues)) {
                        historyAdapter.mObjects = new ArrayList<>(historyAdapter.mOriginalValues);
                    }
                    if (historyAdapter != null && !historyAdapter.isEmpty() && !(getAdapter() instanceof HistoryAdapter)) {
                        setAdapter(historyAdapter);
                    }
                    if (contactAdapter != null) {
                        contactAdapter.clear();
                    }
                }
            }
        };
        addTextChangedListener(mTextWatcher);

        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // The first click on a prefilled field clears it instead of placing the cursor,
                // and the dropdown is posted 50 ms later rather than shown in the same call. Later
                // clicks on an empty field open it straight away.
                if (isFirstClick && length() > 0) {//第一次输入框被点击
                    isFirstClick = false;
                    setText("");
                    if (historyAdapter != null) {
                        postDelayed(new Runnable() {
                            @Override public void run() {
                                showDropDown();
                            }
                        }, 50);
                    }
                } else if (historyAdapter != null && length() == 0) {
                    showDropDown();
                }
            }
        });

        // Startup history load on an io thread. The comma-separated saved numbers become
        // ChoiceItems: the account-bound number goes to the front with its own label, and every
        // other number is named from an exact contact match or marked as not in contacts. An empty
        // store yields null, and the main-thread subscriber then leaves historyAdapter null.
        subscription = Observable.fromCallable(new Callable<List<ChoiceItem>>() {
            @Override public List<ChoiceItem> call() throws Exception {
                String mobiles = DeviceIdStore.getMobiles();
                String[] mobileArray = null;
                if (!TextUtils.isEmpty(mobiles)) {
                    mobileArray = mobiles.split(",");
                }
                List<ChoiceItem> list;
                if (ArrayUtils.lengthOf(mobileArray) == 0) {
                    list = null;
                } else {
                    list = new ArrayList<>(mobileArray.length);
                    String bindMobile = AppContext.getCurrentUser().getPhone();
                    for (String no : mobileArray) {
                        ChoiceItem item = new ChoiceItem();
                        item.id = no;
                        if (no.equals(bindMobile)) {
                            item.name = "账号绑定号码";
                            list.add(0, item);
                        } else {
                            ContentResolver cr = context.getContentResolver();
                            Cursor cursor = null;
                            try {
                                // Exact-match query on the stored number; only the first row's
                                // display name is used.
                                cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{no}, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    item.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    cursor.close();
                                }
                            } finally {
                                IoUtils.closeQuietly(cursor);
                            }
                            if (TextUtils.isEmpty(item.name)) {
                                item.name = "不在通讯录";
                            }
                            list.add(item);
                        }

                    }
                }
                return list;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ChoiceItem>>() {
            @Override public void call(List<ChoiceItem> dataList) {
                if (!ListUtils.isEmpty(dataList)) {
                    historyAdapter = new HistoryAdapter(context, dataList);
                    setAdapter(historyAdapter);
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                // Failures, including any from the contact lookups, are only logged, and the field
                // then works without history.
                ErrorLogger.e(throwable, throwable.getMessage());
            }
        });
    }


    /**
     * Searches device contacts, off the main thread, for numbers that contain the given digits
     * anywhere (LIKE with % on both sides), and shows the results in the contact adapter. Any
     * earlier subscription is cancelled first, so an older search cannot deliver after a newer one
     * starts.
     */
    private void queryContacts(final Context context, final CharSequence s) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = Observable.fromCallable(new Callable<List<ChoiceItem>>() {
            @Override public List<ChoiceItem> call() throws Exception {
                Cursor cursor = null;
                List<ChoiceItem> dataList = null;
                try {
                    cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?", new String[]{"%" + String.valueOf(s) + "%"}, null);
                    // No cursor or no rows returns null, which the subscriber treats as nothing to
                    // show.
                    if (cursor == null || cursor.getCount() == 0) {
                        return dataList;
                    }
                    dataList = new ArrayList<>(cursor.getCount());

                    while (cursor.moveToNext()) {
                        ChoiceItem item = new ChoiceItem();
                        item.id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Stored numbers are normalised to match the typed digits. Spaces are
                        // removed, and a +86 prefix is cut while keeping at most 11 following
                        // characters, so "+86 138 1234 5678" becomes "13812345678".
                        if (item.id.contains(" ")) {
                            item.id = item.id.replaceAll(" ", "");
                        }
                        if (item.id.startsWith("+86")) {
                            item.id = item.id.substring(3, Math.min(14, item.id.length()));
                        }
                        item.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        dataList.add(item);
                    }

                } finally {
                    IoUtils.closeQuietly(cursor);
                }
                return dataList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ChoiceItem>>() {
            @Override public void call(List<ChoiceItem> dataList) {
                if (!ListUtils.isEmpty(dataList)) {
                    // An existing adapter is refilled rather than rebuilt, and addAll replaces its
                    // contents instead of appending.
                    if (contactAdapter == null) {
                        contactAdapter = new ContactAdapter(context, dataList);
                    } else {
                        contactAdapter.addAll(dataList);
                    }

                    // The adapter is set only when the view is not already using a ContactAdapter.
                    // The dropdown is posted 50 ms later, as in the click handler.
                    if (getAdapter() == null || !(getAdapter() instanceof ContactAdapter)) {
                        setAdapter(contactAdapter);
                    }
                    postDelayed(new Runnable() {
                        @Override public void run() {
                            showDropDown();
                        }
                    }, 50);
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                ErrorLogger.e(throwable, throwable.getMessage());
            }
        });
    }


    /**
     * Cancels whichever background query is pending, so its result is not delivered to a detached
     * view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Returns the text without the display spaces, e.g. "138 1234 5678" gives "13812345678". No
     * validity check is made here.
     */
    public String getMobile() {
        return getText().toString().replaceAll(" ", "");
    }

    public void setMobileTextListener(OnMobileTextListener listener) {
        mMobileTextListener = listener;
    }


    public interface OnMobileTextListener {
        /**
         * 当手机号码不符合规则时执行
         */
        void onErrorPhone();

        /**
         * 当文字长度为12时以及长度为零时执行
         */
        void onTextClear();

        /**
         * 当文字长度等于13时,并且符合手机号码规则执行
         */
        void onTextDone(EditText editText, String mobile);
    }

    /**
     * Shows contact matches with the number on the left and the name on the right. mObjects is the
     * list currently shown and may be a filtered subset. mOriginalValues is a snapshot of the full
     * list, taken on the first filter pass and dropped whenever the contents are replaced or
     * cleared.
     */
    static class ContactAdapter extends BaseAdapter implements Filterable {
        /**
         * Guards the copies between mObjects and the snapshot, because filtering runs on the
         * Filter's worker thread.
         */
        private final Object mLock = new Object();
        private final LayoutInflater mInflater;
        private ArrayList<ChoiceItem> mOriginalValues;
        private List<ChoiceItem> mObjects;
        private ArrayFilter mFilter;

        public ContactAdapter(Context context, List<ChoiceItem> datas) {
            mInflater = LayoutInflater.from(context);
            mObjects = datas;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view without a holder tag is inflated fresh, so only views that carry a holder are
            // reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.simple_left_right_item, parent, false);
                holder = new ViewHolder();
                holder.textView1 = (TextView) convertView.findViewById(R.id.text_view_1);
                holder.textView2 = (TextView) convertView.findViewById(R.id.text_view_2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ChoiceItem item = mObjects.get(position);
            holder.textView1.setText(item.id);
            holder.textView2.setText(item.name);
            return convertView;
        }

        @Override public int getCount() {
            return ListUtils.sizeOf(mObjects);
        }

        /**
         * The item is the bare number string, not the ChoiceItem.
         */
        @Override public String getItem(int position) {
            return mObjects.get(position).id;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public Filter getFilter() {
            // A null filter is returned while the list is empty, so no filter is created over an
            // empty adapter.
            if (ListUtils.sizeOf(mObjects) == 0) {
                return null;
            }

            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        public void addAll(List<ChoiceItem> choiceItems) {
            // Replaces rather than appends. A new list takes the items and the snapshot is
            // dropped, so the next filter pass snapshots the new contents.
            mObjects = new ArrayList<>();
            if (mOriginalValues != null) {
                mOriginalValues.clear();
                mOriginalValues = null;
            }
            mObjects.addAll(choiceItems);
            notifyDataSetChanged();
        }

        public void clear() {
            // An already empty list is left alone. Otherwise the shown list and the snapshot are
            // both emptied.
            if (ListUtils.sizeOf(mObjects) != 0) {
                mObjects.clear();
                if (mOriginalValues != null) {
                    mOriginalValues.clear();
                    mOriginalValues = null;
                }
                notifyDataSetChanged();
            }
        }

        private class ArrayFilter extends Filter {
            /**
             * Runs on the Filter's worker thread. The first call snapshots the full list, and
             * later calls filter that snapshot, not the narrowed mObjects.
             */
            @Override protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (mOriginalValues == null) {
                    synchronized (mLock) {
                        mOriginalValues = new ArrayList<ChoiceItem>(mObjects);
                    }
                }

                // An empty prefix restores a copy of the whole snapshot.
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<ChoiceItem> list;
                    synchronized (mLock) {
                        list = new ArrayList<>(mOriginalValues);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {

                    // A complete 13-character entry returns results with null values and a zero
                    // count, so publishResults stores null in mObjects and invalidates the list.
                    if (prefix.length() == 13) {//已经完成输入,不再重新循环
                        return results;
                    }


                    // Spaces are stripped to match unformatted ids, so "138 1" becomes "1381",
                    // which matches "13812345678". An id that does not start with the prefix still
                    // matches when any of its space-separated words does.
                    String prefixString = prefix.toString().replaceAll(" ", "").toLowerCase();

                    final ArrayList<ChoiceItem> values;
                    synchronized (mLock) {
                        values = new ArrayList<>(mOriginalValues);
                    }

                    final int count = values.size();
                    final ArrayList<ChoiceItem> newValues = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        final ChoiceItem value = values.get(i);
                        final String valueText = value.id.toLowerCase();

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)) {
                            newValues.add(value);
                        } else {
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            /**
             * Runs on the main thread and swaps in the filtered list. A zero count invalidates the
             * list instead of refreshing it.
             */
            @Override protected void publishResults(CharSequence constraint, FilterResults results) {
                mObjects = (ArrayList<ChoiceItem>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        class ViewHolder {
            TextView textView1;
            TextView textView2;
        }
    }

    /**
     * Uses the same filtering and row layout as ContactAdapter for saved numbers, plus one extra
     * last row that clears the history. getCount reports size + 1 for a non-empty list and 0 for
     * an empty one, so the clear row never appears on its own.
     */
    static class HistoryAdapter extends BaseAdapter implements Filterable {
        private final Object mLock = new Object();
        private final LayoutInflater mInflater;
        private ArrayList<ChoiceItem> mOriginalValues;
        private List<ChoiceItem> mObjects;
        private ArrayFilter mFilter;

        private Context context;

        HistoryAdapter(Context context, List<ChoiceItem> datas) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            mObjects = datas;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Position equal to the item count is the clear row. It is built each time as a plain
            // TextView with no holder tag, so the tag check below re-inflates when that view comes
            // back as convertView.
            if (position == mObjects.size()) {
                int vPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
                convertView = new TextView(context);
                ((TextView) convertView).setPadding(0, vPadding, 0, vPadding);
                ((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ((TextView) convertView).setText("清空历史号码");
                ((TextView) convertView).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                convertView.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        // Clearing empties the shown list and the snapshot, refreshes the rows and
                        // passes null to the number store.
                        mObjects.clear();
                        if (mOriginalValues != null) {
                            mOriginalValues.clear();
                        }
                        notifyDataSetChanged();
                        DeviceIdStore.saveMobiles(null);
                    }
                });

            } else {
                ViewHolder holder;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(R.layout.simple_left_right_item, parent, false);
                    holder = new ViewHolder();
                    holder.textView1 = (TextView) convertView.findViewById(R.id.text_view_1);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.text_view_2);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final ChoiceItem item = mObjects.get(position);
                holder.textView1.setText(item.id);
                holder.textView2.setText(item.name);
            }
            return convertView;
        }

        @Override public int getCount() {
            int size = ListUtils.sizeOf(mObjects);
            return size > 0 ? size + 1 : 0;
        }

        @Override public String getItem(int position) {
            // The clear row has no number and returns null.
            return position == ListUtils.sizeOf(mObjects) ? null : mObjects.get(position).id;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public Filter getFilter() {
            if (ListUtils.sizeOf(mObjects) == 0) {
                return null;
            }
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        private class ArrayFilter extends Filter {
            /**
             * Same snapshot-then-prefix logic as ContactAdapter.ArrayFilter, applied to the saved
             * numbers.
             */
            @Override protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (mOriginalValues == null) {
                    synchronized (mLock) {
                        mOriginalValues = new ArrayList<ChoiceItem>(mObjects);
                    }
                }

                if (prefix == null || prefix.length() == 0) {
                    ArrayList<ChoiceItem> list;
                    synchronized (mLock) {
                        list = new ArrayList<>(mOriginalValues);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {

                    // As in ContactAdapter, a complete entry yields a result with null values,
                    // which publishResults then stores in mObjects.
                    if (prefix.length() == 13) {//已经完成输入,不再重新循环
                        return results;
                    }

                    String prefixString = prefix.toString().replaceAll(" ", "").toLowerCase();

                    final ArrayList<ChoiceItem> values;
                    synchronized (mLock) {
                        values = new ArrayList<>(mOriginalValues);
                    }

                    final int count = values.size();
                    final ArrayList<ChoiceItem> newValues = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        final ChoiceItem value = values.get(i);
                        final String valueText = value.id.toLowerCase();

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)) {
                            newValues.add(value);
                        } else {
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override protected void publishResults(CharSequence constraint, FilterResults results) {
                mObjects = (ArrayList<ChoiceItem>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        class ViewHolder {
            TextView textView1;
            TextView textView2;
        }
    }
}
