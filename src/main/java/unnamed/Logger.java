/*
 * Thin wrappers over Android Log; String.valueOf logs a null message as the text null.
 */
package unnamed;

import android.util.Log;

/**
 * Logging for the app's own code.
 */
public class Logger {

    private static final String TAG = "solnono";

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logThrowable(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    /**
     * Logs under the fixed app tag for callers that have no tag of their own.
     */
    public static void logException(Exception e) {
        logThrowable(TAG, e);
    }
}
