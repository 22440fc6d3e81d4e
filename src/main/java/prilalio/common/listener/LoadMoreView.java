/*
 * Builds a row centred in its bounds: a small spinner, then a loading label, padded by 12dp turned
 * into pixels.
 */
package prilalio.common.listener;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer shown at the end of a list while the next page loads.
 */
public class LoadMoreView extends LinearLayout {

    public LoadMoreView(Context context) {
        super(context);
        // At density 3.0 the padding is 36px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView textView = new TextView(context);
        // Only left padding, which spaces the label from the spinner.
        textView.setPadding(padding, 0, 0, 0);
        textView.setText("加载中...");
        addView(textView);
    }
}
