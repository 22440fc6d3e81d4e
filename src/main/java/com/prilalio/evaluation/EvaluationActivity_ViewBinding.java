/*
 * Binds EvaluationActivity's six annotated view fields by id and clears them on unbind. Every
 * lookup is required, so a view that is missing under the source view, or has the wrong type,
 * makes the constructor throw. The layout must therefore contain all six ids.
 */
package com.prilalio.evaluation;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EvaluationActivity_ViewBinding implements Unbinder {
    private EvaluationActivity target;

    public EvaluationActivity_ViewBinding(EvaluationActivity target, View source) {
        this.target = target;

        target.ivBusinessPhoto = Utils.findRequiredViewAsType(source, R.id.iv_business_photo, "field 'ivBusinessPhoto'", ImageView.class);
        target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.mRatingBar, "field 'mRatingBar'", AppCompatRatingBar.class);
        target.tvEvaluationRateLabel = Utils.findRequiredViewAsType(source, R.id.tv_evaluation_rate_label, "field 'tvEvaluationRateLabel'", TextView.class);
        target.etEvaluation = Utils.findRequiredViewAsType(source, R.id.et_evaluation, "field 'etEvaluation'", EditText.class);
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_evaluation_photo, "field 'mGridView'", GridView.class);
        target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", AppCompatButton.class);
    }

    @Override
    public void unbind() {
        EvaluationActivity target = this.target;
        // Guards against a second unbind. Afterwards target stays null and the activity's fields
        // hold null, so they must not be used until the activity is bound again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBusinessPhoto = null;
        target.mRatingBar = null;
        target.tvEvaluationRateLabel = null;
        target.etEvaluation = null;
        target.mGridView = null;
        target.btnSubmit = null;
    }
}
