/*
 * Bottom-sheet filter dialog for flight tickets. The constructor builds two-per-row checkboxes for
 * departure airports, arrival airports and airlines, alongside four fixed departure-time boxes,
 * and sends every checkbox change to onCheckedChanged. That method keeps a running count which
 * enables or greys out the clear-all label. Submit turns the checked boxes into comma-joined
 * strings in params, calls the listener (which reads getParams()), then dismisses. Any other
 * dismissal rolls the boxes back to what params last held, so params holds the committed
 * selection. Without a listener set, submit leaves params untouched and fires no callback.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.ArrayList;

//飞机票筛选dialog
public class ChoiceFlightDialog extends AppCompatDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Clear-all label; its enabled state doubles as the "something is checked" flag read by submit
     * and by the dismiss rollback.
     */
    private TextView tvClearEmpty;

    /**
     * Departure-time boxes from the XML layout; submit encodes them as codes 1 to 4 in this order,
     * and the rollback decodes them the same way.
     */
    private AppCompatCheckBox cbTime6, cbTime12, cbTime18, cbTime24;

    /**
     * Checkboxes created at runtime, in display order (left then right per row); submit serialises
     * them and the rollback restores them by their text.
     */
    private ArrayList<AppCompatCheckBox> fromAirportList, toAirportList, airlineList;

    /**
     * Last submitted filter under keys time_scope, airlines, from_airport and to_airport, each
     * value comma-joined; a key is absent when nothing in its group was checked.
     */
    private ArrayMap<String, String> params = new ArrayMap<>();
    private OnChoiceListener mOnChoiceListener;

    /**
     * Set by submit so the dismiss listener can tell a submit apart from cancel, back or an
     * outside tap; the listener clears it again.
     */
    private boolean isClickSubmit;
    /**
     * Running number of checked boxes across all groups, kept by onCheckedChanged; reaching zero
     * disables the clear label.
     */
    private int checkedCount = 0;

    /**
     * Called after submit has rebuilt params and before the dialog dismisses.
     */
    public interface OnChoiceListener {
        void onChoice();
    }

    @SuppressWarnings("all")
    public ChoiceFlightDialog(Context context, ArrayList<String> fromairports,
                              ArrayList<String> toairports, ArrayList<String> airlines) {
        // Bottom dialog style; onCreate then stretches the window to full width and pins it to the
        // bottom.
        super(context, R.style.Dialog_Bottom);
        LayoutInflater mInflater = LayoutInflater.from(context);
        LinearLayout contentView = (LinearLayout) mInflater.inflate(R.layout.dialog_choice_flight, null);
        setContentView(contentView);
        tvClearEmpty = (TextView) findViewById(R.id.tv_clear_empty);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.tv_clear_empty).setOnClickListener(this);
        LinearLayout fromAirportsLayout = (LinearLayout) findViewById(R.id.layout_from_airports);
        LinearLayout toAirportsLayout = (LinearLayout) findViewById(R.id.layout_to_airports);
        LinearLayout airlinesLayout = (LinearLayout) findViewById(R.id.layout_airlines);
        cbTime6 = (AppCompatCheckBox) findViewById(R.id.checkbox_6);
        cbTime12 = (AppCompatCheckBox) findViewById(R.id.checkbox_12);
        cbTime18 = (AppCompatCheckBox) findViewById(R.id.checkbox_18);
        cbTime24 = (AppCompatCheckBox) findViewById(R.id.checkbox_24);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int faSize = fromairports.size();
        int taSize = toairports.size();
        int alSize = airlines.size();
        fromAirportList = new ArrayList<>(faSize);
        toAirportList = new ArrayList<>(taSize);
        airlineList = new ArrayList<AppCompatCheckBox>(alSize);
        int countFrom = 0;
        // Rows needed at two boxes per row, rounded up: 5 airports give 5/2 + 5%2 = 3 rows.
        int colum = faSize / 2 + faSize % 2;
        int margin_24 = context.getResources().getDimensionPixelSize(R.dimen.dimen_24dp);
        lp.setMargins(margin_24, 0, margin_24, 0);
        for (int i = 0; i < colum; i++) {
            LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.layout_checkbox, null);
            AppCompatCheckBox cbLeft = (AppCompatCheckBox) linearLayout.findViewById(R.id.checkbox_1);
            AppCompatCheckBox cbRight = (AppCompatCheckBox) linearLayout.findViewById(R.id.checkbox_2);
            // Fill left then right, advancing countFrom; with 5 airports the rows take indices
            // 0-1, 2-3 and 4.
            if (countFrom < faSize) {
                cbLeft.setText(fromairports.get(countFrom));
                countFrom++;
                fromAirportList.add(cbLeft);
                cbLeft.setOnCheckedChangeListener(this);
            }
            if (countFrom < faSize) {
                cbRight.setText(fromairports.get(countFrom));
                countFrom++;
                fromAirportList.add(cbRight);
                cbRight.setOnCheckedChangeListener(this);
            }
            // An odd count leaves the last row's right box without a name, so it is removed; with
            // 5 airports the third row keeps only index 4.
            if (faSize % 2 == 1 && i == colum - 1) {
                linearLayout.removeView(cbRight);
            }
            fromAirportsLayout.addView(linearLayout, lp);
        }
        // Same row scheme for arrival airports, reusing colum for the new row count.
        colum = taSize / 2 + taSize % 2;
        int countTo = 0;
        for (int i = 0; i < colum; i++) {
            LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.layout_checkbox, null);
            AppCompatCheckBox cbLeft = (AppCompatCheckBox) linearLayout.findViewById(R.id.checkbox_1);
            AppCompatCheckBox cbRight = (AppCompatCheckBox) linearLayout.findViewById(R.id.checkbox_2);
            if (countTo < taSize) {
                cbLeft.setText(toairports.get(countTo));
                countTo++;
                toAirportList.add(cbLeft);
                cbLeft.setOnCheckedChangeListener(this);
            }
            if (countTo < taSize) {
                cbRight.setText(toairports.get(countTo));
                countTo++;
                toAirportList.add(cbRight);
                cbRight.setOnCheckedChangeListener(this);
            }
            if (i == colum - 1 && taSize % 2 == 1) {
                linearLayout.removeView(cbRight);
            }
            toAirportsLayout.addView(linearLayout, lp);
        }
        // One row is inflated per airline, but a row can take two names, so rows after the names
        // run out have both boxes removed and stay empty.
        if (!ListUtils.isEmpty(airlines)) {
            colum = airlines.size();
            int countCb = 0;
            for (int i = 0; i < colum; i++) {
                LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.layout_checkbox, null);
                AppCompatCheckBox cbLeft = (AppCompatCheckBox) linearLayout.findViewById(R.id.checkbox_1);
                AppCompatCheckBox cbRight = (AppCompatCheckBox) linearLayout.findViewById(R.id.checkbox_2);
                if (countCb <= colum) {
                    // A pair fits while index countCb + 1 is valid. With 3 airlines: row 0 takes 0
                    // and 1, row 1 (countCb 2) takes airline 2 alone, row 2 (countCb 3) is
                    // emptied.
                    if (countCb + 1 <= colum - 1) {
                        cbLeft.setText(airlines.get(countCb));
                        cbRight.setText(airlines.get(countCb + 1));
                        countCb += 2;
                        airlineList.add(cbLeft);
                        airlineList.add(cbRight);
                        cbLeft.setOnCheckedChangeListener(this);
                        cbRight.setOnCheckedChangeListener(this);
                    } else if (countCb < colum) {
                        // odd count: the last airline gets a row of its own
                        cbLeft.setText(airlines.get(countCb));
                        countCb++;
                        airlineList.add(cbLeft);
                        cbLeft.setOnCheckedChangeListener(this);
                        linearLayout.removeView(cbRight);
                    } else {
                        // Names exhausted: the row is still added but holds no boxes.
                        linearLayout.removeView(cbLeft);
                        linearLayout.removeView(cbRight);
                    }
                }
                airlinesLayout.addView(linearLayout, lp);
            }
        }
        // The time boxes come from the layout, so only their listener needs wiring here.
        cbTime6.setOnCheckedChangeListener(this);
        cbTime12.setOnCheckedChangeListener(this);
        cbTime18.setOnCheckedChangeListener(this);
        cbTime24.setOnCheckedChangeListener(this);
        // Rollback for non-submit dismissals; it uses setChecked, which fires onCheckedChanged on
        // each real change and so keeps checkedCount and the clear label in step.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Submit already committed params, so only the flag is reset for the next showing.
                if (isClickSubmit) {
                    isClickSubmit = false;
                } else {
                    // dismissed without submitting: restore the last submitted selection
                    if (params.isEmpty()) {
                        // Nothing committed: performClick runs the clear-all branch of onClick,
                        // unchecking everything; skipped when the label is disabled because
                        // nothing is checked.
                        if (tvClearEmpty.isEnabled()) {
                            tvClearEmpty.performClick();
                        }
                    } else {
                        // A box is rechecked when its label occurs in the stored comma-joined
                        // string, and unchecked otherwise.
                        if (params.containsKey("airlines")) {
                            String airlines = params.get("airlines");
                            for (AppCompatCheckBox cb : airlineList) {
                                if (airlines.contains(cb.getText())) {
                                    cb.setChecked(true);
                                } else {
                                    cb.setChecked(false);
                                }
                            }
                        } else {
                            for (AppCompatCheckBox cb : airlineList) {
                                cb.setChecked(false);
                            }
                        }
                        // Codes map 1, 2, 3, 4 to cbTime6, cbTime12, cbTime18, cbTime24; a stored
                        // "1,3" rechecks the first and third and unchecks the rest.
                        if (params.containsKey("time_scope")) {
                            String timescope = params.get("time_scope");
                            if (timescope.contains("1")) {
                                cbTime6.setChecked(true);
                            } else {
                                cbTime6.setChecked(false);
                            }
                            if (timescope.contains("2")) {
                                cbTime12.setChecked(true);
                            } else {
                                cbTime12.setChecked(false);
                            }
                            if (timescope.contains("3")) {
                                cbTime18.setChecked(true);
                            } else {
                                cbTime18.setChecked(false);
                            }
                            if (timescope.contains("4")) {
                                cbTime24.setChecked(true);
                            } else {
                                cbTime24.setChecked(false);
                            }
                        } else {
                            cbTime6.setChecked(false);
                            cbTime12.setChecked(false);
                            cbTime18.setChecked(false);
                            cbTime24.setChecked(false);
                        }
                        // Departure airports restored by label text, or all unchecked when the key
                        // is absent.
                        if (params.containsKey("from_airport")) {
                            String fromAirport = params.get("from_airport");
                            for (AppCompatCheckBox cb : fromAirportList) {
                                if (fromAirport.contains(cb.getText())) {
                                    cb.setChecked(true);
                                } else {
                                    cb.setChecked(false);
                                }
                            }
                        } else {
                            for (AppCompatCheckBox cb : fromAirportList)
                                cb.setChecked(false);
                        }
                        // Arrival airports restored the same way.
                        if (params.containsKey("to_airport")) {
                            String toAirport = params.get("to_airport");
                            for (AppCompatCheckBox cb : toAirportList) {
                                if (toAirport.contains(cb.getText())) {
                                    cb.setChecked(true);
                                } else {
                                    cb.setChecked(false);
                                }
                            }
                        } else
                            for (AppCompatCheckBox cb : toAirportList)
                                cb.setChecked(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are applied after super.onCreate: full screen width, height fitted to
        // content, anchored at the bottom.
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear_empty:
                // The label is disabled up front; each setChecked(false) below that changes a box
                // also decrements checkedCount through onCheckedChanged.
                tvClearEmpty.setEnabled(false);
                tvClearEmpty.setAlpha(0.5f);
                cbTime6.setChecked(false);
                cbTime12.setChecked(false);
                cbTime18.setChecked(false);
                cbTime24.setChecked(false);
                for (AppCompatCheckBox cb : fromAirportList) {
                    cb.setChecked(false);
                }
                for (AppCompatCheckBox cb : toAirportList) {
                    cb.setChecked(false);
                }
                for (AppCompatCheckBox cb : airlineList) {
                    cb.setChecked(false);
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_submit:
                // Set before dismiss() so the dismiss listener skips the rollback.
                isClickSubmit = true;
                if (mOnChoiceListener != null) {
                    // Rebuilt from scratch each submit; a disabled clear label means nothing is
                    // checked, so params stays empty.
                    params.clear();
                    if (tvClearEmpty.isEnabled()) {
                        StringBuilder timesb = new StringBuilder();
                        // With the 6 and 18 boxes checked the builder holds "1,3,", and the
                        // trailing comma is cut before storing "1,3".
                        if (cbTime6.isChecked())
                            timesb.append("1,");
                        if (cbTime12.isChecked())
                            timesb.append("2,");
                        if (cbTime18.isChecked())
                            timesb.append("3,");
                        if (cbTime24.isChecked())
                            timesb.append("4,");
                        if (timesb.length() > 0)
                            params.put("time_scope", timesb.substring(0, timesb.length() - 1));
                        StringBuilder airlinesb = new StringBuilder();
                        // Checked airline labels are joined with commas; two checked give "X,Y"
                        // after the last comma is trimmed.
                        for (AppCompatCheckBox cb : airlineList) {
                            if (cb.isChecked()) {
                                airlinesb.append(cb.getText()).append(",");
                            }
                        }
                        if (airlinesb.length() > 0)
                            params.put("airlines", airlinesb.substring(0, airlinesb.length() - 1));
                        StringBuilder fromAirportsb = new StringBuilder();
                        for (AppCompatCheckBox cb : fromAirportList) {
                            if (cb.isChecked()) {
                                fromAirportsb.append(cb.getText()).append(",");
                            }
                        }
                        if (fromAirportsb.length() > 0)
                            params.put("from_airport", fromAirportsb.substring(0, fromAirportsb.length() - 1));
                        StringBuilder toAirportsb = new StringBuilder();
                        for (AppCompatCheckBox cb : toAirportList) {
                            if (cb.isChecked()) {
                                toAirportsb.append(cb.getText()).append(",");
                            }
                        }
                        if (toAirportsb.length() > 0)
                            params.put("to_airport", toAirportsb.substring(0, toAirportsb.length() - 1));
                    }
                    // The listener runs while the dialog is still showing, with params already
                    // rebuilt.
                    mOnChoiceListener.onChoice();
                }
                // Dismissed whether or not a listener is set.
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the field itself, so later submits change the map callers already hold.
     */
    public ArrayMap<String, String> getParams() {
        return params;
    }

    public void setOnChoiceListener(OnChoiceListener onChoiceListener) {
        mOnChoiceListener = onChoiceListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any check re-enables the clear label and raises the count.
        if (isChecked) {
            if (!tvClearEmpty.isEnabled()) {
                tvClearEmpty.setEnabled(true);
                tvClearEmpty.setAlpha(1.0f);
            }
            checkedCount++;
        }else {
            // An uncheck lowers the count, and reaching zero greys the label out again.
            checkedCount--;
            if (checkedCount == 0){
                tvClearEmpty.setEnabled(false);
                tvClearEmpty.setAlpha(0.5f);
            }
        }
    }
}
