/*
 * Bottom dialog offering two contact entries, one for the platform and one for the seller, each
 * labelled with its name. Each entry carries its phone number as the view tag. Both entries go to
 * the one caller-supplied listener, which can read the tag to tell which number was chosen, while
 * cancel just dismisses.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import prilalio.common.util.DisplayUtils;

/**
 * 联系客服
 */
class ServiceHelpDialog extends AppCompatDialog {

	ServiceHelpDialog(Context context, String brandName, String platformTelephone, String sellerName, String sellerPhone,
					  View.OnClickListener cancelOrderListener) {

		super(context, R.style.Dialog_Bottom);
		super.setContentView(R.layout.dialog_customer_service);
		setCanceledOnTouchOutside(true);

		TextView tvPlatform = (TextView) findViewById(R.id.tv_platform_customer);
		TextView tvLocation = (TextView) findViewById(R.id.tv_company_customer);
		TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);

		tvPlatform.setText(String.format("联系%1$s客服", brandName));
		// The tag is the only link between the view and its number, so the shared listener must
		// read getTag() to dial the right one.
		tvPlatform.setTag(platformTelephone);
		tvLocation.setText(String.format("联系%1$s客服", sellerName));
		tvLocation.setTag(sellerPhone);
		tvPlatform.setOnClickListener(cancelOrderListener);
		tvLocation.setOnClickListener(cancelOrderListener);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Width is the screen width in pixels rather than MATCH_PARENT, and the window is pinned
		// to the bottom.
		params.width = DisplayUtils.getScreenWidth(getContext());
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
	}

}
