/*
 * Binds Restaurant rows for a nearby food list. Each row shows the picture, name, rating and
 * monthly sales, plus a brand label when isPremium is 1. Delivery details show when isOpen is 1;
 * otherwise a resting notice and the distance show. Online-pay and invoice badges show when their
 * flags are 1. Each flag is compared with the literal 1, so any other value counts as off. The two
 * badge drawables are loaded once in the constructor and shared by every row.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.Adapter;
import com.ralrovio.android.prilalio.life.adapter.base.ViewHolder;
import com.ralrovio.android.prilalio.life.factory.ImageLoaderFactory;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class NearByFoodAdapter extends Adapter<Restaurant> {

    private Context context;

    private Drawable drawableFu;
    private Drawable drawablePiao;

    public NearByFoodAdapter(Context context, List<Restaurant> datas) {
        super(context, R.layout.item_restaurant_list, datas);
        this.context = context;
        // Assigned here rather than at the declaration; the field below has no initializer, so
        // this value is kept.
        mOptions = AppContext.getInstance().getMovieOptions();
        drawableFu = ContextCompat.getDrawable(context, R.mipmap.ic_waimai_fu);
        drawablePiao = ContextCompat.getDrawable(context, R.mipmap.ic_waimai_piao);
    }

    private DisplayImageOptions mOptions;

    @Override
    protected void bindData(ViewHolder holder, Restaurant restaurant, int position) {
        ImageLoaderFactory.display(restaurant.pic, holder.getImage(R.id.iv_restaurant), mOptions);
        holder.getText(R.id.tv_restaurant_name).setText(restaurant.name);
        ((RatingBar) holder.getView(R.id.ratingbar_restaurant)).setRating(restaurant.rating);
        // Sales are formatted through a string resource, so the layout of the text lives in the
        // resources.
        holder.getText(R.id.tv_month_sales).setText(context.getString(R.string.month_sales, restaurant.sales));

        if (1 == restaurant.isPremium) {
            holder.getView(R.id.iv_label_pinpai).setBackgroundResource(R.mipmap.ic_pinpai_30x30);
        } else {
            ViewUtils.setDrawable(holder.getView(R.id.iv_label_pinpai), null);
        }

        // Both branches set all four text views, so a recycled row never shows delivery figures
        // for a closed restaurant or the notice for an open one.
        if (1 == restaurant.isOpen) {
            holder.getText(R.id.tv_deliver_amount).setText(StringUtils.formatPrice(restaurant.deliverAmount));
            holder.getText(R.id.tv_deliver_amount_tips).setText("起送  |  ");
            holder.getText(R.id.tv_agent_fee).setText(StringUtils.formatPrice(restaurant.agentFee));
            // Joins the minutes and the display distance after the fee label, with no formatting
            // of either value.
            holder.getText(R.id.tv_restaurant_other).setText(
                    new StringBuilder("配送费  |  ").append(restaurant.deliverSpent).append("分钟 | ").append(restaurant.displayDistance)
            );
        } else {
            holder.getText(R.id.tv_deliver_amount).setText("休息中  ");
            // When closed, the distance moves into the tips view, and the fee and other views are
            // emptied.
            holder.getText(R.id.tv_deliver_amount_tips).setText("|  " + restaurant.displayDistance);
            holder.getText(R.id.tv_agent_fee).setText("");
            holder.getText(R.id.tv_restaurant_other).setText("");
        }

        ImageView ivFu = holder.getImage(R.id.view_waimai_fu);
        // A shown badge gets VISIBLE plus its drawable; a hidden one has its drawable cleared and
        // becomes GONE, so it takes no space.
        if (1 == restaurant.isOnlinePaid) {
            ivFu.setVisibility(View.VISIBLE);
            ViewUtils.setDrawable(ivFu, drawableFu);
        } else {
            ViewUtils.setDrawable(ivFu, null);
            ivFu.setVisibility(View.GONE);
        }

        ImageView ivPiao = holder.getImage(R.id.view_waimai_piao);
        if (1 == restaurant.isInvoice) {
            ivPiao.setVisibility(View.VISIBLE);
            ViewUtils.setDrawable(ivPiao, drawablePiao);
        } else {
            ViewUtils.setDrawable(ivPiao, null);
            ivPiao.setVisibility(View.GONE);
        }

        // The container shows only if at least one of the two badges is shown, so an empty badge
        // strip never takes space.
        if (1 == restaurant.isOnlinePaid || 1 == restaurant.isInvoice) {
            holder.getView(R.id.restaurant_container).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.restaurant_container).setVisibility(View.GONE);
        }

    }
}
