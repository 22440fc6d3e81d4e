/*
 * Shows the flight list in rescheduling mode. Tapping a flight opens ChangeCabinActivity with this
 * screen's extras and leave date fields, and posts the tapped flight as a sticky EventBus event.
 */
package com.prilalio.ticket.aircraft.change;

import android.content.Intent;
import android.view.View;

import prilalio.common.util.DisplayUtils;

import com.prilalio.ticket.aircraft.BaseFlightActivity;

import org.greenrobot.eventbus.EventBus;

public class ChangeFlightActivity extends BaseFlightActivity {
    @Override
    protected void initView() {
        isRescheduling = true;
        super.initView();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!DisplayUtils.isFastDoubleClick()) {
            Intent intent = new Intent(this, ChangeCabinActivity.class);
            intent.putExtras(getIntent().getExtras());
            intent.putExtra("leave_date", leaveDate);
            intent.putExtra("leave_date_time", leaveDateTime);
            // Sticky, so the flight is still delivered to the cabin screen when it subscribes
            // after starting.
            EventBus.getDefault().postSticky(flightAdapter.getItem(position));
            startActivity(intent);
        }
    }
}
