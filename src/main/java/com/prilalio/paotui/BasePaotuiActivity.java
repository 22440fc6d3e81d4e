package com.prilalio.paotui;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import prilalio.common.activity.SwipeBackActivity;

/**
 * Base of the errand order screen: its toolbar and what the errand runner is to buy (the
 * product name).
 */
public abstract class BasePaotuiActivity extends SwipeBackActivity {

    /**
     * Filled by BasePaotuiActivity_ViewBinding, which is why the fields are package-private rather
     * than private.
     */
    Toolbar toolbar;
    EditText etProductName;

    @Override
    protected void initView() {
        // The toolbar must already be bound when this runs.
        setupToolbar(toolbar);
    }
}
