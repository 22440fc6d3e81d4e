/*
 * Shows a read-only summary of a hotel guarantee order: the hotel name, the stay dates and nights,
 * the room and rate plan, the amount to guarantee and the stored credit card details. All data
 * comes from the presenter handed in through setPresenter, so setPresenter must run before
 * afterViews. The @BindView fields are assigned by HotelCreditFragment_ViewBinding. afterViews
 * fills the stay fields and then calls init for the card fields.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.hotel.RoomEvent;
import com.ralrovio.android.prilalio.life.ui.base.BaseFragment;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;

public class HotelCreditFragment extends BaseFragment implements HotelOrderContract.CreditView {

    @BindView(R.id.tv_hotel_name)
    TextView tvHotelName;
    @BindView(R.id.tv_hotel_date_time)
    TextView tvHotelDateTime;
    @BindView(R.id.tv_room_info)
    TextView tvRoomInfo;
    @BindView(R.id.tv_guarantee_price)
    TextView tv_guarantee_price;
    @BindView(R.id.tv_credit_no)
    TextView tv_credit_no;
    @BindView(R.id.tv_credit_date)
    TextView tv_credit_date;
    @BindView(R.id.tv_holder_name)
    TextView tv_holder_name;
    @BindView(R.id.tv_holder_card_id)
    TextView tv_holder_card_id;

    /**
     * Set only by setPresenter; afterViews and init dereference it without a check, so a fragment
     * shown before a presenter is set throws NullPointerException.
     */
    private HotelOrderContract.Presenter mPresenter;

    public static HotelCreditFragment newInstance() {
        return new HotelCreditFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_hotel_credit;
    }

    @Override
    protected void afterViews() {
        RoomEvent roomEvent = mPresenter.getRoomEvent();

        tvHotelName.setText(roomEvent.hotelName);
        // Labels are grey and values dark; the &nbsp; runs keep the spacing that plain spaces
        // would lose once the string is parsed as HTML.
        tvHotelDateTime.setText(Html.fromHtml("<font color=\"#888888\">入住</font><font color=\"#111111\">" +
                roomEvent.inDateStr
                + "</font><font color=\"#888888\">&nbsp;&nbsp;&nbsp;离店</font><font color=\"#111111\">" +
                roomEvent.outDateStr
                + "&nbsp;&nbsp;&nbsp;" +
                roomEvent.totalDays
                + "晚</font>"));

        // Room name and rate plan name joined by three spaces; ratePlan must be non-null here.
        tvRoomInfo.setText(roomEvent.name + "   " + roomEvent.ratePlan.name);

        String gtPrice = StringUtils.formatPrice(mPresenter.getNeedGuaranteePrice());
        // The prefix "需担保 " is put before whatever StringUtils.formatPrice returns for the
        // guarantee amount.
        tv_guarantee_price.setText("需担保 " + gtPrice);

        init();
    }

    @Override
    public void setPresenter(@NonNull HotelOrderContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    /**
     * 初始化信用卡信息
     */
    public void init() {
        // Card fields are read by key name; ArrayMap.get returns null for a missing key, which
        // string concatenation prints as "null".
        ArrayMap<String, Object> card = mPresenter.getCreditCard();

        // With an empty map, the four card TextViews keep the text the layout gave them.
        if (!card.isEmpty()) {
            tv_credit_no.setText("担保信用卡号：" + card.get("Number"));
            // Year comes before month, each followed by its unit; for year Y and month M the text
            // ends "Y年   M月".
            tv_credit_date.setText("信用卡有效期：" + card.get("ExpirationYear") + "年   " + card.get("ExpirationMonth") + "月");
            tv_holder_name.setText("持卡人：" + card.get("HolderName"));
            tv_holder_card_id.setText("持卡人身份证号：" + card.get("IdNo"));
        }
    }

}
