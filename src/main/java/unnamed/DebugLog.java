/*
 * Writes debug messages to the Android log under one fixed tag while the enabled flag is set.
 */
package unnamed;

import android.util.Log;

public class DebugLog {
    private static String tag = "applog";
    private static boolean enabled = true;

    public static void log(String msg) {
        if (enabled)
            Log.d(tag, msg);
    }
}
