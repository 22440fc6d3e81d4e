package prilalio.common.widget.calendar;

/**
 * What a {@link DayPickerView} asks of its screen: the days it may offer and where the picked one goes.
 */
public interface DatePickerController {

    SimpleMonthAdapter.DateLimit getDateLimit();

    /**
     * The month is zero-based; week is a Calendar day-of-week value.
     */
    void onDayOfMonthSelected(int year, int month, int day, int week);

    /**
     * DayPickerView only reports single days through onDayOfMonthSelected.
     */
    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
