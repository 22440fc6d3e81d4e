/*
 * Shows a flight's cabin, fare, airport fee, fuel tax and the fare's change, refund and remark
 * texts, all read from the FlightEvent's adult price info. The constructor fills every view before
 * the dialog is shown, and onCreate only sizes the window. When a click listener is passed, a stub
 * holding a confirm button and the summed order price is inflated, and the button hands its clicks
 * to that listener. Without a listener, the dialog only displays information and can be closed.
 */
package com.prilalio.ticket.aircraft;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;

import com.prilalio.ticket.R;
import com.prilalio.ticket.model.FlightEvent;
import com.prilalio.ticket.model.PriceInfo;
import com.google.gson.JsonObject;

public class FlightPriceDialog extends AppCompatDialog {

    /**
     * flightEvent and its aduPriceInfo are read without null checks, so both must be non-null;
     * only listener may be null.
     */
    public FlightPriceDialog(Context context, FlightEvent flightEvent, View.OnClickListener listener) {
        super(context, R.style.Dialog_Bottom);
        // The no-title feature must be requested before setContentView, because window features
        // cannot be changed once content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dialog_flight_price);

        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; the passed listener is not told about it.
                dismiss();
            }
        });
        PriceInfo priceInfo = flightEvent.aduPriceInfo;

        if (listener != null) {
            ((ViewStub) this.findViewById(R.id.mViewStub)).inflate();
            Button btn = (Button) findViewById(R.id.btn_confirm_order);

            // An empty cabinRankDetail on the event selects the first label, and a non-empty one
            // selects the second label.
            if (TextUtils.isEmpty(flightEvent.cabinRankDetail)) {
                btn.setText("立即预订");
            } else {
                btn.setText("立即改签");
            }
            btn.setOnClickListener(listener);
            // The order price then shows settlement plus airport fee plus fuel tax, rounded to two
            // places, e.g. 1200.5 + 50 + 20.25 = 1270.75.
            btn.setEnabled(true);

            ((TextView) findViewById(R.id.tv_order_price)).setText(
                FormatUtils.formatYuanDouble(
                    MathUtils.round(priceInfo.settlement + priceInfo.airportFee + priceInfo.fuelTax, 2)
                )
            );
        }

        TextView tv_cabin_name = (TextView) findViewById(R.id.tv_cabin_name);
        // The event's own cabinRankDetail wins over the nested cabin's; if neither is available,
        // the layout's text stays.
        if (!TextUtils.isEmpty(flightEvent.cabinRankDetail)) {
            tv_cabin_name.setText(flightEvent.cabinRankDetail);
        } else if (flightEvent.cabin != null) {
            tv_cabin_name.setText(flightEvent.cabin.cabinRankDetail);
        }
        ((TextView) findViewById(R.id.tv_aircraft_price)).setText(FormatUtils.formatYuan(flightEvent.aduPriceInfo.settlement));
        ((TextView) findViewById(R.id.tv_departuretax)).setText(FormatUtils.formatYuan(priceInfo.airportFee));
        ((TextView) findViewById(R.id.tv_fueltax)).setText(FormatUtils.formatYuan(priceInfo.fuelTax));

        // When the rules object is null or has no entries, this whole block is skipped and the
        // four remark views keep their layout text.
        if (priceInfo.endorseAndRefundRule != null && priceInfo.endorseAndRefundRule.size() != 0) {
            JsonObject endorseAndRefundRule = priceInfo.endorseAndRefundRule;
            TextView tv_change_remark = (TextView) findViewById(R.id.tv_change_remark);
            TextView tv_bounce_remark = (TextView) findViewById(R.id.tv_bounce_remark);
            TextView tv_sign_change_remark = (TextView) findViewById(R.id.tv_sign_change_remark);
            TextView tv_out_remark = (TextView) findViewById(R.id.tv_out_remark);

            if (endorseAndRefundRule != null && !endorseAndRefundRule.isJsonNull()) {
                String ticketChangeRemark = null;
                // A key is used only if it is present and not JSON null; a missing, null or empty
                // value falls back to the placeholder note. The bounce, sign-change and out
                // remarks below follow the same pattern.
                if (endorseAndRefundRule.has("ticketChangeRemark") && !endorseAndRefundRule.get("ticketChangeRemark").isJsonNull()) {
                    ticketChangeRemark = endorseAndRefundRule.get("ticketChangeRemark").getAsString();
                }
                if (TextUtils.isEmpty(ticketChangeRemark)) {
                    tv_change_remark.setText("暂无说明，详情咨询供应商");
                } else {
                    tv_change_remark.setText(ticketChangeRemark);
                }

                String ticketBounceRemark = null;
                if (endorseAndRefundRule.has("ticketBounceRemark") && !endorseAndRefundRule.get("ticketBounceRemark").isJsonNull()) {
                    ticketBounceRemark = endorseAndRefundRule.get("ticketBounceRemark").getAsString();
                }
                if (TextUtils.isEmpty(ticketBounceRemark)) {
                    tv_bounce_remark.setText("暂无说明，详情咨询供应商");
                } else {
                    tv_bounce_remark.setText(ticketBounceRemark);
                }

                String ticketSignChangeRemark = null;
                if (endorseAndRefundRule.has("ticketSignChangeRemark") && !endorseAndRefundRule.get("ticketSignChangeRemark").isJsonNull()) {
                    ticketSignChangeRemark = endorseAndRefundRule.get("ticketSignChangeRemark").getAsString();
                }
                if (TextUtils.isEmpty(ticketSignChangeRemark)) {
                    tv_sign_change_remark.setText("暂无说明，详情咨询供应商");
                } else {
                    tv_sign_change_remark.setText(ticketSignChangeRemark);
                }

                String outRemark = null;
                if (endorseAndRefundRule.has("outRemark") && !endorseAndRefundRule.get("outRemark").isJsonNull()) {
                    outRemark = endorseAndRefundRule.get("outRemark").getAsString();
                }
                if (TextUtils.isEmpty(outRemark)) {
                    // The out remark uses its own fallback wording, which differs from that of the
                    // three rule texts.
                    tv_out_remark.setText("暂无备注，详情咨询供应商");
                } else {
                    tv_out_remark.setText(outRemark);
                }
            } else {
                tv_change_remark.setText("暂无说明，详情咨询供应商");
                tv_bounce_remark.setText("暂无说明，详情咨询供应商");
                tv_sign_change_remark.setText("暂无说明，详情咨询供应商");
                tv_out_remark.setText("暂无备注，详情咨询供应商");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is 90% of the screen width, truncated to int, e.g. 1080 px gives 972; height wraps
        // the content.
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.9);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
}
