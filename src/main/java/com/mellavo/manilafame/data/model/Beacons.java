package com.mellavo.manilafame.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

/**
 * A beacon region under "beacons": identifier, proximity UUID, major and minor.
 */
public class Beacons {

    private static final String KEY_NODE = "beacons";

    public String identifier;
    public String uuid;
    public long major;
    public long minor;

    /**
     * The listener stays attached until it is removed through the returned reference.
     */
    public static DatabaseReference query(DatabaseReference firebaseRoot, ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(KEY_NODE);
        databaseReference.addValueEventListener(valueEventListener);
        return databaseReference;
    }

    /** Null for a child that is no object, which ScheduleFragment skips. */
    public static Beacons parse(DataSnapshot dataSnapshot) {
        if (!dataSnapshot.hasChildren()) return null;
        Beacons beacons = new Beacons();
        beacons.identifier = EESYJsonParser.toString(dataSnapshot, "identifier");
        beacons.uuid = EESYJsonParser.toString(dataSnapshot, "uuid");
        beacons.major = EESYJsonParser.toLong(dataSnapshot, "major");
        beacons.minor = EESYJsonParser.toLong(dataSnapshot, "minor");
        return beacons;
    }

    public String print() {
        return "identifier:" + identifier + "|uuid:" + uuid + "|major:" + major + "|minor:" + minor + "***";
    }
}
