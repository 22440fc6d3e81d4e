package prilalio.common.util;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows a number such as an ID card number with its middle digits as '*'. The text itself is left
 * unchanged. With showEnds the first and last four characters stay visible, otherwise every
 * character is masked.
 */
public class MaskTransformationMethod implements TransformationMethod {

    private final boolean showEnds;

    public MaskTransformationMethod(boolean showEnds) {
        this.showEnds = showEnds;
    }

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        // A live view of source: length and characters are read from it on every call.
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                // With showEnds, "1234567890123" shows as "1234*****0123". Text of eight
                // characters or fewer is not masked at all.
                if (showEnds && (index < 4 || index >= source.length() - 4)) {
                    return source.charAt(index);
                }
                return '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // end must not be less than start, since the difference is the capacity.
                StringBuilder builder = new StringBuilder(end - start);
                for (int i = start; i < end; i++) {
                    builder.append(charAt(i));
                }
                return builder.toString();
            }

            @Override
            public String toString() {
                return subSequence(0, length()).toString();
            }
        };
    }

    /**
     * The mask does not depend on focus.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
