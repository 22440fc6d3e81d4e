/*
 * Builds an order bar in code: a currency symbol, the amount to pay and a discount note in a row
 * from the left, and a place-order button at the right edge. setNeedPay and setReduce drive that
 * row, showing the symbol and note only for positive amounts, while setEnabled and
 * setOnClickListener are passed to the button instead of the bar. addButton and setDetailLabel put
 * extra labels to the left of the button.
 */
package prilalio.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilalio.common.util.FormatUtils;

import com.prilalio.common.R;

/**
 * 下单时使用的底部布局
 */
public class PlaceOrderLayout extends RelativeLayout {

  private TextView tvNeedPay;
  private TextView tvCurrencySymbol;
  private TextView tvReduce;
  private Button btnPlaceOrder;

  public PlaceOrderLayout(Context context) {
    this(context, null);
  }

  public PlaceOrderLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PlaceOrderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setBackgroundResource(R.drawable.bg_main_tab_bottom);

    int red = ContextCompat.getColor(context, R.color.a1_red);

    LayoutParams lp_need_pay_label = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    lp_need_pay_label.leftMargin =
        getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);

    lp_need_pay_label.addRule(CENTER_VERTICAL);
    tvCurrencySymbol = new TextView(context);
    tvCurrencySymbol.setTextColor(red);
    tvCurrencySymbol.setText("￥");
    tvCurrencySymbol.setId(R.id.tv_need_pay_label);
    // Hidden with INVISIBLE, not GONE, so it keeps its width and the amount chained RIGHT_OF its
    // id does not shift when it appears.
    tvCurrencySymbol.setVisibility(INVISIBLE);
    addView(tvCurrencySymbol, lp_need_pay_label);

    LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    llp.addRule(CENTER_VERTICAL);
    llp.addRule(RIGHT_OF, R.id.tv_need_pay_label);
    tvNeedPay = new TextView(context);
    tvNeedPay.setTextColor(red);
    tvNeedPay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    tvNeedPay.setTypeface(Typeface.DEFAULT_BOLD);
    tvNeedPay.setId(R.id.tv_need_pay);

    addView(tvNeedPay, llp);

    LayoutParams llp_reduce = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    llp_reduce.addRule(CENTER_VERTICAL);
    llp_reduce.addRule(RIGHT_OF, R.id.tv_need_pay);
    // 10 is in raw pixels, unlike the margins read from dimen resources.
    llp_reduce.leftMargin = 10;
    tvReduce = new TextView(context);
    tvReduce.setTextColor(ContextCompat.getColor(context, R.color.a1_gray));
    tvReduce.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

    tvReduce.setId(R.id.tv_order_reduce);
    tvReduce.setVisibility(INVISIBLE);
    addView(tvReduce, llp_reduce);

    LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    rp.addRule(ALIGN_PARENT_RIGHT);
    btnPlaceOrder = new Button(context);
    int hPaddingHor = getResources().getDimensionPixelOffset(R.dimen.dimen_24dp);
    btnPlaceOrder.setPadding(hPaddingHor, 0, hPaddingHor, 0);
    btnPlaceOrder.setTextColor(ContextCompat.getColor(context, android.R.color.white));
    btnPlaceOrder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    btnPlaceOrder.setBackgroundResource(R.drawable.btn_primary_flat);
    btnPlaceOrder.setText(R.string.now_place_order);
    btnPlaceOrder.setId(R.id.btn_place_order);
    // The button starts disabled; only setEnabled on this bar turns it on.
    btnPlaceOrder.setEnabled(false);
    addView(btnPlaceOrder, rp);
  }

  public void setNeedPay(float needPay) {
    // A positive amount shows the symbol and formatted price. Zero or less clears the amount and
    // hides both the symbol and the discount note, so a note set earlier by setReduce disappears
    // with it and returns only through another positive setReduce.
    if (needPay > 0) {
      if (tvCurrencySymbol.getVisibility() != VISIBLE) {
        tvCurrencySymbol.setVisibility(VISIBLE);
      }
      tvNeedPay.setText(FormatUtils.formatPrice(needPay));
    } else {
      if (tvCurrencySymbol.getVisibility() == VISIBLE) {
        tvCurrencySymbol.setVisibility(INVISIBLE);
      }
      tvNeedPay.setText("");

      if (tvReduce.getVisibility() == VISIBLE) {
        tvReduce.setVisibility(INVISIBLE);
      }
    }
  }

  public void setReduce(float reduce) {
    // The note is shown for any positive discount regardless of the amount to pay; zero or less
    // hides it without clearing its text.
    if (reduce > 0) {
      tvReduce.setText(String.format("优惠%s", FormatUtils.formatYuan(reduce)));
      if (tvReduce.getVisibility() != VISIBLE) {
        tvReduce.setVisibility(VISIBLE);
      }
    } else {
      if (tvReduce.getVisibility() == VISIBLE) {
        tvReduce.setVisibility(INVISIBLE);
      }
    }
  }

  public void setButtonText(@StringRes int text) {
    btnPlaceOrder.setText(text);
  }

  public void setButtonText(CharSequence text) {
    btnPlaceOrder.setText(text);
  }

  /**
   * Only the button changes; super is not called, so the bar's own enabled flag and isEnabled are
   * left as they were.
   */
  @Override
  public void setEnabled(boolean enabled) {
    btnPlaceOrder.setEnabled(enabled);
  }

  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    btnPlaceOrder.setOnClickListener(onClickListener);
  }

  /**
   * Each call adds a new TextView with the same id and the same rules, LEFT_OF the button and
   * centred vertically; earlier ones are not removed. The label is returned so the caller can set
   * its text or listener later.
   */
  public TextView addButton(CharSequence text) {
    LayoutParams llb = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    llb.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
    llb.addRule(CENTER_VERTICAL);
    llb.addRule(LEFT_OF, R.id.btn_place_order);
    Context context = getContext();
    TextView tvOrderDetail = new TextView(context);
    tvOrderDetail.setTextColor(ContextCompat.getColor(context, R.color.a1_orange));
    tvOrderDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    tvOrderDetail.setTypeface(Typeface.DEFAULT_BOLD);
    tvOrderDetail.setText(text);
    tvOrderDetail.setId(R.id.tv_btn_order_detail);
    addView(tvOrderDetail, llb);
    return tvOrderDetail;
  }

  public TextView setDetailLabel(CharSequence text) {
    return addButton(text);
  }
}
