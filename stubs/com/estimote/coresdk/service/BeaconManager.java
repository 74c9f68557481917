// Stand-in for the Estimote SDK's beacon service: beacons are a device, so regions are only kept as monitored and no beacon is ever seen. Not the real library.
package com.estimote.coresdk.service;

import android.content.Context;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {

    public interface BeaconMonitoringListener {
        void onEnteredRegion(BeaconRegion beaconRegion, List<Beacon> beacons);

        void onExitedRegion(BeaconRegion beaconRegion);
    }

    private final Map<String, BeaconRegion> monitoredRegions = new HashMap<>();

    public BeaconManager(Context context) {
    }

    public void startMonitoring(BeaconRegion region) {
        monitoredRegions.put(region.getIdentifier(), region);
    }

    public void stopMonitoring(String regionIdentifier) {
        monitoredRegions.remove(regionIdentifier);
    }
}
