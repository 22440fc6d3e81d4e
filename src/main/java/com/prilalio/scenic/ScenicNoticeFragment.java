/*
 * Fragment that inflates fm_scenic_notice and binds its ll_content LinearLayout to llContentView.
 */
package com.prilalio.scenic;

import android.widget.LinearLayout;

import prilalio.common.fragment.BaseFragment;

import butterknife.BindView;

public class ScenicNoticeFragment extends BaseFragment {

    @BindView(R.id.ll_content)
    LinearLayout llContentView;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_scenic_notice;
    }

    @Override
    protected void initViews() {
        getArguments();
    }
}
