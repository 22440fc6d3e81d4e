/*
 * RecyclerView view holder for child rows; it adds nothing beyond keeping the row view for the
 * base holder.
 */
package com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
