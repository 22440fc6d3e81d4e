/*
 * Swipe-back screen whose only setup is supplying the act_comment layout id and, in initView,
 * finding the toolbar and passing it to initToolbar. CommentActivity_ViewBinding assigns its three
 * annotated view fields, and nothing else here uses them.
 */
package com.prilalio.evaluation;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;

import prilalio.common.activity.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class CommentActivity extends SwipeBackActivity {

    @BindView(R.id.mHorizontalLayout)
    HorizontalLayout mHorizontalLayout;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.act_comment;
    }

    @Override
    protected void initView() {
        Toolbar mToolbar = (Toolbar) ButterKnife.findById(this, R.id.toolbar);
        initToolbar(mToolbar);
    }

}
