/*
 * Page transformer that turns each page about its vertical axis through its vertical middle by 90
 * degrees per unit of position, with paging enabled.
 */
package org.calbenor.widget.convenientbanner.transforms;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        float rotation = 90 * position;
        // Negative positions hinge on the right edge, so position -0.5 swings the page -45 degrees
        // about that edge.
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(rotation);

    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
