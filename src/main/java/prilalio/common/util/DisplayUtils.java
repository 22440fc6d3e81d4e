/*
 * Converts between dp, sp and pixels, reads and caches screen, status bar and action bar sizes,
 * checks window flags, and applies colour or size spans to TextView text. The conversion scale is
 * read from the application instance when the class loads, so that instance must exist before any
 * member is touched. The size getters share static caches that use 0 to mean "not yet read", so
 * the first call fixes the value for every later caller. A separate static timestamp backs the
 * double-click check and is shared by all callers.
 */
package prilalio.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import prilalio.common.app.BaseApplication;

import com.prilalio.common.R;

public final class DisplayUtils {

    /* pixel/sp/dp */
    public static float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
    private static int actionBarHeight;
    private static int statusBarHeight = 0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * Rounds up, so any positive dp gives at least 1 px; with density 1.5, 3 dp gives 4.5 and
     * returns 5.
     */
    public static int dpToPx(float dp) {
        if (dp == 0) return 0;
        return (int) Math.ceil(density * dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * Rounds to the nearest sp using the scaled density, which includes the user's font scale;
     * with scaledDensity 2, 43 px gives 21.5 + 0.5 and returns 22.
     */
    public static int pxToSp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scale + 0.5f);
    }

    /* screen & status bar */
    public static int getScreenHeight(Context context) {
        // Cached after the first call, so later calls return that first height even if the
        // orientation or the passed context changes.
        if (0 == screenHeight) {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context context) {
        if (0 == screenWidth) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, and that case falls back to
        // the app's own dimen.
        if (statusBarHeight == 0) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.status_bar_height);
            }
        }
        return statusBarHeight;
    }

    public static int getActionBarSize(Context context) {
        // The theme attribute is resolved only once; if the theme lacks it, the app's 56dp dimen
        // is the default, and the TypedArray must be recycled after reading.
        if (actionBarHeight == 0) {
            TypedArray abSize = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
            actionBarHeight = (int) abSize.getDimension(0, context.getResources().getDimensionPixelSize(R.dimen.dimen_56dp));
            abSize.recycle();
        }
        return actionBarHeight;
    }

    /**
     * Unlike the status bar getter, this is neither cached nor given a fallback, so each call
     * looks up the platform dimen again.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        return resources.getDimensionPixelOffset(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    /* activity is On full screen mode. */
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /* activity status bar is transparent */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isTranslucentStatusBar(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static boolean hasFitsSystemWindows(Activity activity) {
        // Needs the content view to be set already, because it reads the first child of the
        // content root.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return false;
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        return root.getChildAt(0).getFitsSystemWindows();
    }

    /* backward compat */
    /*API 16 Implementation*/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists only from API 16, so older devices use the older setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void hideSystemUi(View view) {
        // The layout flags let content draw behind the bars and keep its size stable as they hide
        // and show, the hide flags remove both bars, and immersive mode keeps them hidden until
        // the user swipes from an edge.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE;
        view.setSystemUiVisibility(flags);
    }


    /*Button Quick Click*/
    private static long lastClickTime;

    /**
     * One timestamp is shared by every button, and it moves only when a click is accepted. If a
     * click is accepted at 1000 ms, a click at 1300 returns true and leaves the stamp, and one at
     * 1600 has interval 600, returns false and becomes the new stamp. An interval of 0 or less is
     * accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        if (0L < interval && interval < 500) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    public static boolean isFastClick() {
        return isFastDoubleClick();
    }

    /*TextView Highlight*/
    public static void highlightTextColor(TextView targetView, String wholeText, String textColor2B, int colorID) {
        // Empty text leaves the view untouched, and text without the target is set plain. Only the
        // first occurrence is coloured, and colorID goes to ForegroundColorSpan as a colour value,
        // not a resource id.
        if (TextUtils.isEmpty(wholeText)) return;
        int startIndex2B = wholeText.indexOf(textColor2B);
        if (-1 == startIndex2B) {
            targetView.setText(wholeText);
            return;
        }
        SpannableString spanString = new SpannableString(wholeText);
        ForegroundColorSpan span = new ForegroundColorSpan(colorID);
        spanString.setSpan(span, startIndex2B, startIndex2B + textColor2B.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        targetView.setText(spanString);
    }

    public static void setSpanColor(TextView targetView, String wholeText, String textColor2B, int colorID) {
        highlightTextColor(targetView, wholeText, textColor2B, colorID);
    }

    /**
     * Same flow as highlightTextColor, but it sizes the first occurrence in dp, because the span's
     * second argument is true.
     */
    public static void highlightTextSize(TextView targetView, String wholeText, String size2B, int size) {
        if (TextUtils.isEmpty(wholeText)) return;
        int startIndex2B = wholeText.indexOf(size2B);
        if (-1 == startIndex2B) {
            targetView.setText(wholeText);
            return;
        }
        SpannableString spanString = new SpannableString(wholeText);
        AbsoluteSizeSpan wordSpan = new AbsoluteSizeSpan(size, true);
        spanString.setSpan(wordSpan, startIndex2B, startIndex2B + size2B.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        targetView.setText(spanString);
    }


    public static Spanned fromHtml(String html) {
        // Returns null for empty input, so callers must handle that; the flag-taking overload is
        // used only where Preconditions.hasNougat() is true.
        if (TextUtils.isEmpty(html)) return null;
        if (Preconditions.hasNougat()) return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else return Html.fromHtml(html); // deprecated.
    }

}
