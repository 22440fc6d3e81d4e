/*
 * Bottom-sheet style dialog for choosing one price option of a service. The constructor inflates
 * the layout, fills in the image and title, and adds one selectable text cell to a four-column
 * grid for each JSON object in priceArray, storing that object as the cell's tag. A tap on a cell
 * selects only that cell, shows its price and forwards the tap to the caller's listener. The same
 * listener also gets the buy-now click, so it can tell the two apart by the view it receives.
 */
package com.ralrovio.android.prilalio.life.ui.homeservice;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

class ChoseServiceSpecDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Gets both cell taps, with the cell as the view, and the buy-now click.
     */
    private View.OnClickListener listener;
    private GridLayout mGridLayout;
    private TextView tvFlowerPrice;

    ChoseServiceSpecDialog(Context context, String imgUrl, String title, JsonArray priceArray, View.OnClickListener listener) {
        super(context, R.style.Dialog_Bottom);
        // Window features must be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dialog_chose_flower_spec);
        this.listener = listener;
        Resources resources = context.getResources();
        int padding_6 = resources.getDimensionPixelOffset(R.dimen.dimen_6dp);
        int padding_12 = resources.getDimensionPixelOffset(R.dimen.dimen_12dp);
        // Four cells share the screen width minus dp(80f). Example: if the screen is 1080 px and
        // dp(80f) returns 240, each cell is (1080 − 240) / 4 = 210 px wide.
        int multiViewWidth = (ViewUtils.getScreenWidth(context) - ViewUtils.dp(80f)) / 4;
        ImageView ivFlowerPhoto = ButterKnife.findById(this, R.id.iv_flower_photo);
        ImageLoadFactory.display(context, imgUrl, R.color.windowBackground, ivFlowerPhoto);

        TextView tvFlowerName = ButterKnife.findById(this, R.id.tv_flower_name);
        tvFlowerName.setText(title);

        tvFlowerPrice = ButterKnife.findById(this, R.id.tv_flower_price);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        mGridLayout = ButterKnife.findById(this, R.id.mGridLayout);
        mGridLayout.setColumnCount(4);
        // Each element must be an object with a "period" string for the label; its "price" is read
        // later, on tap.
        for (int i = 0; i < priceArray.size(); i++) {
            JsonObject jsonObject = priceArray.get(i).getAsJsonObject();
            TextView textView = new TextView(context);
            textView.setTextColor(ContextCompat.getColorStateList(context, R.color.menu_item_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setBackgroundResource(R.drawable.selector_white_orange_bg);
            textView.setPadding(padding_12, padding_6, padding_12, padding_6);
            textView.setText(jsonObject.get("period").getAsString());
            // The whole option rides on the tag, so onClick and the outer listener can read any of
            // its fields.
            textView.setTag(jsonObject);
            mGridLayout.addView(textView);
            // A GridLayout's layout params exist only after addView, so sizing comes after adding.
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.width = multiViewWidth;
            layoutParams.topMargin = padding_6;
            layoutParams.bottomMargin = padding_6;
            layoutParams.rightMargin = padding_6;
            layoutParams.leftMargin = padding_6;
            // Cell taps go through this dialog first, which handles selection before the outer
            // listener sees them.
            textView.setOnClickListener(this);
        }

        findViewById(R.id.btn_buy_now).setOnClickListener(listener);
    }

    /**
     * After creation the window is stretched to full width, sized to its content and pinned to the
     * bottom of the screen.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }

    @Override public void onClick(View v) {
        // Every cell is deselected before the tapped one is selected, so at most one cell is ever
        // selected.
        int size = mGridLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            mGridLayout.getChildAt(i).setSelected(false);
        }
        v.setSelected(true); // 选中点击的配置
        JsonObject jsonObject = (JsonObject) v.getTag();
        // The price is read as a float from the tapped option and formatted for the price label.
        tvFlowerPrice.setText("价格:" + StringUtils.formatPrice(jsonObject.get("price").getAsFloat()));
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
