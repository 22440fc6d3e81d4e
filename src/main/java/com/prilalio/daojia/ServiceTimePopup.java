/*
 * Two-column popup for picking a service day and hour, 40% of the screen tall. Tapping a day
 * checks it and refills the hour list with that day's timePointVos. Tapping an hour saves the day
 * and hour positions and reports the day label, short date and time point to the listener. The
 * saved positions decide which hour row shows the check mark. Both the constructor and setDays
 * simulate a tap on the first day so its hours appear at once.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;

import com.prilalio.daojia.model.ServiceTime;
import com.prilalio.daojia.model.ServiceTime.TimeData;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务时间弹窗
 */
 class ServiceTimePopup extends PopupWindow {

	private BaseListAdapter<ServiceTime> dayAdapter;
	private BaseListAdapter<TimeData> timeAdapter;
	private ListView dayList;
	/**
	 * With savedHourPosition, this holds the last reported choice. Both reset to 0 on construction
	 * and in setDays, so the first hour of the first day shows as checked before any tap.
	 */
	private int savedDayPosition;
	private int savedHourPosition;
	private ServiceTimeListener timeListener;

	ServiceTimePopup(Context context, List<ServiceTime> serviceTimes, final ServiceTimeListener timeListener) {
		super(context, null, android.support.v7.appcompat.R.attr.listPopupWindowStyle);
		savedDayPosition = 0;
		savedHourPosition = 0;
		setWidth(DisplayUtils.getScreenWidth(context));
		setHeight((int) (DisplayUtils.getScreenHeight(context) * 0.4));
		setFocusable(true);
		setOutsideTouchable(true);

		View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_choice_time, null);
		ListView hourLv = (ListView) contentView.findViewById(R.id.lv_date_hour);
		timeAdapter = new BaseListAdapter<TimeData>(context, R.layout.item_choice_service_time) {
			@Override
			protected void bindView(ItemViewHolder holder, TimeData data, int position) {
				TextView tvName = holder.findTextView(R.id.tv_date);
				ImageView check = holder.findImageView(R.id.iv_check_state);
				tvName.setText(data.timePoint);
				// The day must match too, because hour indices repeat for every day and would
				// otherwise mark the same row on each day.
				if (savedHourPosition == position && savedDayPosition == dayList.getCheckedItemPosition()) {
					tvName.setSelected(true);
					check.setImageResource(R.drawable.ic_check_done);
				} else {
					tvName.setSelected(false);
					check.setImageDrawable(null);
				}

				TextView tvSubText = holder.findTextView(R.id.tv_date_label);
				tvSubText.setText(data.serviceTag);
				if (TextUtils.isEmpty(data.serviceTag)) {
					tvSubText.setVisibility(View.INVISIBLE);
				} else {
					tvSubText.setVisibility(View.VISIBLE);
				}
			}
		};
		hourLv.setAdapter(timeAdapter);
		hourLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This reads the constructor parameter, not the field. If it is null, taps change
				// nothing, not even the saved positions.
				if (timeListener != null) {
					savedDayPosition = dayList.getCheckedItemPosition();
					savedHourPosition = position;
					ServiceTime data = dayAdapter.getItem(savedDayPosition);

					String shortDate = data.shortDate;
					// The short date is forwarded only when it contains "-". An empty or dash-less
					// value is sent as "".
					if (TextUtils.isEmpty(shortDate)) {
						shortDate = "";
					} else if (!shortDate.contains("-")) {
						shortDate = "";
					} else {
						shortDate = data.shortDate;
					}
					TimeData hour = timeAdapter.getItem(position);
					String timePoint = hour.timePoint;
					// A time point without ":" is sent as "".
					if (!timePoint.contains(":")) {
						timePoint = "";
					}
					timeListener.onTimeSelected(data.date, shortDate, timePoint);
				}
			}
		});
		// The hour adapter and listener use dayList only when binding or clicked. The hour adapter
		// holds no items until a day tap, which comes after this assignment.
		dayList = (ListView) contentView.findViewById(R.id.lv_date_day);
		dayAdapter = new BaseListAdapter<ServiceTime>(context, R.layout.item_choice_service_time, serviceTimes) {
			@Override
			protected void bindView(ItemViewHolder holder, ServiceTime data, int position) {
				TextView tvName = holder.findTextView(R.id.tv_date);
				// Rows 0 to 3 show only the day label. Later rows append shortDate from index 5 on
				// in parentheses, so those rows need a shortDate of at least five characters.
				if (position <= 3) {
					tvName.setText(data.date);
				} else {
					tvName.setText(String.format("%1$s(%2$s)", data.date, data.shortDate.substring(5, data.shortDate.length())));
				}

				TextView tvSubText = holder.findTextView(R.id.tv_date_label);
				tvSubText.setText(data.tag);
				if (TextUtils.isEmpty(data.tag)) {
					tvSubText.setVisibility(View.INVISIBLE);
				} else {
					tvSubText.setVisibility(View.VISIBLE);
				}
			}
		};
		dayList.setAdapter(dayAdapter);
		dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dayList.setItemChecked(position, true);
				// Only the hour list is replaced; savedHourPosition is kept, so returning to the
				// saved day shows its mark again.
				timeAdapter.clear();
				ServiceTime data = dayAdapter.getItem(position);
				ArrayList<TimeData> timePointVos = data.timePointVos;
				if (!ListUtils.isNullOrEmpty(timePointVos)) {
					timeAdapter.addAll(timePointVos);
				}
			}
		});
		// Selects and loads the first day. The child view may not exist before layout, but the
		// click listener never uses the view argument.
		dayList.performItemClick(dayList.getChildAt(0), 0, 0);

		setContentView(contentView);
		this.timeListener = timeListener;
	}

	void setDays(List<ServiceTime> days) {
		savedDayPosition = 0;
		savedHourPosition = 0;
		// Both adapters are cleared together so hours from the old first day do not linger.
		dayAdapter.clear();
		timeAdapter.clear();
		// Only a non-empty list re-selects the first day. For null or empty input both columns
		// stay empty.
		if (!ListUtils.isNullOrEmpty(days)) {
			dayAdapter.addAll(days);
			dayList.performItemClick(dayList.getChildAt(0), 0, 0);
		}
	}

	/**
	 * name receives the day label (ServiceTime.date), date the short date or "", and time the time
	 * point or "".
	 */
	interface ServiceTimeListener {
		void onTimeSelected(String name, String date, String time);

	}
}
