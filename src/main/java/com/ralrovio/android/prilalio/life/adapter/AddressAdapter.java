/*
 * Binds Address rows into a RecyclerView list. Each row shows the name, a gender title and the
 * phone number through a string resource, then the street address, and a check mark on the row
 * whose id equals the id given to the constructor. The edit button and a long press are passed to
 * listeners that are held only by weak reference, so a caller must keep its own strong reference
 * or the events stop once the listener is collected.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.listener.OnChangeListener;
import com.ralrovio.android.prilalio.life.listener.OnItemLongClickListener;
import com.ralrovio.android.prilalio.life.model.Address;

import java.lang.ref.WeakReference;

public class AddressAdapter extends RecyclerAdapter<Address> {

    /**
     * Id of the row to mark; equals is called on this value, so the constructor argument must be
     * non-null.
     */
    private String choicedId = "";
    private Context context;

    public AddressAdapter(Context context, String choicedId) {
        super(context, R.layout.item_address_list);
        this.choicedId = choicedId;
        this.context = context;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, Address address, final int position) {
        TextView name = holder.getText(R.id.tv_address_name);
        // Gender 1 picks the first title and any other value, including 0, picks the second.
        name.setText(context.getString(R.string.address_info, address.getName(), address.getGender() == 1 ? "女士" : "先生", address.getPhone()));
        holder.getText(R.id.tv_address_detail).setText(address.getAddress());
        // Both branches set the image, so a recycled holder never keeps the check mark of an
        // earlier row.
        if (choicedId.equals(address.getId())) {
            holder.getImage(R.id.view_select_done).setImageResource(R.mipmap.ic_check_done);
        } else {
            holder.getImage(R.id.view_select_done).setImageDrawable(null);
        }
        holder.getView(R.id.iv_btn_change_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed on is the one captured when the row was bound, not looked up
                // again at click time.
                if (mOnChangeListener != null && mOnChangeListener.get() != null) {
                    mOnChangeListener.get().onChange(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press only when a live listener got it; returning false leaves
                // the press to the view's default handling.
                if (mItemLongClickListener != null && mItemLongClickListener.get() != null) {
                    mItemLongClickListener.get().onItemLongClick(v, position);
                    return true;
                }
                return false;
            }
        });
    }

    private WeakReference<OnItemLongClickListener> mItemLongClickListener;

    public void setOnLongItemClickListener(OnItemLongClickListener itemLongClickListener) {
        this.mItemLongClickListener = new WeakReference<>(itemLongClickListener);
    }

    private WeakReference<OnChangeListener> mOnChangeListener;

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = new WeakReference<>(listener);
    }
}
