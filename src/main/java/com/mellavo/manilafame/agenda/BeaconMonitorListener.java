/*
 * Logs when a beacon region is entered or left, and on entry asks the user to check in through a
 * one-button popup. The popup's button gets a CheckInClickListener that wraps this listener. The
 * fragment, application and dateKey held here are read later by that click listener and by its
 * success callback, which uses app and dateKey to stop beacon prompts and mark the day registered.
 * Exits are only logged.
 */
package com.mellavo.manilafame.agenda;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.ui.UIUtils;

import java.util.List;

class BeaconMonitorListener implements BeaconManager.BeaconMonitoringListener {

    final ScheduleFragment fragment;
    final MainApp app;
    final String dateKey;

    BeaconMonitorListener(ScheduleFragment fragment, MainApp application, String dateKey) {
        this.fragment = fragment;
        this.app = application;
        this.dateKey = dateKey;
    }

    @Override
    public void onEnteredRegion(BeaconRegion beaconRegion, List<Beacon> list) {
        // Both the region and the beacon list may be null, so each is printed as "NULL" rather
        // than dereferenced.
        DebugLog.w(fragment.getActivity(), "onEnteredRegion beaconRegion:" +
                (beaconRegion != null ? beaconRegion.getIdentifier() + ":" + beaconRegion.getProximityUUID() + ":" + beaconRegion.getMajor() + ":" + beaconRegion.getMinor() : "NULL") + "|beaconsSize:" +
                (list != null ? list.size() : "NULL") + "***");


        // The popup is shown on every entry event. This listener does not check whether the user
        // already checked in.
        UIUtils.createOneButtonPopup(fragment.getActivity(),
                "Check In",
                "Hi!, You need to check in before attending this event.",
                new CheckInClickListener(this),
                "Check me in!")
            .show();
    }

    @Override
    public void onExitedRegion(BeaconRegion beaconRegion) {
        DebugLog.w(fragment.getActivity(), "onExitedRegion beaconRegion:" +
                (beaconRegion != null ? beaconRegion.getIdentifier() + ":" + beaconRegion.getProximityUUID() + ":" + beaconRegion.getMajor() + ":" + beaconRegion.getMinor() : "NULL") + "***");
    }
}
