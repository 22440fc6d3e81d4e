/*
 * Shows the coupons for a payment as a list in a window pinned to the bottom of the screen, and
 * returns the user's pick to the calling activity. The coupon list does not come through the
 * intent. It arrives as a sticky EventBus event, which is delivered once the activity registers in
 * onStart, and onEvent builds the adapter from it. Tapping a usable coupon returns RESULT_OK with
 * its list position under SELECT_COUPON_PISITION, and tapping the don't-use view returns result
 * code -2. Both paths then close the screen through onBackPressed.
 */
package com.ralrovio.android.prilalio.life.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.Adapter;
import com.ralrovio.android.prilalio.life.adapter.base.ViewHolder;
import com.ralrovio.android.prilalio.life.model.order.Coupon;
import com.ralrovio.android.prilalio.life.ui.base.BaseActivity;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PayCouponActivity extends BaseActivity {
    public static final String SELECT_COUPON_PISITION = "select_coupon_position";
    public static final int REQUEST_CODE_COUPON = 33;

    @BindView(R.id.lv_coupon)
    ListView mListView;

    /**
     * Stays null until the sticky coupon list arrives in onEvent.
     */
    private Adapter<Coupon> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call runs ahead of
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is a fixed share of the screen: a 1920 px screen gives 1920 / 1.8 = 1066.67,
        // which the cast truncates to 1066.
        p.height = (int) (ViewUtils.getScreenHeight(this) / 1.8);
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_coupon;
    }

    @Override
    protected void afterViews() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.tv_dont_use_coupon)
    void dontUse() {
        // -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell an
        // explicit "no coupon" choice apart from the user backing out.
        setResult(-2);
        onBackPressed();
    }

    @OnItemClick(R.id.lv_coupon)
    void onItemClick(int pos) {
        // Taps on coupons that cannot be used are ignored, and the screen stays open.
        if (mAdapter.getItem(pos).canUsed) {
            Intent intent = getIntent();
            // The returned position indexes the list that was posted, so it only has meaning
            // against that same list.
            intent.putExtra(SELECT_COUPON_PISITION, pos);
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(ArrayList<Coupon> coupons) {
        mAdapter = new Adapter<Coupon>(this, R.layout.item_pay_coupon, coupons) {
            @Override
            protected void bindData(ViewHolder holder, Coupon coupon, int position) {
                TextView tvPrice = holder.getText(R.id.tv_coupon_price);
                TextView tvName = holder.getText(R.id.tv_coupon_name);

                tvPrice.setSelected(coupon.canUsed);
                tvName.setEnabled(coupon.canUsed);
                // Type 1 shows an amount. Type 2 shows the discount scaled by 10 with the 折
                // suffix, so a discount of 0.8 passes 8.0 to formatPrice0. Other types leave the
                // price text as it was.
                if (coupon.type == 1) {
                    tvPrice.setText(StringUtils.formatPrice(coupon.value));
                } else if (coupon.type == 2) {//折扣
                    tvPrice.setText(StringUtils.formatPrice0(coupon.discount * 10) + "折");
                }
                tvName.setText(coupon.title);
                // The else branch clears the check mark explicitly because list rows are reused
                // for other coupons.
                if (coupon.isChecked) {
                    holder.getView(R.id.view_done).setBackgroundResource(R.mipmap.ic_check_done);
                } else {
                    ViewUtils.setDrawable(holder.getView(R.id.view_done), null);
                }
            }
        };
        mListView.setAdapter(mAdapter);
        // Removing the sticky event stops it from being delivered again when onStart registers on
        // a later return to the screen.
        EventBus.getDefault().removeStickyEvent(coupons);
    }
}
