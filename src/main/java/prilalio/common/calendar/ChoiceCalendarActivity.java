package prilalio.common.calendar;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.widget.calendar.CalendarData;

import com.prilalio.common.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * 日历选择日期页面: the days (with their prices) are posted as a sticky list of DayItem before
 * the screen opens; the chosen one returns like ChoiceDateActivity's, plus its label.
 */
public class ChoiceCalendarActivity extends SwipeBackActivity {

    public static final String RESULT_LABEL = "result_label";

    @Override
    protected int getLayoutId() {
        return R.layout.act_choice_calendar;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(final ArrayList<CalendarData.DayItem> event) {
        final ChoiceDateActivity.DayAdapter adapter = new ChoiceDateActivity.DayAdapter(this, event);
        GridView gridView = (GridView) findViewById(R.id.mCalendarPickerView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarData.DayItem item = adapter.getItem(position);
                Intent intent = getIntent();
                intent.putExtra(RESULT_LABEL, item.label == null ? "" : item.label);
                ChoiceDateActivity.returnDay(ChoiceCalendarActivity.this, item);
            }
        });
        EventBus.getDefault().removeStickyEvent(event);
    }
}
