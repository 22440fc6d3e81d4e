/*
 * Fills a HorizontalLayout with one tab per supplier, showing name, a 16dp icon and an optional
 * badge, with the supplier code as the tab's tag. The tab whose code matches the given code is
 * selected; otherwise the first tab is.
 */
package com.ralrovio.android.prilalio.life.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import com.squareup.picasso.Picasso;

import prilalio.common.support.ImageLoaderUtils;

import java.util.List;

public final class ViewFactory {
    public static void createSupplierLayout(Context context, HorizontalLayout bs, List<LifeModel> suppliers, String code) {
        // Rebuilds from scratch, so calling again with a new list replaces the tabs rather than
        // appending to them.
        bs.removeAllTabs();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (LifeModel model : suppliers) {
            View view = inflater.inflate(R.layout.layout_item_supplier, null);
            TextView tvSupplier = (TextView) view.findViewById(android.R.id.text1);
            tvSupplier.setText(model.name);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_supplier_icon);
            // Icons that are not network URLs, for example an empty value, show the default image
            // instead of a Picasso request.
            if (ImageLoaderUtils.isNetworkUrl(model.icon)) {
                Picasso.with(context).load(model.icon)
                        .placeholder(R.mipmap.ic_default_load)
                        .error(R.mipmap.ic_default_load)
                        .resizeDimen(R.dimen.dimen_16dp, R.dimen.dimen_16dp)
                        .into(ivIcon);
            } else {
                Picasso.with(context).load(R.mipmap.ic_default_load)
                        .resizeDimen(R.dimen.dimen_16dp, R.dimen.dimen_16dp)
                        .into(ivIcon);
            }
            // The badge is filled and shown only for a non-empty angle; otherwise it keeps the
            // visibility set in the layout.
            if (!TextUtils.isEmpty(model.angle)) {
                TextView tv_badge = (TextView) view.findViewById(R.id.tv_badge);
                tv_badge.setText(model.angle);
                tv_badge.setVisibility(View.VISIBLE);
            }
            // With no code to match, tabs are added without a selection flag.
            if (TextUtils.isEmpty(code)) {
                bs.addItem(bs.newItem().setCustomView(view).setTag(model.code));
            } else {
                // Only the tab whose code equals the given one is added as selected.
                if (code.equals(model.code)) {
                    bs.addItem(bs.newItem().setCustomView(view).setTag(model.code), true);
                } else {
                    bs.addItem(bs.newItem().setCustomView(view).setTag(model.code), false);
                }
            }
        }
        // Fallback when no tab got selected, for example when the code matches no supplier.
        if (bs.getSelectedItem() == null) {
            bs.getItem(0).select();
        }

    }
}
