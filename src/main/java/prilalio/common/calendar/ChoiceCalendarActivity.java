/*
 * Lets the user pick one day from a calendar whose day items arrive as a sticky EventBus event
 * rather than through the intent. When the event arrives, the picker gets a controller that serves
 * those items. On a choice, the controller puts the date as year-month-day, the week value and the
 * day's label as a string into the result intent, then goes back. The date and week keys are
 * shared with ChoiceDateActivity.
 */
package prilalio.common.calendar;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilalio.common.R;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.util.StringUtils;
import prilalio.common.widget.calendar.CalendarData;
import prilalio.common.widget.calendar.CalendarPickerView;
import prilalio.common.widget.calendar.ChoiceCalendarController;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 日历选择日期页面
 */
public class ChoiceCalendarActivity extends SwipeBackActivity {

    /**
     * Extra key for the chosen day's label, which is converted to a string.
     */
    public static final String RESULT_LABEL = "result_label";

    @BindView(R.id.mCalendarPickerView)
    CalendarPickerView mCalendarPickerView;

    @Override
    protected int getLayoutId() {
        return R.layout.act_choice_calendar;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setupToolbar(toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart delivers any sticky day list at once; unregistering in onStop
        // keeps events away from a stopped screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(final ArrayList<CalendarData.DayItem> event) {
        mCalendarPickerView.setController(new ChoiceCalendarController() {
            @Override
            public ArrayList<CalendarData.DayItem> getDayParamses() {
                return event;
            }

            @Override
            public void onDayChoiced(int year, int month, int day, int week, Object label) {
                String monthStr;
                // month is zero-based: month 2 with day 5 gives "-03-05", and month 11 with day 25
                // gives "-12-25".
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
                Intent intent = getIntent();
                intent.putExtra(ChoiceDateActivity.CHOICE_RESULT_DATE, year + monthStr + dayStr);
                intent.putExtra(ChoiceDateActivity.CHOICE_RESULT_WEEK, week);
                intent.putExtra(RESULT_LABEL, StringUtils.toString(label));
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });
        EventBus.getDefault().removeStickyEvent(event);
    }

}
