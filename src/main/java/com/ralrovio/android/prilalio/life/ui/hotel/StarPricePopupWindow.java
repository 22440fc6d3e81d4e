/*
 * Shows a full-width popup for filtering hotels by star grade and price range, and reports the
 * choice to a listener. The constructor inflates the layout, wires every star option and both
 * buttons to onClick, and keeps the RangeBar pins apart. onClick keeps the star selection and the
 * shared count in step, and clearing resets both. Submit turns the selected stars into a
 * comma-separated id string plus the two pin indices. show toggles the popup, placing it directly
 * above the anchor view.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatPopupWindow;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.appyvet.rangebar.IRangeBarFormatter;
import com.appyvet.rangebar.RangeBar;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

/**
 * @desc 酒店搜索条件弹框
 */
public class StarPricePopupWindow extends AppCompatPopupWindow implements View.OnClickListener {

    //选中的星级数量,4个全选时恢复为不限
    private int count = 0;
    /**
     * Selected exactly when none of the four numbered options is selected, which is when count is
     * 0; the numbered options toggle independently of each other.
     */
    private TextView tv_star_no_limit;
    private TextView tv_star_1;
    private TextView tv_star_2;
    private TextView tv_star_3;
    private TextView tv_star_4;

    private RangeBar mRangeBar;
    private ChoicedListener mChoicedListener;

