/*
 * Price-breakdown dialog for one flight. The constructor fills fare, airport fee and fuel tax from
 * the adult price info, then the change, refund, sign-change and other remarks from its rule JSON,
 * showing fallback text for any remark that is missing, null or empty. When a click listener is
 * passed, a view stub holding a confirm-order button and the summed total is inflated, so the
 * dialog serves either as plain details or as an order step. onCreate sizes the window to 90% of
 * the screen width.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.FlightEvent;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.PriceInfo;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

public class FlightPriceDialog extends AppCompatDialog {
    public FlightPriceDialog(Context context, FlightEvent flightEvent, View.OnClickListener listener) {
        super(context, R.style.Dialog_Bottom);
        // The no-title feature must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dialog_flight_price);
        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        PriceInfo aduPriceInfo = flightEvent.aduPriceInfo;
        // Order mode only: the stub's button gets the caller's listener, and the total is fare
        // plus airport fee plus fuel tax rounded to 2 places, so 500 + 50 + 0 gives 550.
        if (listener != null) {
            ((ViewStub) findViewById(R.id.mViewStub)).inflate();
            Button btnConfirmOrder = (Button) findViewById(R.id.btn_confirm_order);
            btnConfirmOrder.setOnClickListener(listener);
            btnConfirmOrder.setEnabled(true);
            TextView tvTotalPrice = (TextView) findViewById(R.id.tv_need_pay);
            tvTotalPrice.setText(StringUtils.formatPrice(Arith.round(aduPriceInfo.settlement + aduPriceInfo.airportFee + aduPriceInfo.fuelTax, 2)));
        }
        TextView tvCabinName = (TextView) findViewById(R.id.tv_cabin_name);
        tvCabinName.setText(flightEvent.cabin.cabinRankDetail);
        TextView tv_aircraft_price = (TextView) findViewById(R.id.tv_aircraft_price);
        tv_aircraft_price.setText(StringUtils.formatPrice(flightEvent.aduPriceInfo.settlement));
        TextView tv_departuretax = (TextView) findViewById(R.id.tv_departuretax);
        tv_departuretax.setText(StringUtils.formatPrice(aduPriceInfo.airportFee));
        TextView tv_fueltax = (TextView) findViewById(R.id.tv_fueltax);
        tv_fueltax.setText(StringUtils.formatPrice(aduPriceInfo.fuelTax));
        // A null or empty rule object returns early, leaving the four remark views with whatever
        // text the layout gives them.
        if (aduPriceInfo.endorseAndRefundRule == null || aduPriceInfo.endorseAndRefundRule.size() == 0)
            return;
        final JsonObject jsonObject = aduPriceInfo.endorseAndRefundRule;
        TextView tv_change_remark = (TextView) findViewById(R.id.tv_change_remark);
        TextView tv_bounce_remark = (TextView) findViewById(R.id.tv_bounce_remark);
        TextView tv_sign_change_remark = (TextView) findViewById(R.id.tv_sign_change_remark);
        TextView tv_out_remark = (TextView) findViewById(R.id.tv_out_remark);
        if (jsonObject == null || jsonObject.isJsonNull()) {
            tv_change_remark.setText("暂无说明，详情咨询供应商");
            tv_bounce_remark.setText("暂无说明，详情咨询供应商");
            tv_sign_change_remark.setText("暂无说明，详情咨询供应商");
            tv_out_remark.setText("暂无备注，详情咨询供应商");
            return;
        }

        String ticketChangeRemark = null;
        // A remark falls back to the placeholder when its key is missing, JSON null or an empty
        // string; otherwise its string value is shown.
        if (jsonObject.has("ticketChangeRemark") && !jsonObject.get("ticketChangeRemark").isJsonNull()) {
            ticketChangeRemark = jsonObject.get("ticketChangeRemark").getAsString();
        }
        if (TextUtils.isEmpty(ticketChangeRemark))
            tv_change_remark.setText("暂无说明，详情咨询供应商");
        else
            tv_change_remark.setText(ticketChangeRemark);
        String ticketBounceRemark = null;
        if (jsonObject.has("ticketBounceRemark") && !jsonObject.get("ticketBounceRemark").isJsonNull()) {
            ticketBounceRemark = jsonObject.get("ticketBounceRemark").getAsString();
        }
        if (TextUtils.isEmpty(ticketBounceRemark))
            tv_bounce_remark.setText("暂无说明，详情咨询供应商");
        else
            tv_bounce_remark.setText(ticketBounceRemark);
        String ticketSignChangeRemark = null;
        if (jsonObject.has("ticketSignChangeRemark") && !jsonObject.get("ticketSignChangeRemark").isJsonNull()) {
            ticketSignChangeRemark = jsonObject.get("ticketSignChangeRemark").getAsString();
        }
        if (TextUtils.isEmpty(ticketSignChangeRemark))
            tv_sign_change_remark.setText("暂无说明，详情咨询供应商");
        else
            tv_sign_change_remark.setText(ticketSignChangeRemark);
        // Same pattern for the outer remark, with its own "no remark" fallback.
        String outRemark = null;
        if (jsonObject.has("outRemark") && !jsonObject.get("outRemark").isJsonNull()) {
            outRemark = jsonObject.get("outRemark").getAsString();
        }
        if (TextUtils.isEmpty(outRemark))
            tv_out_remark.setText("暂无备注，详情咨询供应商");
        else
            tv_out_remark.setText(outRemark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Width is 90% of the screen, truncated to int: a 1080 px screen gives 972.
        p.width = (int) (ViewUtils.getScreenWidth(getContext()) * 0.9);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
    }
}
