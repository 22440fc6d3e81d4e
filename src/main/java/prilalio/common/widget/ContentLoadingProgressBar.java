package prilalio.common.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import prilalio.common.util.DisplayUtils;

import com.prilalio.app.R;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * A {@link ProgressWheel} whose {@link #show()} and {@link #hide()} requests take effect after a short delay.
 */
public class ContentLoadingProgressBar extends ProgressWheel {
    /**
     * Each flag is true while its runnable is queued, so repeated calls never post it twice.
     */
    private boolean hidePosted = false;
    private boolean showPosted = false;

    /**
     * Holds the latest request. The runnables check it, so the last of show() or hide() wins.
     */
    private boolean hideRequested = false;

    public ContentLoadingProgressBar(Context context) {
        this(context, null);
    }

    public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBarColor(ContextCompat.getColor(context, R.color.colorAccent));
        setBarWidth(DisplayUtils.dpToPx(1.0F));
        spin();
    }

    @Override
    public void onDetachedFromWindow() {
        // Drops queued runnables so visibility cannot change after the view has left the window.
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
        super.onDetachedFromWindow();
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidePosted = false;
            if (hideRequested) {
                setVisibility(GONE);
            }
        }
    };

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showPosted = false;
            if (!hideRequested) {
                setVisibility(VISIBLE);
            }
        }
    };

    /**
     * Hide the progress view after a short delay. A pending show of the
     * progress view is cancelled.
     */
    public void hide() {
        hideRequested = true;
        removeCallbacks(showRunnable);
        showPosted = false;
        if (!hidePosted) {
            // A show() within these 150 ms removes this runnable, so the bar stays visible.
            postDelayed(hideRunnable, 150);
            hidePosted = true;
        }
    }

    /**
     * Show the progress view after a short delay. If
     * during that time {@link #hide()} has been called, the progress
     * view will not be shown
     */
    public void show() {
        hideRequested = false;
        removeCallbacks(hideRunnable);
        hidePosted = false;
        if (!showPosted) {
            // A hide() within these 150 ms cancels the show, so short loads never flash the wheel.
            postDelayed(showRunnable, 150);
            showPosted = true;
        }
    }
}
