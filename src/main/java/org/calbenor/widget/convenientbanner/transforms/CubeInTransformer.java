/*
 * Page transformer that turns each page about its vertical axis by 90 degrees per unit of
 * position, pinned to its top edge, with paging left enabled.
 */
package org.calbenor.widget.convenientbanner.transforms;

import android.view.View;

public class CubeInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        float rotation = 90 * position;
        // Pages at positive positions hinge on their left edge and the others on their right edge;
        // position 0.5 gives rotationY -45.
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-rotation);

    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
