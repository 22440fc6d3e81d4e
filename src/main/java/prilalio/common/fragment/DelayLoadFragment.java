package prilalio.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A page of a ViewPager that loads its data only when it is shown: {@link #lazyLoad()} runs once
 * the view is ready and the page is visible, and calls loadData and loadUserInfo until
 * {@link #dataLoaded} is set. onVisible and onInvisible follow the page's visibility.
 */
public abstract class DelayLoadFragment extends BaseFragment {

    protected boolean isVisibleToUser;
    protected boolean viewPrepared;
    protected boolean dataLoaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // The hint can arrive before the view exists. In that case onVisible waits, and
        // onViewCreated reads the hint again itself.
        if (isVisibleToUser) {
            if (viewPrepared) {
                onVisible();
            }
        } else {
            // onInvisible runs whether or not the view is ready.
            onInvisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are set before viewPrepared turns true and before the first load.
        setupListeners();
        viewPrepared = true;
        // Read again here because setUserVisibleHint may have run before the view was made.
        isVisibleToUser = getUserVisibleHint();
        onVisibleLoad();
    }

    @Override
    public void onDestroyView() {
        // While this is false, lazyLoad does nothing.
        viewPrepared = false;
        super.onDestroyView();
    }

    protected void setupListeners() {
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

    /**
     * Called once the view is ready.
     */
    protected void onVisibleLoad() {
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected void lazyLoad() {
        // dataLoaded is never set here. A subclass must set it after loading, or every return to
        // the page loads again.
        if (viewPrepared && isVisibleToUser && !dataLoaded) {
            loadData();
            loadUserInfo();
        }
    }

    protected void loadData() {
    }

    protected void loadUserInfo() {
    }
}
