/*
 * A bottom sheet dialog that lists airports in a ListView, with a title, a city button and a
 * cancel button. The constructor inflates the layout and finds the views, so the setters work
 * before the dialog is shown. onCreate then stretches the window to full width and half the screen
 * height at the bottom. Callers give it airports through setAirports, which creates the nested
 * adapter on the first call and reuses it after that. Row clicks and city button clicks go to
 * listeners that the caller supplies.
 */
package com.prilalio.usecar.jiesongji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.util.DisplayUtils;

import com.prilalio.usecar.R;
import com.prilalio.usecar.model.Airport;

import java.util.ArrayList;
import java.util.List;

public class AirportDialog extends AppCompatDialog {

    private TextView tvTitle;
    private Button cityButton;
    private ListView mListView;
    private AirportAdapter adapter;

    public AirportDialog(Context context) {

        // The content is inflated here rather than in onCreate. This is why tvTitle, cityButton
        // and mListView are already set when a caller uses the setters right after construction.
        super(context, R.style.Dialog_Bottom);
        setContentView(R.layout.dialog_chose_airport);
        tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        cityButton = (Button) findViewById(R.id.btn_chose_city);
        mListView = (ListView) findViewById(R.id.lv_chose);
        // The cancel button only dismisses the dialog. Any listener set through
        // setOnItemClickListener is not called.
        findViewById(R.id.btn_cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * On the first call the adapter copies data into its own list and is attached to the list
     * view. Later calls clear that list and refill it in place. Either way data must be non-null,
     * because the ArrayList copy constructor and addAll both throw on null.
     */
    public void setAirports(ArrayList<Airport> data) {
        if (this.adapter == null) {
            this.adapter = new AirportAdapter(getContext(), data);
            mListView.setAdapter(adapter);
        } else {
            adapter.replaceAirports(data);
        }
    }

    public void setCityName(String text) {
        cityButton.setText(text);
    }

    public void setOnCityClickListener(View.OnClickListener listener) {
        cityButton.setOnClickListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        mListView.setOnItemClickListener(clickListener);
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return mListView.getOnItemClickListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is half the screen height, truncated to an int. For example, a 1921 px screen
        // gives 960.5, which becomes 960 px.
        params.height = (int) (DisplayUtils.getScreenHeight(getContext()) * 0.5);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Shows each airport as one row holding a single text line. It holds the airports in its own
     * list, which can be replaced later.
     */
    static class AirportAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Airport> airports;
        private int padding;
        private int textColor;

        @Override
        public Object getItem(int position) {
            return getAirport(position);
        }

        AirportAdapter(Context context, List<Airport> data) {
            this.context = context;
            // The list is copied, so changes the caller makes to its own list later do not reach
            // the adapter.
            this.airports = new ArrayList<>(data);
            this.textColor = ContextCompat.getColor(context, R.color.a1_black);
            this.padding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
        }

        /**
         * Keeps the same list instance and calls notifyDataSetChanged, so the attached ListView
         * redraws with the new contents.
         */
        void replaceAirports(List<Airport> newData) {
            if (airports != null) {
                airports.clear();
            }
            airports.addAll(newData);
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return airports == null ? 0 : airports.size();
        }

        public Airport getAirport(int position) {
            return airports.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so an id is not stable across a replaceAirports call.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AirportViewHolder holder;
            // Rows are plain TextViews built in code, and the holder is kept as the view's tag. A
            // recycled row only gets its text updated.
            if (convertView == null) {
                holder = new AirportViewHolder();
                holder.textView = new TextView(context);
                convertView = holder.textView;
                holder.textView.setTextColor(textColor);
                // Horizontal padding is three times the vertical padding. If dimen_8dp resolves to
                // 16 px, the result is 48 px left and right and 16 px top and bottom.
                holder.textView.setPadding(padding * 3, padding, padding * 3, padding);
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.textView.setSingleLine();
                convertView.setTag(holder);
            } else {
                holder = (AirportViewHolder) convertView.getTag();
            }
            holder.textView.setText(airports.get(position).name);
            return convertView;
        }

        static class AirportViewHolder {
            TextView textView;
        }
    }


}
