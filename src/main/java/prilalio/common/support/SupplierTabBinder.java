/*
 * Rebuilds a HorizontalLayout's tabs from a list of LifeModel suppliers. Each supplier gets an
 * inflated view with its name, a 16dp icon and an optional badge, and its tab is tagged with the
 * supplier code. order_type picks which tab is selected, and the first tab is selected when none
 * ends up selected.
 */
package prilalio.common.support;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import com.squareup.picasso.Picasso;
import com.prilalio.common.R;

import java.util.List;

public final class SupplierTabBinder {

    public static void bindSupplierTabs(Context context, HorizontalLayout supplierTabLayout, List<LifeModel> data, String order_type) {
        // Existing tabs are removed first, so repeated calls replace the tabs rather than append
        // to them.
        supplierTabLayout.removeAllTabs();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View supplierView;
        for (LifeModel supplier : data) {
            supplierView = layoutInflater.inflate(R.layout.layout_item_supplier, null);
            ((TextView) supplierView.findViewById(android.R.id.text1)).setText(supplier.name);
            ImageView ivSupplierIcon = (ImageView) supplierView.findViewById(R.id.iv_supplier_icon);
            // Uses the same URL test as ImageLoaderUtils; a rejected icon shows the default
            // drawable at the same 16dp size.
            if (ImageLoaderUtils.isNetworkUrl(supplier.icon)) {
                Picasso.with(context).load(supplier.icon)
                        .placeholder(R.drawable.ic_default_load).error(R.drawable.ic_default_load)
                        .resizeDimen(R.dimen.dimen_16dp, R.dimen.dimen_16dp)
                        .into(ivSupplierIcon);
            } else {
                Picasso.with(context)
                        .load(R.drawable.ic_default_load)
                        .resizeDimen(R.dimen.dimen_16dp, R.dimen.dimen_16dp).into(ivSupplierIcon);
            }
            // Each view is freshly inflated, so an empty angle leaves the badge at the layout's
            // own visibility.
            if (!TextUtils.isEmpty(supplier.angle)) {
                TextView tvBadge = (TextView) supplierView.findViewById(R.id.tv_badge);
                tvBadge.setText(supplier.angle);
                tvBadge.setVisibility(View.VISIBLE);
            }


            // With no order_type, the tab is added without a selection flag. Otherwise only a
            // supplier whose code equals order_type is added as selected. Example: order_type
            // "waimai" selects the tab tagged "waimai".
            if (TextUtils.isEmpty(order_type)) {
                supplierTabLayout.addTab(supplierTabLayout.newTab().setCustomView(supplierView).setTag(supplier.code));
            } else {
                if (order_type.equals(supplier.code)) {
                    supplierTabLayout.addTab(supplierTabLayout.newTab().setCustomView(supplierView).setTag(supplier.code), true);
                } else {
                    supplierTabLayout.addTab(supplierTabLayout.newTab().setCustomView(supplierView).setTag(supplier.code), false);
                }
            }
        }
        if (supplierTabLayout.getSelectedItem() == null) {
            supplierTabLayout.getTabAt(0).select();
        }
    }
}
