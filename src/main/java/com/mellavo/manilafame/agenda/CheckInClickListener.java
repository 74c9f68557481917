/*
 * Handles the check-in popup's button by posting the signed-in user's details to the current
 * event's registration form URL. It reads the first User from the fragment's Realm and the event
 * from the host activity, which it casts to FirebaseActivity. It sends the post through
 * PostDataTask with a CheckInDataTaskCallback. If any precondition fails, the click does nothing
 * and no message is shown.
 */
package com.mellavo.manilafame.agenda;

import android.content.DialogInterface;

import com.aplit.dev.utilities.FormatUtility;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.data.PostDataTask;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.SheetsUtil;

import java.io.UnsupportedEncodingException;

class CheckInClickListener implements DialogInterface.OnClickListener {

    final BeaconMonitorListener listener;

    CheckInClickListener(BeaconMonitorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            User user = listener.fragment.userRealm.where(User.class).findFirst();
            // Requires a stored user, an attached activity, an event and a non-blank form URL. The
            // checks run in this order, so the cast is never reached when the activity is null.
            if (user != null &&
                    listener.fragment.getActivity() != null &&
                    ((FirebaseActivity)listener.fragment.getActivity()).event != null &&
                    FormatUtility.isValidTrim(((FirebaseActivity)listener.fragment.getActivity()).event.formRegistrationUrl)) {
                String url = ((FirebaseActivity)listener.fragment.getActivity()).event.formRegistrationUrl;

                // The body is built as key followed by value for name, email, company and contact
                // number. Only the last value is appended with the flag set to true.
                String body = SheetsUtil.KEY_SESSION_NAME + AppUtils.appendUrlValue(user.getFullName(), false) +
                        SheetsUtil.KEY_SESSION_EMAIL + AppUtils.appendUrlValue(user.getEmail(), false) +
                        SheetsUtil.KEY_SESSION_COMPANY + AppUtils.appendUrlValue(user.getCompany(), false) +
                        SheetsUtil.KEY_SESSION_CONTACTNO + AppUtils.appendUrlValue(user.getContactNumber(), true);
                DebugLog.w(listener.fragment.getActivity(), "body:" + body + "***");

                PostDataTask postDataTask =
                        new PostDataTask(new CheckInDataTaskCallback(this));
                //noinspection ResultOfMethodCallIgnored
                postDataTask.execute(url, body);
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding a value fails, nothing is posted and the user sees no error.
            e.printStackTrace();
        }
    }
}
