/*
 * Forwards a tagged debug message to MyLog's debug output.
 */
package zensaria.util;

import lib.mylibutils.MyLog;

/** Short debug log. */
public class L {
    public static void d(String tag, String message) {
        MyLog.d(tag, message);
    }
}
