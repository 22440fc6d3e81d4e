/*
 * Shows a two-pane catalogue: a left menu of categories and a sticky-header list of their
 * launchers, kept in sync in both directions. Data comes from the network through getData() when
 * connected, or from a cached JSON string through loadError() when offline. Either path sets
 * launcherList as a side effect before initData() runs, and initData() builds both adapters from
 * it. The selected section lives in mCurrentSelectedPosition, which menu clicks, sticky header
 * changes and saved instance state all update. Item clicks record open history and route to a
 * recharge screen or a category screen.
 */
package com.ralrovio.android.prilalio.life.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.activity.CategoryActivity_;
import com.ralrovio.android.prilalio.life.adapter.AllAdapter;
import com.ralrovio.android.prilalio.life.adapter.AllMenuAdapter;
import com.ralrovio.android.prilalio.life.base.LoadDataFragment;
import com.ralrovio.android.prilalio.life.model.Category;
import com.ralrovio.android.prilalio.life.ui.recharge.RechargeActivity_;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.NetworkUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.mcxiaoke.next.task.Success;
import com.mcxiaoke.next.task.TaskBuilder;

import java.util.List;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.fm_all)
public class AllFragment extends LoadDataFragment<Category> implements
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

    /**
     * Left menu with one row per category; its row index is used as the section index of
     * allAdapter.
     */
    @ViewById(R.id.lv_all_menu)
    ListView menuList;
    @ViewById(R.id.all_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewById(R.id.stickylist)
    StickyListHeadersListView stickyList;
    @App
    AppContext mAppContext;

    private AllMenuAdapter allMenuAdapter;
    /**
     * Flattened launchers of every category, filled by getData() or loadError() and read by
     * initData(), so it must be set before initData() runs.
     */
    private List<Category.Launcher> launcherList;
    private AllAdapter allAdapter;

    /**
     * Index of the menu row and section that is currently selected; 0 is the first section and the
     * default.
     */
    private int mCurrentSelectedPosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a value above 0 is ever saved, so a missing key leaves the default 0.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
    }

    @AfterViews
    void afterViews() {

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int section, long id) {

                mCurrentSelectedPosition = section;
                // The listener is detached during the smooth scroll so that the headers passing by
                // do not overwrite the menu choice and mCurrentSelectedPosition; it is attached
                // again after 600 ms.
                stickyList.setOnStickyHeaderChangedListener(null);
                int position = allAdapter.getPositionForSection(section);
                stickyList.smoothScrollToPosition(position);
                stickyList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stickyList.setOnStickyHeaderChangedListener(AllFragment.this);
                    }
                }, 600);
            }
        });
        Activity act = getActivity();
        // With a 1920 px screen, a 75 px status bar and 208 dp converting to 624 px, the footer is
        // 1221 px tall.
        int screenHeight = ViewUtils.getScreenHeight(act);
        // footer space lets the last section scroll up to the top
        int footHeight = screenHeight - ViewUtils.getStatusBarHeight(act) - ViewUtils.dpToPx(208
                , getResources());
        Space mFooterView = new Space(act);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                footHeight));
        stickyList.addFooterView(mFooterView);
        stickyList.setDrawingListUnderStickyHeader(false);
        stickyList.setAreHeadersSticky(true);
        stickyList.setOnItemClickListener(this);
        stickyList.setOnStickyHeaderChangedListener(this);
        // Both adapters survive when only the view is rebuilt, so they are reattached and the
        // saved section restored without a reload; otherwise data is fetched from scratch.
        if (allMenuAdapter != null && allAdapter != null) {
            menuList.setAdapter(allMenuAdapter);
            stickyList.setAdapter(allAdapter);
            menuList.setItemChecked(mCurrentSelectedPosition, true);
            menuList.setSelection(mCurrentSelectedPosition);
            // Section 0 is already at the top of the list, so a scroll is needed only for later
            // sections.
            if (mCurrentSelectedPosition > 0) {
                int position = allAdapter.getPositionForSection(mCurrentSelectedPosition);
                stickyList.smoothScrollToPosition(position);
            }
        } else {
            loadData();
        }

    }


    private String getUid() {
        return mAppContext.getUser().getObjectId();
    }

    @Override
    public void onRefresh() {
        // A pull to refresh with data already shown only stops the spinner, so the list is
        // reloaded only while it is empty.
        if (allAdapter != null && allAdapter.getCount() > 0) {
            UIHelper.setRefreshing(mSwipeRefreshLayout, false);
        } else {
            load();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentSelectedPosition > 0) {
            outState.putInt("selected_navigation_drawer_position", mCurrentSelectedPosition);
        }
    }


    @Override
    protected void loadData() {
        UIHelper.setRefreshing(mSwipeRefreshLayout, true);
        // Without a connection the fragment falls back to the cached categories instead of the
        // network.
        if (NetworkUtils.isConnected(getActivity())) {
            load();
        } else {
            loadError();
        }
    }

    @Override
    protected void initData(List<Category> datas) {
        UIHelper.setRefreshing(mSwipeRefreshLayout, false);
        // An empty or null result leaves both adapters null, so the next afterViews() triggers
        // loadData() again.
        if (!ListUtils.isEmpty(datas)) {
            allMenuAdapter = new AllMenuAdapter(getActivity(), datas);
            menuList.setAdapter(allMenuAdapter);

            // The menu adapter gets the categories, while the sticky list gets the flattened
            // launcherList set earlier by getData() or loadError().
            allAdapter = new AllAdapter(getActivity(), launcherList, mAppContext
                    .getLauncherOptions());
            stickyList.setAdapter(allAdapter);
            menuList.setItemChecked(mCurrentSelectedPosition, true);
            if (mCurrentSelectedPosition > 0) {
                int position = allAdapter.getPositionForSection(mCurrentSelectedPosition);
                stickyList.smoothScrollToPosition(position);
            }
        }
    }

    @Override
    protected void loadError() {
        // Parses the cached category JSON inside a background Callable and hands the result to
        // initData() in the success callback, which is bound to mCaller.
        TaskBuilder.create(new Callable<List<Category>>() {
            @Override
            public List<Category> call() throws Exception {
                List<Category> categories = JSON.parseArray(PreferenceUtil.getCategoryCache(),
                        Category.class);
                if (!ListUtils.isEmpty(categories)) {
                    launcherList = Category.parseList(categories);
                }
                return categories;
            }
        }).success(new Success<List<Category>>() {
            @Override
            public void onSuccess(List<Category> message, Bundle extras) {
                initData(message);
            }
        }).with(mCaller).start();

        // The spinner is stopped right away, without waiting for the cache task to finish.
        UIHelper.setRefreshing(mSwipeRefreshLayout, false);
    }

    @Override
    protected List<Category> getData() throws Exception {
        // Runs the network fetch for the current user and flattens the result into launcherList
        // before returning it.
        List<Category> list = Category.getCategory(getUid());
        if (!ListUtils.isEmpty(list)) {
            launcherList = Category.parseList(list);
        }
        return list;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the sticky list's adapter, so it maps directly to a flattened
        // launcher.
        Category.Launcher item = allAdapter.getItem(position);
        Category.addOpenHistory(getUid(), item.getId());
        // Two package names open the recharge screen on tab 0 or tab 1; every other launcher opens
        // a category screen by its name and id.
        if ("hua_fei".equals(item.getPackageName())) {
            RechargeActivity_.intent(this).myPosition(0).start();

        } else if ("liu_liang_bao".equals(item.getPackageName())) {
            RechargeActivity_.intent(this).myPosition(1).start();
        } else {
            CategoryActivity_.intent(this).categoryName(item.getName()).categoryId(item.getId())
                    .start();
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
                              long headerId, boolean currentlySticky) {

    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition,
                                      long headerId) {
        // Converts the item under the new sticky header back to its section and checks that menu
        // row, keeping the menu in step with scrolling.
        int section = allAdapter.getSectionForPosition(itemPosition);
        menuList.setItemChecked(section, true);
        mCurrentSelectedPosition = section;
        menuList.setSelection(section);
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header,
                                            int offset) {

    }
}
