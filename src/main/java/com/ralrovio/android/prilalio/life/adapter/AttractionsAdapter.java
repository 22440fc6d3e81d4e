/*
 * Binds each attraction to a row of the attractions list: image, name, starting and market prices,
 * distance, place and A-level badge, and opening hours. Negative prices and empty strings count as
 * absent and blank or hide their views. Opening hours come from the first object in the
 * attraction's JSON array of open times.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.support.ImageLoaderUtils;
import com.ralrovio.android.prilalio.life.model.attrations.Attraction;

import java.util.Locale;
import prilalio.common.util.FormatUtils;

public class AttractionsAdapter extends RecyclerAdapterBase<Attraction> {
    
    private Context mContext;

    public AttractionsAdapter(Context context) {
        super(context, R.layout.item_attractions_list);
        mContext = context;
    }
    
    @Override
    protected void bindItem(ItemHolder holder, Attraction attraction, int position) {
        ImageLoaderUtils.loadEmptyImage(mContext, attraction.image, holder.getImageView(R.id.iv_attractions));
        holder.getTextView(R.id.tv_attractions_name).setText(attraction.name);
        // A negative low price means no ticket, so the price is blanked and the label shows the
        // no-ticket text; otherwise the formatted price is followed by the starting-price suffix.
        if (attraction.lowPrice < 0) {
            holder.getTextView(R.id.tv_attractions_price).setText("");
            holder.getTextView(R.id.tv_attractions_price_label).setText("暂无门票");
        } else {
            holder.getTextView(R.id.tv_attractions_price).setText(FormatUtils.formatYuan(attraction.lowPrice));
            holder.getTextView(R.id.tv_attractions_price_label).setText(" 起");
        }
        
        if (attraction.marketPrice < 0) {
            holder.getTextView(R.id.tv_attractions_price_standard).setText("");
        } else {
            holder.getTextView(R.id.tv_attractions_price_standard).setText(FormatUtils.formatYuan(attraction.marketPrice));
            // The market price is drawn struck through so it reads as the original price beside
            // the low one.
            holder.getTextView(R.id.tv_attractions_price_standard).setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        
        if (TextUtils.isEmpty(attraction.disName)) {
            holder.getTextView(R.id.tv_attractions_distance).setText("");
        } else {
            holder.getTextView(R.id.tv_attractions_distance).setText(attraction.disName);
        }
        
        // Without a level, the place line gets the scenic-area suffix and the badge is hidden with
        // INVISIBLE so it keeps its space. The city is used unless it is empty, in which case the
        // province is used.
        if (TextUtils.isEmpty(attraction.level)) {
            holder.getTextView(R.id.tv_attractions_info).setText((TextUtils.isEmpty(attraction.city) ? attraction.province : attraction.city) + "景区");
            holder.getTextView(R.id.tv_attractions_level).setVisibility(View.INVISIBLE);
        } else {
            holder.getTextView(R.id.tv_attractions_info).setText(TextUtils.isEmpty(attraction.city) ? attraction.province : attraction.city);
            holder.getTextView(R.id.tv_attractions_level).setVisibility(View.VISIBLE);
            // The badge shows the character count of level, so a level of "AAAA" has length 4 and
            // gives "4A景区".
            holder.getTextView(R.id.tv_attractions_level).setText(String.format(Locale.CHINA, "%1$sA景区", attraction.level.length()));
        }
        
        TextView tvOpenTime = holder.getTextView(R.id.tv_attractions_open_time);
        // A null or empty list shows the all-day-open text.
        if (attraction.openTimes == null || attraction.openTimes.size() <= 0) {
            tvOpenTime.setText("全天开放");
        } else {
            // Only the first entry is read; Gson's getAsJsonObject throws if that entry is not a
            // JSON object.
            JsonObject jsonObject = attraction.openTimes.get(0).getAsJsonObject();
            if (jsonObject != null) {
                // Each part is appended only when present and not JSON null. A start of "08:00"
                // and an end of "17:00" give the prefix followed by "08:00 - 17:00", and
                // openTimeInfo follows after a tab.
                tvOpenTime.setText("开放时间：");
                if (jsonObject.has("sightStart") && !jsonObject.get("sightStart").isJsonNull()) {
                    tvOpenTime.append(jsonObject.get("sightStart").getAsString());
                }
                if (jsonObject.has("sightEnd") && !jsonObject.get("sightEnd").isJsonNull()) {
                    tvOpenTime.append(" - ");
                    tvOpenTime.append(jsonObject.get("sightEnd").getAsString());
                }
                if (jsonObject.has("openTimeInfo") && !jsonObject.get("openTimeInfo").isJsonNull()) {
                    tvOpenTime.append("\t");
                    tvOpenTime.append(jsonObject.get("openTimeInfo").getAsString());
                }
            } else {
                tvOpenTime.setText("全天开放");
            }
        }
    }
}
