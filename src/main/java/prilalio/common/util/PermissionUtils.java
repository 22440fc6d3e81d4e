package prilalio.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public final class PermissionUtils {

    /**
     * Returns true if all given permissions have been granted; always true below Android M.
     *
     * @throws IllegalArgumentException if the context is null on Android M and above
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android M permissions are granted at install, so this returns true, even for a
        // null context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null) {
                throw new IllegalArgumentException("Can't check permissions for null context");
            }
            // An empty permission list passes the loop and returns true.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        return hasPermissions(context, permission);
    }

    public static boolean checkPermission(Context context, String permission) {
        return hasPermissions(context, permission);
    }

    /**
     * Returns true if every entry of the grant results is {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see Activity#onRequestPermissionsResult(int,
     * String[], int[])
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            // An empty result array, as delivered when the request is interrupted, counts as not
            // granted.
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Show AlertDialog.
     */
    public static void showPermissionTip(final Activity activity, String message) {
        // The positive button opens this app's settings screen. The negative button has no
        // listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BrowserLauncher.openAppSettings(activity);
                    }
                })
                .setNegativeButton("暂不", null)
                .show();
    }
}
