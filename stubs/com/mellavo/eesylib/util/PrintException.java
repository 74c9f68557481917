// Stand-in for the eesylib exception printer: logs a caught exception with its stack trace. Not the real library.
package com.mellavo.eesylib.util;

import android.util.Log;

public class PrintException {

    public static void print(Object caller, Throwable throwable) {
        Log.e(DebugLog.tag(caller), String.valueOf(throwable), throwable);
    }
}
