/*
 * Base fragment whose host activity must implement BackHandledHelper. On attach it keeps the
 * activity as that helper. On each start it registers itself as the selected fragment. On detach
 * it drops the reference. Subclasses decide how to handle a back press.
 */
package com.ralrovio.android.prilalio.life.base;

import android.content.Context;

import prilalio.common.fragment.BaseFragment;

public abstract class BackHandledFragment extends BaseFragment {
    protected BackHandledHelper mBackHandledHelper;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Fails fast with a ClassCastException if the host does not implement the helper
        // interface.
        if (!(context instanceof BackHandledHelper)) {
            throw new ClassCastException("activity must implement BackHandledHelper");
        }
        this.mBackHandledHelper = (BackHandledHelper) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-registers on every start, so whichever fragment started most recently becomes the
        // selected one.
        if (mBackHandledHelper != null) {
            mBackHandledHelper.setSelectedFragment(this);
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so the fragment holds no reference to the detached
        // activity.
        mBackHandledHelper = null;
        super.onDetach();
    }

    /**
     * 处理回退事件
     */
    public abstract boolean onBackPressed();

}
