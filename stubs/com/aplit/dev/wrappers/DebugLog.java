// Stand-in for the aplit debug logger: writes to android.util.Log, tagged by the caller. Not the real library.
package com.aplit.dev.wrappers;

import android.util.Log;

public class DebugLog {

    public static void w(Object caller, String message) {
        Log.w(caller instanceof String ? (String) caller : caller.getClass().getSimpleName(), message);
    }
}
