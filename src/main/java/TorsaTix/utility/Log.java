/*
 * Passes error messages with their throwable to Android's Log under the given tag.
 */
package TorsaTix.utility;

public final class Log {

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
