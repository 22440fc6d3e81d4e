/*
 * Device and environment helpers: cache folder selection, external storage state, manifest
 * meta-data lookup, brand and SDK-level checks, null checks that throw NullPointerException, soft
 * keyboard show and hide, and device identifiers. Each method stands alone except the aliases and
 * getDeviceId, which tries getImei and then getAndroidId.
 */
package prilalio.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.util.Locale;

@SuppressWarnings("ResultOfMethodCallIgnored")
public final class Preconditions {

    /**
     * 获取 Web 缓存 目录
     */
    public static File getDiskCacheDir(Context context) {
        String state = "";
        // A NullPointerException from the storage state query is swallowed and leaves state empty,
        // which counts as not mounted.
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException ignore) {
        }
        // The external cache is used only when storage is mounted and getExternalCacheDir is not
        // null. Otherwise the internal cache folder is used.
        File dir = Environment.MEDIA_MOUNTED.equals(state) ? context.getApplicationContext().getExternalCacheDir() : null;
        dir = dir != null ? dir : context.getApplicationContext().getCacheDir();
        File cacheDir = new File(dir, "web");
        // mkdir creates only one level. If the "web" folder is absent and cannot be made, the
        // parent cache folder itself is returned.
        if (!cacheDir.exists() && !cacheDir.mkdir()) {
            cacheDir = dir;
        }
        return cacheDir;
    }

    /**
     * 获取 http 缓存 目录
     */
    public static File getHttpCacheDir(Context context) {
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException ignore) {
        }
        File dir = Environment.MEDIA_MOUNTED.equals(state) ? context.getApplicationContext().getExternalCacheDir() : null;
        dir = dir != null ? dir : context.getApplicationContext().getCacheDir();
        // Makes the same choice as getDiskCacheDir, with an "http" subfolder and the same fallback
        // to the parent cache folder.
        File cacheDir = new File(dir, "http");
        if (!cacheDir.exists() && !cacheDir.mkdir()) {
            cacheDir = dir;
        }
        return cacheDir;
    }

    /**
     * 获取外部存储是否挂载
     *
     * @return true if ext-storage is mounted
     */
    public static boolean isSdCardAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * SD卡上的路径
     *
     * @return 外部存储路径
     */
    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Reads a string from the application's meta-data.
     *
     * @return "NameNotFoundException" if context or key is null, or the package or meta-data is missing
     */
    public static String getMetaData(Context context, String key) {
        // This sentinel string is returned whenever the context or key is null or the package
        // lookup fails, so callers compare against it rather than against null.
        String metaValue = "NameNotFoundException";
        if (context == null || key == null) {
            return metaValue;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai =
                    pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai != null ? ai.metaData : null;
            if (meta != null) {
                // Bundle.getString returns null when the key is absent or its value is not a
                // string, such as a numeric meta-data value, so the result can be null here.
                metaValue = meta.getString(key);
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return metaValue;
    }

    /**
     * Whether the device is a Meizu.
     *
     * @return {@code true}: yes<br>
     * {@code false}: no
     */
    public static boolean isMeizu() {
        String brand = Build.BRAND;
        return brand != null && brand.toLowerCase(Locale.ENGLISH).contains("meizu");
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isRuntimePermissionRequired() {
        return isAtLeastMarshmallow();
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static <T> T checkNotNull(T reference) {
        // Throws with no message. The overloads that take errorMessage use String.valueOf, so a
        // null message becomes the text "null".
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        return checkNotNullWithMessage(reference, errorMessage);
    }

    public static <T> T requireNonNull(T reference, Object errorMessage) {
        return checkNotNullWithMessage(reference, errorMessage);
    }

    public static <T> T checkNotNullWithMessage(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * 隐藏输入法
     */
    public static void hideKeyboard(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 显示输入法
     */
    public static void showKeyboard(Context context, EditText editText) {
        // The keyboard is requested only if the field took focus. SHOW_FORCED asks the input
        // method to stay open until it is hidden explicitly.
        if (editText.requestFocus()) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideSoftInput(Context context, EditText editText) {
        hideKeyboard(context, editText);
    }

    public static void showSoftInput(Context context, EditText editText) {
        showKeyboard(context, editText);
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        showKeyboard(context, editText);
    }

    /**
     * 获取 deviceId
     */
    public static String getDeviceId(Context appContext) {
        String imei = getImei(appContext);
        // Prefers the IMEI and falls back to ANDROID_ID when getImei returns null or empty, for
        // example when the phone-state permission is missing.
        return TextUtils.isEmpty(imei) ? getAndroidId(appContext) : imei;
    }

    /**
     * 获取手机唯一码
     *
     * @param appContext 上下文
     * @return 唯一码
     */
    public static String getAndroidId(Context appContext) {
        return Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取IMEI码（国际移动设备标志）
     *
     * @param appContext 上下文
     * @return IMEI码
     */
    public static String getImei(Context appContext) {
        String imei = null;
        try {
            // getDeviceId throws SecurityException without the phone-state permission. The
            // exception is caught, which leaves imei null.
            imei = ((TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return imei;
    }
}
