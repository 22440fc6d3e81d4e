/*
 * Lists the showtimes (Plan) of one movie in a ListView. Each row shows start and end time,
 * language with screen type, hall, price, and a buy button whose label and enabled state come from
 * the plan's flags. The adapter owns its plan list: replaceAll copies items in, clear empties it,
 * and each then notifies the view so rows redraw. Rows are inflated once, and their child views
 * are cached in a PlanViewHolder stored in the view's tag.
 */
package com.prilalio.movie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;

import com.prilalio.movie.R;
import com.prilalio.movie.model.MoviePlan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MoviePlanAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Never null and starts empty; callers' collections are copied in, never kept.
     */
    private List<MoviePlan.Plan> plans = new ArrayList<>();

    public MoviePlanAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ListUtils.sizeOf(plans);
    }

    @Override
    public Object getItem(int position) {
        return getPlan(position);
    }

    public MoviePlan.Plan getPlan(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        plans.clear();
        notifyDataSetChanged();
    }

    /**
     * Clearing before adding leaves the list equal to all, with nothing kept from before. all must
     * not be null, since addAll would throw.
     */
    public void replaceAll(Collection<MoviePlan.Plan> all) {
        plans.clear();
        plans.addAll(all);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.item_list_movieplan, parent, false);
            holder = new PlanViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PlanViewHolder) convertView.getTag();
        }
        MoviePlan.Plan movieInfo = plans.get(position);
        holder.startTimeView.setText(movieInfo.startTime);
        // The end time gets "散场" appended, marking it as when the show lets out.
        holder.endTimeView.setText(movieInfo.endTime + "散场");
        // Language and screen type are joined with no separator. For example "国语" and "3D" give
        // "国语3D".
        holder.typeView.setText(movieInfo.language + movieInfo.screenType);
        holder.hallView.setText(movieInfo.hallName);
        holder.priceView.setText(FormatUtils.formatYuan(movieInfo.price));

        // Checks run in order isExpire, then canBuy, then isFull. An expired plan always reads
        // "已过场" even if it is full, and canBuy false gives "已停售". Only a buyable plan that isn't
        // full gets an enabled "购票" button. Every branch sets both text and enabled, so recycled
        // rows don't keep old state.
        if (movieInfo.isExpire) {
            holder.buyButton.setText("已过场");
            holder.buyButton.setEnabled(false);
        } else if(movieInfo.canBuy){
            if (movieInfo.isFull) {
                holder.buyButton.setText("已满座");
                holder.buyButton.setEnabled(false);
            } else {
                holder.buyButton.setText("购票");
                holder.buyButton.setEnabled(true);
            }
        } else {
            holder.buyButton.setText("已停售");
            holder.buyButton.setEnabled(false);
        }
        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     */
    private static class PlanViewHolder {
        TextView startTimeView;
        TextView endTimeView;
        TextView typeView;
        TextView hallView;
        TextView priceView;
        Button buyButton;

        PlanViewHolder(View itemView) {
            startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
            endTimeView = (TextView) itemView.findViewById(R.id.tv_end_time);
            typeView = (TextView) itemView.findViewById(R.id.tv_movie_type);
            hallView = (TextView) itemView.findViewById(R.id.tv_hall_no);
            priceView = (TextView) itemView.findViewById(R.id.tv_movie_price);
            buyButton = (Button) itemView.findViewById(R.id.btn_buy);
        }
    }
}
