/*
 * Turns a DateLimit into the DayItem list shown in the grid and binds each day into a cell.
 * setController reads the limit, days expands it from midnight today, and DayAdapter renders each
 * item. The list is built once per setController call and reflects the date at that moment.
 */
package prilalio.common.widget.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;

import com.prilalio.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The days its controller's DateLimit offers, one cell a day: from startOffset days after today, or
 * from its startDate when that is later, to the last of the dayCount days after startOffset; its
 * selectedDate is marked with its tag. With no limit it offers the 90 days from today. A tap hands
 * the day to the controller.
 */
public class DayPickerView extends GridView {

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(final DatePickerController controller) {
        SimpleMonthAdapter.DateLimit limit = controller.getDateLimit();
        if (limit == null) {
            // An offset of 0 and 90 days cover today through 89 days ahead, with no marked day and
            // no start date.
            limit = new SimpleMonthAdapter.DateLimit(0, 90, null, null);
        }
        final DayAdapter adapter = new DayAdapter(getContext(), days(limit, Calendar.getInstance()));
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarData.DayItem item = adapter.getItem(position);
                controller.onDayOfMonthSelected(item.year, item.month, item.day, item.week);
            }
        });
    }

    /**
     * The days the limit offers, counted from today.
     */
    static List<CalendarData.DayItem> days(SimpleMonthAdapter.DateLimit limit, Calendar today) {
        Calendar day = (Calendar) today.clone();
        // Zeroing the time makes the comparisons whole-day comparisons. A startDate parsed from
        // yyyy-MM-dd also falls at midnight.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, limit.startOffset);
        Calendar last = (Calendar) day.clone();
        // last is inclusive: from the 10th with startOffset 2 and dayCount 3, the range is the
        // 12th to the 14th. A dayCount of 0 makes last fall before the first day, which yields an
        // empty list.
        last.add(Calendar.DATE, limit.dayCount - 1);
        Calendar start = parse(limit.startDate);
        // A startDate at or before the offset day is ignored. A later one trims the front without
        // moving last, so the list can end up empty.
        if (start != null && start.after(day)) {
            day = start;
        }
        List<CalendarData.DayItem> days = new ArrayList<>();
        while (!day.after(last)) {
            CalendarData.DayItem item = new CalendarData.DayItem(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                    day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.DAY_OF_WEEK), null);
            // Month is zero-based, hence the +1, which gives the same yyyy-MM-dd form as
            // selectedDate.
            String date = String.format(Locale.CHINA, "%1$04d-%2$02d-%3$02d", item.year, item.month + 1, item.day);
            // date is never null, so a null selectedDate marks no day.
            if (TextUtils.equals(date, limit.selectedDate)) {
                item.setSelected(true);
                item.setLabel(limit.tag);
            }
            days.add(item);
            day.add(Calendar.DATE, 1);
        }
        return days;
    }

    private static Calendar parse(String date) {
        // Null, empty and unparsable strings all mean there is no start date.
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * One cell a day: its day of month, then its label or price.
     */
    static class DayAdapter extends BaseListAdapter<CalendarData.DayItem> {

        DayAdapter(Context context, List<CalendarData.DayItem> items) {
            super(context, R.layout.item_calendar_day, items);
        }

        @Override
        protected void bindView(ItemViewHolder holder, CalendarData.DayItem item, int position) {
            // The first of a month shows month/day, such as 3/1 for March 1 (stored month 2);
            // other days show only the number.
            holder.getTextView(R.id.tv_date).setText(item.day == 1 ? (item.month + 1) + "/" + item.day : String.valueOf(item.day));
            // Unmarked days have a null label, which leaves the text view empty.
            holder.getTextView(R.id.tv_label).setText(item.label);
            holder.getTextView(R.id.tv_price).setText(item.price);
            // The mark is shown through the root view's selected state, which is set to true or
            // false on every bind.
            holder.getRootView().setSelected(item.selected);
        }
    }
}
