/*
 * Page transformer that leaves pages at negative positions in place and slides the others back
 * over them.
 */
package org.calbenor.widget.convenientbanner.transforms;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        // Position 0.5 on a 400-pixel-wide page gives translationX -200.
        page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
    }

}
