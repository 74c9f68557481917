// Stand-in for the maker's shared library analytics helper (eesylib): the analytics service is not served, events are only logged. Not the real library.
package com.mellavo.eesylib.util;

import android.util.Log;

public class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    public static void sendEvent(String event) {
        Log.i(TAG, event);
    }

    public static void sendEvent(String event, String paramName, String paramValue) {
        Log.i(TAG, event + " " + paramName + "=" + paramValue);
    }
}
