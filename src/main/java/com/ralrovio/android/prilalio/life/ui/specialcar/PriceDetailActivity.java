/*
 * Shows a breakdown of a special-car fare, either an estimate or a final fare, from a sticky
 * PriceDetail posted on EventBus. Before super.onCreate runs, the window is made slightly
 * transparent, and on KitKat and later the status bar is made translucent. When the event arrives,
 * the title and total are set, and one left-right row is added for each line item with a non-zero
 * price.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.special.PriceDetail;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.util.FormatUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PriceDetailActivity extends SwipeBackActivity {

    @BindView(R.id.layout_special_cars_price_detail)
    LinearLayout mLayout;
    @BindView(R.id.tv_car_price_detail)
    TextView tvTitle;
    @BindView(R.id.tv_special_car_price)
    TextView tvPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // An alpha of 0.96 on the decor view makes the whole screen slightly see-through.
        getWindow().getDecorView().setAlpha(0.96F);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_specialcar_price_detail;
    }

    @Override
    protected void initView() {
        ImageButton imageButton = (ImageButton) ButterKnife.findById(this, R.id.iv_btn_close);
        Drawable drawable = imageButton.getDrawable();
        // DrawableCompat.wrap may return a different drawable, so the tint is applied to the one
        // it returns.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.main_gray));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart delivers the sticky PriceDetail at once; onStop unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.iv_btn_close)
    void close() {
        onBackPressed();
    }

    @Subscribe(sticky = true)
    public void onEvent(PriceDetail event) {
        // Removing the event stops a later onStart from delivering it again, which would append
        // every row a second time, since rows are never cleared.
        EventBus.getDefault().removeStickyEvent(event);
        // isPre selects the estimate title and fills in the intro text; otherwise the final-fare
        // title is shown.
        if (event.isPre) {
            tvTitle.setText("  合计预估  ");
            ((TextView) findViewById(R.id.tv_price_intro)).setText(R.string.car_price_intro);
        } else {
            tvTitle.setText("  车费详情  ");
        }
        tvPrice.setText(FormatUtils.trimFloatZeros(event.price));
        if (null != event.detail) {
            for (PriceDetail.Detail detail : event.detail) {
                // Items priced at 0 are skipped, and a null detail list leaves only the title and
                // the total.
                if (0 != detail.price) {
                    // The row is inflated without a parent, so its root layout_ attributes are
                    // dropped and mLayout gives it default layout params on addView.
                    View view = getLayoutInflater().inflate(R.layout.view_left_right_text, null);
                    TextView tvLeft = (TextView) view.findViewById(R.id.tv_left);
                    TextView tvRight = (TextView) view.findViewById(R.id.tv_right);
                    tvLeft.setText(detail.display);
                    tvRight.setText(detail.displayPrice);
                    mLayout.addView(view);
                }
            }
        }
    }
}
