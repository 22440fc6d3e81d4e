/*
 * Reports when the soft keyboard opens or closes on an activity by watching its content view.
 * observeKeyboardHeight reads the window's fullscreen, translucent status bar and
 * fitsSystemWindows state once, then registers a layout listener on the content view's tree. On
 * each global layout, the listener measures the visible window height and compares it with a
 * stored baseline. It calls the callback only when the shown or hidden state changes, passing the
 * height when the keyboard is shown.
 */
package prilalio.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import prilalio.common.util.log.ErrorLogger;

import java.util.Locale;

/**
 * 监听软件盘的高度
 */
public final class KeyboardHeightUtils {

    public static void observeKeyboardHeight(Activity activity, KeyboardListener keyboardListener) {
        ViewGroup contentGroup = (android.view.ViewGroup) activity.findViewById(android.R.id.content);

        boolean isFullscreen = DisplayUtils.isFullScreen(activity);
        boolean isTranslucent = DisplayUtils.isTranslucentStatusBar(activity);
        boolean hasFitsSystemWindows = DisplayUtils.hasFitsSystemWindows(activity);

        KeyboardLayoutListener listener = new KeyboardLayoutListener(isFullscreen, isTranslucent, hasFitsSystemWindows, contentGroup, keyboardListener);
        // From here on, every global layout pass of the content tree calls the listener, not only
        // keyboard changes.
        contentGroup.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private static class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final boolean isTranslucent;
        private final boolean isFullscreen;
        private final boolean hasFitsSystemWindows;
        private final ViewGroup contentGroup;
        private final KeyboardListener keyboardListener;
        /**
         * Read once in the constructor. It is added to the translucent measurement, and a computed
         * height exactly equal to it is ignored.
         */
        private final int statusBarHeight;
        private boolean keyboardVisible;
        private int keyboardHeight;
        /**
         * 0 means no layout has been measured yet, so the first measurement only sets this
         * baseline.
         */
        private int lastVisibleHeight = 0;
        KeyboardLayoutListener(boolean isFullscreen, boolean isTranslucent, boolean hasFitsSystemWindows, ViewGroup contentGroup, KeyboardListener keyboardListener) {
            this.contentGroup = contentGroup;
            this.isFullscreen = isFullscreen;
            this.isTranslucent = isTranslucent;
            this.hasFitsSystemWindows = hasFitsSystemWindows;
            this.statusBarHeight = DisplayUtils.getStatusBarHeight(contentGroup.getContext());
            this.keyboardListener = keyboardListener;
        }

        @Override
        public void onGlobalLayout() {
            View childView = contentGroup.getChildAt(0);
            View parent = (View) contentGroup.getParent();
            Rect r = new Rect();
            int currentVisibleHeight;
            // With a translucent status bar, the parent's visible frame is used and the status bar
            // height is added to its height.
            if (isTranslucent) {
                parent.getWindowVisibleDisplayFrame(r);
                currentVisibleHeight = r.bottom - r.top + statusBarHeight;
            } else {
                childView.getWindowVisibleDisplayFrame(r);
                currentVisibleHeight = r.bottom - r.top;
            }

            updateKeyboardHeight(currentVisibleHeight);
            // The baseline is updated after the comparison and keeps the tallest height seen, the
            // height without the keyboard.
            lastVisibleHeight = Math.max(lastVisibleHeight, currentVisibleHeight);
        }

        private void updateKeyboardHeight(int currentVisibleHeight) {
            // The first layout records the baseline and fires no callback, whatever its height.
            if (lastVisibleHeight == 0) {
                lastVisibleHeight = currentVisibleHeight;
            } else {

                // When the window is fullscreen, or translucent without fitsSystemWindows, the
                // height is the parent view's height minus the visible height. For example, a
                // parent of 1920 and a visible height of 1100 give 820.
                if (isFullscreen || (isTranslucent && !hasFitsSystemWindows)) {
                    keyboardHeight = ((View) contentGroup.getParent()).getHeight() - currentVisibleHeight;
                    // Logs the parent height and the visible height on every pass through this
                    // branch.
                    ErrorLogger.log(String.format(Locale.CHINA, "action bar over layout %d display height: %d", ((View) contentGroup.getParent()).getHeight(), currentVisibleHeight));
                } else {
                    // Otherwise the height is the drop below the tallest earlier layout. For
                    // example, visible 1700 then 900 gives 800.
                    keyboardHeight = lastVisibleHeight - currentVisibleHeight;
                }

                // A height of exactly the status bar height is ignored. A callback fires only when
                // the visibility this gives differs from the previous state.
                if ((keyboardHeight > 0 && keyboardHeight != statusBarHeight) != keyboardVisible) {
                    if (keyboardVisible) {
                        keyboardListener.onKeyboardHidden();
                        keyboardVisible = false;
                    } else {
                        keyboardListener.onKeyboardShown(keyboardHeight);
                        keyboardVisible = true;
                    }
                }
            }
        }
    }
}
