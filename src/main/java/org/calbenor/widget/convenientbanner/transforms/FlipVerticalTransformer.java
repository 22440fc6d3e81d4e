/*
 * Page transformer that flips each page about its horizontal centre line by -180 degrees per unit
 * of position.
 */
package org.calbenor.widget.convenientbanner.transforms;

import android.view.View;

public class FlipVerticalTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        float rotation = -180 * position;
        // Hidden once the tilt passes 90 degrees either way, that is for |position| over 0.5;
        // position 0.6 gives rotation -108 and alpha 0.
        view.setAlpha(rotation > 90 || rotation < -90 ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);

    }

}
