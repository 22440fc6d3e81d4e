/*
 * Shows one day's time points as a single-choice grid and returns the picked slot to the calling
 * screen. newInstance puts a ServiceTime into the arguments. onAttach copies the column mode from
 * the host activity, and onCreateView uses it to build the GridView. onViewCreated then reads the
 * arguments and fills the grid. A click on an untagged slot sets the activity's result to a
 * comma-joined date and time string and finishes the activity.
 */
package com.prilalio.daojia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.util.ListUtils;

import com.prilalio.daojia.model.ServiceTime;

import java.util.List;

public class ChoiceServiceTimeFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Stays null when the arguments hold no ServiceTime. onItemClick indexes it with the grid
     * position, which matches because the adapter is built from this same list.
     */
    private List<ServiceTime.TimeData> timePointVos;
    private ServiceTime serviceTime;
    private GridView mGridView;
    /**
     * Copied from the host activity: 1 gives three columns, 2 gives four, and any other value
     * leaves the GridView's default column count.
     */
    private int workTimeType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be DaoJiaChoiceServiceTimeActivity, and any other host
        // throws ClassCastException. The host sets workTimeType from the response before it
        // creates these fragments, so the value is ready before onCreateView reads it.
        DaoJiaChoiceServiceTimeActivity activity = (DaoJiaChoiceServiceTimeActivity) context;
        workTimeType = activity.workTimeType;
    }

    public static ChoiceServiceTimeFragment newInstance(ServiceTime serviceTime) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("argument", serviceTime);
        ChoiceServiceTimeFragment fragment = new ChoiceServiceTimeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(getContext());
        // Outer padding is the 16dp dimension and the gaps between cells are half of it, so a 32px
        // padding gives 16px spacing.
        int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
        int space = padding / 2;
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setVerticalSpacing(space);
        gridView.setHorizontalSpacing(space);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        if (workTimeType == 1) {
            gridView.setNumColumns(3);
        } else if (workTimeType == 2) {
            gridView.setNumColumns(4);
        }
        return gridView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTimeGrid();
    }

    protected void setupTimeGrid() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("argument");
            if (parcelable instanceof ServiceTime) {
                serviceTime = (ServiceTime) parcelable;
            }
        }
        if (serviceTime != null) {
            timePointVos = serviceTime.timePointVos;
        }
        View view = getView();
        if (view instanceof GridView) {
            mGridView = (GridView) view;
            // With no time points the grid gets no adapter and no click listener, so it stays
            // blank and ignores taps.
            if (ListUtils.isEmpty(timePointVos)) {
                return;
            }
            mGridView.setAdapter(new BaseListAdapter<ServiceTime.TimeData>(getContext(), R.layout.item_fm_choice_service_time, timePointVos) {
                @Override
                protected void bindView(ItemViewHolder holder, ServiceTime.TimeData data, int position) {
                    View item = holder.getRootView();
                    TextView textView = holder.getTextView(R.id.tv_show_text);
                    // An empty serviceTag marks a free slot: it is enabled, uses the normal color
                    // list, and hides the tip with INVISIBLE so the tip's space is kept and the
                    // cells line up. A tagged slot shows the tag as its tip, turns gray and is
                    // disabled.
                    if (TextUtils.isEmpty(data.serviceTag)) {
                        holder.getTextView(R.id.tv_show_tips).setVisibility(View.INVISIBLE);
                        textView.setTextColor(ContextCompat.getColorStateList(ChoiceServiceTimeFragment.this.getContext(), R.color.lite_black_orange_color));
                        item.setEnabled(true);
                    } else {
                        holder.getTextView(R.id.tv_show_tips).setText(data.serviceTag);
                        textView.setTextColor(ContextCompat.getColor(ChoiceServiceTimeFragment.this.getContext(), R.color.a1_gray));
                        item.setEnabled(false);
                    }
                    textView.setText(data.timePoint);
                }
            });
            mGridView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A slot without a time, or with a tag, does nothing when clicked; the tag check repeats
        // the rule that bindView uses to disable such cells.
        if (TextUtils.isEmpty(timePointVos.get(position).timePoint)) return;
        if (getActivity() == null) return;
        if (TextUtils.isEmpty(timePointVos.get(position).serviceTag)) {
            // The result joins date, shortDate and timePoint with commas, so a slot "09:00" gives
            // "<date>,<shortDate>,09:00". The caller receives it as the "choiceTimeStr" extra.
            String str = serviceTime.date + "," + serviceTime.shortDate + "," + timePointVos.get(position).timePoint;
            Intent intent = new Intent(getActivity(), DaojiaOrderActivity.class);
            intent.putExtra("choiceTimeStr", str);
            // setResult must come before finish so the result reaches the activity that started
            // this one.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
