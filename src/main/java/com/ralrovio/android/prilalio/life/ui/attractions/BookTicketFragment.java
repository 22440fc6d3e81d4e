/*
 * Shows an attraction's bookable tickets as an expandable list, with one header row per ticket
 * group and one row per ticket under it. `onCreateView` builds the recycler view and an adapter
 * that starts empty. The presenter side then calls `showGoods`, which either shows an empty-state
 * message or adds the groups to the adapter. Each ticket row works out a booking-deadline hint
 * from supplier-specific fields. Its buttons hand the chosen ticket on through a sticky EventBus
 * post before opening the notice, order or login screen.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.ralrovio.android.prilalio.life.model.attrations.Product;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.recycler.SuperRecyclerView;
import org.greenrobot.eventbus.EventBus;

public class BookTicketFragment extends Fragment implements AttractionTicketContract.View {
    private SuperRecyclerView mRecyclerView;
    private AttractionsGoodsAdapter mAdapter;

    /**
     * The list view is built in code, not inflated. Both fields are set here, so `showGoods` must
     * not run before this method has.
     */
    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getContext();
        mRecyclerView = new SuperRecyclerView(ctx);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(ctx, 1));
        mRecyclerView.enable(false);
        mAdapter = new AttractionsGoodsAdapter(ctx);
        mRecyclerView.setAdapter(mAdapter);
        return mRecyclerView;
    }

    /**
     * An empty group list puts the recycler's no-data view up ("no tickets at this attraction
     * right now") and leaves the adapter untouched. Otherwise the groups are appended to whatever
     * the adapter already holds.
     */
    @Override public void showGoods(List<Product.GoodGroup> goodGroupList) {
        if (ListUtils.isEmpty(goodGroupList)) {
            mRecyclerView.showNoData(R.mipmap.attraction_no_data, "该景区当前暂无门票");
            return;
        }
        mAdapter.addAll(goodGroupList);
    }

    class AttractionsGoodsAdapter extends ExpandableRecyclerAdapter<GoodsGroupViewHolder,
            GoodsViewHolder> {

        private LayoutInflater mInflater;

        AttractionsGoodsAdapter(Context context) {
            // The adapter starts with an empty parent list and is filled later by `showGoods`
            // through `addAll`.
            super(new ArrayList<ParentListItem>());
            mInflater = LayoutInflater.from(context);
        }

        @Override public GoodsGroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
            return new GoodsGroupViewHolder(mInflater.inflate(R.layout.item_goods_group,
                    parentViewGroup, false));
        }

        @Override public GoodsViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
            return new GoodsViewHolder(mInflater.inflate(R.layout.item_attractions_ticket,
                    childViewGroup, false));
        }

        @Override public void onBindParentViewHolder(GoodsGroupViewHolder parentViewHolder,
                int position, ParentListItem parentListItem) {
            // Parent items are cast straight to `GoodGroup`, so only `GoodGroup` objects may be
            // added as parents. Likewise, only `Good` objects may appear as children below.
            Product.GoodGroup goodGroup = (Product.GoodGroup) parentListItem;
            parentViewHolder.bind(goodGroup);
        }

        @Override public void onBindChildViewHolder(GoodsViewHolder childViewHolder, int position,
                Object childListItem) {
            childViewHolder.bind((Product.Good) childListItem);
        }
    }

    class GoodsGroupViewHolder extends ParentViewHolder {
        TextView tvGroupName;
        ImageView mArrowExpandImageView;

        private static final float INITIAL_POSITION = 0.0f;
        private static final float ROTATED_POSITION = 180f;

        GoodsGroupViewHolder(View itemView) {
            super(itemView);
            tvGroupName = (TextView) itemView.findViewById(R.id.tv_goods_group_name);
            mArrowExpandImageView = (ImageView) itemView.findViewById(R.id.btn_expand_arrow);
        }

        void bind(final Product.GoodGroup goodGroup) {
            // The holder is recycled, so padding and icon are set on every bind, not only in the
            // constructor.
            tvGroupName.setCompoundDrawablePadding(ViewUtils.dp(10));
            // The literal comes first in each `equals`, so a null `code` raises no error and
            // simply falls through to the final `else`. That `else` also catches any code not
            // listed and shows the adult icon.
            if ("CHILDREN".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_child_type, 0, 0, 0);
            } else if ("OLDMAN".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_old_type, 0, 0, 0);
            } else if ("STUDENT".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_student_type, 0, 0, 0);
            } else if ("GROUP".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_combine_type, 0, 0, 0);
            } else if ("PARENTAGE".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_parent_type, 0, 0, 0);
            } else if ("FAMILY".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_family_type, 0, 0, 0);
            } else if ("LOVER".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_couple_type, 0, 0, 0);
            } else if ("COUPE".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_double_type, 0, 0, 0);
            } else if ("ACTIVITY".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_huodong_type, 0, 0, 0);
            } else if ("SOLDIER".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_soldier_type, 0, 0, 0);
            } else if ("MAN".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_male_type, 0, 0, 0);
            } else if ("WOMAN".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_femal_type, 0, 0, 0);
            } else if ("TEACHER".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_teacher_type, 0, 0, 0);
            } else if ("DISABILITY".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_canji_type, 0, 0, 0);
            } else if ("FREE".equals(goodGroup.code)) {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_other_type, 0, 0, 0);
            } else {
                tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_adult_type, 0, 0, 0);
            }
            // A null or empty group name is replaced by a fixed label meaning "custom ticket".
            if (TextUtils.isEmpty(goodGroup.name)) {
                tvGroupName.setText("自定义票");
            } else {
                tvGroupName.setText(goodGroup.name);
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
            // `setRotation` exists only from API 11, which is why lint's NewApi check is
            // suppressed. On older devices the arrow is never rotated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (expanded) {
                    // This sets the arrow's resting angle without animation: 180° when the group
                    // is expanded, 0° when it is collapsed.
                    mArrowExpandImageView.setRotation(ROTATED_POSITION);
                } else {
                    mArrowExpandImageView.setRotation(INITIAL_POSITION);
                }
            }
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                RotateAnimation rotateAnimation;
                if (expanded) { // rotate counterclockwise
                    // Each branch animates about the arrow's centre (0.5 of its own width and
                    // height). A true flag runs from 180° to 0°, and a false one from -180° to 0°.
                    rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                            INITIAL_POSITION,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                } else { // rotate clockwise
                    rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                            INITIAL_POSITION,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                }

                rotateAnimation.setDuration(200);
                // `setFillAfter` keeps the animation's end frame on screen once the 200 ms run
                // finishes.
                rotateAnimation.setFillAfter(true);
                mArrowExpandImageView.startAnimation(rotateAnimation);
            }
        }
    }

    class GoodsViewHolder extends ChildViewHolder {
        TextView tvGoodsName, tvTicketPrice, tvMarketPrice, tv_ticket_warn, tvBookTicketWatch;
        Button btnBook;

        GoodsViewHolder(View itemView) {
            super(itemView);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_attractions_name);
            tvTicketPrice = (TextView) itemView.findViewById(R.id.tv_ticket_price);
            tvMarketPrice = (TextView) itemView.findViewById(R.id.tv_market_price);
            tv_ticket_warn = (TextView) itemView.findViewById(R.id.tv_ticket_warn);
            tvBookTicketWatch = (TextView) itemView.findViewById(R.id.tv_book_ticket_watch);
            btnBook = (Button) itemView.findViewById(R.id.btn_book_ticket);
        }

        void bind(final Product.Good good) {
            tvGoodsName.setText(good.name);
            tvTicketPrice.setText(StringUtils.formatPrice(good.sellPrice));
            // `setPaintFlags` replaces every paint flag, so anti-aliasing is listed explicitly
            // next to the strike-through on the market price.
            tvMarketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            tvMarketPrice.setText(StringUtils.formatPrice(good.marketPrice));
            // The warning is cleared first because the holder is reused and a refundable note is
            // appended below. Without this, text from an earlier ticket would stay or build up.
            tv_ticket_warn.setText("");
            if (TextUtils.equals("lvmama", good.supplier)) {
                // For this supplier `aheadHour` is split by 60 into hours and minutes. A value of
                // 0 or 1 gets the fixed text "book by 23:59 one day ahead".
                if (good.aheadHour == 1 || good.aheadHour == 0) {// 需提前1天23:59前订票
                    tv_ticket_warn.setText("需提前1天23:59前订票");
                } else if (good.aheadHour > 0) {
                    // Example: 150 gives hour 2 and minute 30, shown as "02:30" the day before.
                    // Example: 1500 gives hour 25, which is over 24, so Math.round(25 / 24f) = 1
                    // and the text asks for booking 1 day ahead.
                    int hour = good.aheadHour / 60;
                    int minute = good.aheadHour % 60;
                    if (hour > 24) {// 提前多少天
                        tv_ticket_warn.setText(String.format("需提前%1$d天前订票", Math.round((float) hour / 24)));
                    } else {
                        tv_ticket_warn.setText(
                                String.format("需提前1天%1$s:%2$s前订票", hour < 10? "0" + hour : hour, minute < 10? "0" + minute : minute));
                    }
                } else {// 当天几点前订票
                    // A negative value is a cut-off time for today's ticket. Example: -600 gives
                    // temp 600, hour 10 and minute 0, shown as "10:00".
                    int temp = -good.aheadHour;
                    int hour = temp / 60;
                    int minute = temp % 60;
                    tv_ticket_warn.setText(String.format("%1$s:%2$s前可定今日票", hour < 10? "0" + hour : hour, minute < 10? "0" + minute : minute));
                }
            } else if (TextUtils.equals("tongcheng", good.supplier)) {// 同程
                // A negative reserveBeforeDays leaves the warning text empty, so no booking
                // deadline is shown.
                if (good.reserveBeforeDays >= 1) {
                    // For the other supplier, `reserveBeforeDays` of 1 or more asks for booking
                    // that many days ahead before `reserveBeforeTime`. A value of 0 gives a
                    // same-day cut-off at `reserveBeforeTime`.
                    tv_ticket_warn.setText(String.format("需提前%1$d天%2$s前订票", good.reserveBeforeDays, good.reserveBeforeTime));
                } else if (good.reserveBeforeDays == 0) {
                    tv_ticket_warn.setText(String.format("当天%1$s前订票", good.reserveBeforeTime));
                }
            }
            if (good.rules != null && good.rules.size() > 0) {
                // Only the first rule's "isChange" entry is read. If that entry is missing or JSON
                // null, the ticket is treated as not refundable. If it is true, " refundable" is
                // appended after any deadline text.
                JsonElement rule = good.rules.get(0).getAsJsonObject().get("isChange");
                if (rule != null && !rule.isJsonNull() && rule.getAsBoolean()) {
                    tv_ticket_warn.append("  可退票");
                }
            }
            tvBookTicketWatch.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The ticket is posted as sticky, so EventBus keeps it for subscribers that
                    // register after the post, and the screen started next can still receive it.
                    EventBus.getDefault().postSticky(good);
                    startActivity(new Intent(getContext(), BookingNoticeActivity.class));
                }
            });

            // An empty price list marks the ticket as sold out. The button is then disabled and
            // its listener removed, so a recycled row cannot keep the previous ticket's booking
            // action.
            if (ListUtils.isEmpty(good.prices)) {// 已售罄
                btnBook.setText("已售罄");
                btnBook.setEnabled(false);
                btnBook.setOnClickListener(null);
            } else {
                btnBook.setText("预订");
                btnBook.setEnabled(true);
                btnBook.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Prices are checked again at click time. A ticket whose price list has
                        // become empty since binding shows a "ticket sales closed" toast instead
                        // of opening the order screen.
                        if (ListUtils.isEmpty(good.prices)) {
                            UIHelper.showToast("已关闭售票");
                        } else if (AppContext.getCurrentUser().isLogin()) {
                            EventBus.getDefault().postSticky(good);
                            startActivity(new Intent(getContext(), AttractionsOrderActivity.class));
                        } else {
                            startActivity(new Intent(getContext(), LoginActivity.class));
                        }
                    }
                });
            }
        }
    }
}
