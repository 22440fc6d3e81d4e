/*
 * Fills a price list row for each recharge card option: the card's display text always, plus a
 * sale-price tip only when the card has a positive price.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import com.ralrovio.android.prilalio.life.model.recharge.Recharge;
import prilalio.common.util.FormatUtils;

public class RechargeAdapter extends BaseListAdapter<Recharge.Card> {


    public RechargeAdapter(Context context) {
        super(context, R.layout.item_price);
    }

    @Override
    protected void bindView(ItemViewHolder helper, Recharge.Card item, int position) {
        helper.getTextView(R.id.tv_price).setText(item.display);
        TextView tvTips = helper.getTextView(R.id.tv_price_tips);
        // A zero or negative price hides the tip entirely, and GONE frees its space. Both branches
        // set visibility, so a recycled row never keeps a stale tip.
        if (item.price <= 0) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText("仅售" + FormatUtils.formatYuan(item.price));
        }
    }
}
