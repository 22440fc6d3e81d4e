/*
 * A phone-number input that groups typed digits as 3-4-4 with spaces, tells a listener when a full
 * number is valid, invalid or no longer complete, and offers two kinds of dropdown suggestions. At
 * creation, saved numbers from DeviceIdStore are read on an IO thread, each is matched against the
 * contacts provider for a display name, and the result is installed on the main thread as a
 * HistoryAdapter. When the fifth character is typed, contacts whose number contains the typed
 * digits are queried and the dropdown switches to a ContactSuggestionAdapter. Both loads are held
 * in the one subscription field, which a new contact query or detaching from the window cancels.
 */
package prilalio.common.widget.mobile;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.ChoiceItem;
import prilalio.common.util.ArrayUtils;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.ListUtils;
import prilalio.common.util.io.IoUtils;
import prilalio.common.util.log.ErrorLogger;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import com.prilalio.common.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 手机号码输入框
 */
public class MobileNumberEditText extends MaterialAutoCompleteTextView {

    /**
     * Created on the first non-empty contact result and reused after that through replaceItems;
     * its emptiness decides whether typing to five characters starts a new query.
     */
    private ContactSuggestionAdapter contactAdapter;
    /**
     * May be null; every callback site checks it first.
     */
    private MobileTextListener listener;
    /**
     * Stays null unless the history load returns at least one item, and the click handler and the
     * empty-text branch skip all dropdown work while it is null.
     */
    private HistoryAdapter historyAdapter;
    /**
     * Holds whichever background load started last; loadSuggestions cancels it before starting a
     * query, so a pending history load can be cut off by early typing.
     */
    private Subscription subscription;
    /**
     * 首次点击时清空已有号码
     */
    private boolean clearOnClick = true;

    public MobileNumberEditText(final Context context) {
        super(context);
        init(context);
    }

