/*
 * A header bar whose look is driven by one alpha value, so a caller can fade it in as content
 * scrolls. Each back button and each menu button is a pair that shares one set of layout params,
 * so the two sit in the same spot, and setAlpha cross-fades each pair in opposite directions.
 * setAlpha also fades in the title and a fixed RGB background. At 0 only the plain back icon and
 * the second menu icon show over a transparent background. At 1 the material arrow, the title and
 * the first menu icon show over an opaque background. The menu buttons exist only after
 * addMenuIcon, which is why setAlpha checks them for null.
 */
package prilalio.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilalio.common.util.DisplayUtils;

import com.prilalio.app.R;

public class AlphaToolbar extends RelativeLayout {
    /**
     * Material back arrow; it starts fully transparent and its alpha follows the toolbar alpha
     * directly.
     */
    private AppCompatImageButton btnBack;
    /**
     * Added after btnBack with the same params, so it is drawn on top of it; it starts opaque and
     * fades out as the toolbar alpha rises.
     */
    private AppCompatImageButton backIconButton;
    private TextView tvTitle;
    private AppCompatImageButton actionButton1;
    private AppCompatImageButton actionButton2;
    /**
     * Action bar height in pixels, used as both width and height of every button and as the
     * title's height.
     */
    private int buttonSize;

    public AlphaToolbar(Context context) {
        this(context, null);
    }

    public AlphaToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonSize = DisplayUtils.getActionBarSize(context);
        int statusBarHeight = 0;
        // From KitKat on, top padding keeps the buttons below the status bar and the minimum
        // height grows to match; for example a 168px action bar and a 72px status bar give a 240px
        // minimum height.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(context);
            setMinimumHeight(buttonSize + statusBarHeight);
            setPadding(0, statusBarHeight, 0, 0);
        } else {
            setMinimumHeight(buttonSize);
        }
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        setClickable(true);
        // One params object with no rules is shared by both back buttons, so both land in the
        // top-left corner inside the padding.
        RelativeLayout.LayoutParams btnBackLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        btnBack = new AppCompatImageButton(context);
        btnBack.setImageResource(R.drawable.abc_ic_ab_back_material);
        btnBack.setBackgroundResource(R.drawable.abc_item_background_oval);
        btnBack.setAlpha(0f);
        addView(btnBack, btnBackLayoutParams);
        backIconButton = new AppCompatImageButton(context);
        backIconButton.setImageResource(R.mipmap.ic_left_back);
        backIconButton.setBackgroundResource(R.drawable.abc_item_background_oval);
        addView(backIconButton, btnBackLayoutParams);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonSize);
        // Left margin so the title starts past the back-button area instead of under it.
        titleParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_60dp);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.a1_white));
        // At most 10 ems wide on a single line, cut with an ellipsis at the end.
        tvTitle.setMaxEms(10);
        tvTitle.setSingleLine();
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setAlpha(0f);
        addView(tvTitle, titleParams);
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * Adds two overlapping buttons on the right: the first fades in with the toolbar, the second fades out.
     */
    public void addMenuIcon(int left, int right, OnClickListener onClickListener) {
        // Both buttons share these right-aligned params and overlap. A repeat call adds another
        // pair, and setAlpha then reaches only the newest pair.
        RelativeLayout.LayoutParams actionButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        actionButtonParams.addRule(ALIGN_PARENT_RIGHT);
        actionButton1 = new AppCompatImageButton(getContext());
        actionButton1.setImageResource(left);
        actionButton1.setBackgroundResource(R.drawable.abc_item_background_oval);
        actionButton1.setAlpha(0f);
        addView(actionButton1, actionButtonParams);
        actionButton2 = new AppCompatImageButton(getContext());
        actionButton2.setImageResource(right);
        actionButton2.setBackgroundResource(R.drawable.abc_item_background_oval);
        addView(actionButton2, actionButtonParams);
        // A transparent view can still take clicks. Both buttons get the same listener, so a tap
        // does the same thing at any fade level.
        actionButton1.setOnClickListener(onClickListener);
        actionButton2.setOnClickListener(onClickListener);
    }

    public void setOnBackListener(OnClickListener onClickListener) {
        this.btnBack.setOnClickListener(onClickListener);
        // The same listener goes on both overlapping back buttons for the same reason as the menu
        // pair.
        this.backIconButton.setOnClickListener(onClickListener);
    }

    /**
     * Does not call super, so the toolbar view's own alpha is never changed. Only the children and
     * the background fade; alpha is meant to be 0 to 1.
     */
    @Override
    public void setAlpha(float alpha) {
        this.btnBack.setAlpha(alpha);
        // Mirrored fade: at alpha 0.4, btnBack is 0.4 and backIconButton is 0.6.
        this.backIconButton.setAlpha(1f - alpha);
        this.tvTitle.setAlpha(alpha);
        if (this.actionButton1 != null) {
            this.actionButton1.setAlpha(alpha);
        }
        if (this.actionButton2 != null) {
            this.actionButton2.setAlpha(1f - alpha);
        }
        // Background alpha byte is 255 times alpha truncated; for example 0.4 gives (int) 102.0 =
        // 102.
        this.setBackgroundColor(Color.argb((int) (255 * alpha), 255, 171, 0));
    }
}
