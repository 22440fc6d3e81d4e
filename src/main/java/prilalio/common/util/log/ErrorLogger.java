/*
 * Writes messages to android.util.Log under one fixed tag. The log overloads write at error level
 * and debug writes at debug level. logError, error, logThrowable, logMessage and both e overloads
 * simply forward to log, with or without the throwable.
 */
package prilalio.common.util.log;

import android.util.Log;

/**
 * Writes the app's errors and debug messages to the system log under one tag.
 */
public final class ErrorLogger {

    private static final String TAG = "prilalio";

    public static void log(Throwable throwable, String message) {
        // String.valueOf turns a null message into the text "null", so Log always receives a
        // message string.
        Log.e(TAG, String.valueOf(message), throwable);
    }

    public static void log(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(Throwable throwable, String message) {
        log(throwable, message);
    }

    public static void error(Throwable throwable, String message) {
        log(throwable, message);
    }

    public static void logThrowable(Throwable throwable, String message) {
        log(throwable, message);
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void e(Throwable throwable, String message) {
        log(throwable, message);
    }

    public static void e(String message) {
        log(message);
    }
}
