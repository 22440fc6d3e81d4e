package prilalio.common.widget.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * A pager adapter whose pages come from {@link #getView}, which is handed a page view that was
 * removed before, when there is one, to bind again.
 */
public abstract class BannerPagerAdapterBase extends PagerAdapter {

    private final LinkedList<View> recycledViews = new LinkedList<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll gives null when nothing is kept, so getView must build a view when convertView is
        // null.
        View view = getView(position, recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Kept for the next instantiateItem. The list grows by every page removed and not yet
        // reused.
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
