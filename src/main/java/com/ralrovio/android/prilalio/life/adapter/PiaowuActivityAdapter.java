package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuModel;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

public class PiaowuActivityAdapter extends RecyclerAdapter<PiaowuModel> {

    private Context context;
    private String textSpan;
    private int colorRed;

    public PiaowuActivityAdapter(Context context) {
        // The base class inflates item_piaowu_activity_list for each row.
        super(context, R.layout.item_piaowu_activity_list);
        this.context = context;
        colorRed = ContextCompat.getColor(context, R.color.a1_red);
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, PiaowuModel piaowuModel, int position) {
        ImageLoadFactory.display2(context, piaowuModel.imgUrlv, holder.getImage(R.id.iv_activity));
        // With no search text the name is shown plain; otherwise the matching part is coloured
        // red. The span text applies to every row, so set it before the list is refreshed.
        if (TextUtils.isEmpty(textSpan)) {
            holder.getText(R.id.tv_activity_name).setText(piaowuModel.name);
        } else {
            ViewUtils.setTextSpanColor(holder.getText(R.id.tv_activity_name), piaowuModel.name, textSpan, colorRed);
        }
        // A one-day event shows a single date; otherwise "begin - end". TextUtils.equals treats
        // two nulls as equal.
        if (TextUtils.equals(piaowuModel.begin, piaowuModel.end)) {
            holder.getText(R.id.tv_activity_date).setText(piaowuModel.begin);
        } else {
            holder.getText(R.id.tv_activity_date).setText(String.format("%1$s - %2$s", piaowuModel.begin, piaowuModel.end));

        }
        holder.getText(R.id.tv_activity_address).setText(piaowuModel.venuesName);
        holder.getText(R.id.tv_activity_price).setText(StringUtils.formatPrice(piaowuModel.lowPrice));

        // Status 0 shows as on sale; every other value shows as pre-sale.
        if (piaowuModel.status == 0) {
            holder.getText(R.id.tv_activity_is_buy).setText("售票中");
        } else {
            holder.getText(R.id.tv_activity_is_buy).setText("预售");
        }
    }

    public void setTextSpan(String textSpan) {
        this.textSpan = textSpan;
    }
}
