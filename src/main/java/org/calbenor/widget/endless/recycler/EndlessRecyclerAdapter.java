/*
 * Wraps another RecyclerView adapter and adds one extra row after its items, whose look follows a
 * state value set through updateState. That row is a progress footer for the hide, loading and
 * text states, or a body row with an image and a prompt for the no-data and network-error states.
 * Positions below the wrapped count are passed straight to the wrapped adapter, and its change
 * notifications are relayed through an observer registered in the constructor. Holder lifecycle
 * and attach callbacks are forwarded as well, so the wrapped adapter still receives them.
 */
package org.calbenor.widget.endless.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.listener.OnReloadListener;
import com.ralrovio.android.prilalio.life.util.SysIntentUtil;

import org.calbenor.widget.SimpleProgressView;

public class EndlessRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * States shared with the owning view; the extra row reads the current one whenever it is
     * bound.
     */
    static final int STATE_HIDE = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_NETERROR = 2;
    static final int STATE_NODATA = 3;
    static final int STATE_SHOW_TEXT = 4;

    /**
     * Placed at the top of the int range; a wrapped view type equal to either value would be
     * routed to the extra row instead of the wrapped adapter.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;
    private static final int TYPE_BODY = Integer.MAX_VALUE - 1;
    private LayoutInflater mInflater;
    private RecyclerView.Adapter mWrapped;
    /**
     * Starts hidden, so a fresh list shows no footer content.
     */
    private int viewState = STATE_HIDE;
    private OnReloadListener onReloadListener;

    public EndlessRecyclerAdapter(RecyclerView.Adapter wrapped, Context context) {
        mWrapped = wrapped;
        // Field initializers run before this body, so the observer declared near the end of the
        // class already exists here.
        mWrapped.registerAdapterDataObserver(mAdapterDataObserver);
        mInflater = LayoutInflater.from(context);
    }

    public void updateState(int newState) {
        viewState = newState;
        // The extra row always sits at the wrapped count: with 5 wrapped items it is position 5,
        // and only that row is rebound.
        notifyItemChanged(mWrapped.getItemCount());
    }

    public void setOnReloadListener(OnReloadListener reloadListener) {
        this.onReloadListener = reloadListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The two reserved types build the extra rows; every other type is created by the wrapped
        // adapter.
        if (TYPE_FOOTER == viewType) {
            return createFooterViewHolder(parent);
        } else if (TYPE_BODY == viewType) {
            return createBoayViewHolder(parent);
        }
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (TYPE_FOOTER == viewType) {
            bindFooterViewHolder(holder);
        } else if (TYPE_BODY == viewType) {
            bindBodyViewHolder(holder);
        } else {
            // Wrapped positions map one to one because the extra row comes last.
            mWrapped.onBindViewHolder(holder, position);
        }
    }

    private RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        return new FooterViewHolder(mInflater.inflate(R.layout.layout_recycler_footer, parent, false));
    }

    private RecyclerView.ViewHolder createBoayViewHolder(ViewGroup parent) {
        return new BodyViewHolder(mInflater.inflate(R.layout.layout_recycler_body, parent, false));
    }

    private void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        // The footer layout's root view must be a SimpleProgressView for this cast; states with no
        // case here leave the view as it was.
        SimpleProgressView progressView = (SimpleProgressView) holder.itemView;
        switch (viewState) {
            case STATE_HIDE:
                progressView.hide();
                break;
            case STATE_LOADING:
                progressView.showProgress();
                break;
            case STATE_SHOW_TEXT:
                progressView.showText();
                break;
        }
    }

    /**
     * Bound only in the no-data or network-error state, because getItemViewType picks the body
     * type just for those two.
     */
    private void bindBodyViewHolder(final RecyclerView.ViewHolder holder) {
        BodyViewHolder viewHolder = (BodyViewHolder) holder;
        switch (viewState) {
            case STATE_HIDE:
                holder.itemView.setVisibility(View.GONE);
                break;
            case STATE_NETERROR:
                viewHolder.imageView.setImageResource(R.drawable.icon_net_error);
                viewHolder.textView.setText("轻触打开网络设置~");
                // Tapping the row opens system settings through SysIntentUtil.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SysIntentUtil.goSettings(v.getContext());
                    }
                });
                break;
            case STATE_NODATA:
                // Only the prompt text is set here; the image keeps whatever the layout or an
                // earlier bind left.
                viewHolder.textView.setText("轻触重新加载~");
                // The tap handler is attached only if a reload listener was set before this bind.
                if (onReloadListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onReloadListener.reload(holder.itemView);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 0 wrapped items and state NODATA, position 0 is the body row; in any other
        // state it is the footer.
        if (position == mWrapped.getItemCount()) {
            return (STATE_NODATA == viewState || STATE_NETERROR == viewState) ? TYPE_BODY : TYPE_FOOTER;
        }
        // Wrapped rows keep the wrapped adapter's own types, so it creates and binds its own holders.
        return mWrapped.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Always one more than the wrapped count, so an empty wrapped adapter still yields 1; the
        // owning view reads a count of 1 as an empty list.
        return mWrapped.getItemCount() + 1;
    }

    @Override
    public long getItemId(int position) {
        int viewType = getItemViewType(position);
        if (TYPE_FOOTER == viewType || TYPE_BODY == viewType) {
            // The extra row uses its position as its id.
            return position;
        }
        return mWrapped.getItemId(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mWrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mWrapped.onDetachedFromRecyclerView(recyclerView);
        mWrapped.unregisterAdapterDataObserver(mAdapterDataObserver);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        mWrapped.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // The wrapped adapter is notified, but its answer is not used; the result comes from the
        // base class.
        mWrapped.onFailedToRecycleView(holder);
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        mWrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        mWrapped.onViewDetachedFromWindow(holder);
    }

    /**
     * Repeats wrapped changes at the same positions, which holds because the wrapped rows come
     * before the extra row.
     */
    private final RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }
    };

    /**
     * Holds the state image and prompt text found by id in the body layout.
     */
    static class BodyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public BodyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_load_state);
            textView = (TextView) itemView.findViewById(R.id.tv_load_state);
        }
    }

    /**
     * Needs no extra references; footer binding casts itemView directly.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
