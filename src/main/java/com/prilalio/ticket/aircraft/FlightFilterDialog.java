/*
 * A bottom-sheet filter dialog for flight lists: checkboxes for departure airports, arrival
 * airports and airlines are laid out two per row from the lists given to the constructor, plus
 * four fixed departure-time boxes. Submitting joins the checked labels into comma-separated
 * strings in selectedFilters, keyed time_scope, airlines, from_airport and to_airport, then
 * notifies the FilterListener, which reads them through getSelectedFilters. Dismissing without
 * submitting puts the boxes back to the last submitted selection. A running count of checked boxes
 * enables the clear control only while something is checked, and the submit and dismiss paths read
 * that enabled state as "selection not empty".
 */
package com.prilalio.ticket.aircraft;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.util.ListUtils;

import com.prilalio.ticket.TicketResources;

import java.util.ArrayList;

/**
 * Acts as its own listener: onClick handles cancel, submit and clear, and onCheckedChanged is
 * attached to every checkbox so checkedCount follows every change.
 */
class FlightFilterDialog extends AppCompatDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Its enabled flag doubles as the "anything checked" state that submit and dismiss rely on.
     */
    private TextView tvClearEmpty;
    private FilterListener listener;

    /**
     * Set by submit just before dismiss so the dismiss listener skips restoring; the listener
     * resets it to false.
     */
    private boolean submitted;

    /**
     * Filled in list order by the constructor; submit reads these lists in that order and dismiss
     * walks them to reset state.
     */
    private ArrayList<AppCompatCheckBox> fromAirportBoxes;
    private ArrayList<AppCompatCheckBox> toAirportBoxes;
    private ArrayList<AppCompatCheckBox> airlineBoxes;
    private AppCompatCheckBox timeBox6;
    private AppCompatCheckBox timeBox12;
    private AppCompatCheckBox timeBox18;
    private AppCompatCheckBox timeBox24;
    /**
     * Holds the last submitted selection; a key is present only when at least one box of its group
     * was checked. Each value is joined with commas, with no trailing comma.
     */
    private android.support.v4.util.ArrayMap<String, String> selectedFilters = new android.support.v4.util.ArrayMap<>();
    /**
     * Goes up on each check and down on each uncheck; reaching 0 greys out the clear control.
     */
    private int checkedCount = 0;

    FlightFilterDialog(Context context, final ArrayList<String> fromAirportList, final ArrayList<String> toAirportList, final ArrayList<String> airlineList) {
        // The bottom dialog style pairs with onCreate, which stretches the window to full width at
        // the bottom.
        super(context, TicketResources.Style.Dialog_Bottom);
        LayoutInflater inflater = LayoutInflater.from(context);
        setContentView((LinearLayout) inflater.inflate(TicketResources.Layout.dialog_choice_flight, null));

        tvClearEmpty = (TextView) findViewById(TicketResources.Id.tv_clear_empty);
        findViewById(TicketResources.Id.btn_cancel).setOnClickListener(this);
        findViewById(TicketResources.Id.btn_submit).setOnClickListener(this);
        findViewById(TicketResources.Id.tv_clear_empty).setOnClickListener(this);

        LinearLayout fromAirportLayout = (LinearLayout) findViewById(TicketResources.Id.layout_from_airports);
        LinearLayout toAirportLayout = (LinearLayout) findViewById(TicketResources.Id.layout_to_airports);
        LinearLayout airlinesLayout = (LinearLayout) findViewById(TicketResources.Id.layout_airlines);

        timeBox6 = (AppCompatCheckBox) findViewById(TicketResources.Id.checkbox_6);
        timeBox12 = (AppCompatCheckBox) findViewById(TicketResources.Id.checkbox_12);
        timeBox18 = (AppCompatCheckBox) findViewById(TicketResources.Id.checkbox_18);
        timeBox24 = (AppCompatCheckBox) findViewById(TicketResources.Id.checkbox_24);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // Sizes are taken up front; each list must be non-null, since size() is called on each of
        // them here.
        final int fromCount = fromAirportList.size();
        final int toCount = toAirportList.size();
        final int airlineCount = airlineList.size();

        fromAirportBoxes = new ArrayList<>(fromCount);
        toAirportBoxes = new ArrayList<>(toCount);
        airlineBoxes = new ArrayList<>(airlineCount);

        // two checkboxes per row
        final int m = fromCount / 2 + (fromCount % 2);

        // Index into fromAirportList shared across rows; with fromCount 5, m is 3 and the rows
        // take indexes 0-1, 2-3 and 4.
        int i = 0;

        // Margins on rowParams apply to every row added to all three layouts, since the same
        // params object is reused.
        int MARGIN_24dp = context.getResources().getDimensionPixelSize(TicketResources.Dimen.dimen_24dp);
        rowParams.setMargins(MARGIN_24dp, 0, MARGIN_24dp, 0);

        for (int j = 0; j < m; j++) {
            LinearLayout checkbox_layout = (LinearLayout) inflater.inflate(TicketResources.Layout.layout_checkbox, null);
            AppCompatCheckBox checkBox_1 = (AppCompatCheckBox) checkbox_layout.findViewById(TicketResources.Id.checkbox_1);
            AppCompatCheckBox checkBox_2 = (AppCompatCheckBox) checkbox_layout.findViewById(TicketResources.Id.checkbox_2);

            // The first box is filled only while items remain, so i never passes fromCount.
            if (i < fromCount) {
                checkBox_1.setText(fromAirportList.get(i));
                i++;
                fromAirportBoxes.add(checkBox_1);
                checkBox_1.setOnCheckedChangeListener(this);
            }

            if (i < fromCount) {
                checkBox_2.setText(fromAirportList.get(i));
                i++;
                fromAirportBoxes.add(checkBox_2);
                checkBox_2.setOnCheckedChangeListener(this);
            }

            // 扩展 if 奇数(2n+1) 当为最 last Row row==m - 1, 少一个 checkbox
            if (fromCount % 2 == 1 && j == m - 1) {
                // With an odd count the last row's second box was never filled, so it is removed;
                // for 5 airports row 2 shows one box.
                checkbox_layout.removeView(checkBox_2);
            }

            fromAirportLayout.addView(checkbox_layout, rowParams);
        }

        // Same pairing as departures: n is the row count rounded up, so 4 arrival airports give 2
        // full rows and 3 give 2 rows, the last with one box.
        final int n = toCount / 2 + (toCount % 2);
        i = 0;
        for (int j = 0; j < n; j++) {
            LinearLayout checkbox_layout = (LinearLayout) inflater.inflate(TicketResources.Layout.layout_checkbox, null);
            AppCompatCheckBox checkBox_1 = (AppCompatCheckBox) checkbox_layout.findViewById(TicketResources.Id.checkbox_1);
            AppCompatCheckBox checkBox_2 = (AppCompatCheckBox) checkbox_layout.findViewById(TicketResources.Id.checkbox_2);

            if (i < toCount) {
                checkBox_1.setText(toAirportList.get(i));
                i++;
                toAirportBoxes.add(checkBox_1);
                checkBox_1.setOnCheckedChangeListener(this);
            }

            if (i < toCount) {
                checkBox_2.setText(toAirportList.get(i));
                i++;
                toAirportBoxes.add(checkBox_2);
                checkBox_2.setOnCheckedChangeListener(this);
            }

            // 扩展 if 奇数(2n+1) 当为最 last Row row==n - 1, 少一个 checkbox
            if (j == n - 1 && toCount % 2 == 1) {
                checkbox_layout.removeView(checkBox_2);
            }

            toAirportLayout.addView(checkbox_layout, rowParams);
        }

        // With a null or empty airline list no rows are added and airlineBoxes stays empty.
        if (!ListUtils.isEmpty(airlineList)) {
            final int airlineSize = airlineList.size();
            i = 0;
            // Runs once per airline rather than once per pair, so after all labels are placed the
            // later rows take the branch that removes both boxes. With 5 airlines, rows 0 and 1
            // take pairs, row 2 takes the last one, and rows 3 and 4 are added empty.
            for (int j = 0; j < airlineSize; j++) {
                LinearLayout airlines_checkbox_layout = (LinearLayout) inflater.inflate(TicketResources.Layout.layout_checkbox, null);
                AppCompatCheckBox checkBox_1 = (AppCompatCheckBox) airlines_checkbox_layout.findViewById(TicketResources.Id.checkbox_1);
                AppCompatCheckBox checkBox_2 = (AppCompatCheckBox) airlines_checkbox_layout.findViewById(TicketResources.Id.checkbox_2);

                if (i <= airlineSize) {

                    // True when both i and i+1 are valid indexes; e.g. with size 5, i of 2 checks
                    // 3 <= 4 and fills both boxes.
                    if (i + 1 <= airlineSize - 1) {
                        checkBox_1.setText(airlineList.get(i));
                        checkBox_2.setText(airlineList.get(i + 1));
                        airlineBoxes.add(checkBox_1);
                        airlineBoxes.add(checkBox_2);
                        checkBox_1.setOnCheckedChangeListener(this);
                        checkBox_2.setOnCheckedChangeListener(this);
                        i = i + 2;
                    } else if (i < airlineSize) {
                        // last airline of an odd count
                        checkBox_1.setText(airlineList.get(i));
                        airlineBoxes.add(checkBox_1);
                        checkBox_1.setOnCheckedChangeListener(this);
                        // Only one airline is left, so the unused second box is taken out of this
                        // row.
                        airlines_checkbox_layout.removeView(checkBox_2);
                        i++;
                    } else {
                        // STOP
                        airlines_checkbox_layout.removeView(checkBox_1);
                        // Both boxes are gone, leaving an empty row layout that is still added
                        // below.
                        airlines_checkbox_layout.removeView(checkBox_2);
                    }
                }
                // Every row inflated by the loop is added, including the empty ones.
                airlinesLayout.addView(airlines_checkbox_layout, rowParams);
            }
        }

        // The time boxes come from the layout, not from the lists, and join checkedCount like the
        // others.
        timeBox6.setOnCheckedChangeListener(this);
        timeBox12.setOnCheckedChangeListener(this);
        timeBox18.setOnCheckedChangeListener(this);
        timeBox24.setOnCheckedChangeListener(this);

        // restore the last submitted selection when the dialog is dismissed without submitting
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After a submit there is nothing to restore; the flag is cleared for the next
                // time the dialog closes.
                if (submitted) {
                    submitted = false;
                } else if (selectedFilters.isEmpty()) {
                    // No submitted filters: clicking clear unchecks everything, but only when
                    // something is checked, since a disabled clear control means the count is
                    // already 0.
                    if (tvClearEmpty.isEnabled()) {
                        tvClearEmpty.performClick();
                    }
                } else {

                    // 1. airlines
                    if (selectedFilters.containsKey("airlines")) {
                        // Restores by testing whether each box's label occurs within the joined
                        // string, so a box ends checked exactly when that test succeeds.
                        // setChecked notifies onCheckedChanged only on a real change, which keeps
                        // checkedCount consistent.
                        String airlines = selectedFilters.get("airlines");

                        for (AppCompatCheckBox checkBox : airlineBoxes) {
                            if (airlines.contains(checkBox.getText())) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    } else {
                        // 置空CheckBox
                        for (AppCompatCheckBox checkBox : airlineBoxes) {
                            checkBox.setChecked(false);
                        }
                    }

                    // 2. time_scope
                    if (selectedFilters.containsKey("time_scope")) {
                        String time_scope = selectedFilters.get("time_scope");
                        // Digits map to boxes as written at submit: 1 for timeBox6, 2 for
                        // timeBox12, 3 for timeBox18 and 4 for timeBox24.
                        if (time_scope.contains("1")) {
                            timeBox6.setChecked(true);
                        } else {
                            timeBox6.setChecked(false);
                        }

                        if (time_scope.contains("2")) {
                            timeBox12.setChecked(true);
                        } else {
                            timeBox12.setChecked(false);
                        }

                        if (time_scope.contains("3")) {
                            timeBox18.setChecked(true);
                        } else {
                            timeBox18.setChecked(false);
                        }
                        if (time_scope.contains("4")) {
                            timeBox24.setChecked(true);
                        } else {
                            timeBox24.setChecked(false);
                        }
                    } else {
                        // No time was submitted, so every time box is unchecked.
                        timeBox6.setChecked(false);
                        timeBox12.setChecked(false);
                        timeBox18.setChecked(false);
                        timeBox24.setChecked(false);
                    }

                    // 3. from_airport
                    if (selectedFilters.containsKey("from_airport")) {
                        String from_airport = selectedFilters.get("from_airport");
                        for (AppCompatCheckBox checkBox : fromAirportBoxes) {
                            if (from_airport.contains(checkBox.getText())) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    } else {
                        // No departure airport was submitted, so every departure box is unchecked.
                        for (AppCompatCheckBox checkBox : fromAirportBoxes) {
                            checkBox.setChecked(false);
                        }
                    }

                    // 4. to_airport
                    if (selectedFilters.containsKey("to_airport")) {
                        String to_airport = selectedFilters.get("to_airport");

                        for (AppCompatCheckBox checkBox : toAirportBoxes) {
                            if (to_airport.contains(checkBox.getText())) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    } else {
                        // No arrival airport was submitted, so every arrival box is unchecked.
                        for (AppCompatCheckBox checkBox : toAirportBoxes) {
                            checkBox.setChecked(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied after super.onCreate so the window exists; stretches the dialog to full width
        // and pins it to the bottom of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.BOTTOM;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        int v_Id = v.getId();
        if (v_Id == TicketResources.Id.btn_cancel) {
            // Cancel only dismisses; submitted stays false, so the dismiss listener rolls the
            // boxes back.
            dismiss();
        } else if (v_Id == TicketResources.Id.btn_submit) {
            // Set before dismiss so the dismiss listener won't roll the boxes back. It is set even
            // with no listener registered, and then selectedFilters keeps its old contents.
            submitted = true;
            if (listener != null) {
                selectedFilters.clear();
                // A disabled clear control means nothing is checked, so the map stays empty and
                // the listener sees no filters.
                if (tvClearEmpty.isEnabled()) {
                    StringBuilder builder = new StringBuilder();

                    // Example: timeBox6 and timeBox18 checked builds "1,3," and stores "1,3" under
                    // time_scope.
                    if (timeBox6.isChecked()) {
                        builder.append("1,");
                    }
                    if (timeBox12.isChecked()) {
                        builder.append("2,");
                    }
                    if (timeBox18.isChecked()) {
                        builder.append("3,");
                    }
                    if (timeBox24.isChecked()) {
                        builder.append("4,");
                    }
                    if (builder.length() > 0) {
                        // drop the trailing comma
                        selectedFilters.put("time_scope", builder.substring(0, builder.length() - 1));
                    }

                    StringBuilder airlinesBuilder = new StringBuilder();
                    // Labels are joined in box order, which matches the airline list order given
                    // to the constructor.
                    for (AppCompatCheckBox airlineBox : airlineBoxes) {
                        if (airlineBox.isChecked()) {
                            airlinesBuilder.append(airlineBox.getText()).append(",");
                        }
                    }
                    if (airlinesBuilder.length() > 0) {
                        selectedFilters.put("airlines", airlinesBuilder.substring(0, airlinesBuilder.length() - 1));
                    }

                    StringBuilder fromAirportsBuilder = new StringBuilder();
                    for (AppCompatCheckBox fromAirportBox : fromAirportBoxes) {
                        if (fromAirportBox.isChecked()) {
                            fromAirportsBuilder.append(fromAirportBox.getText()).append(",");
                        }
                    }
                    if (fromAirportsBuilder.length() > 0) {
                        selectedFilters.put("from_airport", fromAirportsBuilder.substring(0, fromAirportsBuilder.length() - 1));
                    }

                    StringBuilder toAirportsBuilder = new StringBuilder();
                    for (AppCompatCheckBox toAirportBox : toAirportBoxes) {
                        if (toAirportBox.isChecked()) {
                            toAirportsBuilder.append(toAirportBox.getText()).append(",");
                        }
                    }
                    if (toAirportsBuilder.length() > 0) {
                        selectedFilters.put("to_airport", toAirportsBuilder.substring(0, toAirportsBuilder.length() - 1));
                    }
                }
                // Called after the map is rebuilt, so the listener reads the new selection through
                // getSelectedFilters.
                listener.onFilterConfirmed();
            }
            // Dismissing here still runs the dismiss listener, which only clears the submitted
            // flag.
            dismiss();
        } else if (v_Id == TicketResources.Id.tv_clear_empty) {
            // Greyed out first; unchecking each box below then lowers checkedCount through
            // onCheckedChanged until it reaches 0.
            tvClearEmpty.setEnabled(false);
            tvClearEmpty.setAlpha(0.5f);

            // selectedFilters is left untouched, so a later cancel with a stored selection
            // restores those boxes.
            timeBox6.setChecked(false);
            timeBox12.setChecked(false);
            timeBox18.setChecked(false);
            timeBox24.setChecked(false);

            for (AppCompatCheckBox fromAirportBox : fromAirportBoxes) {
                fromAirportBox.setChecked(false);
            }

            for (AppCompatCheckBox toAirportBox : toAirportBoxes) {
                toAirportBox.setChecked(false);
            }

            for (AppCompatCheckBox airlineBox : airlineBoxes) {
                airlineBox.setChecked(false);
            }
        }
    }

    /**
     * Returns the dialog's own map, whose contents are replaced on the next submit.
     */
    android.support.v4.util.ArrayMap<String, String> getSelectedFilters() {
        return selectedFilters;
    }

    void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The first check after the control was greyed out enables it again.
        if (isChecked) {
            if (!tvClearEmpty.isEnabled()) {
                tvClearEmpty.setEnabled(true);
                tvClearEmpty.setAlpha(1.0f);
            }
            checkedCount += 1;
        } else {
            checkedCount -= 1;
            // Only an exact count of 0 greys the control out.
            if (checkedCount == 0) {
                tvClearEmpty.setEnabled(false);
                tvClearEmpty.setAlpha(0.5f);
            }
        }
    }

    /**
     * 筛选确认回调
     */
    interface FilterListener {
        /**
         * Called after selectedFilters has been rebuilt and before the dialog is dismissed.
         */
        void onFilterConfirmed();
    }
}
