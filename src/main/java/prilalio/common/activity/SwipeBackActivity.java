package prilalio.common.activity;

import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A {@link BaseActivity} that goes back when the user swipes right from the left edge.
 */
public abstract class SwipeBackActivity extends BaseActivity {

    private GestureDetectorCompat swipeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thresholds are in dp and density turns them into pixels. For example, 24dp is 72px
        // at density 3, and 100dp is 300px.
        final float density = getResources().getDisplayMetrics().density;
        swipeDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling that starts within 24dp of the left edge counts.
                if (e1 != null && e1.getX() < 24 * density && e2.getX() - e1.getX() > 100 * density
                        && Math.abs(velocityX) > Math.abs(velocityY)) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeDetector != null) {
            swipeDetector.onTouchEvent(ev);
        }
        // The detector only watches. Every event still goes through normal dispatch whatever
        // onFling returns, so views under the finger keep getting their touches.
        return super.dispatchTouchEvent(ev);
    }
}
