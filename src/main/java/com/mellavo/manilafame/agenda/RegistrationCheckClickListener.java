/*
 * Dialog click handler that reruns the fragment's registration check with the flag true, whichever
 * button is pressed.
 */
package com.mellavo.manilafame.agenda;

import android.content.DialogInterface;

class RegistrationCheckClickListener implements DialogInterface.OnClickListener {

    final ScheduleFragment fragment;

    RegistrationCheckClickListener(ScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.checkRegistrationRequirements(true);
    }
}
