/*
 * A bottom dialog that filters a train list by train type, departure and arrival time slot, and
 * departure and arrival station. Station checkboxes are built two per row from the lists passed
 * in, and each checkbox shown reports to onCheckedChanged, which counts the checked boxes and
 * enables the clear text only while that count is above zero. Submit rebuilds selectedFilters from
 * the boxes and calls OnSubmitListener. Any other dismissal sets the boxes back to match the last
 * submitted map, so unsubmitted changes are dropped. The submitted flag tells the dismiss listener
 * which of these two cases applies.
 */
package com.prilalio.ticket.train;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilalio.ticket.TicketResources;

import java.util.ArrayList;

/**
 * 筛选对话框
 */

class ChoiceTrainDialog extends AppCompatDialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    @BindView(TicketResources.Id.checkbox_gaotie)  AppCompatCheckBox checkboxGaotie;
    @BindView(TicketResources.Id.checkbox_dongche)  AppCompatCheckBox checkboxDongche;
    @BindView(TicketResources.Id.checkbox_qita)  AppCompatCheckBox checkboxQita;
    @BindView(TicketResources.Id.tv_clear_empty)  TextView tvClearEmpty;
    @BindView(TicketResources.Id.checkbox_leave_6) AppCompatCheckBox checkboxLeave6;
    @BindView(TicketResources.Id.checkbox_leave_12) AppCompatCheckBox checkboxLeave12;
    @BindView(TicketResources.Id.checkbox_leave_18) AppCompatCheckBox checkboxLeave18;
    @BindView(TicketResources.Id.checkbox_leave_24) AppCompatCheckBox checkboxLeave24;
    @BindView(TicketResources.Id.checkbox_to_6) AppCompatCheckBox checkboxTo6;
    @BindView(TicketResources.Id.checkbox_to_12) AppCompatCheckBox checkboxTo12;
    @BindView(TicketResources.Id.checkbox_to_18) AppCompatCheckBox checkboxTo18;
    @BindView(TicketResources.Id.checkbox_to_24) AppCompatCheckBox checkboxTo24;
    @BindView(TicketResources.Id.layout_from_station)  LinearLayout layoutFromStation;
    @BindView(TicketResources.Id.layout_to_station)  LinearLayout layoutToStation;

    /**
     * One box per station name, in the order of the list passed to the constructor; submit and
     * restore both walk these lists.
     */
    private ArrayList<AppCompatCheckBox> fromStationBoxes;
    private ArrayList<AppCompatCheckBox> toStationBoxes;

    /**
     * The last submitted filter. Its keys are train_type, leave_time_scope, to_time_scope,
     * from_station and to_station, and a key is present only when at least one box in its group
     * was checked. onDismiss reads it to restore the boxes.
     */
    private ArrayMap<String, String> selectedFilters = new ArrayMap<>();
    private OnSubmitListener submitListener;
    private boolean submitted; // 是否通过提交按钮关闭的对话框
    /**
     * Must be zero exactly when no box is checked, because reaching zero disables the clear text
     * that submit uses as its "anything selected" test.
     */
    private int checkedCount = 0; // 已选中的选项的个数

    ChoiceTrainDialog(Context context, ArrayList<String> fromStations,
                      ArrayList<String> toStations, boolean hasPre) {
        // The Dialog_Bottom style works with onCreate, which pins the window to the bottom at full
        // width.
        super(context, TicketResources.Style.Dialog_Bottom);

        setContentView(TicketResources.Layout.dialog_choice_train);
        ButterKnife.bind(this);

        findViewById(TicketResources.Id.btn_cancel).setOnClickListener(this);
        findViewById(TicketResources.Id.btn_submit).setOnClickListener(this);
        tvClearEmpty.setOnClickListener(this);

        // 默认高铁,动车被选中
        if (hasPre) {
            checkboxGaotie.setChecked(true);
            checkboxDongche.setChecked(true);
            tvClearEmpty.setEnabled(true);
            tvClearEmpty.setAlpha(1F);
            // Stored without a trailing comma, unlike values built on submit; the contains tests
            // in onDismiss match either form.
            selectedFilters.put("train_type", "G,C,D");
            checkedCount = 2;
        }

        // 出发和到达的车站
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout lines;
        AppCompatCheckBox box2;

        int fromCount = fromStations.size();
        fromStationBoxes = new ArrayList<>(fromCount);
        int index = 0;
        // Rows needed is the station count halved and rounded up. For example, 5 stations give 5/2
        // + 5%2 = 3 rows, and the third row holds only the fifth station.
        int lineCount = fromCount / 2 + fromCount % 2;
        for (int i = 0; i < lineCount; i++) {
            lines = (LinearLayout) inflater.inflate(
                    TicketResources.Layout.layout_checkbox, null);
            box2 = (AppCompatCheckBox) lines
                    .findViewById(TicketResources.Id.checkbox_1);
            AppCompatCheckBox box3 = (AppCompatCheckBox) lines
                    .findViewById(TicketResources.Id.checkbox_2);
            // index moves forward only when a name is placed, so each station fills exactly one
            // box.
            if (index < fromCount) {
                box2.setText(fromStations.get(index++));
                fromStationBoxes.add(box2);
                box2.setOnCheckedChangeListener(this);
            }
            if (index < fromCount) {
                box3.setText(fromStations.get(index++));
                fromStationBoxes.add(box3);
                box3.setOnCheckedChangeListener(this);
            }
            // On an odd count the second box of the last row has no text, no listener and is not
            // in the list, so it is removed instead of showing an empty checkbox.
            if (i == lineCount - 1 && fromCount % 2 == 1)
                lines.removeView(box3); // 防止单数最后一个是空的
            layoutFromStation.addView(lines);
        }


        int toCount = toStations.size();
        toStationBoxes = new ArrayList<>(toCount);
        index = 0;
        lineCount = toCount / 2 + toCount % 2;
        for (int i = 0; i < lineCount; i++) {
            lines = (LinearLayout) inflater.inflate(
                    TicketResources.Layout.layout_checkbox, null);
            box2 = (AppCompatCheckBox) lines
                    .findViewById(TicketResources.Id.checkbox_1);
            AppCompatCheckBox box3 = (AppCompatCheckBox) lines
                    .findViewById(TicketResources.Id.checkbox_2);
            if (index < toCount) {
                box2.setText(toStations.get(index++));
                toStationBoxes.add(box2);
                box2.setOnCheckedChangeListener(this);
            }
            if (index < toCount) {
                box3.setText(toStations.get(index++));
                toStationBoxes.add(box3);
                box3.setOnCheckedChangeListener(this);
            }
            if (i == lineCount - 1 && toCount % 2 == 1)
                lines.removeView(box3); // 防止单数最后一个是空的
            layoutToStation.addView(lines);
        }

        // These listeners are attached after the preset checks above, so those preset checks are
        // not counted twice.
        checkboxGaotie.setOnCheckedChangeListener(this);
        checkboxDongche.setOnCheckedChangeListener(this);
        checkboxQita.setOnCheckedChangeListener(this);

        checkboxLeave6.setOnCheckedChangeListener(this);
        checkboxLeave12.setOnCheckedChangeListener(this);
        checkboxLeave18.setOnCheckedChangeListener(this);
        checkboxLeave24.setOnCheckedChangeListener(this);

        checkboxTo6.setOnCheckedChangeListener(this);
        checkboxTo12.setOnCheckedChangeListener(this);
        checkboxTo18.setOnCheckedChangeListener(this);
        checkboxTo24.setOnCheckedChangeListener(this);

        // 对话框关闭时
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 通过提交按钮关闭的
                if (submitted) {
                    submitted = false;
                    return;
                }

                // No filter was ever submitted, so every box is unchecked, through the clear
                // action, if any box is checked.
                if (selectedFilters.isEmpty()) {
                    if (tvClearEmpty.isEnabled())
                        tvClearEmpty.performClick();
                    return;
                }

                String value;
                boolean show;

                // Each setChecked that changes a box fires onCheckedChanged, so checkedCount and
                // the clear text stay in step with the restored state.
                if (selectedFilters.containsKey("train_type")) {
                    value = selectedFilters.get("train_type");
                    // Testing "G,C" matches both "G,C,D" from the preset and "G,C,D," from submit,
                    // since high-speed and intercity are stored together.
                    show = value.contains("G,C");
                    checkboxGaotie.setChecked(show);
                    show = value.contains("D");
                    checkboxDongche.setChecked(show);
                    show = value.contains("Q");
                    checkboxQita.setChecked(show);
                } else {
                    checkboxGaotie.setChecked(false);
                    checkboxDongche.setChecked(false);
                    checkboxQita.setChecked(false);
                }

                if (selectedFilters.containsKey("leave_time_scope")) {
                    value = selectedFilters.get("leave_time_scope");
                    // Slot codes are single digits 1 to 4, so a plain contains test is enough;
                    // "2,4," checks the 12 and 24 boxes.
                    show = value.contains("1");
                    checkboxLeave6.setChecked(show);
                    show = value.contains("2");
                    checkboxLeave12.setChecked(show);
                    show = value.contains("3");
                    checkboxLeave18.setChecked(show);
                    show = value.contains("4");
                    checkboxLeave24.setChecked(show);
                } else {
                    checkboxLeave6.setChecked(false);
                    checkboxLeave12.setChecked(false);
                    checkboxLeave18.setChecked(false);
                    checkboxLeave24.setChecked(false);
                }

                if (selectedFilters.containsKey("to_time_scope")) {
                    value = selectedFilters.get("to_time_scope");
                    show = value.contains("1");
                    checkboxTo6.setChecked(show);
                    show = value.contains("2");
                    checkboxTo12.setChecked(show);
                    show = value.contains("3");
                    checkboxTo18.setChecked(show);
                    show = value.contains("4");
                    checkboxTo24.setChecked(show);
                } else {
                    checkboxTo6.setChecked(false);
                    checkboxTo12.setChecked(false);
                    checkboxTo18.setChecked(false);
                    checkboxTo24.setChecked(false);
                }

                if (selectedFilters.containsKey("from_station")) {
                    value = selectedFilters.get("from_station");
                    for (AppCompatCheckBox checkBox : fromStationBoxes) {
                        // Whole-name test against the comma-joined names saved on submit.
                        show = ("," + value + ",").contains("," + checkBox.getText() + ",");
                        checkBox.setChecked(show);
                    }
                } else {
                    for (AppCompatCheckBox checkBox : fromStationBoxes) {
                        checkBox.setChecked(false);
                    }
                }

                if (selectedFilters.containsKey("to_station")) {
                    value = selectedFilters.get("to_station");
                    for (AppCompatCheckBox checkBoxe : toStationBoxes) {
                        // Same whole-name test: with value "A,AB", box "A" matches because
                        // ",A,AB," contains ",A,", while box "B" does not, because ",B," is
                        // absent.
                        show = ("," + value + ",").contains("," + checkBoxe.getText() + ",");
                        checkBoxe.setChecked(show);
                    }
                } else {
                    for (AppCompatCheckBox checkBoxe : toStationBoxes) {
                        checkBoxe.setChecked(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full width, wrap-content height and bottom gravity make the dialog sit as a sheet along
        // the bottom of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == TicketResources.Id.btn_cancel) {
            // Cancel is a dismissal without submit, so onDismiss puts the boxes back to the last
            // submitted state.
            dismiss();
        } else if (id == TicketResources.Id.btn_submit) {
            // Set before dismiss so onDismiss skips the restore. It is set even without a
            // listener; in that case the map keeps its old contents.
            submitted = true;
            if (submitListener != null) {
                // The map is rebuilt from scratch on each submit, so a group left empty loses its
                // key.
                selectedFilters.clear();

                // 有选中的项
                if (tvClearEmpty.isEnabled()) {
                    StringBuilder builder = new StringBuilder();

                    // 选中的车型
                    if (checkboxGaotie.isChecked()) builder.append("G,C,"); // 高铁,城际
                    if (checkboxDongche.isChecked()) builder.append("D,"); // 动车
                    if (checkboxQita.isChecked()) builder.append("Q,"); // 其他
                    // Type and time values keep a trailing comma. For example, high-speed plus
                    // other gives "G,C,Q,".
                    if (builder.length() > 0)
                        selectedFilters.put("train_type", builder.toString());

                    // 选中的出发时间
                    builder.setLength(0);
                    if (checkboxLeave6.isChecked()) builder.append("1,"); // 0:00-6:00
                    if (checkboxLeave12.isChecked()) builder.append("2,"); // 6:00-12:00
                    if (checkboxLeave18.isChecked()) builder.append("3,"); // 12:00-18:00
                    if (checkboxLeave24.isChecked()) builder.append("4,"); // 18:00-24:00
                    if (builder.length() > 0)
                        selectedFilters.put("leave_time_scope", builder.toString());

                    // 选中的到达时间
                    builder.setLength(0);
                    if (checkboxTo6.isChecked()) builder.append("1,"); // 0:00-6:00
                    if (checkboxTo12.isChecked()) builder.append("2,"); // 6:00-12:00
                    if (checkboxTo18.isChecked()) builder.append("3,"); // 12:00-18:00
                    if (checkboxTo24.isChecked()) builder.append("4,"); // 18:00-24:00
                    if (builder.length() > 0)
                        selectedFilters.put("to_time_scope", builder.toString());

                    // 选择的出发站点
                    builder.setLength(0);
                    for (AppCompatCheckBox checkBox : fromStationBoxes) {
                        if (checkBox.isChecked())
                            builder.append(checkBox.getText()).append(",");
                    }
                    // Station lists drop the final comma. For example, boxes A and B give "A,B",
                    // which is the form the onDismiss test wraps in commas.
                    if (builder.length() > 0)
                        selectedFilters.put("from_station",
                                builder.substring(0, builder.length() - 1));

                    // 选择的到达站点
                    builder.setLength(0);
                    for (AppCompatCheckBox checkBox : toStationBoxes) {
                        if (checkBox.isChecked())
                            builder.append(checkBox.getText() + ",");
                    }
                    if (builder.length() > 0)
                        selectedFilters.put("to_station",
                                builder.substring(0, builder.length() - 1));

                    builder.setLength(0);
                }
                // Called after the map is rebuilt, so the listener sees the new selection through
                // getSelectedFilters.
                submitListener.onSubmit();
            }
            dismiss();
        } else if (id == TicketResources.Id.tv_clear_empty) {
            // Each box that was checked fires onCheckedChanged as it is cleared, bringing
            // checkedCount down to zero; boxes that were already unchecked do not fire, so the
            // count does not go negative.
            tvClearEmpty.setEnabled(false);
            tvClearEmpty.setAlpha(0.5F);
            checkboxGaotie.setChecked(false);
            checkboxDongche.setChecked(false);
            checkboxQita.setChecked(false);
            checkboxLeave6.setChecked(false);
            checkboxLeave12.setChecked(false);
            checkboxLeave18.setChecked(false);
            checkboxLeave24.setChecked(false);
            checkboxTo6.setChecked(false);
            checkboxTo12.setChecked(false);
            checkboxTo18.setChecked(false);
            checkboxTo24.setChecked(false);

            for (AppCompatCheckBox checkBox : fromStationBoxes) {
                checkBox.setChecked(false);
            }
            for (AppCompatCheckBox checkBox : toStationBoxes) {
                checkBox.setChecked(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Counts each change rather than scanning the boxes, so every checkbox shown must have
        // this listener attached or the count drifts.
        if (isChecked) {
            if (!tvClearEmpty.isEnabled()) {
                tvClearEmpty.setEnabled(true);
                tvClearEmpty.setAlpha(1F);
            }
            checkedCount++;
        } else {
            checkedCount--;
            if (checkedCount == 0) {
                tvClearEmpty.setEnabled(false);
                tvClearEmpty.setAlpha(0.5F);
            }
        }
    }

    /**
     * Returns the dialog's own map, which the next submit clears and refills.
     */
    public ArrayMap<String, String> getSelectedFilters() {
        return selectedFilters;
    }

    public void setSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Notified only from the submit button, after the filters are rebuilt.
     */
    public interface OnSubmitListener {
        void onSubmit();
    }

}
