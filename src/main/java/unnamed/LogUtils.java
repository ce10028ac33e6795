/*
 * Formats a message with String.format under Locale.ENGLISH, so numbers look the same on any
 * device locale, then writes it to the Android log at debug, info or error level under the given
 * tag.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

public class LogUtils {
    public static void logDebug(String tag, String format, Object... args) {
        Log.d(tag, String.format(Locale.ENGLISH, format, args));
    }

    public static void logInfo(String tag, String format, Object... args) {
        Log.i(tag, String.format(Locale.ENGLISH, format, args));
    }

    public static void logError(String tag, String format, Object... args) {
        Log.e(tag, String.format(Locale.ENGLISH, format, args));
    }
}
