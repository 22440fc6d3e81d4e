/*
 * Shows a scenic spot's tickets as an expandable list in which each group row, keyed by a
 * ticket-type code, expands to its tickets. The list view is built in code and filled through
 * showGoodGroups, which shows an empty state instead when there are no groups. Each ticket row
 * formats prices and a booking-deadline hint from supplier-specific fields. The chosen ticket is
 * handed on by posting it as a sticky EventBus event, either before opening the notice screen or
 * before navigating to the order route.
 */
package com.prilalio.scenic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.adapter.expandable.ExpandableRecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;
import prilalio.common.adapter.expandable.viewholder.ParentViewHolder;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.ViewHolder.ChildViewHolder;
import prilalio.common.app.BaseApplication;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import com.prilalio.scenic.model.Product;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 订票界面
 */

public class BookTicketFragment extends Fragment implements TicketContract.GoodsView {

    /**
     * Both fields are set in onCreateView, so showGoodGroups must not run before the view exists.
     */
    private TicketAdapter adapter;
    private SuperRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = getContext();
        // The recycler is the fragment's whole view, so no layout file is inflated.
        recyclerView = new SuperRecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // Pull-to-refresh is off; rows change only through showGoodGroups.
        recyclerView.setRefreshEnabled(false);

        adapter = new TicketAdapter(context);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void showGoodGroups(List<Product.GoodGroup> goodGroups) {
        // With no groups, the placeholder image and message are shown; otherwise the adapter
        // receives the new groups.
        if (ListUtils.isEmpty(goodGroups)) {
            recyclerView.showEmptyView(R.drawable.attraction_no_data, "该景区当前暂无门票");
        } else {
            adapter.updateItems(goodGroups);
        }
    }

    /*
        门票列表的适配器
    */
    private class TicketAdapter extends ExpandableRecyclerAdapter<GoodGroupViewHolder, TicketViewHolder> {
        private LayoutInflater inflater;

        TicketAdapter(Context context) {
            // Starts with an empty list; rows appear only after showGoodGroups calls updateItems.
            super(new ArrayList<ParentListItem>());
            inflater = LayoutInflater.from(context);
        }

        @Override
        public GoodGroupViewHolder createParentViewHolder(ViewGroup parent) {
            return new GoodGroupViewHolder(inflater.inflate(R.layout.item_scenic_goods_group, parent, false));
        }

        @Override
        public TicketViewHolder createChildViewHolder(ViewGroup parent) {
            return new TicketViewHolder(inflater.inflate(R.layout.item_scenic_ticket, parent, false));
        }

        @Override
        public void bindParentViewHolder(GoodGroupViewHolder gHolder, int groupPosition, ParentListItem group) {
            // The cast requires every parent item given to updateItems to be a Product.GoodGroup.
            gHolder.bindGroup((Product.GoodGroup) group);
        }

        @Override
        public void bindChildViewHolder(TicketViewHolder holder, int groupPosition, Object o) {
            // Children must likewise be Product.Good instances, or binding throws
            // ClassCastException.
            holder.bindTicket((Product.Good) o);
        }
    }

    /*
        Group的ViewHolder
     */
    class GoodGroupViewHolder extends ParentViewHolder {

        TextView groupNameView;
        ImageView expandArrow;

        GoodGroupViewHolder(View itemView) {
            super(itemView);
            groupNameView = (TextView) itemView.findViewById(R.id.tv_goods_group_name);
            expandArrow = (ImageView) itemView.findViewById(R.id.btn_expand_arrow);
        }

