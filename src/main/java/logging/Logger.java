/*
 * Maps levels onto Log priorities: level 1 gives DEBUG (3) and level 2 gives INFO (4).
 */
package logging;

import android.util.Log;

/** Writes to android.util.Log; level 1 is debug. */
public final class Logger {
    public static void log(int level, String tag, String message) {
        Log.println(Log.DEBUG + level - 1, tag, message);
    }
}
