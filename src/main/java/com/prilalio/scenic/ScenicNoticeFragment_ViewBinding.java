/*
 * Binds ScenicNoticeFragment's llContentView to the required ll_content view in the source view
 * and nulls it on unbind.
 */
package com.prilalio.scenic;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScenicNoticeFragment_ViewBinding implements Unbinder {
    private ScenicNoticeFragment target;

    public ScenicNoticeFragment_ViewBinding(ScenicNoticeFragment target, View source) {
        this.target = target;

        target.llContentView = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContentView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ScenicNoticeFragment target = this.target;
        // A second unbind throws IllegalStateException because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llContentView = null;
    }
}
