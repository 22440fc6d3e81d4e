/*
 * Shows the guarantee screen of a hotel order: hotel name, stay dates and nights, room and rate
 * plan, the guarantee amount, and the card details. Every value comes from the OrderPresenter.
 * setPresenter must be called before initView, which dereferences the presenter with no null
 * check.
 */
package com.prilalio.hotel;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import prilalio.common.fragment.BaseFragment;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;

import com.prilalio.hotel.model.RoomEvent;

public class HotelCreditFragment extends BaseFragment implements HotelContracts.CreditView {

    /**
     * Set only through setPresenter, which rejects null.
     */
    private HotelContracts.OrderPresenter presenter;

    private TextView creditCardInfoView;

    public static HotelCreditFragment newInstance() {
        return new HotelCreditFragment();
    }

    @Override protected int getLayoutId() {
        return R.layout.fm_hotel_credit;
    }

    @Override protected void initView() {
        final View view = getView();
        // With no root view nothing is filled, and creditCardInfoView stays null.
        if (view != null) {
            final RoomEvent event = presenter.getRoomEvent();

            TextView textView = (TextView) view.findViewById(R.id.tv_hotel_name);
            textView.setText(event.hotelName);

            // The HTML sets the labels in grey and the values in dark text; &nbsp; keeps the
            // spacing, which plain spaces would lose when collapsed.
            String checkInString = "<font color=\"#888888\">入住</font>" +
                    "<font color=\"#111111\">" + event.inDateStr + "</font>" +
                    "<font color=\"#888888\">&nbsp;&nbsp;&nbsp;离店</font>" +
                    "<font color=\"#111111\">" + event.outDateStr + "&nbsp;&nbsp;&nbsp;" +
                    event.totalDays + "晚</font>";
            textView = (TextView) view.findViewById(R.id.tv_hotel_date_time);
            textView.setText(DisplayUtils.fromHtml(checkInString));

            textView = (TextView) view.findViewById(R.id.tv_room_info);
            textView.setText(event.name + "   " + event.ratePlan.name);

            textView = (TextView) view.findViewById(R.id.tv_guarantee_price);
            // The amount is formatted by FormatUtils.formatYuan from the presenter's guarantee
            // price.
            textView.setText("需担保 " + FormatUtils.formatYuan(presenter.getGuaranteePrice()));

            creditCardInfoView = (TextView) view.findViewById(R.id.tv_credit_card_info);
            init();
        }
    }

    @Override public void setPresenter(final HotelContracts.OrderPresenter presenter) {
        this.presenter = prilalio.common.util.Preconditions.checkNotNull(presenter);
    }

    /**
     * Fills the card details from the presenter's credit params, using the keys Number,
     * ExpirationYear, ExpirationMonth, HolderName and IdNo. An empty map leaves the view's text as
     * it is. A missing key is passed to String.format as null and prints as "null". It reads
     * creditCardInfoView, so it must run after initView has found that view.
     */
    public void init() {
        final ArrayMap info = presenter.getCreditParams();
        if (!info.isEmpty()) {
            creditCardInfoView.setText(String.format("担保信用卡号：%1$s\n信用卡有效期：%2$s年%3$s月" +
                            "\n持卡人姓名：%4$s\n持卡人身份证号：%5$s",
                    info.get("Number"), info.get("ExpirationYear"), info.get("ExpirationMonth"),
                    info.get("HolderName"), info.get("IdNo")));
        }
    }
}
