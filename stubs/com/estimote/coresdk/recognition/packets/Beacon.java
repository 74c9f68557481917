// Stand-in for the Estimote SDK's beacon packet: beacons are a device, none are ever seen here. Not the real library.
package com.estimote.coresdk.recognition.packets;

public class Beacon {
}
