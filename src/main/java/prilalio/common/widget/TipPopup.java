package prilalio.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short tip shown in a bubble next to a view. A tap outside closes it; with a duration it also
 * closes by itself.
 */
public class TipPopup extends PopupWindow {

    /**
     * Both show methods measure this view to place the bubble. Its own background is the bubble.
     */
    private final TextView tipView;

    /**
     * @param background the bubble drawn behind the text
     */
    public TipPopup(Context context, Drawable background, String message) {
        super(context);
        tipView = new TextView(context);
        // 8 dp in pixels, e.g. 24 px at density 3.0.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setTextColor(Color.WHITE);
        tipView.setBackgroundDrawable(background);
        tipView.setText(message);
        setContentView(tipView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background for an outside touch to close it on older platforms. It
        // is transparent so only the text view's bubble shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * Shows the bubble centred above the anchor.
     */
    public void showAbove(View anchor) {
        // Measured before showing, because the position needs its width and height. UNSPECIFIED
        // gives the text its natural size.
        tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Example: anchor at x 100 and 200 wide, bubble 120 wide. Then x = 100 + (200 - 120) / 2 =
        // 140, and the bubble's bottom sits on the anchor's top.
        showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + (anchor.getWidth() - tipView.getMeasuredWidth()) / 2,
                location[1] - tipView.getMeasuredHeight());
    }

    /**
     * Shows the bubble with its bottom right corner xOffset right of the anchor's left edge and
     * yOffset above its bottom edge, and closes it after duration milliseconds.
     */
    public void showWithOffset(View anchor, int xOffset, int yOffset, long duration) {
        tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Example: anchor at (100, 300) and 50 high, bubble 120 x 40, offsets 20 and 10. Then x =
        // 100 + 20 - 120 = 0 and y = 300 + 50 - 10 - 40 = 300.
        showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + xOffset - tipView.getMeasuredWidth(),
                location[1] + anchor.getHeight() - yOffset - tipView.getMeasuredHeight());
        // Posted on the tip view. The isShowing check skips dismiss when an outside tap has
        // already closed it.
        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, duration);
    }

    /**
     * Same as showWithOffset.
     */
    public void show(View anchor, int xOffset, int yOffset, long duration) {
        showWithOffset(anchor, xOffset, yOffset, duration);
    }
}
