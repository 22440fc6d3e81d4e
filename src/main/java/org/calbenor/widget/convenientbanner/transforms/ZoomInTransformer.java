/*
 * Page transformer that scales each page about its centre from its position and fades it out
 * entirely beyond one page away.
 */
package org.calbenor.widget.convenientbanner.transforms;

import android.view.View;

public class ZoomInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Position 0.25 gives scale 0.75 and position -0.25 also gives 0.75; position 0 gives full
        // size 1.
        float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        // At position 0 the scale is 1, so alpha comes out as 1.
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }

}
