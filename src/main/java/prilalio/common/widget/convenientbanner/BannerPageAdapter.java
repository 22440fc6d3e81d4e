/*
 * Turns a list into ViewPager pages. instantiateItem gets a new holder from the creator, lets it
 * create and bind a view for the position, and adds the view to the container. That view is the
 * page key: isViewFromObject compares against it and destroyItem removes it. Views are not reused,
 * so each instantiation builds a new one.
 */
package prilalio.common.widget.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages a list of data; each page's view is made and bound by a holder from the creator.
 */
public class BannerPageAdapter<T> extends PagerAdapter {

    private final ViewHolderCreator<? extends Holder> creator;
    private List<T> data = new ArrayList<>();

    public BannerPageAdapter(ViewHolderCreator<? extends Holder> creator) {
        this.creator = creator;
    }

    public BannerPageAdapter(ViewHolderCreator<? extends Holder> creator, T[] data) {
        this(creator);
        setData(Arrays.asList(data));
    }

    public void setData(List<T> data) {
        // A null list becomes an empty one so getCount never fails; a non-null list is kept as
        // given rather than copied.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        Holder holder = creator.createHolder();
        View view = holder.createView(container.getContext());
        // Holder is used raw here, so passing the item is unchecked, hence the suppression.
        holder.updateView(view, position, data.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so new data
        // shows even at positions that already have a page.
        return POSITION_NONE;
    }

    public interface Holder<T> {
        View createView(Context context);

        void updateView(View view, int position, T data);
    }
}
