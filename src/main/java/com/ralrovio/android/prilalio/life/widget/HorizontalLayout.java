/*
 * A horizontally scrolling row of caller-made item views that keeps one item selected, like a tab
 * strip without an indicator. Items come from newItem, which reuses released items from a pool
 * shared by all instances, and each needs a custom view before it is added. addItem appends the
 * view to an inner LinearLayout, records the item's position in mItems and sets the view's id to
 * that position, so onClick can turn a tapped view back into its item and select it. selectItem
 * updates the views' selected flags and tells the listener about unselected, selected or
 * reselected items. removeAllTabs clears the strip and returns every item to the pool.
 */
package com.ralrovio.android.prilalio.life.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.util.Pools;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;

public class HorizontalLayout extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Static, so released items can be reused by any instance; it keeps up to 16 and its
     * synchronized access lets several threads share it.
     */
    private static final Pools.Pool<Item> sItemPool = new Pools.SynchronizedPool<>(16);
    /**
     * An item's index in this list is its position and also the id of its view.
     */
    private final ArrayList<Item> mItems = new ArrayList<>();
    private final SlidingItemStrip mItemStrip;
    private int mItemGravity;
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Null when nothing is selected, for example before the first add or after removeAllTabs.
     */
    private Item mSelectedItem;

    public HorizontalLayout(Context context) {
        this(context, null);
    }

    public HorizontalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Stretches the strip to at least the viewport's width, which gives centre gravity room to
        // centre items narrower than the view.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mItemStrip = new SlidingItemStrip(context);
        // The strip is the single direct child a HorizontalScrollView holds, and every item view
        // goes inside it.
        super.addView(mItemStrip, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.HorizontalLayout, defStyleAttr, 0);
        // Reads the first attribute of the HorizontalLayout styleable, defaulting to 0, which is
        // GRAVITY_FILL.
        mItemGravity = a.getInt(0, 0);
        a.recycle();

        applyModeAndGravity();
    }

    public void setTabGravity(@ItemGravity int gravity) {
        if (mItemGravity != gravity) {
            mItemGravity = gravity;
            applyModeAndGravity();
        }
    }

    private void applyModeAndGravity() {
        // Only GRAVITY_CENTER centres the items; any other value, GRAVITY_FILL included, packs
        // them at the start without stretching them.
        if (mItemGravity == GRAVITY_CENTER) {
            mItemStrip.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            mItemStrip.setGravity(Gravity.START);
        }
    }

    public void addItem(@NonNull Item item) {
        // Only the first item added to an empty layout is selected by default.
        addItem(item, mItems.isEmpty());
    }

    public void addItem(@NonNull Item item, boolean setSelected) {
        // The item must come from this layout's newItem, which sets the parent, and it must
        // already have a custom view.
        if (item.mParent != this) {
            throw new IllegalArgumentException("Item belongs to a different HorizontalLayout.");
        }
        addItemView(item, setSelected);
        // Uses the current count as the position, so items are always appended and the renumbering
        // loop in configureTab has nothing to shift.
        configureTab(item, mItems.size());
        if (setSelected) {
            // select runs after the position is set, because selectItem uses the position to mark
            // the right child view.
            item.select();
        }
        // The id is the list index that onClick uses to look the item up again.
        item.getCustomView().setId(item.getPosition());
        item.mCustomView.setOnClickListener(this);
    }

    private void addItemView(Item item, boolean setSelected) {
        // A margin of zero or less leaves the view with the strip's default layout params.
        if (item.margin > 0) {
            mItemStrip.addView(item.mCustomView, createLayoutParamsForTabs(item.margin));
        } else mItemStrip.addView(item.mCustomView);

        if (setSelected) {
            item.mCustomView.setSelected(true);
        }
    }

    private LinearLayout.LayoutParams createLayoutParamsForTabs(int margin) {
        // Width wraps the item and height fills the strip, with the same margin on all four sides.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.bottomMargin = margin;
        lp.topMargin = margin;
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        return lp;
    }

    /**
     * Inserts at the given index and renumbers the items after it: inserting X at 1 into [A,B,C]
     * gives [A,X,B,C], with B moved to 2 and C to 3.
     */
    private void configureTab(Item item, int position) {
        item.setPosition(position);
        mItems.add(position, item);

        final int count = mItems.size();
        for (int i = position + 1; i < count; i++) {
            mItems.get(i).setPosition(i);
        }
    }

    @NonNull
    public Item newItem() {
        // acquire returns null when the pool is empty, and then a fresh item is created.
        Item item = sItemPool.acquire();
        if (item == null) {
            item = new Item();
        }
        // Setting the parent here is what lets addItem's ownership check and the item's select
        // pass.
        item.mParent = this;
        return item;
    }

    /**
     * Selects the view at position and clears all the others. It does nothing if the position is
     * outside the strip.
     */
    private void setSelectedTabView(int position) {
        final int tabCount = mItemStrip.getChildCount();
        if (position < tabCount) {
            for (int i = 0; i < tabCount; i++) {
                final View child = mItemStrip.getChildAt(i);
                final boolean isSelected = i == position;
                child.setSelected(isSelected);
            }
        }
    }

    void selectItem(final Item item) {
        // Picking the selected item again fires only onItemReselected, and a null item when
        // nothing is selected does nothing.
        if (mSelectedItem == item) {
            if (mSelectedItem != null) {
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemReselected(mSelectedItem);
                }
            }
        } else {
            // A null item gives -1, so the views keep their selected flags while the old item is
            // still unselected and the selection is cleared, with no selected callback.
            final int newPosition = item != null ? item.getPosition() : -1;
            if (newPosition != -1) {
                setSelectedTabView(newPosition);
            }
            // onItemUnselected fires before the field changes, so the listener sees the old item
            // while it is still the selection.
            if (mSelectedItem != null && mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemUnselected(mSelectedItem);
            }
            mSelectedItem = item;
            if (mSelectedItem != null && mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(mSelectedItem);
            }
        }
    }

    public int getSelectedItemPosition() {
        return mSelectedItem != null ? mSelectedItem.getPosition() : -1;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void onClick(View v) {
        // Relies on the view id set in addItem, which equals the item's index.
        Item item = mItems.get(v.getId());
        item.select();
    }

    /**
     * Removes the views without asking for a new layout, and sends each item back to the shared
     * pool. A released item is cleared of its parent, view, position and other state.
     */
    public void removeAllTabs() {
        // Remove all the views
        if (!mItems.isEmpty()) {
            // Removes the children without asking for a new layout, so nothing is laid out midway
            // through the loop.
            mItemStrip.removeAllViewsInLayout();
            for (Iterator<Item> i = mItems.iterator(); i.hasNext(); ) {
                final Item t = i.next();
                // Removing through the iterator allows changing the list while walking it.
                i.remove();
                t.reset();
                sItemPool.release(t);
            }
            // No onItemUnselected fires for the item that was selected.
            mSelectedItem = null;
        }
    }

    public Item getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mItems.get(position);
    }

    @Nullable
    public Item getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * This and the next three methods are alternate names that just delegate to the item methods.
     */
    public Item newTab() {
        return newItem();
    }

    public void addTab(@NonNull Item item) {
        addItem(item);
    }

    public void addTab(@NonNull Item item, boolean setSelected) {
        addItem(item, setSelected);
    }

    public Item getTabAt(int position) {
        return getItem(position);
    }

    public Item getItemAt(int position) {
        return getItem(position);
    }

    public interface OnItemSelectedListener {

        void onItemSelected(Item item);

        void onItemReselected(Item item);

        void onItemUnselected(Item item);
    }

    /**
     * Inner LinearLayout that holds the item views in a row; applyModeAndGravity later sets its
     * gravity.
     */
    private class SlidingItemStrip extends LinearLayout {

        public SlidingItemStrip(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * A handle for one entry, holding its view, the text view found in it, its position, margin,
     * tag and owning layout, with setters that return the item for chaining.
     */
    public static final class Item {
        public static final int INVALID_POSITION = -1;

        private View mCustomView;
        private Drawable mIcon;
        private HorizontalLayout mParent;
        private TextView mTextView;
        private Object mTag;
        /**
         * Stays -1 until configureTab gives the item its place in the list.
         */
        private int mPosition = Item.INVALID_POSITION;
        /**
         * Read only when the view is added, so changing it afterwards does not move an item
         * already shown.
         */
        private int margin;

        @Nullable
        public Object getTag() {
            return mTag;
        }

        @NonNull
        public Item setTag(@Nullable Object tag) {
            mTag = tag;
            return this;
        }

        public int getPosition() {
            return mPosition;
        }

        void setPosition(int position) {
            this.mPosition = position;
        }

        public void select() {
            if (mParent == null) {
                throw new IllegalArgumentException("Tab not attached to a HorizontalLayout");
            }
            mParent.selectItem(this);
        }

        public boolean isSelected() {
            if (mParent == null) {
                throw new IllegalArgumentException("Item not attached to a HorizontalLayout");
            }
            // Compares positions, not identity, and an item that was never added holds -1, which
            // matches when nothing is selected.
            return mParent.getSelectedItemPosition() == mPosition;
        }

        public View getCustomView() {
            return mCustomView;
        }

        /**
         * Must be called before any text or icon setter. For a view that is not a TextView, it
         * looks up the child with id android.R.id.text1, and if there is none the text setters
         * throw.
         */
        public Item setCustomView(@Nullable View view) {
            mCustomView = view;
            if (view instanceof TextView) {
                mTextView = (TextView) view;
            } else {
                mTextView = ((TextView) view.findViewById(android.R.id.text1));
            }
            return this;
        }

        @Nullable
        public Drawable getIcon() {
            return mIcon;
        }

        @NonNull
        public Item setIcon(@Nullable Drawable icon) {
            if (mTextView == null) {
                throw new IllegalArgumentException("TextView can not be null");
            }
            mIcon = icon;
            // Puts the icon at the start of the text at its own intrinsic size.
            mTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return this;
        }

        @NonNull
        public Item setIcon(@DrawableRes int resId) {
            if (mParent == null) {
                throw new IllegalArgumentException("Item not attached to a HorizontalLayout");
            }
            if (mTextView == null) {
                throw new IllegalArgumentException("TextView can not be null");
            }
            // Needs the parent's context to resolve the resource, hence the parent check above.
            return setIcon(AppCompatDrawableManager.get().getDrawable(mParent.getContext(), resId));
        }

        public CharSequence getText() {
            if (mTextView == null) {
                throw new IllegalArgumentException("TextView can not be null");
            }
            return mTextView.getText();
        }

        @NonNull
        public Item setText(@Nullable CharSequence text) {
            if (mTextView == null) {
                throw new IllegalArgumentException("TextView can not be null");
            }
            mTextView.setText(text);
            return this;
        }

        @NonNull
        public Item setText(@StringRes int resId) {
            if (mTextView == null) {
                throw new IllegalArgumentException("TextView can not be null");
            }
            if (mParent == null) {
                throw new IllegalArgumentException("Item not attached to a HorizontalLayout");
            }
            // Resolves the string through the parent's resources, which is why this overload needs
            // the item to have a parent.
            return setText(mParent.getResources().getText(resId));
        }

        @NonNull
        public Item setTextStyle(Typeface textStyle) {
            if (mTextView == null) {
                throw new IllegalArgumentException("TextView can not be null");
            }
            mTextView.setTypeface(textStyle);
            return this;
        }

        public int getMargin() {
            return margin;
        }

        public Item setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        /**
         * Clears every field so an item handed out again by newItem starts like a new one, and it
         * drops its view references while it waits in the pool.
         */
        private void reset() {
            mParent = null;
            mCustomView = null;
            mIcon = null;
            mTextView = null;
            mTag = null;
            mPosition = INVALID_POSITION;
            margin = 0;
        }

    }

    /**
     * The two allowed gravity values; the check runs at compile time only and is not kept at
     * runtime.
     */
    @IntDef(flag = true,
            value = {
                    GRAVITY_FILL, GRAVITY_CENTER
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemGravity {
    }

    public static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_CENTER = 1;

}
