/*
 * Shows a bottom-anchored dialog that lists the hbTime string of each DoctorTime as single-choice
 * rows, and keeps the DoctorTime list alongside so a row position maps back to its object. Tapping
 * a row records the position in SingleChoiceAdapter and enables the submit button. The caller's
 * submit listener then reads the choice through getItem. updateDatas lets one instance be reused
 * for a new clinic date by resetting the selection and the submit state.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.SingleChoiceAdapter;
import com.ralrovio.android.prilalio.life.model.hospital.DoctorTime;
import prilalio.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDoctorTimeDialog extends AppCompatDialog implements AdapterView.OnItemClickListener {

    private SingleChoiceAdapter mAdapter;
    private TextView btn_submit;
    /**
     * Kept parallel to the adapter's strings: index i here is row i in the list, and getItem
     * depends on that match.
     */
    private List<DoctorTime> doctorTimeList;
    private TextView title;

    public ChoiceDoctorTimeDialog(Context context, List<DoctorTime> dates, String clinicDate, View.OnClickListener listener) {
        super(context, R.style.Dialog_Bottom);
        setContentView(R.layout.dialog_doctor_time);

        title = (TextView) findViewById(R.id.tv_title);
        title.setText(clinicDate);
        doctorTimeList = dates;
        ListView mListView = (ListView) findViewById(R.id.mListView);
        ArrayList<String> list = new ArrayList<>(dates.size());
        for (DoctorTime doctorTime : dates) {
            list.add(doctorTime.hbTime);
        }
        mAdapter = new SingleChoiceAdapter(context, list);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mListView.setOnItemClickListener(this);
        btn_submit = (TextView) findViewById(R.id.btn_submit);
        // The submit action belongs to the caller, which is expected to call getItem from inside
        // it to learn the chosen slot.
        btn_submit.setOnClickListener(listener);
    }

    public void updateDatas(List<DoctorTime> doctorOrders, String clinicDate) {
        // Setting the selection to -1 and disabling submit forces a fresh tap for the new data.
        // The old position could point at a different time or past the end of the new list.
        mAdapter.setCurrentSelected(-1);
        btn_submit.setEnabled(false);
        btn_submit.setAlpha(0.6f);
        title.setText(clinicDate);
        doctorTimeList = doctorOrders;
        ArrayList<String> list = new ArrayList<>(doctorOrders.size());
        for (DoctorTime doctorTime : doctorOrders) {
            list.add(doctorTime.hbTime);
        }
        mAdapter.clear();
        mAdapter.addAll(list);
    }

    public DoctorTime getItem() {
        // Only meaningful once a row has been tapped; with the selection at -1 there is no valid
        // index to look up.
        return doctorTimeList.get(mAdapter.getCurrentSelected());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.setCurrentSelected(position);
        mAdapter.notifyDataSetChanged();
        // Enabling also restores full opacity, undoing the 0.6 dimming that updateDatas applies.
        if (!btn_submit.isEnabled()) {
            btn_submit.setEnabled(true);
            btn_submit.setAlpha(1f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is 54 percent of the screen height, truncated to an int: a 1920-pixel screen
        // gives 1036 pixels.
        p.height = (int) (DisplayUtils.getScreenHeight(getContext()) * 0.54);
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }
}
