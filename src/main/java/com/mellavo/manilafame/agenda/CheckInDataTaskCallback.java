package com.mellavo.manilafame.agenda;

import com.mellavo.manilafame.data.DataTaskCallback;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

/**
 * Handles the result of the check-in post.
 */
class CheckInDataTaskCallback implements DataTaskCallback {

    final CheckInClickListener clickListener;

    CheckInDataTaskCallback(CheckInClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess() {
        // On success, beacon prompts stop and dateKey is marked registered before the confirmation
        // popup, which shows only while the fragment still has an activity. Failure is silent and
        // leaves notifications enabled.
        clickListener.listener.app.disableBeaconNotifications();
        PreferencesWrapper.setRegistered(
                clickListener.listener.app,
                clickListener.listener.dateKey);
        if (clickListener.listener.fragment.getActivity() != null)
            UIUtils.createOneButtonPopup(clickListener.listener.fragment.getActivity(),
                    "Check In",
                    "Success! You've checked in!", null)
                    .show();
    }

    @Override
    public void onFailure() {

    }
}
