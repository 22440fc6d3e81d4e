/*
 * Lets the user enter or edit a remark. setupViews prefills the field from the REMARK intent
 * extra. Tapping the ok action hides the keyboard, puts the field's text into the NEW_REMARK
 * extra, returns the intent as RESULT_OK and leaves the screen.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.util.Preconditions;
import com.rengwuxian.materialedittext.MaterialEditText;

@Route(path = "/remark/add")
public class RemarkActivity extends SwipeBackActivity {
    public static final int REQUEST_ADD_REMARK = 7;
    public static final String REMARK = "_remark";
    public static final String NEW_REMARK = "new_remark";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_remark)
    MaterialEditText etRemark;

    @Override
    protected int getLayoutId() {
        return R.layout.act_remark;
    }

    @Override
    protected void setupViews() {
        setupToolbar(toolbar);

        String remark = getIntent().getStringExtra(REMARK);
        // An absent or empty REMARK extra leaves the field blank.
        if (!TextUtils.isEmpty(remark)) {
            etRemark.setText(remark);
        }
    }

    @OnClick(R.id.action_ok)
    void setRemark() {
        Preconditions.hideKeyboard(this, etRemark);

        Intent intent = getIntent();
        intent.putExtra(NEW_REMARK, etRemark.getText().toString());
        // The launching intent is reused, so the returned data still carries the original REMARK
        // extra alongside NEW_REMARK.
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

}