    /**
     * Sets phone input with a 13-character cap, eleven digits plus the two group spaces, which is
     * the length the text watcher treats as a complete number.
     */
    private void init(final Context context) {
        setFocusableInTouchMode(true);
        setInputType(InputType.TYPE_CLASS_PHONE);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        setHideUnderline(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A threshold of 1 makes the dropdown filter from the first character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int
                    after) {
            }

            // 按 3-4-4 格式插入空格
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int
                    count) {
                // A count of 1 is a single typed character; pastes, replacements from a chosen
                // suggestion and deletions (count 0) take the else branch.
                if (count == 1) {
                    final int length = s.length();
                    // Example: typing the third digit gives "138", length 3, so a space is
                    // appended to make "138 "; the append calls back here with length 4, but the
                    // character at start is that space, so nothing more is inserted.
                    if (length == 3 || length == 8) {
                        append(" ");
                    } else if (length == 4 || length == 9) {
                        // Covers a digit typed where a space belongs, such as after deleting the
                        // space: "1381" has '1' at index 3, so a space goes in at index 3 giving
                        // "138 1", and the cursor is moved back to the end.
                        if (!" ".equals(String.valueOf(s.charAt(start)))) {
                            final Editable text = getText();
                            text.insert(length - 1, " ");
                            setSelection(text.length());
                        }
                    }
                } else {
                    // Example: choosing the suggestion "13812345678" sets eleven characters at
                    // once; if valid, a space goes in at 3 and then at 8, counted after the first
                    // insert, giving "138 1234 5678". Each insert re-enters with count 1 but at
                    // lengths 12 and 13, which match no spacing case.
                    final String mobile = s.toString();
                    if (prilalio.common.util.Validator.isPhoneNumber(mobile)) {
                        final Editable text = getText();
                        text.insert(3, " ").insert(8, " ");
                        setSelection(text.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Five characters such as "138 1" hold four digits, so contacts are searched for
                // "1381"; while contact suggestions are already loaded, later keystrokes rely on
                // filtering those instead of querying again.
                if (s.length() == 5) {
                    if (contactAdapter == null || contactAdapter.isEmpty()) {
                        loadSuggestions(context, s.toString().replace(" ", ""));
                    }
                }
                // Thirteen characters is a fully formatted number; the listener gets the bare
                // eleven digits only if the validator accepts them.
                if (s.length() == 13) {
                    if (listener != null) {
                        final String mobile = s.toString().replaceAll(" ", "");
                        if (prilalio.common.util.Validator.isPhoneNumber(mobile)) {
                            listener.onMobileChanged(MobileNumberEditText.this, mobile);
                        } else {
                            listener.onMobileError();
                        }
                    }
                } else if (s.length() == 12) {
                    if (listener != null) {
                        listener.onMobileCleared();
                    }
                } else if (s.length() == 0) {
                    if (listener != null) {
                        listener.onMobileCleared();
                    }
                    // Filtering leaves items holding only a subset; the full snapshot is copied
                    // back so the emptied field shows all history again without later edits
                    // changing the snapshot.
                    if (historyAdapter != null && !ListUtils.isNullOrEmpty(historyAdapter.filteredItems)) {
                        historyAdapter.items = new ArrayList<>(historyAdapter.filteredItems);
                    }
                    if (historyAdapter != null && !historyAdapter.isEmpty()) {
                        // Puts the history list back in the dropdown if contact suggestions were
                        // showing.
                        if (!(getAdapter() instanceof HistoryAdapter)) {
                            setAdapter(historyAdapter);
                        }
                    }
                    // Emptying the contact list makes the next fifth character start a fresh
                    // contact query.
                    if (contactAdapter != null) {
                        contactAdapter.clear();
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the first click on a non-empty field clears it; later clicks open the
                // history dropdown only when the field is already empty.
                if (clearOnClick && length() > 0) {
                    clearOnClick = false;
                    setText("");
                    if (historyAdapter != null) {
                        // Posted with a delay so the dropdown opens after the text-change
                        // callbacks from setText have run and possibly swapped the adapter.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDropDown();
                            }
                        }, 50L);
                    }
                } else if (historyAdapter != null) {
                    if (length() == 0) {
                        showDropDown();
                    }
                }
            }
        });
        // 加载历史号码, 并从通讯录中查出对应姓名
        subscription = Observable.fromCallable(new Callable<List<ChoiceItem>>() {
            @Override
            public List<ChoiceItem> call() throws Exception {
                // Runs on the IO scheduler; with no stored string the result is null and the
                // subscriber installs nothing.
                final String mobiles = DeviceIdStore.getMobiles();
                if (TextUtils.isEmpty(mobiles)) {
                    return null;
                }
                String[] arrayMobiles = mobiles.split(",");
                final String userPhone = BaseApplication.getCurrentUser().getPhone();
                // Example: a stored value of ",," splits to an empty array, so the account's own
                // phone is used as the only entry, or nothing when that is empty too.
                if (ArrayUtils.lengthOf(arrayMobiles) == 0) {
                    if (TextUtils.isEmpty(userPhone)) {
                        return null;
                    } else {
                        arrayMobiles = new String[]{userPhone};
                    }
                }
                final List<ChoiceItem> items = new ArrayList<>(arrayMobiles.length);
                for (final String m : arrayMobiles) {
                    final ChoiceItem item = new ChoiceItem();
                    item.id = m;
                    // Every number other than the account's is looked up by exact match on the
                    // contact number column and appended; the account's own number is labelled and
                    // placed first.
                    if (!TextUtils.equals(userPhone, m)) {
                        final ContentResolver cr = context.getContentResolver();
                        Cursor cursor = null;
                        try {
                            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                            ContactsContract.CommonDataKinds.Phone.DATA1},
                                    ContactsContract.CommonDataKinds.Phone.DATA1 + "=?", new String[]{m}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                item.name = cursor.getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                cursor.close();
                            }
                        } finally {
                            IoUtils.closeQuietly(cursor);
                        }
                        // A number with no matching contact gets a fixed placeholder name so the
                        // right-hand column is never blank.
                        if (TextUtils.isEmpty(item.name)) {
                            item.name = "不在通讯录";
                        }
                        items.add(item);
                    } else {
                        item.name = "账号绑定号码";
                        items.add(0, item);
                    }
                }
                return items;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ChoiceItem>>() {
            @Override
            public void call(final List<ChoiceItem> choiceItems) {
                // Only a non-empty list creates the history adapter, so fields without saved
                // numbers never get the clear row.
                if (!ListUtils.isNullOrEmpty(choiceItems)) {
                    historyAdapter = new HistoryAdapter(context, choiceItems);
                    MobileNumberEditText.this.setAdapter(historyAdapter);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                // Errors are only logged; the field keeps working without history suggestions.
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        });
    }

    /**
     * Cancels the running load, then searches contact numbers with a LIKE pattern wrapping the
     * digits in %, so "1381" matches any stored number containing those four digits in any
     * position.
     */
    private void loadSuggestions(final Context context, final CharSequence s) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // 按已输入的号码在通讯录中模糊查询
        subscription = Observable.fromCallable(new Callable<List<ChoiceItem>>() {
            @Override
            public List<ChoiceItem> call() throws Exception {
                final ContentResolver cr = context.getContentResolver();
                Cursor cursor = null;
                try {
                    cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.DATA1},
                            ContactsContract.CommonDataKinds.Phone.DATA1 + " like ?",
                            new String[]{"%" + String.valueOf(s) + "%"}, null);
                    // A missing or empty cursor yields null, which the subscriber ignores, leaving
                    // the current adapter in place.
                    if (cursor == null) {
                        return null;
                    }
                    if (cursor.getCount() == 0) {
                        return null;
                    }
                    final List<ChoiceItem> items = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final ChoiceItem item = new ChoiceItem();
                        item.id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                                .DATA1));
                        // Example: "+86 138 1234 5678" loses its spaces to become
                        // "+8613812345678", then substring(3, 14) keeps "13812345678"; the min
                        // call keeps shorter numbers from going out of range.
                        if (item.id.contains(" ")) {
                            item.id = item.id.replaceAll(" ", "");
                        }
                        if (item.id.startsWith("+86")) {
                            item.id = item.id.substring(3, Math.min(14, item.id.length()));
                        }
                        item.name = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        items.add(item);
                    }
                    return items;
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ChoiceItem>>() {
            @Override
            public void call(final List<ChoiceItem> choiceItems) {
                if (!ListUtils.isNullOrEmpty(choiceItems)) {
                    // Reusing the adapter keeps its filter instance; replaceItems also drops the
                    // old snapshot so filtering starts from the new results.
                    if (contactAdapter == null) {
                        contactAdapter = new ContactSuggestionAdapter(context, choiceItems);
                    } else {
                        contactAdapter.replaceItems(choiceItems);
                    }
                    final ListAdapter adapter = getAdapter();
                    // The adapter is set only when another one is showing, so an already attached
                    // contact adapter is not reset on each query.
                    if (adapter == null || !(adapter instanceof ContactSuggestionAdapter)) {
                        setAdapter(contactAdapter);
                    }
                    // Delayed like the click handler so the dropdown opens after setAdapter has
                    // taken effect.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDropDown();
                        }
                    }, 50L);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        });
    }

    /**
     * Cancelling here stops a load that finishes after detaching from calling setAdapter or
     * showDropDown on this view.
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
     * Returns the text with the grouping spaces removed, e.g. "138 1234 5678" gives "13812345678";
     * partial input is returned as is.
     */
    public String getMobile() {
        return getText().toString().replaceAll(" ", "");
    }

    public void setMobileTextListener(final MobileTextListener listener) {
        this.listener = listener;
    }

    /**
     * onMobileChanged fires for a valid 13-character entry, onMobileError for an invalid one, and
     * onMobileCleared when the text drops to 12 or 0 characters.
     */
    public interface MobileTextListener {

        void onMobileChanged(EditText editText, String mobile);

        void onMobileError();

        void onMobileCleared();
    }

    /**
     * Lists contact matches as number and name rows. items is what is shown; filteredItems is a
     * full copy taken on the first filtering pass and used as the source for every later pass.
     */
    private static class ContactSuggestionAdapter extends BaseAdapter implements Filterable {

        /**
         * Guards the copies of filteredItems, since performFiltering runs on the Filter's worker
         * thread while the UI thread may swap or clear lists.
         */
        private final Object mLock = new Object();
        private final LayoutInflater inflater;
        /**
         * 当前显示的选项
         */
        private List<ChoiceItem> items;
        /**
         * 筛选前的全部选项
         */
        private ArrayList<ChoiceItem> filteredItems;
        private ContactFilter filter;

        ContactSuggestionAdapter(final Context context, final List<ChoiceItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view;
            ContactHolder holder;
            // A view is recycled only when it carries a holder tag.
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
                holder = (ContactHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.simple_left_right_item, parent, false);
                holder = new ContactHolder();
                holder.numberView = (TextView) view.findViewById(R.id.text_view_1);
                holder.nameView = (TextView) view.findViewById(R.id.text_view_2);
                view.setTag(holder);
            }
            final ChoiceItem item = items.get(position);
            holder.numberView.setText(item.id);
            holder.nameView.setText(item.name);
            return view;
        }

        @Override
        public int getCount() {
            return ListUtils.sizeOf(items);
        }

        @Override
        public Object getItem(final int position) {
            // Returns the bare number string, which the default Filter.convertResultToString turns
            // into the text placed in the field when a row is chosen.
            return getNumber(position);
        }

        public String getNumber(final int position) {
            return items.get(position).id;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            // No filter object is created while the list is empty.
            if (ListUtils.sizeOf(items) == 0) {
                return null;
            }
            if (filter == null) {
                filter = new ContactFilter();
            }
            return filter;
        }

        /**
         * Puts the new items in a fresh list and drops the copy, so the next filtering copies the
         * new items.
         */
        public void replaceItems(final List<ChoiceItem> choices) {
            items = new ArrayList<>();
            if (filteredItems != null) {
                filteredItems.clear();
                filteredItems = null;
            }
            // The choices are copied into the new list, so clearing items later does not empty the
            // caller's list.
            items.addAll(choices);
            notifyDataSetChanged();
        }

        /**
         * Does nothing when already empty, so no change notice is sent; otherwise it empties the
         * shown list and drops the snapshot.
         */
        public void clear() {
            if (ListUtils.sizeOf(items) != 0) {
                items.clear();
                if (filteredItems != null) {
                    filteredItems.clear();
                    filteredItems = null;
                }
                notifyDataSetChanged();
            }
        }

        private class ContactFilter extends Filter {

            /**
             * An empty constraint returns the whole snapshot; a 13-character constraint matches
             * neither branch, so the results keep count 0 and no values.
             */
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults results = new FilterResults();

                if (filteredItems == null) {
                    synchronized (mLock) {
                        filteredItems = new ArrayList<>(items);// 取得所有
                    }
                }

                if (constraint == null || constraint.length() == 0) {
                    final ArrayList<ChoiceItem> list;
                    synchronized (mLock) {
                        list = new ArrayList<>(filteredItems);
                    }
                    results.values = list;
                    results.count = list.size();
                } else if (constraint.length() != 13) { // 未输完电话号码
                    // Example: constraint "138 12" becomes "13812", and an id "13812345678" starts
                    // with it and is kept.
                    final String prefixString = constraint.toString().replaceAll(" ", "").toLowerCase();
                    final ArrayList<ChoiceItem> list;
                    synchronized (mLock) {
                        list = new ArrayList<>(filteredItems); // 被筛选的列表
                    }
                    final int count = list.size(); // 全部列表中
                    final ArrayList<ChoiceItem> newValues = new ArrayList<>(); // 重新加入选中
                    for (int i = 0; i < count; i++) {
                        final ChoiceItem value = list.get(i); // 依次取出
                        final String valueText = value.id.toLowerCase();

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)) {
                            newValues.add(value);
                        } else {
                            // Falls back to matching any space-separated part; contact ids here
                            // had their spaces removed, so each has one part.
                            final String[] parts = valueText.split(" ");
                            for (final String part : parts) {
                                if (part.startsWith(prefixString)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }

                    // 发布新选项
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                // noinspection unchecked
                items = (List<ChoiceItem>) results.values;
                // A zero count calls notifyDataSetInvalidated instead of notifyDataSetChanged.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        class ContactHolder {

            TextView numberView;
            TextView nameView;

        }
    }

    /**
     * Shows saved numbers with the same snapshot-and-prefix filtering as the contact adapter, plus
     * one extra last row that erases the history.
     */
    private static class HistoryAdapter extends BaseAdapter implements Filterable {

        private final Object mLock = new Object();
        private final LayoutInflater inflater;
        /**
         * 当前显示的选项
         */
        private List<ChoiceItem> items;
        private Context context;
        /**
         * 筛选前的全部选项
         */
        private ArrayList<ChoiceItem> filteredItems;
        private HistoryFilter filter;

        /**
         * @param c     上下文对象
         * @param items 选项
         */
        HistoryAdapter(final Context c, final List<ChoiceItem> items) {
            context = c;
            inflater = LayoutInflater.from(c);
            this.items = items;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view;
            // 显示清空记录
            if (position == items.size()) {
                final int padding8d = context.getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
                final TextView tv = new TextView(context);
                view = tv;
                tv.setPadding(0, padding8d, 0, padding8d);
                tv.setGravity(Gravity.CENTER);
                tv.setText("清空历史号码");
                tv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Clears the shown list and the snapshot, then saves null so the next load
                        // of this field finds no history.
                        items.clear();
                        if (filteredItems != null) {
                            filteredItems.clear();
                        }
                        notifyDataSetChanged();
                        DeviceIdStore.saveMobiles(null);
                    }
                });
            } else {
                HistoryHolder holder;
                // Because the clear row has no tag, it is never reused as a number row.
                if (convertView != null && convertView.getTag() != null) {
                    view = convertView;
                    holder = (HistoryHolder) view.getTag();
                } else {
                    view = inflater.inflate(R.layout.simple_left_right_item, parent, false);
                    holder = new HistoryHolder();
                    holder.numberView = (TextView) view.findViewById(R.id.text_view_1);
                    holder.nameView = (TextView) view.findViewById(R.id.text_view_2);
                    view.setTag(holder);
                }
                final ChoiceItem item = items.get(position);
                holder.numberView.setText(item.id);
                holder.nameView.setText(item.name);
            }

            return view;
        }

        /**
         * 多一行清空
         *
         * @see #getNumber(int)
         */
        @Override
        public int getCount() {
            final int size = ListUtils.sizeOf(items);
            // Example: three saved numbers give four rows; an empty list gives zero, so the clear
            // row never appears alone.
            return size > 0 ? size + 1 : 0;
        }

        @Override
        public Object getItem(final int position) {
            return getNumber(position);
        }

        public String getNumber(final int position) {
            // The clear row maps to null, so it has no number.
            return position == ListUtils.sizeOf(items) ? null : items.get(position).id;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            if (ListUtils.sizeOf(items) == 0) {
                return null;
            }
            if (filter == null) {
                filter = new HistoryFilter();
            }
            return filter;
        }

        private class HistoryFilter extends Filter {

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults results = new FilterResults();

                // Same scheme as ContactFilter: the snapshot is taken once, and afterTextChanged
                // copies it back into items when the field is emptied.
                if (filteredItems == null) {
                    synchronized (mLock) {
                        filteredItems = new ArrayList<>(items);// 取得所有
                    }
                }

                if (constraint == null || constraint.length() == 0) {
                    final ArrayList<ChoiceItem> list;
                    synchronized (mLock) {
                        list = new ArrayList<>(filteredItems);
                    }
                    results.values = list;
                    results.count = list.size();
                } else if (constraint.length() != 13) { // 未输完电话号码
                    // Spaces are stripped from the typed text so a formatted constraint compares
                    // against stored digits.
                    final String prefixString = constraint.toString().replaceAll(" ", "").toLowerCase();
                    final ArrayList<ChoiceItem> list;
                    synchronized (mLock) {
                        list = new ArrayList<>(filteredItems);// 被筛选的列表
                    }
                    final int count = list.size();// 全部列表中
                    final ArrayList<ChoiceItem> newValues = new ArrayList<>();// 重新加入选中
                    for (int i = 0; i < count; i++) {
                        final ChoiceItem value = list.get(i);// 依次取出
                        final String valueText = value.id.toLowerCase();

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)) {
                            newValues.add(value);
                        } else {
                            final String[] parts = valueText.split(" ");
                            for (final String part : parts) {
                                if (part.startsWith(prefixString)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }
                    // 发布新选项
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                // The filtered list replaces items, while filteredItems keeps the full set until
                // the clear row empties it.
                items = (List<ChoiceItem>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        class HistoryHolder {

            TextView numberView;
            TextView nameView;

        }
    }
}
