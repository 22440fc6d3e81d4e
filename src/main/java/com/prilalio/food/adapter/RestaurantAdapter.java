/*
 * Feeds a RecyclerView with restaurant rows, optionally preceded by one header row that shows a
 * grid of nearby categories. When the header is enabled, every adapter position is shifted by one
 * against the restaurant list: getItemCount, getItemViewType, getItem and addAll all apply that
 * offset. onBindViewHolder fills each restaurant row from its Restaurant fields, loading the
 * picture with Picasso and building the activity lines through createActivityView.
 * setNearbyCategories fills the header only after onCreateViewHolder has built it, and the click
 * listeners set here are read when rows are clicked or the header is filled.
 */
package com.prilalio.food.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import prilalio.common.listener.ItemClickListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.ArrayUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.widget.view.BadgeView;

import com.prilalio.food.R;
import com.squareup.picasso.Picasso;
import com.prilalio.food.model.Restaurant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * View type -1 marks the header row, and every other row uses the default type returned by the
 * superclass.
 */
public class RestaurantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter and filled only through addAll and cleared through clear, so every
     * change is reported to the RecyclerView.
     */
    private final ArrayList<Restaurant> restaurants;
    /**
     * Width and height in pixels for the square restaurant picture, read once from the
     * preference_height dimension.
     */
    private final int imageSize;
    /**
     * Created lazily by onCreateViewHolder and kept, so setNearbyCategories can reach the header
     * after it exists.
     */
    private NearbyHeaderHolder headerHolder;
    /**
     * Set only in the constructor, so the position offset stays the same for the adapter's whole
     * life.
     */
    private boolean showHeader;

    public RestaurantAdapter(Context context) {
        this(context, false);
    }

    /**
     * 会多一行附近分类
     *
     * @param context    上下文
     * @param showHeader 是否显示头部
     */
    public RestaurantAdapter(Context context, boolean showHeader) {
        mContext = context;
        restaurants = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.imageSize = context.getResources().getDimensionPixelOffset(R.dimen.preference_height);
        this.showHeader = showHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // When a header holder already exists, the same instance is returned again rather than
        // inflating a new one.
        if (viewType == -1) {
            if (headerHolder == null) {
                headerHolder = new NearbyHeaderHolder(inflater.inflate(R.layout.item_restaurant_header, parent, false));
            }
            holder = headerHolder;
        } else {
            holder = new RestaurantViewHolder(inflater.inflate(R.layout.item_restaurant_list, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has nothing to bind here, because its content comes from
        // setNearbyCategories.
        if (-1 == getItemViewType(position)) {
            return;
        }
        final RestaurantViewHolder viewHolder = (RestaurantViewHolder) holder;
        final Restaurant restaurant = getItem(position);

        // Non-network picture values skip the URL request and show the default image. Picasso
        // requests are tagged with the context so they can be paused or cancelled as a group.
        if (ImageLoaderUtils.isNetworkUrl(restaurant.pic)) {
            Picasso.with(mContext).load(restaurant.pic).placeholder(R.mipmap.ic_default_load).error(R.mipmap.ic_default_load).resize(imageSize, imageSize).centerCrop().tag(mContext).into(viewHolder.restaurantImage);
        } else {
            Picasso.with(mContext).load(R.mipmap.ic_default_load).resize(imageSize, imageSize).centerCrop().tag(mContext).into(viewHolder.restaurantImage);
        }
        if (restaurant.isNewRestaurant) {
            viewHolder.newRestaurantIcon.setImageResource(R.mipmap.ic_new_restaurant);
        } else {
            // Both the background and the image are cleared, because a recycled row may still show
            // the icon of an earlier new restaurant.
            DisplayUtils.setBackgroundCompat(viewHolder.newRestaurantIcon, null);
            viewHolder.newRestaurantIcon.setImageDrawable(null);
        }

        if (restaurant.shopCount > 0) {
            viewHolder.mBadgeView.setText(String.valueOf(restaurant.shopCount));
            viewHolder.mBadgeView.show();
        } else {
            // A count of zero or less hides the badge by making it transparent rather than
            // changing its visibility.
            viewHolder.mBadgeView.setAlpha(0f);
        }

        //商家是否支持发票
        if (1 == restaurant.invoice) {
            viewHolder.piaoIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.piaoIcon.setVisibility(View.GONE);
        }

        //餐厅是否安全食品险
        if (restaurant.supportInsurance) {
            viewHolder.baoIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.baoIcon.setVisibility(View.GONE);
        }

        //餐厅是否准时达
        if (1 == restaurant.isTimeEnsure) {
            viewHolder.arriveOnTimeIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the space of the on-time icon, while the other flag icons use GONE
            // and give up their space.
            viewHolder.arriveOnTimeIcon.setVisibility(View.INVISIBLE);
        }

        //餐厅名字
        viewHolder.restaurantName.setText(restaurant.restaurantName);

        // A premium restaurant gets a brand icon drawn to the left of its name, and all other rows
        // clear every compound drawable.
        if (1 == restaurant.isPremium) {
            viewHolder.restaurantName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_food_brand, 0, 0, 0);
        } else {
            viewHolder.restaurantName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        //是否支持风鸟
        if (1 == restaurant.isVipDelivery) {
            viewHolder.fengniaoIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fengniaoIcon.setVisibility(View.GONE);
        }

        //餐厅星级
        viewHolder.mRatingBar.setRating(restaurant.rating);
        viewHolder.ratingSales.setText(String.format("%s", restaurant.rating));
        //餐厅月售
        viewHolder.tvMonthSales.setText(String.format(Locale.CHINA, "月售%d单", restaurant.sales));

        //距离 预计配送时间
        if (restaurant.deliverySpent > 0) {
            // With a distance of "1.2km" and 30 minutes, the text is "1.2km  |  30分钟", and the
            // substring "30分钟" is passed to be coloured orange.
            DisplayUtils.highlightTextColor(viewHolder.distanceInfo, String.format("%1$s  |  %2$s分钟", restaurant.displayDistance, restaurant.deliverySpent), restaurant.deliverySpent + "分钟", ContextCompat.getColor(mContext, R.color.a1_orange));
        } else {
            viewHolder.distanceInfo.setText(restaurant.displayDistance);
        }

        //起送价 配送价
        if (restaurant.isOpen == 1) {
            viewHolder.dispatchTimeLabel.setVisibility(View.INVISIBLE);
            viewHolder.tvDeliverInfo.setText(String.format("%1$s起送  |  配送费%2$s", FormatUtils.formatYuan(restaurant.deliveryAmount), FormatUtils.formatYuan(restaurant.agentFee)));
            viewHolder.tvDeliverInfo.setTextColor(ContextCompat.getColor(mContext, R.color.a1_gray));
        } else {
            // lengthOf is used so a missing serving-time array is handled like an empty one.
            if (ArrayUtils.lengthOf(restaurant.servingTime) > 0) {
                String servingTimeString = restaurant.servingTime[0];
                // Strings of five or more characters keep their first five characters plus the
                // opening suffix, so "10:30-14:00" becomes "10:30开始营业". Shorter strings are shown
                // unchanged.
                if (servingTimeString.length() > 4) {
                    servingTimeString = servingTimeString.substring(0, 5) + "开始营业";
                }
                viewHolder.dispatchTimeLabel.setVisibility(View.VISIBLE);
                viewHolder.dispatchTimeLabel.setText(servingTimeString);
            } else {
                viewHolder.dispatchTimeLabel.setVisibility(View.INVISIBLE);
            }
            viewHolder.tvDeliverInfo.setTextColor(ContextCompat.getColor(mContext, R.color.a1_red));
            viewHolder.tvDeliverInfo.setText("休息中~zZ");
        }

        // The container is emptied in both branches because a recycled row may still hold activity
        // views from an earlier restaurant.
        if (ListUtils.isNullOrEmpty(restaurant.activities)) {
            viewHolder.view_divider_line.setVisibility(View.INVISIBLE);
            viewHolder.activitiesLabel.setVisibility(View.GONE);
            viewHolder.activitiesContainer.removeAllViews();
            viewHolder.activitiesContainer.setVisibility(View.GONE);
        } else {
            viewHolder.view_divider_line.setVisibility(View.VISIBLE);
            viewHolder.activitiesContainer.setVisibility(View.VISIBLE);
            viewHolder.activitiesContainer.removeAllViewsInLayout();
            //默认展示两个
            final int length = restaurant.activities.size();
            // With more than two activities, only the first two are shown at first and the label
            // acts as an expand and collapse toggle. With 5 activities the label reads "5个活动".
            if (length > 2) {
                viewHolder.activitiesLabel.setText(String.format("%s个活动", length));
                viewHolder.activitiesLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                viewHolder.activitiesLabel.setVisibility(View.VISIBLE);
                viewHolder.activitiesContainer.addView(createActivityView(restaurant.activities.get(0)));
                viewHolder.activitiesContainer.addView(createActivityView(restaurant.activities.get(1)));
                // A new listener is set on every bind, so it always reads the restaurant currently
                // bound to this row.
                viewHolder.activitiesLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DisplayUtils.isFastDoubleClick()) {
                            return;
                        }
                        int count = restaurant.activities.size();
                        // Exactly two children means the list is collapsed. With 5 activities the
                        // click adds indexes 2 to 4, and the next click removes the 3 views from
                        // index 2 on.
                        if (viewHolder.activitiesContainer.getChildCount() == 2) {
                            viewHolder.activitiesLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_arrow_up, 0);
                            for (int i = 2; i < count; i++) {
                                viewHolder.activitiesContainer.addView(createActivityView(restaurant.activities.get(i)));
                            }
                        } else {
                            viewHolder.activitiesLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                            viewHolder.activitiesContainer.removeViews(2, count - 2);
                        }
                    }
                });
            } else {
                viewHolder.activitiesLabel.setVisibility(View.GONE);
                for (int i = 0; i < length; i++) {
                    viewHolder.activitiesContainer.addView(createActivityView(restaurant.activities.get(i)));
                }
            }
        }
    }

    /**
     * headerHolder is assigned only when onCreateViewHolder builds the header row, so this is
     * meant to be called after the header exists.
     */
    public void setNearbyCategories(JsonArray categories) {
        headerHolder.bindCategories(categories);
    }

    @Override
    public int getItemCount() {
        // With the header enabled and 10 restaurants, the count is 11.
        return showHeader ? restaurants.size() + 1 : restaurants.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isEmpty() {
        return restaurants.isEmpty();
    }

    public void addAll(Collection<Restaurant> list) {
        // The insert position is moved past the header. With the header and 10 restaurants, adding
        // 5 reports 5 inserted items starting at position 11.
        int start = showHeader ? restaurants.size() + 1 : restaurants.size();
        restaurants.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void clear() {
        restaurants.clear();
        // A full refresh is sent because every restaurant row disappears at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (showHeader && position == 0) {
            return -1;
        }
        return super.getItemViewType(position);
    }

    public Restaurant getItem(int position) {
        // Turns an adapter position into a list index by skipping the header. With the header,
        // position 3 returns restaurants.get(2). Passing the header position itself would ask for
        // index -1.
        return showHeader ? restaurants.get(position - 1) : restaurants.get(position);
    }

    /**
     * Called for clicks on whole restaurant rows, and may stay null.
     */
    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Set on every category cell the next time the header is filled, so it should be set before
     * setNearbyCategories.
     */
    private View.OnClickListener clickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    private View createActivityView(Restaurant.Activity activity) {
        // Inflated without a parent, so the view relies on the container it is added to for its
        // layout parameters.
        View view = inflater.inflate(R.layout.view_food_activities_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_shape_label);
        // Type 1 gets a red "减" badge and type 2 an orange "特" badge. Other types keep whatever
        // label the layout defines.
        if (activity.type == 1) {
            tv.setText("减");
            tv.setBackgroundResource(R.drawable.rectangle_red);
        } else if (activity.type == 2) {
            tv.setText("特");
            tv.setBackgroundResource(R.drawable.rectangle_orange);
        }
        TextView tvActivityInfo = (TextView) view.findViewById(R.id.tv_activities_details);
        tvActivityInfo.setText(activity.description);
        return view;
    }

    /**
     * Looks up every child view once, when the row is created, so binding does no view searches.
     */
    private class RestaurantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SelectableRoundedImageView restaurantImage;
        ImageView newRestaurantIcon;
        TextView restaurantName;
        RatingBar mRatingBar;
        TextView ratingSales;
        TextView tvMonthSales;
        TextView distanceInfo;
        TextView tvDeliverInfo;
        TextView dispatchTimeLabel;
        TextView piaoIcon;
        TextView baoIcon;
        TextView fengniaoIcon;
        TextView arriveOnTimeIcon;
        BadgeView mBadgeView;

        View view_divider_line;
        LinearLayout activitiesContainer;
        TextView activitiesLabel;

        RestaurantViewHolder(View itemView) {
            super(itemView);
            restaurantImage = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_restaurant);
            newRestaurantIcon = (ImageView) itemView.findViewById(R.id.iv_new_restaurant);
            mBadgeView = (BadgeView) itemView.findViewById(R.id.mBadgeView);
            
            restaurantName = (TextView) itemView.findViewById(R.id.tv_restaurant_name);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.ratingbar_restaurant);
            tvMonthSales = (TextView) itemView.findViewById(R.id.tv_month_sales);

            distanceInfo = (TextView) itemView.findViewById(R.id.tv_distance_info);
            tvDeliverInfo = (TextView) itemView.findViewById(R.id.tv_deliver_info);
            dispatchTimeLabel = (TextView) itemView.findViewById(R.id.tv_start_dispatch_time);

            baoIcon = (TextView) itemView.findViewById(R.id.tv_restaurant_bao);

            piaoIcon = (TextView) itemView.findViewById(R.id.tv_restaurant_piao);
            fengniaoIcon = (TextView) itemView.findViewById(R.id.tv_deliver_fengniao);
            arriveOnTimeIcon = (TextView) itemView.findViewById(R.id.tv_arrive_on_time);
            ratingSales = (TextView) itemView.findViewById(R.id.tv_ratingbar_sales);

            view_divider_line = itemView.findViewById(R.id.view_divider_line);
            activitiesContainer = (LinearLayout) itemView.findViewById(R.id.ll_activities_content);
            activitiesLabel = (TextView) itemView.findViewById(R.id.tv_activities_labels);
            // The whole row is the click target, handled by onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition counts the header row when it is shown, so the listener must
                // map the position through getItem to reach the right restaurant.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Holds the category grid and the nearby label of the single header row.
     */
    private class NearbyHeaderHolder extends RecyclerView.ViewHolder {
        GridLayout categoryGrid;
        TextView nearbyLabel;

        NearbyHeaderHolder(View itemView) {
            super(itemView);
            categoryGrid = (GridLayout) itemView.findViewById(R.id.mGridLayout);
            nearbyLabel = (TextView) itemView.findViewById(R.id.tv_nearby_restaurant);
        }

        void bindCategories(JsonArray categories) {
            // Existing cells are removed first, so calling this again replaces the categories
            // instead of adding to them.
            categoryGrid.removeAllViewsInLayout();
            // Each cell is a quarter of the screen width, which gives four categories per grid
            // row.
            int width = DisplayUtils.getScreenWidth(mContext) / 4;

            JsonObject category;
            for (int i = 0; i < categories.size(); i++) {
                // Each array element must be a JSON object that has the string fields categoryName
                // and icon.
                category = categories.get(i).getAsJsonObject();

                View view = inflater.inflate(R.layout.layout_image_text, categoryGrid, false);
                ((TextView) view.findViewById(R.id.text)).setText(category.get("categoryName").getAsString());
                ImageLoaderUtils.loadImage(mContext, category.get("icon").getAsString(), (ImageView) view.findViewById(R.id.image));
                view.getLayoutParams().width = width;
                categoryGrid.addView(view);
                // The category object is stored as the view's tag so the shared click listener can
                // tell which category was tapped.
                view.setTag(category);
                if (clickListener != null) {
                    view.setOnClickListener(clickListener);
                }
            }
            // The nearby label becomes visible only after the categories have been bound.
            nearbyLabel.setVisibility(View.VISIBLE);
        }
    }
}
