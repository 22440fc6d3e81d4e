/*
 * Page transformer that tilts each page in its own plane about its top centre point by -15 degrees
 * per unit of position.
 */
package org.calbenor.widget.convenientbanner.transforms;

import android.view.View;

public class RotateUpTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        float width = view.getWidth();
        float rotation = -15f * position;
        view.setPivotX(width * 0.5f);
        view.setPivotY(0);
        // Horizontal offset is reset to zero, so only the tilt moves the page; position 1 gives
        // rotation -15.
        view.setTranslationX(0);
        view.setRotation(rotation);

    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

}
