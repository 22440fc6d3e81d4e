/*
 * Binds cinemas to rows showing name, distance, lowest price, and the address with showing times.
 * With the flag constructor and a true flag, cinemas without plans get a disabled name. The list
 * constructor leaves the flag off.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.model.movie.Cinema;
import com.ralrovio.android.prilalio.life.util.StringUtils;

import java.util.List;

public class CinemaAdapter extends RecyclerAdapter<Cinema> {

    /**
     * Only the second constructor sets this.
     */
    private boolean flag = false;

    public CinemaAdapter(Context context, List<Cinema> cinemas) {
        super(context, R.layout.item_cinema, cinemas);
    }

    public CinemaAdapter(Context context, boolean flag) {
        super(context, R.layout.item_cinema);
        this.flag = flag;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, Cinema cinema, int position) {
        TextView tvCinemaName = holder.getText(R.id.tv_cinema_name);
        tvCinemaName.setText(cinema.getName());

        // Both branches set enabled because a recycled holder may still carry the disabled state.
        if (flag && !cinema.hasPlans) {
            tvCinemaName.setEnabled(false);
        } else {
            tvCinemaName.setEnabled(true);
        }

        holder.getText(R.id.tv_cinema_distance).setText(cinema.distance);
        // A zero or negative minPrice hides the price, and INVISIBLE keeps the label's space in
        // the row.
        if (cinema.minPrice > 0) {
            holder.getText(R.id.tv_price).setText(StringUtils.formatPrice(cinema.minPrice));
            holder.getView(R.id.tv_movie_price_label).setVisibility(View.VISIBLE);
        } else {
            holder.getText(R.id.tv_price).setText("");
            holder.getView(R.id.tv_movie_price_label).setVisibility(View.INVISIBLE);
        }
        TextView tvCinemaInfo = holder.getText(R.id.tv_cinema_info);
        tvCinemaInfo.setText(cinema.address);
        // Times go on a second line under the address only when non-empty.
        if (!TextUtils.isEmpty(cinema.times)) {
            tvCinemaInfo.append("\n" + cinema.times);
        }
    }
}
