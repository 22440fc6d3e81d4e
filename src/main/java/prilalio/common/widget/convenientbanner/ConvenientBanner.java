/*
 * Lays a row of indicator dots over the bottom centre of a ViewPager and turns pages with a
 * Runnable that reposts itself. setAdapter installs the adapter and rebuilds the dots from the
 * last indicatorRes, and onPageSelected repaints them. startTurning posts turnPage every
 * turningTime ms until stopTurning clears turning and removes the pending run.
 */
package prilalio.common.widget.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner that pages its data, turns the page by itself at a given interval and marks the
 * current page in a row of indicator dots.
 */
public class ConvenientBanner extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final List<ImageView> indicators = new ArrayList<>();
    /**
     * Index 0 holds the dot for other pages and index 1 the dot for the current page. The array is
     * kept so setAdapter can rebuild the dots for a new page count.
     */
    private int[] indicatorRes;
    private boolean canLoop;
    /**
     * turnPage checks this flag, so after stopTurning, a run already executing does not turn a
     * page or repost.
     */
    private boolean turning;
    private long turningTime;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // With no adapter the run ends without reposting, and turning stays stopped until
            // startTurning is called again.
            if (!turning || viewPager.getAdapter() == null) return;
            int count = viewPager.getAdapter().getCount();
            // With 0 or 1 pages nothing moves, but the run keeps reposting, so an adapter with
            // more pages set later starts turning.
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next < count) {
                    viewPager.setCurrentItem(next);
                } else if (canLoop) {
                    viewPager.setCurrentItem(0);
                }
            }
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        indicatorLayout.setPadding(padding, padding, padding, padding);
        // Added after the pager, so the dots are drawn on top of it.
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }
        });
    }

    /**
     * @param canLoop whether turning goes on from the last page to the first
     */
    public ConvenientBanner setAdapter(BannerPageAdapter adapter, boolean canLoop) {
        this.canLoop = canLoop;
        viewPager.setAdapter(adapter);
        // Rebuilds the dots for the new adapter's count using drawables given earlier; until
        // setPageIndicator is called, no dots appear.
        setPageIndicator(indicatorRes);
        return this;
    }

    public ConvenientBanner setPages(BannerPageAdapter adapter, boolean canLoop) {
        return setAdapter(adapter, canLoop);
    }

    /**
     * @param indicatorRes the dot drawables for a page that is not shown and for the current page
     */
    public ConvenientBanner setPageIndicator(int[] indicatorRes) {
        this.indicatorRes = indicatorRes;
        indicatorLayout.removeAllViews();
        indicators.clear();
        // Dots need both drawables and an adapter, so otherwise the row stays empty.
        if (indicatorRes == null || viewPager.getAdapter() == null) return this;
        int count = viewPager.getAdapter().getCount();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            indicatorLayout.addView(dot, lp);
            indicators.add(dot);
        }
        // Marks the page showing now instead of waiting for a page change.
        updateIndicators(viewPager.getCurrentItem());
        return this;
    }

    private void updateIndicators(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            // indicators is empty whenever indicatorRes is null, so the array is only read when
            // set; it needs at least two entries.
            indicators.get(i).setImageResource(indicatorRes[i == position ? 1 : 0]);
        }
    }

    public void startTurning(long turningTime) {
        // Removes any pending run first, so calling this twice never leaves two loops posted.
        stopTurning();
        this.turningTime = turningTime;
        turning = true;
        // The first turn comes one interval after the call, not at once.
        postDelayed(turnPage, turningTime);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnPage);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }
}
