/*
 * Bottom dialog that filters train results by train type, departure and arrival time band, and
 * departure and arrival station, using checkboxes. Station checkboxes are built at run time, two
 * to a row, from the lists passed to the constructor. On submit, the checked boxes are written
 * into params as comma-joined codes or names, and the listener is called; the caller reads them
 * through getParams. If the dialog is closed any other way, the dismiss listener resets every
 * checkbox to match the last submitted params. checkedCount follows the checkbox listener and
 * enables the clear button only while at least one box is checked.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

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

import com.ralrovio.android.prilalio.life.R;

import java.util.ArrayList;

/**
 * 火车票底部筛选弹窗
 */

public class ChoiceTrainDialog extends AppCompatDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.checkbox_gaotie)
    AppCompatCheckBox checkboxGaotie;          //高铁
    @BindView(R.id.checkbox_dongche)
    AppCompatCheckBox checkboxDongche;          //动车
    @BindView(R.id.checkbox_qita)
    AppCompatCheckBox checkboxQita;          //其他

    @BindView(R.id.checkbox_leave_6)
    AppCompatCheckBox checkboxLeave6;          //出发 00:00-06
    @BindView(R.id.checkbox_leave_12)
    AppCompatCheckBox checkboxLeave12;          //出发 06-12

    @BindView(R.id.checkbox_leave_18)
    AppCompatCheckBox checkboxLeave18;          //出发 12-18
    @BindView(R.id.checkbox_leave_24)
    AppCompatCheckBox checkboxLeave24;          //出发 18-24

    @BindView(R.id.checkbox_to_6)
    AppCompatCheckBox checkboxTo6;          //到达 00:00-06
    @BindView(R.id.checkbox_to_12)
    AppCompatCheckBox checkboxTo12;          //到达 06-12

    @BindView(R.id.checkbox_to_18)
    AppCompatCheckBox checkboxTo18;          //到达 12-18
    @BindView(R.id.checkbox_to_24)
    AppCompatCheckBox checkboxTo24;          //到达 18-24

    @BindView(R.id.tv_clear_empty)
    TextView tvClearEmpty;          //清空

    @BindView(R.id.layout_from_station)
    LinearLayout layoutFromStation;          //出发站选择列表

    @BindView(R.id.layout_to_station)
    LinearLayout layoutToStation;          //到达站选择列表

    private OnChoiceListener mOnChoiceListener;
    /**
     * Set by submit just before dismiss, and reset by the dismiss listener, so that one dismiss
     * keeps the current checks instead of restoring them.
     */
    private boolean isClickSubmit;
    /**
     * Holds only the last submitted filter. Train type and time values keep a trailing comma, for
     * example "G,C,D," or "1,3,". Station values have no trailing comma, for example "A,B".
     */
    private ArrayMap<String, String> params = new ArrayMap<>();
    /**
     * Station checkboxes in display order; submit, clear and restore walk these lists because the
     * station boxes have no fields of their own.
     */
    private ArrayList<AppCompatCheckBox> fromStationList;
    private ArrayList<AppCompatCheckBox> toStationList;

    /**
     * 记录已选择的 CheckBox 的个数
     */
    private int checkedCount = 0;

    /**
     * @param context      上下文
     * @param fromStations 出发站列表
     * @param toStations   到达站列表
     * @param isBestTrain  是否为最佳高铁车次，是则默认选中高铁、动车
     */
    public ChoiceTrainDialog(Context context, ArrayList<String> fromStations, ArrayList<String> toStations,
                             boolean isBestTrain) {
        // Content is set and views are bound here in the constructor, not in onCreate, so the
        // fields below can be used before the dialog is first shown.
        super(context, R.style.Dialog_Bottom);
        setContentView(R.layout.dialog_choice_train);
        ButterKnife.bind(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        tvClearEmpty.setOnClickListener(this);

        //最佳高铁车次，默认选中高铁、动车选项
        if (isBestTrain) {
            // These checks happen before any checkbox listener is attached, so onCheckedChanged
            // never sees them; that is why checkedCount is set to 2 by hand and the clear button
            // is enabled directly.
            checkboxGaotie.setChecked(true);
            checkboxDongche.setChecked(true);
            tvClearEmpty.setEnabled(true);
            tvClearEmpty.setAlpha(1);
            // Preset as if already submitted, so an early cancel restores both boxes. The value
            // has no trailing comma, but the restore checks for "G,C" and "D" still match it.
            params.put("train_type", "G,C,D");
            checkedCount = 2;
        }

        int countFrom = 0;
        int countTo = 0;
        LayoutInflater mInflater = getLayoutInflater();
        int fromSize = fromStations.size();
        fromStationList = new ArrayList<>(fromSize);
        // Row count is the size halved and rounded up: 5 stations give 5/2 + 5%2 = 3 rows, and 0
        // stations give no rows at all.
        int fromCount = fromSize / 2 + fromSize % 2;      //一行写2个
        for (int i = 0; i < fromCount; i++) {
            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.layout_checkbox, null);
            AppCompatCheckBox cb1 = ((AppCompatCheckBox) layout.findViewById(R.id.checkbox_1));
            AppCompatCheckBox cb2 = ((AppCompatCheckBox) layout.findViewById(R.id.checkbox_2));
            // countFrom runs across rows, so each name is used once, in order. The bounds check
            // keeps the second box of the last odd row from reading past the list.
            if (countFrom < fromSize) {
                cb1.setText(fromStations.get(countFrom++));
                fromStationList.add(cb1);
                cb1.setOnCheckedChangeListener(this);
            }
            if (countFrom < fromSize) {
                cb2.setText(fromStations.get(countFrom++));
                fromStationList.add(cb2);
                cb2.setOnCheckedChangeListener(this);
            }
            // On an odd count, the unused second box of the last row is removed from that row. It
            // never got text, a listener or a place in fromStationList.
            if (i == fromCount - 1 && fromSize % 2 == 1) {
                layout.removeView(cb2);
            }
            layoutFromStation.addView(layout);
        }
        int toSize = toStations.size();
        toStationList = new ArrayList<>(toSize);
        // Same rounding as the departure rows, over the arrival list.
        int toCount = toSize / 2 + toSize % 2;
        for (int i = 0; i < toCount; i++) {
            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.layout_checkbox, null);
            AppCompatCheckBox cb1 = ((AppCompatCheckBox) layout.findViewById(R.id.checkbox_1));
            AppCompatCheckBox cb2 = ((AppCompatCheckBox) layout.findViewById(R.id.checkbox_2));
            if (countTo < toSize) {
                cb1.setText(toStations.get(countTo++));
                toStationList.add(cb1);
                cb1.setOnCheckedChangeListener(this);
            }
            if (countTo < toSize) {
                cb2.setText(toStations.get(countTo++));
                toStationList.add(cb2);
                cb2.setOnCheckedChangeListener(this);
            }
            if (i == toCount - 1 && toSize % 2 == 1) {
                layout.removeView(cb2);
            }
            layoutToStation.addView(layout);
        }

        // Fixed checkboxes get their listener only now, after any isBestTrain presets, so those
        // presets are not counted twice.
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

        // Any close that is not a submit, such as cancel, back or an outside touch, undoes unsaved
        // edits. With no saved filter, everything is cleared; otherwise each group is set to match
        // its stored value.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isClickSubmit) {
                    isClickSubmit = false;
                } else if (params.isEmpty()) {
                    if (tvClearEmpty.isEnabled()) {
                        tvClearEmpty.performClick();
                    }
                } else {
                    if (params.containsKey("train_type")) {         //CheckBox - 车次
                        String type = params.get("train_type");
                        // Matching uses contains on the stored codes: "G,C,D," checks the first
                        // two type boxes and leaves the third box unchecked.
                        if (type.contains("G,C")) {
                            checkboxGaotie.setChecked(true);
                        } else {
                            checkboxGaotie.setChecked(false);
                        }
                        if (type.contains("D")) {
                            checkboxDongche.setChecked(true);
                        } else {
                            checkboxDongche.setChecked(false);
                        }
                        if (type.contains("Q")) {
                            checkboxQita.setChecked(true);
                        } else {
                            checkboxQita.setChecked(false);
                        }
                    } else {
                        // setChecked only calls the change listener when the state really changes,
                        // so these resets keep checkedCount equal to the number of checked boxes.
                        checkboxGaotie.setChecked(false);
                        checkboxDongche.setChecked(false);
                        checkboxQita.setChecked(false);
                    }

                    if (params.containsKey("leave_time_scope")) {       //CheckBox - 出发
                        String leaveTime = params.get("leave_time_scope");
                        // Time bands are stored as the digits 1 to 4, in order from the earliest
                        // band to the latest; each box is checked if its digit appears in the
                        // string.
                        if (leaveTime.contains("1")) {
                            checkboxLeave6.setChecked(true);
                        } else {
                            checkboxLeave6.setChecked(false);
                        }
                        if (leaveTime.contains("2")) {
                            checkboxLeave12.setChecked(true);
                        } else {
                            checkboxLeave12.setChecked(false);
                        }
                        if (leaveTime.contains("3")) {
                            checkboxLeave18.setChecked(true);
                        } else {
                            checkboxLeave18.setChecked(false);
                        }
                        if (leaveTime.contains("4")) {
                            checkboxLeave24.setChecked(true);
                        } else {
                            checkboxLeave24.setChecked(false);
                        }
                    } else {
                        checkboxLeave6.setChecked(false);
                        checkboxLeave12.setChecked(false);
                        checkboxLeave18.setChecked(false);
                        checkboxLeave24.setChecked(false);
                    }

                    if (params.containsKey("to_time_scope")) {      //CheckBox - 到达
                        String toTime = params.get("to_time_scope");
                        if (toTime.contains("1")) {
                            checkboxTo6.setChecked(true);
                        } else {
                            checkboxTo6.setChecked(false);
                        }
                        if (toTime.contains("2")) {
                            checkboxTo12.setChecked(true);
                        } else {
                            checkboxTo12.setChecked(false);
                        }
                        if (toTime.contains("3")) {
                            checkboxTo18.setChecked(true);
                        } else {
                            checkboxTo18.setChecked(false);
                        }
                        if (toTime.contains("4")) {
                            checkboxTo24.setChecked(true);
                        } else {
                            checkboxTo24.setChecked(false);
                        }
                    } else {
                        checkboxTo6.setChecked(false);
                        checkboxTo12.setChecked(false);
                        checkboxTo18.setChecked(false);
                        checkboxTo24.setChecked(false);
                    }

                    if (params.containsKey("from_station")) {        //CheckBox - 出发站
                        // Example: with a stored "A,AB", the wrapped text ",A,AB," contains ",A,"
                        // and ",AB," but not ",B,", so a box named B stays unchecked although a
                        // plain contains would match it.
                        String fromStation = params.get("from_station");
                        for (AppCompatCheckBox checkBox : fromStationList) {
                            // Station matching compares whole names against the comma-joined names
                            // saved on submit.
                            if (("," + fromStation + ",").contains("," + checkBox.getText() + ",")) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    } else {
                        for (AppCompatCheckBox checkBox : fromStationList) {
                            checkBox.setChecked(false);
                        }
                    }

                    if (params.containsKey("to_station")) {     //CheckBox - 到达站
                        // Arrival stations are restored from their stored names the same way as
                        // departure stations.
                        String toStation = params.get("to_station");
                        for (AppCompatCheckBox checkBox : toStationList) {
                            if (("," + toStation + ",").contains("," + checkBox.getText() + ",")) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    } else {
                        for (AppCompatCheckBox checkBox : toStationList) {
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
        Window window = getWindow();
        // Stretches the window to the full screen width, sizes it to its content and pins it to
        // the bottom edge.
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                // Dismissing without the submit flag makes the dismiss listener restore the last
                // submitted filter.
                dismiss();
                break;
            }
            case R.id.tv_clear_empty: {
                // The button is disabled up front, then each uncheck below lowers checkedCount
                // through the listener, down to 0. params is left alone, so closing without submit
                // brings the old checks back.
                tvClearEmpty.setEnabled(false);
                tvClearEmpty.setAlpha(0.5f);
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
                for (AppCompatCheckBox box : fromStationList) {
                    box.setChecked(false);
                }
                for (AppCompatCheckBox box : toStationList) {
                    box.setChecked(false);
                }
                break;
            }
            case R.id.btn_submit: {
                // The flag is set even when no listener is registered; in that case params stays
                // unchanged, and the checks shown are kept on dismiss.
                isClickSubmit = true;       //标记已点击提交，关闭弹窗时不再还原选项
                if (mOnChoiceListener != null) {
                    params.clear();
                    // A disabled clear button means no box is checked, so params stays empty after
                    // the clear above and the listener gets no filter.
                    if (tvClearEmpty.isEnabled()) {
                        StringBuilder sb = new StringBuilder();
                        if (checkboxGaotie.isChecked()) {       //检测 CheckBox - 车型
                            // The first type box adds two codes at once, and every code ends with
                            // a comma; the string is stored with its trailing comma.
                            sb.append("G,C,");
                        }
                        if (checkboxDongche.isChecked()) {
                            sb.append("D,");
                        }
                        if (checkboxQita.isChecked()) {
                            sb.append("Q,");
                        }
                        if (sb.length() > 0) {
                            params.put("train_type", sb.toString());
                        }
                        sb.setLength(0);

                        if (checkboxLeave6.isChecked()) {       //CheckBox 出发
                            sb.append("1,");
                        }
                        if (checkboxLeave12.isChecked()) {
                            sb.append("2,");
                        }
                        if (checkboxLeave18.isChecked()) {
                            sb.append("3,");
                        }
                        if (checkboxLeave24.isChecked()) {
                            sb.append("4,");
                        }
                        if (sb.length() > 0) {
                            params.put("leave_time_scope", sb.toString());
                        }
                        sb.setLength(0);

                        if (checkboxTo6.isChecked()) {      //CheckBox 到达
                            sb.append("1,");
                        }
                        if (checkboxTo12.isChecked()) {
                            sb.append("2,");
                        }
                        if (checkboxTo18.isChecked()) {
                            sb.append("3,");
                        }
                        if (checkboxTo24.isChecked()) {
                            sb.append("4,");
                        }
                        if (sb.length() > 0) {
                            params.put("to_time_scope", sb.toString());
                        }
                        sb.setLength(0);

                        for (AppCompatCheckBox checkBox : fromStationList) {
                            if (checkBox.isChecked()) {
                                sb.append(checkBox.getText()).append(",");
                            }
                        }
                        if (sb.length() > 0) {
                            // Station names are stored without the final comma: checking A and B
                            // gives "A,B,", which is saved as "A,B".
                            params.put("from_station", sb.substring(0, sb.length() - 1));
                        }
                        sb.setLength(0);

                        for (AppCompatCheckBox checkBox : toStationList) {
                            if (checkBox.isChecked()) {
                                sb.append(checkBox.getText()).append(",");
                            }
                        }
                        if (sb.length() > 0) {
                            params.put("to_station", sb.substring(0, sb.length() - 1));
                        }
                        sb.setLength(0);
                    }
                    // Called once params has been rebuilt and before dismiss, so the listener can
                    // read the new filter through getParams.
                    mOnChoiceListener.onChoice();
                }
                dismiss();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every checkbox reports here, including those in the station rows; the first check turns
        // the clear button back on.
        if (isChecked) {
            if (!tvClearEmpty.isEnabled()) {
                tvClearEmpty.setEnabled(true);
                tvClearEmpty.setAlpha(1);
            }
            checkedCount++;
        } else {
            checkedCount--;
            // Reaching 0 means the last checked box was just unchecked, so there is nothing left
            // to clear.
            if (checkedCount == 0) {
                tvClearEmpty.setEnabled(false);
                tvClearEmpty.setAlpha(0.5f);
            }
        }
    }

    /**
     * Returns the dialog's own map, not a copy; changes made by the caller also change what a
     * later dismiss restores.
     */
    public ArrayMap<String, String> getParams() {
        return params;
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        mOnChoiceListener = listener;
    }

    /**
     * Callback for a submit; it takes no arguments, so the receiver reads the filter from
     * getParams.
     */
    public interface OnChoiceListener {

        void onChoice();
    }
}
