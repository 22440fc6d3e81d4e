package prilalio.common.widget.calendar;

import java.util.ArrayList;

/**
 * What a {@link CalendarPickerView} asks of its screen: the days (with their prices and labels) and where the
 * picked one goes.
 */
public interface ChoiceCalendarController {

    ArrayList<CalendarData.DayItem> getDayParamses();

    /**
     * The label is the picked DayItem's label and may be null. The month is zero-based.
     */
    void onDayChoiced(int year, int month, int day, int week, Object label);
}
