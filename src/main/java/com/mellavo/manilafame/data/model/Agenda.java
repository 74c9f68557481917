/*
 * Converts an agenda session between three forms: a JSON wrapper, a Realtime Database snapshot and
 * live queries on the agenda node. The wrapper constructor reads the same keys that getJSONObject
 * writes, so an Agenda survives a round trip through JSON. parse builds an Agenda from one child
 * snapshot. The query methods attach a listener either to a timeStart range or to one child, then
 * return a DatabaseReference that the caller keeps for removing that same listener later.
 */
package com.mellavo.manilafame.data.model;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

import org.json.JSONException;

/**
 * A session under "agenda", keyed by its id. Times are in milliseconds; a missing end is -1.
 */
@IgnoreExtraProperties
public class Agenda implements Serializable {

    private static final String KEY_NODE = "agenda";
    /**
     * The constructor, getJSONObject, parse and queryRange all use this one key, so the stored
     * field and the ordering field always match.
     */
    private static final String KEY_TIME_START = "timeStart";

    public String id;
    public String program;
    public String room;
    public String pollKey;
    public long timeStart;
    /**
     * With this default, an Agenda built by the no-arg constructor and never given an end also
     * reads as having no end.
     */
    public long timeEnd = -1;

    /**
     * parse uses this no-arg constructor, and reflective mapping such as DataSnapshot.getValue
     * needs it.
     */
    public Agenda() {
    }

    /**
     * Reads the keys getJSONObject writes. A null wrapper leaves the defaults.
     */
    public Agenda(JSONObjectWrapper objectWrapper) {
        // With a null wrapper the string fields stay null rather than "", timeStart stays 0 and
        // timeEnd stays -1.
        if (objectWrapper == null) return;

        id = objectWrapper.get("id", "");
        program = objectWrapper.get("program", "");
        room = objectWrapper.get("room", "");
        pollKey = objectWrapper.get("pollKey", "");
        // A missing timeStart becomes 0, so the range queries treat that session as starting at
        // time zero.
        timeStart = objectWrapper.get(KEY_TIME_START, 0L);
        timeEnd = objectWrapper.get("timeEnd", -1L);
    }

    public long getTimeStart() {
        return timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    /**
     * Returns null if a put throws.
     */
    public JSONObjectWrapper getJSONObject() {
        // If any single put throws, the whole object is dropped, so callers get either every key
        // or null.
        try {
            JSONObjectWrapper objectWrapper = new JSONObjectWrapper();
            objectWrapper.put("id", id);
            objectWrapper.put("program", program);
            objectWrapper.put("room", room);
            objectWrapper.put("pollKey", pollKey);
            objectWrapper.put(KEY_TIME_START, timeStart);
            objectWrapper.put("timeEnd", timeEnd);
            return objectWrapper;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The id is the snapshot key. A missing timeEnd gives -1.
     */
    public static Agenda parse(DataSnapshot dataSnapshot) {
        Agenda agenda = new Agenda();
        // The id comes from the node key, so any "id" child stored inside the node is ignored.
        agenda.id = dataSnapshot.getKey();
        agenda.program = EESYJsonParser.toString(dataSnapshot, "program");
        agenda.room = EESYJsonParser.toString(dataSnapshot, "room");
        agenda.pollKey = EESYJsonParser.toString(dataSnapshot, "pollKey");
        agenda.timeStart = EESYJsonParser.toLong(dataSnapshot, KEY_TIME_START);
        // The hasChild check keeps a missing end at -1 instead of whatever toLong returns for an
        // absent child.
        agenda.timeEnd = dataSnapshot.hasChild("timeEnd") ? EESYJsonParser.toLong(dataSnapshot, "timeEnd") : -1;
        return agenda;
    }

    /**
     * Sessions starting within [start, end], in start order. The listener stays attached; the
     * returned reference is the plain node, where it is removed.
     */
    public static DatabaseReference query(DatabaseReference firebaseRoot, long start, long end,
                                          ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(KEY_NODE);
        // startAt and endAt are both inclusive, so with start 1000 and end 2000 a session whose
        // timeStart is exactly 2000 is delivered.
        queryRange(databaseReference, start, end).addValueEventListener(valueEventListener);
        return databaseReference;
    }

    public static DatabaseReference query(DatabaseReference firebaseRoot, long start, long end,
                                          ChildEventListener childEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(KEY_NODE);
        queryRange(databaseReference, start, end).addChildEventListener(childEventListener);
        return databaseReference;
    }

    private static Query queryRange(DatabaseReference databaseReference, long start, long end) {
        // Calling orderByChild first makes startAt and endAt compare timeStart values rather than
        // node keys, and makes children arrive in start order.
        return databaseReference.orderByChild(KEY_TIME_START).startAt(start).endAt(end);
    }

    /**
     * Follows agenda/<key> until the listener is removed through the returned reference.
     */
    public static DatabaseReference queryByKey(DatabaseReference firebaseRoot, String key,
                                               ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(KEY_NODE).child(key);
        databaseReference.addValueEventListener(valueEventListener);
        return databaseReference;
    }
}
