package prilalio.common.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The days its controller gives, one cell a day; a tap hands the day and its label to the controller.
 */
public class CalendarPickerView extends GridView {

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(final ChoiceCalendarController controller) {
        // getDayParamses is read here once, each time a controller is set.
        final DayPickerView.DayAdapter adapter = new DayPickerView.DayAdapter(getContext(), controller.getDayParamses());
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarData.DayItem item = adapter.getItem(position);
                // The label goes on as the item holds it, null when none was set. The month is
                // zero-based.
                controller.onDayChoiced(item.year, item.month, item.day, item.week, item.label);
            }
        });
    }
}
