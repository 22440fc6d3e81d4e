/*
 * Lets the user pick one day from a DayPickerView and returns it to the caller. The allowed range
 * comes from the DATE_LIMIT extra. The chosen day goes back as a zero-padded year-month-day string
 * plus a week value under CHOICE_RESULT_DATE and CHOICE_RESULT_WEEK.
 */
package prilalio.common.calendar;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilalio.common.R;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.widget.calendar.DatePickerController;
import prilalio.common.widget.calendar.DayPickerView;
import prilalio.common.widget.calendar.SimpleMonthAdapter;

public class ChoiceDateActivity extends SwipeBackActivity {

    public static final String DATE_LIMIT = "date_limit";
    public static final String CHOICE_RESULT_DATE = "choice_result_date";
    public static final String CHOICE_RESULT_WEEK = "choice_result_week";

    @BindView(R.id.date_pickerView)
    DayPickerView mDatePickerView;

    @Override
    protected int getLayoutId() {
        return R.layout.act_choice_date;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setupToolbar(toolbar);
        mDatePickerView.setController(new DatePickerController() {
            @Override
            public SimpleMonthAdapter.DateLimit getDateLimit() {
                // Read from the intent on each call rather than cached.
                return getIntent().getParcelableExtra(DATE_LIMIT);
            }

            @Override
            public void onDayOfMonthSelected(int year, int month, int day, int week) {
                String monthStr;
                // Same formatting as the calendar screen: the zero-based month 0 with day 9 gives
                // "-01-09".
                if (month < 9) {
                    monthStr = "-0" + (month + 1);
                } else {
                    monthStr = "-" + (month + 1);
                }
                String dayStr;
                if (day < 10) {
                    dayStr = "-0" + day;
                } else {
                    dayStr = "-" + day;
                }
                // The launching intent is reused as the result, so its own extras go back along
                // with the date.
                Intent intent = getIntent();
                intent.putExtra(CHOICE_RESULT_DATE, year + monthStr + dayStr);
                intent.putExtra(CHOICE_RESULT_WEEK, week);
                setResult(RESULT_OK, intent);
                onBackPressed();
            }

            @Override
            public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {

            }
        });
    }

}
