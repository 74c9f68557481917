// Stand-in for the eesylib debug logger: writes to android.util.Log, tagged by the caller. Not the real library.
package com.mellavo.eesylib.util;

import android.util.Log;

public class DebugLog {

    public static void w(Object caller, String message) {
        Log.w(tag(caller), message);
    }

    public static void e(Object caller, String message) {
        Log.e(tag(caller), message);
    }

    /** A String caller is the tag itself; any other caller is tagged by its class name. */
    static String tag(Object caller) {
        return caller instanceof String ? (String) caller : caller == null ? "DebugLog" : caller.getClass().getSimpleName();
    }
}