        // 根据group的code绑定相应的图标，不匹配则默认是成人
        void bindGroup(Product.GoodGroup group) {
            // Gives a 10 dp gap between icon and name, converted to pixels for the screen density
            // on every bind.
            groupNameView.setCompoundDrawablePadding(DisplayUtils.dpToPx(10));
            // Comparing the literal to group.code lets a null code reach the final default branch
            // instead of throwing.
            if ("CHILDREN".equals(group.code)) {
                // Only the left drawable is set; passing 0 for the other sides clears any icon a
                // recycled row had there.
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_child_type, 0, 0, 0);
            } else if ("OLDMAN".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_old_type, 0, 0, 0);
            } else if ("STUDENT".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_student_type, 0, 0, 0);
            } else if ("GROUP".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_combine_type, 0, 0, 0);
            } else if ("PARENTAGE".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_parent_type, 0, 0, 0);
            } else if ("FAMILY".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_family_type, 0, 0, 0);
            } else if ("LOVER".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_couple_type, 0, 0, 0);
            } else if ("COUPE".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_double_type, 0, 0, 0);
            } else if ("ACTIVITY".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_huodong_type, 0, 0, 0);
            } else if ("SOLDIER".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_soldier_type, 0, 0, 0);
            } else if ("MAN".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_male_type, 0, 0, 0);
            } else if ("WOMAN".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_femal_type, 0, 0, 0);
            } else if ("TEACHER".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_teacher_type, 0, 0, 0);
            } else if ("DISABILITY".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_canji_type, 0, 0, 0);
            } else if ("FREE".equals(group.code)) {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_other_type, 0, 0, 0);
            } else {
                groupNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_adult_type, 0, 0, 0);
            }

            // A null or empty name is labelled 自定义票 so the row is never blank.
            if (TextUtils.isEmpty(group.name)) {
                groupNameView.setText("自定义票");
            } else {
                groupNameView.setText(group.name);
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
            // Sets the arrow's resting angle directly, without animation: 180° when expanded, 0°
            // when collapsed, so a rebound row shows its current state.
            if (expanded) {
                expandArrow.setRotation(180f);
            } else {
                expandArrow.setRotation(0f);
            }
        }

        @Override
        public void onExpansionToggled(boolean expanding) {
            super.onExpansionToggled(expanding);
            RotateAnimation rotate;
            // Each toggle plays a 200 ms half turn about the arrow's centre. Both variants end at
            // 0, starting from +180 when expanding and −180 when collapsing, so the arrow spins in
            // opposite directions. fillAfter keeps the last frame on screen.
            if (expanding) {
                rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                rotate = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            rotate.setDuration(200);
            rotate.setFillAfter(true);
            expandArrow.startAnimation(rotate);
        }
    }

    /*
            Child的ViewHolder
         */
    class TicketViewHolder extends ChildViewHolder {
        TextView nameView;
        TextView tvTicketPrice;
        TextView marketPriceView;
        TextView warnView;
        TextView watchView;
        Button bookButton;

        TicketViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_attractions_name);
            tvTicketPrice = (TextView) itemView.findViewById(R.id.tv_ticket_price);
            marketPriceView = (TextView) itemView.findViewById(R.id.tv_market_price);
            warnView = (TextView) itemView.findViewById(R.id.tv_ticket_warn);
            watchView = (TextView) itemView.findViewById(R.id.tv_book_ticket_watch);
            bookButton = (Button) itemView.findViewById(R.id.btn_book_ticket);
        }

        /**
         * Every text set below is also set or cleared in its other branch, because holders are
         * reused for other tickets; leaving one out would show the previous ticket's value.
         */
        void bindTicket(final Product.Good good) {

            nameView.setText(good.name);

            // A zero or negative sell price shows blank rather than a formatted zero.
            if (good.sellPrice > 0) {
                tvTicketPrice.setText(FormatUtils.formatYuan(good.sellPrice));
            } else {
                tvTicketPrice.setText("");
            }

            if (good.marketPrice > 0) {
                // Strike-through marks the market price as a crossed-out reference beside the sell
                // price.
                marketPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                marketPriceView.setText(FormatUtils.formatYuan(good.marketPrice));
            } else {
                marketPriceView.setText("");
            }

            // Cleared first because the branches below set it only in some cases and the refund
            // note is appended, not set.
            warnView.setText("");
            // For this supplier, aheadHour is split into hours and minutes by 60. Values 0 and 1
            // get the fixed day-before 23:59 text; other positive values are a day-before cutoff;
            // negative values are a same-day cutoff.
            if (TextUtils.equals("lvmama", good.supplier)) {
                if (good.aheadHour == 1 || good.aheadHour == 0) {
                    warnView.setText("需提前1天23:59前订票");
                } else if (good.aheadHour > 0) {
                    // Example: aheadHour 90 gives hour 1 and minute 30, shown as 需提前1天01:30前订票.
                    int hour = good.aheadHour / 60;
                    int minute = good.aheadHour % 60;
                    // More than 24 hours is shown only as rounded whole days: 1500 gives hour 25,
                    // and round(25/24f) = 1 gives 需提前1天前订票. Exactly 1440 gives hour 24, stays in
                    // the else branch and shows 24:00.
                    if (hour > 24) {
                        warnView.setText(String.format(Locale.CHINA, "需提前%1$d天前订票", Math.round(hour / 24f)));
                    } else {
                        // Padding is done by hand: values under 10 become a "0"-prefixed string,
                        // larger ones pass as Integer, and %s prints either.
                        warnView.setText(String.format("需提前1天%1$s:%2$s前订票",
                                hour < 10 ? "0" + hour : hour, minute < 10 ? "0" + minute : minute));
                    }
                } else {
                    // Unary minus applies before / and %, so both parts come from the positive
                    // amount. For example, -510 gives hour 8 and minute 30, shown as 08:30前可定今日票.
                    int hour = -good.aheadHour / 60;
                    int minute = -good.aheadHour % 60;
                    warnView.setText(String.format(Locale.CHINA, "%1$s:%2$s前可定今日票",
                            hour < 10 ? "0" + hour : hour, minute < 10 ? "0" + minute : minute));
                }
            } else if (TextUtils.equals("tongcheng", good.supplier)) {
                // When reserveBeforeDays is negative, warnView stays blank. The same happens for
                // suppliers other than these two.
                if (good.reserveBeforeDays >= 1) {
                    // reserveBeforeTime is inserted as given after the day count; 0 days uses the
                    // same-day wording instead.
                    warnView.setText(String.format(Locale.CHINA, "需提前%1$d天%2$s前订票", good.reserveBeforeDays, good.reserveBeforeTime));
                } else if (good.reserveBeforeDays == 0) {
                    warnView.setText(String.format(Locale.CHINA, "当天%1$s前订票", good.reserveBeforeTime));
                }
            }
            // Only the first rule's isChange is read. If it is missing, JSON null or false, the
            // warning is untouched; if true, 可退票 is appended even when the warning is otherwise
            // empty.
            if (good.rules != null && good.rules.size() > 0) {
                JsonObject obj = good.rules.get(0).getAsJsonObject();
                JsonElement isChange = obj.get("isChange");
                if (isChange != null && !isChange.isJsonNull() && isChange.getAsBoolean()) {
                    warnView.append("  可退票");
                }
            }
            // Posted sticky so the notice screen, which subscribes only in its onStart after
            // launch, still receives this ticket.
            watchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().postSticky(good);
                    startActivity(new Intent(getContext(), BookingNoticeActivity.class));
                }
            });

            // With no prices the button is disabled and its listener cleared, so a recycled holder
            // keeps no previous ticket's booking action.
            if (ListUtils.isEmpty(good.prices)) {
                bookButton.setText("已售罄");
                bookButton.setEnabled(false);
                bookButton.setOnClickListener(null);
            } else {
                bookButton.setText("预订");
                bookButton.setEnabled(true);
                bookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The handler reads good.prices again at click time rather than relying on
                        // what was seen at bind time.
                        if (ListUtils.isEmpty(good.prices)) {
                            UiHelper.showToast("已关闭售票");
                        } else {
                            // A logged-out user is sent to login and nothing is posted, so no
                            // ticket stays sticky.
                            if (BaseApplication.getCurrentUser().isLogin()) {
                                // Posted before navigating so it is already stored as a sticky
                                // event when the order route opens.
                                EventBus.getDefault().postSticky(good);
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/menpiao/order").navigation();
                            } else {
                                Router.login();
                            }
                        }
                    }
                });
            }

        }
    }
}
