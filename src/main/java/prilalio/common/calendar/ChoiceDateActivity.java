package prilalio.common.calendar;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.widget.calendar.CalendarData;
import prilalio.common.widget.calendar.SimpleMonthAdapter;

import com.prilalio.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Single-day picker. The days offered follow the DATE_LIMIT extra: from startOffset days after
 * today, or from its startDate when that is later, to the last of the dayCount days after
 * startOffset; its selectedDate is marked with its tag. It returns the day as "yyyy-MM-dd" plus
 * the weekday (Calendar.DAY_OF_WEEK).
 */
public class ChoiceDateActivity extends SwipeBackActivity {

    public static final String DATE_LIMIT = "date_limit";
    public static final String CHOICE_RESULT_DATE = "choice_result_date";
    public static final String CHOICE_RESULT_WEEK = "choice_result_week";

    @Override
    protected int getLayoutId() {
        return R.layout.act_choice_date;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        SimpleMonthAdapter.DateLimit limit = getIntent().getParcelableExtra(DATE_LIMIT);
        if (limit == null) {
            limit = new SimpleMonthAdapter.DateLimit(0, 90, null, null);
        }
        final BaseListAdapter<CalendarData.DayItem> adapter = new DayAdapter(this, days(limit, Calendar.getInstance()));
        GridView gridView = (GridView) findViewById(R.id.date_pickerView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnDay(ChoiceDateActivity.this, adapter.getItem(position));
            }
        });
    }

    /**
     * The days the limit offers, counted from today.
     */
    static List<CalendarData.DayItem> days(SimpleMonthAdapter.DateLimit limit, Calendar today) {
        Calendar day = (Calendar) today.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, limit.startOffset);
        Calendar last = (Calendar) day.clone();
        last.add(Calendar.DATE, limit.dayCount - 1);
        Calendar start = parse(limit.startDate);
        if (start != null && start.after(day)) {
            day = start;
        }
        List<CalendarData.DayItem> days = new ArrayList<>();
        while (!day.after(last)) {
            CalendarData.DayItem item = new CalendarData.DayItem(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                    day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.DAY_OF_WEEK), null);
            if (TextUtils.equals(format(item), limit.selectedDate)) {
                item.setSelected(true);
                item.setLabel(limit.tag);
            }
            days.add(item);
            day.add(Calendar.DATE, 1);
        }
        return days;
    }

    private static Calendar parse(String date) {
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
     * The day as "yyyy-MM-dd"; month is zero-based, e.g. 2020, 0, 5 gives "2020-01-05".
     */
    static String format(CalendarData.DayItem item) {
        return String.format(Locale.CHINA, "%1$04d-%2$02d-%3$02d", item.year, item.month + 1, item.day);
    }

    static void returnDay(SwipeBackActivity activity, CalendarData.DayItem item) {
        Intent intent = activity.getIntent();
        intent.putExtra(CHOICE_RESULT_DATE, format(item));
        intent.putExtra(CHOICE_RESULT_WEEK, item.week);
        activity.setResult(RESULT_OK, intent);
        activity.onBackPressed();
    }

    /**
     * One cell a day: its day of month, then its label or price.
     */
    static class DayAdapter extends BaseListAdapter<CalendarData.DayItem> {

        DayAdapter(android.content.Context context, List<CalendarData.DayItem> items) {
            super(context, R.layout.item_calendar_day, items);
        }

        @Override
        protected void bindView(ItemViewHolder holder, CalendarData.DayItem item, int position) {
            holder.getTextView(R.id.tv_date).setText(item.day == 1 ? (item.month + 1) + "/" + item.day : String.valueOf(item.day));
            holder.getTextView(R.id.tv_label).setText(item.label);
            holder.getTextView(R.id.tv_price).setText(item.price);
            holder.getRootView().setSelected(item.selected);
        }
    }
}
