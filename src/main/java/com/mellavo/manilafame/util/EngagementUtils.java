/*
 * Sends one engagement count to the server. It builds a body from the event code, the signed-in
 * user's id, the action type and its value, then posts it on a PostDataTask. The task's callback
 * only logs the outcome, so callers get no result back and a failed post is not retried.
 */
package com.mellavo.manilafame.util;

import com.google.firebase.auth.FirebaseUser;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.manilafame.data.DataTaskCallback;
import com.mellavo.manilafame.data.PostDataTask;
import com.mellavo.manilafame.ui.FirebaseActivity;

import java.io.UnsupportedEncodingException;

/**
 * Counts the user's engagement actions (e.g. "contacts" for a scanned contact) on the engagement
 * count API, whose address is the system property engagement.count.url.
 */
public class EngagementUtils {

    public static void postCountApi(FirebaseActivity activity, final String type, String value) {
        // With no signed-in user, null goes into the body as the user id; the post is still made.
        FirebaseUser user = activity.getAuthUtils().getCurrentUser();
        try {
            // Each pair is a literal field name followed by appendUrlValue's output for its value;
            // only the final value passes true, the others false.
            String body = "eventCode" + AppUtils.appendUrlValue(PreferencesWrapper.getEventCode(activity), false) +
                    "userId" + AppUtils.appendUrlValue(user != null ? user.getUid() : null, false) +
                    "type" + AppUtils.appendUrlValue(type, false) +
                    "value" + AppUtils.appendUrlValue(value, true);
            // The callback keeps type from the enclosing call so the log line names which action
            // was counted or failed.
            new PostDataTask(new DataTaskCallback() {
                @Override
                public void onSuccess() {
                    DebugLog.w(EngagementUtils.class.getSimpleName(), "postCountApi " + type + " counted");
                }

                @Override
                public void onFailure() {
                    DebugLog.w(EngagementUtils.class.getSimpleName(), "postCountApi " + type + " failed");
                }
            }).execute(System.getProperty("engagement.count.url", "http://localhost:8080/engagement/count"), body);
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, nothing is posted; the exception goes to PrintException with the
            // activity.
            PrintException.print(activity, e);
        }
    }
}
