/*
 * Shows an order's coupon and promotion rows, inflated from layout_promotion. showLoading shows
 * the progress bar and blanks and disables the coupon row. A later bindPromotions or showError
 * hides the progress and enables the row again. bindPromotions picks the coupon text and colour,
 * the radio state and the tip from the string in promotions.target ("unavailable", "platform",
 * "coupon" or "mixed"), and shows the first activity's title. The listener passed to
 * setOnClickListener always goes on the coupon row, and goes on the promotion row only in the
 * coupon case with a nonzero mutex.
 */
package prilalio.common.widget.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalio.common.R;

import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.model.order.Promotions;
import prilalio.common.widget.ContentLoadingProgressBar;

/**
 * 优惠信息
 */
public class PromotionLayout extends LinearLayout {

    private TextView couponValueView;
    private TextView titleView;
    private TextView tipsView;
    private AppCompatRadioButton checkBox;
    private View couponLayout;
    private View promotionLayout;
    private ContentLoadingProgressBar mContentLoadingProgressBar;
    /**
     * Kept so bindPromotions can later attach the same listener to the promotion row.
     */
    private OnClickListener clickListener;

    public PromotionLayout(Context context) {
        this(context, null);
    }

    public PromotionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        // The views are added as children of this layout, and the casts below depend on the layout
        // file using these ids and types.
        LayoutInflater.from(context).inflate(R.layout.layout_promotion, this, true);

        couponValueView = (TextView) findViewById(R.id.tv_coupon_value);
        titleView = (TextView) findViewById(R.id.tv_promotion_title);
        tipsView = (TextView) findViewById(R.id.tv_promotion_tips);
        checkBox = (AppCompatRadioButton) findViewById(R.id.radio_check_state);
        mContentLoadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.mContentLoadingProgressBar);
        couponLayout = findViewById(R.id.layout_coupon);
        promotionLayout = findViewById(R.id.layout_promotion);

        mContentLoadingProgressBar.hide();


    }

    /**
     * Does not call super, so taps on this layout itself reach no listener; only the coupon row
     * gets it here.
     */
    @Override public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        couponLayout.setOnClickListener(clickListener);
    }

    /**
     * The radio becomes INVISIBLE so its space stays, while the tip is removed from layout with
     * GONE. The promotion row's listener is dropped so it is not clickable until a rebind sets it
     * again.
     */
    public void showLoading() {
        mContentLoadingProgressBar.show();
        couponLayout.setEnabled(false);
        couponValueView.setText("");
        if (checkBox.getVisibility() != View.INVISIBLE) {
            checkBox.setVisibility(View.INVISIBLE);
        }
        if (tipsView.getVisibility() == View.VISIBLE) {
            tipsView.setVisibility(View.GONE);
        }

        promotionLayout.setOnClickListener(null);
    }

    /**
     * Ends loading, shows the text in gray and makes the coupon row clickable again. The radio and
     * tip are left as showLoading set them.
     */
    public void showError(String error) {

        mContentLoadingProgressBar.hide();
        couponValueView.setText(error);
        couponValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
        couponLayout.setEnabled(true);
    }

    public void showMessage(String error) {
        showError(error);
    }

    public void showLoadFailed(String error) {
        showError(error);
    }

    /**
     * Only disables the coupon row and clears its text; the progress bar, colours, radio and tip
     * are left unchanged.
     */
    public void reset() {
        couponLayout.setEnabled(false);
        couponValueView.setText("");
    }


    public void clear() {
        reset();
    }

    public void setPromotions(Promotions promotions) {
        bindPromotions(promotions);
    }

    public void bindPromotions(Promotions promotions) {
        mContentLoadingProgressBar.hide();
        couponLayout.setEnabled(true);

        // With no data the row reads "no coupon" in gray and nothing else changes.
        if (promotions == null) {
            couponValueView.setText(R.string.no_coupon_use);
            couponValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
        } else {
            // Only the first activity is used. The promotion row is made visible here and nothing
            // in this class hides it again, so it stays visible across later binds.
            if (!ListUtils.isNullOrEmpty(promotions.activities)) {
                if (promotionLayout.getVisibility() != View.VISIBLE) {
                    promotionLayout.setVisibility(View.VISIBLE);
                }
                final Promotions.Value value = promotions.activities.get(0);
                titleView.setText(value.title);
                titleView.setFocusable(true);
                titleView.requestFocus();
            }

            // TextUtils.equals makes a null target match no branch, leaving only the activity
            // handling above.
            if (TextUtils.equals("unavailable", promotions.target)) {
                // A count above 0 shows in red; 0 or less shows "no coupon" in gray.
                if (promotions.couponNum > 0) {
                    couponValueView.setText(getResources().getString(R.string.coupon_num, promotions.couponNum));
                    couponValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_red));
                } else {
                    couponValueView.setText(R.string.no_coupon_use);
                    couponValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
                }

                // The tip depends on the promotion row being visible, which an earlier bind may
                // have set.
                if (promotionLayout.getVisibility() == View.VISIBLE) {
                    tipsView.setText(R.string.not_enough);
                    tipsView.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.equals("platform", promotions.target)) {
                // Requires promotions.activities to hold at least one entry, because get(0) is
                // called without a check. A mutex of 0 shows the coupon count; any other value
                // shows "not use coupon" in gray.
                if (promotions.activities.get(0).mutex == 0) {
                    if (promotions.couponNum > 0) {
                        couponValueView.setText(getResources().getString(R.string.coupon_num, promotions.couponNum));
                        couponValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_red));
                    } else {
                        couponValueView.setText(R.string.no_coupon_use);
                        couponValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
                    }
                } else {
                    couponValueView.setText(R.string.not_use_coupon);
                    couponValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
                }

                checkBox.setVisibility(VISIBLE);
                checkBox.setChecked(true);

            } else if (TextUtils.equals("coupon", promotions.target)) {
                // Requires at least one coupon, because get(0) is unchecked. The deduction is
                // formatted as yuan and shown in orange.
                final Promotions.Value value = promotions.coupons.get(0);
                couponValueView.setText(FormatUtils.formatYuan(value.deductionPrice));
                couponValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_orange));
                if (promotionLayout.getVisibility() == View.VISIBLE) {
                    // A mutex of 0 only shows the "not enough" tip. Otherwise the radio shows
                    // unchecked and the promotion row becomes clickable with the stored listener.
                    if (value.mutex == 0) {
                        tipsView.setText(R.string.not_enough);
                        tipsView.setVisibility(View.VISIBLE);
                    }else{
                        tipsView.setText(R.string.not_use_promotions);
                        tipsView.setVisibility(View.VISIBLE);
                        checkBox.setVisibility(VISIBLE);
                        checkBox.setChecked(false);
                        promotionLayout.setOnClickListener(clickListener);
                    }
                }
            } else if (TextUtils.equals("mixed", promotions.target)) {
                // The radio is shown checked and the first coupon's deduction is displayed. No tip
                // is changed in this case.
                checkBox.setVisibility(VISIBLE);
                checkBox.setChecked(true);

                final Promotions.Value value = promotions.coupons.get(0);
                couponValueView.setText(FormatUtils.formatYuan(value.deductionPrice));
                couponValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_orange));
            }
        }
    }
}
