/*
 * Collects a flight number and a departure date and returns both to the caller. initView fills two
 * parallel lists, dates and dateLabels, with the same run of days starting today. dateIndex points
 * into both lists and only the date picker changes it. The confirm button normalises and checks
 * the typed number, then returns the entry at dateIndex in both forms and closes the screen.
 */
package com.prilalio.usecar.jiesongji;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.widget.pickerview.OptionsPickerView;

import com.prilalio.usecar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 航班信息：航班号和起飞日期（今天起 7 天内），以 "flight_no"、"flight_date"（yyyy-MM-dd）和
 * "flight_date_str"（显示用）以 RESULT_OK 返回。
 */
public class EditFlightActivity extends SwipeBackActivity {

    private EditText etFlightNo;
    private TextView tvFlightDate;
    /**
     * Machine-readable dates, index-aligned with dateLabels; after initView both lists hold seven
     * entries.
     */
    private final ArrayList<String> dates = new ArrayList<>(7);
    private final ArrayList<String> dateLabels = new ArrayList<>(7);
    /**
     * Starts at 0 (today), so confirming without ever opening the picker returns today's date.
     */
    private int dateIndex = 0;
    private OptionsPickerView<String> datePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_flight;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        etFlightNo = (EditText) findViewById(R.id.et_flight_no);
        tvFlightDate = (TextView) findViewById(R.id.tv_flight_date);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Each pass formats the same calendar moment twice and then moves it one day, so entry i
        // of both lists is today plus i days. On the last day of a month, entry 1 rolls into the
        // next month.
        for (int i = 0; i < 7; i++) {
            dates.add(dateFormat.format(calendar.getTime()));
            // Calendar.MONTH is zero-based, hence the + 1 in the label.
            dateLabels.add(String.format(Locale.CHINA, "%1$d月%2$d日", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
            calendar.add(Calendar.DATE, 1);
        }
        tvFlightDate.setText(dateLabels.get(dateIndex));
        tvFlightDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built on the first tap and reused afterwards, keeping its items
                // and listener.
                if (datePicker == null) {
                    datePicker = new OptionsPickerView<>(EditFlightActivity.this, "起飞日期");
                    datePicker.setItems(dateLabels);
                    datePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int option1, int option2, int option3) {
                            // option1 is the picked row of dateLabels, which is also the matching
                            // index in dates.
                            dateIndex = option1;
                            tvFlightDate.setText(dateLabels.get(option1));
                        }
                    });
                }
                datePicker.show();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed and upper-cased with Locale.US, so a lower-case entry passes the check
                // and is returned in capitals.
                String flightNo = etFlightNo.getText().toString().trim().toUpperCase(Locale.US);
                // Two letters or digits, then three or four digits: "ca1234" becomes "CA1234" and
                // passes, while "CA12" fails.
                if (!Validator.matches("^[A-Z0-9]{2}\\d{3,4}$", flightNo)) {
                    UiHelper.showToast("请输入正确的航班号~");
                    return;
                }
                setResult(RESULT_OK, new Intent()
                        .putExtra("flight_no", flightNo)
                        .putExtra("flight_date", dates.get(dateIndex))
                        .putExtra("flight_date_str", dateLabels.get(dateIndex)));
                finish();
            }
        });
    }
}
