/*
 * Shows one doctor's schedule for a week. A 7-column header is built from the "date_list"
 * argument, and below it a 14-cell grid where both rows of 7 use the same dates. Each cell looks
 * up the matching entry in "schedule_list" and shows it as bookable, full or blank. Tapping a
 * bookable cell sends message 100 with duration, date and fee to the handler of the hosting
 * DoctorDetailActivity. The fragment must therefore be hosted by that activity, with both list
 * arguments set.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.hospital.DoctorEntity;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生排班时间
 */
public class DoctorScheduleFragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Taken from the host activity in onCreateView; onItemClick posts to it, so it is null before
     * the view is created.
     */
    private Handler handler;
    private View rootView;
    private MyAdapter mAdapter;
    private GridLayout mGridLayout;

    /**
     * The arguments must contain "date_list", with at least 7 strings of at least 10 characters,
     * and "schedule_list".
     */
    public static DoctorScheduleFragment newInstance(Bundle args) {
        DoctorScheduleFragment fragment = new DoctorScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and reused, so later onCreateView calls keep the same grid
        // and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_doctor_schedule, container, false);
            mGridLayout = (GridLayout) rootView.findViewById(R.id.grid_layout_date_time);
            mGridLayout.setColumnCount(7);
            ArrayList<String> dateList = getArguments().getStringArrayList("date_list");
            // Integer division: on a 1080 px wide screen each header cell is 154 px.
            int width = DisplayUtils.getScreenWidth(getContext()) / 7;
            for (String date : dateList) {
                View view = inflater.inflate(R.layout.item_schedule_week, mGridLayout, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = width;
                TextView tvDate = (TextView) view.findViewById(R.id.date);
                // For a value in the form yyyy-MM-dd, characters 5 to 9 leave MM-dd; a string
                // shorter than 10 characters throws here.
                tvDate.setText(date.substring(5, 10));        //去除年份
                TextView tvWeek = (TextView) view.findViewById(R.id.week);
                tvWeek.setText(DateUtils2.getWeekdayFromDate(date));
                mGridLayout.addView(view);
            }

            ArrayList<DoctorEntity.Schedule> schedules = getArguments().getParcelableArrayList("schedule_list");

            mAdapter = new MyAdapter(getContext(), schedules, dateList);
            GridView mGridView = (GridView) rootView.findViewById(R.id.mGridView);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
            DoctorDetailActivity activity = (DoctorDetailActivity) getActivity();
            handler = activity.mHandler;
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Same lookup as getView: a top-row cell (position < 7) takes the first schedule with its
        // date, and a bottom-row cell takes the last one. With two entries for one date, the rows
        // differ; with only one, both rows show it.
        DoctorEntity.Schedule mSchedule = null;
        List<DoctorEntity.Schedule> schedules = mAdapter.getAll();
        String currentDate = mAdapter.getItem(position);
        int size = schedules.size();
        for (int i = 0; i < size; i++) {
            DoctorEntity.Schedule schedule = schedules.get(i);
            if (TextUtils.equals(currentDate, schedule.clinicDate)) {
                if (position < 7) {
                    mSchedule = schedule;
                    break;
                } else {
                    mSchedule = schedule;
                }
            }
        }
        // Repeats the adapter's bookable test, so only cells with free appointments and type "1"
        // send a message to the host.
        if (mSchedule != null && mSchedule.appointCount > 0 && TextUtils.equals(mSchedule.scheduleType, "1")) {
            Message msg = handler.obtainMessage();
            msg.what = 100;
            Bundle bundle = new Bundle(3);
            bundle.putString("clinicDuration", mSchedule.clinicDuration);
            bundle.putString("clinicDate", mSchedule.clinicDate);
            bundle.putFloat("regFee", mSchedule.regFee);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }


    /**
     * Serves the 14 schedule cells. Position p uses date index p % 7; for example, position 9 uses
     * the third date.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<DoctorEntity.Schedule> schedules;
        private List<String> mListsDate;

        MyAdapter(Context context, List<DoctorEntity.Schedule> schedules, List<String> titleDate) {
            this.mInflater = LayoutInflater.from(context);
            this.schedules = schedules;
            this.mListsDate = titleDate;
        }

        @Override
        public int getCount() {
            // Fixed at two rows of 7 cells, whatever the lengths of the lists; fewer than 7 dates
            // makes getItem and getView throw.
            return 14;
        }

        @Override
        public String getItem(int position) {
            return mListsDate.get(position % 7);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<DoctorEntity.Schedule> getAll() {
            return schedules;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder reuse, so getView must reset visibility, text, background and
            // enabled state on every call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_doctor_schedule, parent, false);
                holder.week_order = (TextView) convertView.findViewById(R.id.week_order);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String currentDate = mListsDate.get(position % 7);
            DoctorEntity.Schedule mSchedule = null;
            int size = schedules.size();
            for (int i = 0; i < size; i++) {
                DoctorEntity.Schedule schedule = schedules.get(i);
                if (TextUtils.equals(currentDate, schedule.clinicDate)) {
                    if (position < 7) {
                        mSchedule = schedule;
                        break;
                    } else {
                        mSchedule = schedule;
                    }
                }
            }
            // INVISIBLE keeps the cell's space in the grid, so the columns stay aligned with the
            // header dates.
            if (mSchedule == null) {
                holder.week_order.setVisibility(View.INVISIBLE);
                convertView.setEnabled(false);
            } else {
                if (mSchedule.appointCount > 0 && TextUtils.equals(mSchedule.scheduleType, "1")) {
                    holder.week_order.setText(mSchedule.clinicDuration);
                    holder.week_order.setBackgroundResource(R.drawable.view_oval_orange);
                    holder.week_order.setVisibility(View.VISIBLE);
                    convertView.setEnabled(true);
                } else {
                    holder.week_order.setText("约满");
                    holder.week_order.setBackgroundResource(R.drawable.view_oval_gray);
                    holder.week_order.setVisibility(View.VISIBLE);
                    convertView.setEnabled(false);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView week_order;
        }
    }

    /**
     * Only takes effect if the host handles configuration changes itself; it gives each header
     * cell the new screen width divided by the 7 columns.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mGridLayout != null && mGridLayout.getChildCount() > 0) {
            int childWidth = DisplayUtils.getScreenWidth(getContext()) / mGridLayout.getColumnCount();
            int size = mGridLayout.getChildCount();
            for (int i = 0; i < size; i++) {
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) mGridLayout.getChildAt(i).getLayoutParams();
                layoutParams.width = childWidth;
            }
        }

    }
}