    /**
     * Focusable plus outside-touchable, with a background drawable set, lets a touch outside the
     * window dismiss it; the width matches the screen and the height follows the content.
     */
    public StarPricePopupWindow(final Context context) {
        super(context, null, R.attr.listPopupWindowStyle);
        setWidth(ViewUtils.getScreenWidth(context));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bottom_background));
        View v = LayoutInflater.from(context).inflate(R.layout.popupwindow_hotel_star_price, null);
        tv_star_no_limit = ButterKnife.findById(v, R.id.tv_star_no_limit);
        tv_star_1 = ButterKnife.findById(v, R.id.tv_star_1);
        tv_star_2 = ButterKnife.findById(v, R.id.tv_star_2);
        tv_star_3 = ButterKnife.findById(v, R.id.tv_star_3);
        tv_star_4 = ButterKnife.findById(v, R.id.tv_star_4);

        // Start in the 'no limit' state, matching the initial count of 0.
        tv_star_no_limit.setSelected(true);

        tv_star_no_limit.setOnClickListener(this);
        tv_star_1.setOnClickListener(this);
        tv_star_2.setOnClickListener(this);
        tv_star_3.setOnClickListener(this);
        tv_star_4.setOnClickListener(this);

        //清空
        v.findViewById(R.id.btnClear).setOnClickListener(this);
        //确认
        v.findViewById(R.id.btnSubmit).setOnClickListener(this);

        mRangeBar = ButterKnife.findById(v, R.id.mRangeBar);
        //不显示间隔点
        mRangeBar.setDrawTicks(false);
        //RangeBar刻度显示格式化,将1000定义为1000以上
        mRangeBar.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                // Only the exact label "1000" gains the suffix; every other tick label is returned
                // unchanged.
                if ("1000".equals(value)) {
                    value += "+";
                }
                return value;
            }
        });
        //两个滑块不能停在同一刻度
        mRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                // When both pins land on one index they are pushed one tick apart: index 0 gives
                // (0,1), index 5 gives (4,5), and any other index such as 3 gives (3,4).
                if (leftPinIndex == rightPinIndex) {
                    if (leftPinIndex == 0) {
                        mRangeBar.setRangePinsByIndices(0, 1);
                    } else if (leftPinIndex == 5) {
                        mRangeBar.setRangePinsByIndices(4, 5);
                    } else {
                        mRangeBar.setRangePinsByIndices(leftPinIndex, leftPinIndex + 1);
                    }
                }
            }
        });

        // show measures getContentView(), so the inflated view must be set as content before show
        // is called.
        setContentView(v);
    }

    /**
     * 清空选中条件
     */
    private void onClearChoiced() {
        tv_star_no_limit.setSelected(true);
        tv_star_1.setSelected(false);
        tv_star_2.setSelected(false);
        tv_star_3.setSelected(false);
        tv_star_4.setSelected(false);
        count = 0;

        // Pins are reset here by value, while onSubmit reports them by index.
        mRangeBar.setRangePinsByValue(0, 1000);
    }

    /**
     * 提交
     */
    private void onSubmit() {
        // With no listener nothing is reported; in either case the popup is not dismissed by this
        // method.
        if (mChoicedListener != null) {
            String keys = "";
            // Options are appended in a fixed order, each with a trailing comma, and the first
            // option contributes three ids. Example: options 1 and 3 selected give "0,1,2,4,"
            // before trimming.
            if (tv_star_1.isSelected()) {
                keys += "0,1,2,";
            }
            if (tv_star_2.isSelected()) {
                keys += "3,";
            }

            if (tv_star_3.isSelected()) {
                keys += "4,";
            }

            if (tv_star_4.isSelected()) {
                keys += "5,";
            }

            // This local shadows the field and holds the string length; dropping the last
            // character removes the trailing comma, so the example becomes "0,1,2,4". Under 'no
            // limit' the string stays empty and is passed as "".
            int count = keys.length();
            if (count > 0) {
                keys = keys.substring(0, count - 1);
            }
            // min and max are the pins' indices, not their displayed values.
            mChoicedListener.onChoiced(keys, mRangeBar.getLeftIndex(), mRangeBar.getRightIndex());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                onSubmit();
                break;
            case R.id.btnClear:
                onClearChoiced();
                break;
            case R.id.tv_star_no_limit:
                // Clicking 'no limit' while it is already selected does nothing; otherwise it
                // deselects all four options and zeroes count.
                if (!tv_star_no_limit.isSelected()) {
                    tv_star_no_limit.setSelected(true);
                    tv_star_1.setSelected(false);
                    tv_star_2.setSelected(false);
                    tv_star_3.setSelected(false);
                    tv_star_4.setSelected(false);
                    count = 0;
                }
                break;
            case R.id.tv_star_1:
                // Each numbered option toggles itself and adjusts count. Dropping the last
                // selected one re-selects 'no limit'. Picking the fourth calls performClick on 'no
                // limit', which was just deselected, so it runs the branch above and clears all
                // four: choosing every grade reads as no star filter.
                if (tv_star_1.isSelected()) {
                    tv_star_1.setSelected(false);
                    --count;
                    if (count == 0) {
                        tv_star_no_limit.setSelected(true);
                    }
                } else {
                    tv_star_no_limit.setSelected(false);
                    tv_star_1.setSelected(true);
                    ++count;
                    if (count == 4) {
                        tv_star_no_limit.performClick();
                    }
                }
                break;
            case R.id.tv_star_2:
                if (tv_star_2.isSelected()) {
                    tv_star_2.setSelected(false);
                    --count;
                    if (count == 0) {
                        tv_star_no_limit.setSelected(true);
                    }
                } else {
                    tv_star_no_limit.setSelected(false);
                    tv_star_2.setSelected(true);
                    ++count;
                    if (count == 4) {
                        tv_star_no_limit.performClick();
                    }
                }
                break;
            case R.id.tv_star_3:
                if (tv_star_3.isSelected()) {
                    tv_star_3.setSelected(false);
                    --count;
                    if (count == 0) {
                        tv_star_no_limit.setSelected(true);
                    }
                } else {
                    tv_star_no_limit.setSelected(false);
                    tv_star_3.setSelected(true);
                    ++count;
                    if (count == 4) {
                        tv_star_no_limit.performClick();
                    }
                }
                break;
            case R.id.tv_star_4:
                if (tv_star_4.isSelected()) {
                    tv_star_4.setSelected(false);
                    --count;
                    if (count == 0) {
                        tv_star_no_limit.setSelected(true);
                    }
                } else {
                    tv_star_no_limit.setSelected(false);
                    tv_star_4.setSelected(true);
                    ++count;
                    if (count == 4) {
                        tv_star_no_limit.performClick();
                    }
                }
                break;
        }
    }


    public void show(View anchor) {
        // Acts as a toggle, so a second call while the popup is visible closes it.
        if (isShowing()) {
            dismiss();
        } else {
            int[] pos = new int[2];
            anchor.getLocationOnScreen(pos);
            // The y position is the anchor's top minus the measured height of the content.
            getContentView().measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The content is measured at the popup's exact width with unbounded height because it
            // has not been laid out yet. Example: an anchor top at 1200 px and a measured height
            // of 400 px place the popup at y 800.
            showAtLocation(anchor, Gravity.NO_GRAVITY, pos[0], pos[1] - getContentView().getMeasuredHeight());
        }
    }


    public void setChoicedListener(ChoicedListener choicedListener) {
        mChoicedListener = choicedListener;
    }

    /**
     * starIds is the comma-joined list built in onSubmit and is empty when there is no star
     * filter; min and max are RangeBar pin indices.
     */
    public interface ChoicedListener {
        void onChoiced(String starIds, int min, int max);
    }
}
