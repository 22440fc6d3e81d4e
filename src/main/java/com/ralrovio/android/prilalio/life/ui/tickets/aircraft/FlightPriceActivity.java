/*
 * Shows flight fare details in a dialog-sized window that is 90% of the screen wide and 60% high,
 * filled from a sticky FlightEvent delivered over EventBus. The activity is registered only
 * between onStart and onStop, and the event arrives on registration. onEvent keeps the first
 * event, consumes the sticky copy, and fills the cabin, refund and change remarks, taxes and
 * total. Confirm sends the user to login when the event has no user id. Otherwise it reposts the
 * event as sticky and opens the order screen. Saving state reposts the event so a recreated
 * instance can pick it up again.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.FlightEvent;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.PriceInfo;
import com.ralrovio.android.prilalio.life.ui.base.BaseActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FlightPriceActivity extends BaseActivity {

    /**退改签说明*/
    @BindView(R.id.tv_changeremark)TextView tvChangeRemark;
    @BindView(R.id.tv_bounceremark)TextView tvBounceRemark;
    @BindView(R.id.tv_signchangeremark)TextView tvSignChangeRemark;
    @BindView(R.id.tv_outremark)TextView tvOutRemark;

    @BindView(R.id.tv_fueltax)TextView tvFuelTax;
    @BindView(R.id.tv_departuretax)TextView tvDepartureTax;
    @BindView(R.id.tv_cabin_name)TextView tvCabinName;
    @BindView(R.id.tv_need_pay)TextView tvTotalPrice;
    @BindView(R.id.tv_aircraft_price)TextView tvCabinPrice;
    @BindView(R.id.btn_confirm_order)Button btnConfirmOrder;

    /**
     * Adult fare taken from the event and read only inside onEvent.
     */
    private PriceInfo aduPriceInfo;
    /**
     * Stays null until the first FlightEvent arrives, so it also acts as the guard that ignores
     * any later events.
     */
    private FlightEvent mFlightEvent;

    @Override
    protected int getLayoutId() {
        return R.layout.act_aircraft_ticket_tips;
    }

    @Override
    protected void afterViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, because window features must be requested before any
        // content is added to the window.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();//获取对话框当前的参数值
        // The cast truncates: a 1080 px wide screen gives 972, and a 1920 px tall screen gives
        // 1152 for the height below.
        p.width = (int) (ViewUtils.getScreenWidth(this) * 0.9); // 宽度设置为屏幕的0.9
        p.height = (int) (ViewUtils.getScreenHeight(this) * 0.6); // 高度设置为屏幕的0.6
        window.setAttributes(p); // 设置生效
    }

    @Override
    protected void onStart(){
        super.onStart();
        // A sticky subscriber gets the latest sticky FlightEvent as soon as it registers, so
        // registering here fills the screen on every start.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop(){
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Keep the flight data available for a recreated instance of this screen.
        if(mFlightEvent != null){
            // onEvent removed the sticky copy, so without this repost a recreated instance would
            // have no event to receive.
            EventBus.getDefault().postSticky(mFlightEvent);
        }
    }

    @OnClick(R.id.btn_close_dialog)void closeDialog(){
        finish();
    }

    @OnClick(R.id.btn_confirm_order)void confirmOrder(){
        // A null or empty user id leads to login, and this screen stays open so the user can
        // confirm again after returning.
        if(TextUtils.isEmpty(mFlightEvent.userId)){
            //跳转登录页面
            start(LoginActivity.class);
        }else{
            //bus把航班信息传递到订单页面
            EventBus.getDefault().postSticky(mFlightEvent);
            // The event is posted sticky before the next screen starts, so a subscriber that
            // registers later still receives it.
            start(AircraftOrderActivity.class);
            finish();
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(FlightEvent event){
        if(mFlightEvent == null){
            mFlightEvent = event;
            // The event is consumed here so it is not redelivered, for example on the next
            // onStart.
            EventBus.getDefault().removeStickyEvent(event);
            //机票的舱位信息和价格信息
            tvCabinName.setText(mFlightEvent.cabin.cabinRankDetail);

            //成人价格信息
            aduPriceInfo = mFlightEvent.aduPriceInfo;

            //退改签说明
            tvChangeRemark.setText(aduPriceInfo.endorseAndRefundRule.get(0).ticketChangeRemark == null ? "暂无说明,详情咨询供应商" : aduPriceInfo.endorseAndRefundRule.get(0).ticketChangeRemark);
            // Only the first refund rule is read, and each null remark falls back to fixed
            // placeholder text.
            tvBounceRemark.setText(aduPriceInfo.endorseAndRefundRule.get(0).ticketBounceRemark == null ? "暂无说明,详情咨询供应商" : aduPriceInfo.endorseAndRefundRule.get(0).ticketBounceRemark);
            tvSignChangeRemark.setText(aduPriceInfo.endorseAndRefundRule.get(0).ticketSignChangeRemark == null ? "暂无说明,详情咨询供应商" : aduPriceInfo.endorseAndRefundRule.get(0).ticketSignChangeRemark);
            tvOutRemark.setText(aduPriceInfo.endorseAndRefundRule.get(0).outRemark == null ? "暂无备注,详情咨询供应商" : aduPriceInfo.endorseAndRefundRule.get(0).outRemark);
            tvFuelTax.setText(StringUtils.formatPrice(aduPriceInfo.fuelTax));
            tvDepartureTax.setText(StringUtils.formatPrice(aduPriceInfo.departureTax));
            tvCabinPrice.setText(StringUtils.formatPrice(aduPriceInfo.settlement));

            // For example, a settlement of 780.0, a departure tax of 50.0 and a fuel tax of 0.1
            // sum to about 830.1. Double addition can leave binary error, so the sum goes through
            // Arith.round with scale 2 before formatting.
            double totalPrice = aduPriceInfo.settlement + aduPriceInfo.departureTax + aduPriceInfo.fuelTax; //结算价+燃油+机建
            tvTotalPrice.setText(StringUtils.formatPrice(Arith.round(totalPrice, 2)));
            // The button is enabled only at this point, after the flight data has been shown.
            btnConfirmOrder.setEnabled(true);
        }
    }
}
