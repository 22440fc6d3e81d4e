/*
 * Caches child views of any root view by resource id, so repeated lookups in list rows skip the
 * view tree search. Every getter goes through findView, and the typed ones add an explicit cast.
 */
package prilalio.common.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {

    private final View rootView;
    private final SparseArrayCompat<View> views;

    public ItemViewHolder(View rootView) {
        this.rootView = rootView;
        views = new SparseArrayCompat<>();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Looks in the cache first, then in rootView. A null result is cached too, so a missing id is
     * searched again each time.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = rootView.findViewById(resId);
            views.put(resId, view);
        }
        return (V) view;
    }

    public <V extends View> V getView(int resId) {
        return findView(resId);
    }

    public <V extends View> V findViewById(int resId) {
        return findView(resId);
    }

    /**
     * The explicit cast fails with ClassCastException if the view under resId is not a TextView.
     */
    public TextView getTextView(int resId) {
        return (TextView) findView(resId);
    }

    public ImageView getImageView(int resId) {
        return (ImageView) findView(resId);
    }

    public TextView findTextView(int resId) {
        return (TextView) findView(resId);
    }

    public ImageView findImageView(int resId) {
        return (ImageView) findView(resId);
    }

}
