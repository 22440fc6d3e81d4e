package prilalio.common.widget.calendar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only the picker's data types.
 */
public class SimpleMonthAdapter {

    /**
     * The days a date picker offers, handed to it in an Intent: from startOffset days after today
     * for dayCount days, with selectedDate ("yyyy-MM-dd") marked by tag. startDate, when set, is
     * the first day that may be picked.
     */
    public static class DateLimit implements Parcelable {

        public final int startOffset;
        public final int dayCount;
        public final String selectedDate;
        public final String tag;
        /**
         * The only field that may change after construction, through setStartDate or setMinDate.
         */
        public String startDate;

        public DateLimit(int startOffset, int dayCount, String selectedDate, String tag) {
            this.startOffset = startOffset;
            this.dayCount = dayCount;
            this.selectedDate = selectedDate;
            this.tag = tag;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        /**
         * Same as setStartDate.
         */
        public void setMinDate(String minDate) {
            setStartDate(minDate);
        }

        /**
         * The read order must match writeToParcel: two ints, then selectedDate, tag and startDate.
         */
        protected DateLimit(Parcel in) {
            startOffset = in.readInt();
            dayCount = in.readInt();
            selectedDate = in.readString();
            tag = in.readString();
            startDate = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(startOffset);
            dest.writeInt(dayCount);
            dest.writeString(selectedDate);
            dest.writeString(tag);
            dest.writeString(startDate);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DateLimit> CREATOR = new Creator<DateLimit>() {
            @Override
            public DateLimit createFromParcel(Parcel in) {
                return new DateLimit(in);
            }

            @Override
            public DateLimit[] newArray(int size) {
                return new DateLimit[size];
            }
        };
    }

    /**
     * A day of a range; the single-day picker picks no range, so it makes none.
     */
    public static class CalendarDay {
    }

    /**
     * Carries nothing.
     */
    public static class SelectedDays<K> {
    }
}
