/*
 * Caches child views of one RecyclerView row, keyed by their resource id, so each id is looked up
 * in the row's view tree once. All typed getters route through one cached lookup and differ only
 * in the type the result is cast to.
 */
package prilalio.common.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用于缓存一个 ItemView 里面的控件
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view resource id to the child view found for it in itemView.
     */
    private final SparseArrayCompat<View> views = new SparseArrayCompat<>();

    public ItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * A cache miss searches itemView and stores the result. An id with no matching view stores
     * null, so it is searched again on every call. The cast is unchecked, so asking for the wrong
     * view type fails with ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewCached(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }
        return (V) view;
    }

    /**
     * The getters below are aliases of findViewCached, typed by their return value.
     */
    public TextView findTextView(int resId) {
        return findViewCached(resId);
    }

    public ImageView findImageView(int resId) {
        return findViewCached(resId);
    }

    public <V extends View> V getView(int resId) {
        return findViewCached(resId);
    }

    public <V extends View> V findView(int resId) {
        return findViewCached(resId);
    }

    public TextView getTextView(int resId) {
        return findViewCached(resId);
    }

    public ImageView getImageView(int resId) {
        return findViewCached(resId);
    }

    public Button getButton(int resId) {
        return findViewCached(resId);
    }

}
