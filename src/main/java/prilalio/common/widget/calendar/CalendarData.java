package prilalio.common.widget.calendar;

/**
 * Holds only the DayItem type.
 */
public class CalendarData {

    /**
     * One day of a price calendar: its date (month is zero-based, week is the Calendar day of
     * week), the price text shown under it or null, and whether it is the chosen day.
     */
    public static class DayItem {

        public final int year;
        public final int month;
        public final int day;
        public final int week;
        public final String price;
        /**
         * Selected and label are set after construction. The price is fixed when the item is
         * built.
         */
        public boolean selected;
        public String label;

        public DayItem(int year, int month, int day, int week, String price) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.week = week;
            this.price = price;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Same as setSelected.
         */
        public void setHighlighted(boolean highlighted) {
            setSelected(highlighted);
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
