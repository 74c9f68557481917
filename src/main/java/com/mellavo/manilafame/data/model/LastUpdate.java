/*
 * Carries a sync record (id, lastSync, updateTimestamp and userId) kept under
 * lastupdate/<nodeName> in the Realtime Database. query attaches a persistent listener to that
 * path, and parse copies the four fields out of a snapshot.
 */
package com.mellavo.manilafame.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class LastUpdate implements Serializable {

    private static final String KEY_NODE = "lastupdate";
    /**
     * These values can be passed as nodeName to query; for example, KEY_NODE_AGENDA gives the path
     * lastupdate/agenda.
     */
    public static final String KEY_NODE_AGENDA = "agenda";
    public static final String KEY_NODE_TABS = "tabs";
    public static final String KEY_NODE_PROPERTIES = "properties";
    public static final String KEY_NODE_FEATURES = "features";

    public String id;
    public String lastSync;
    public long updateTimestamp;
    public String userId;

    public LastUpdate() {
    }

    /**
     * The listener stays attached and fires on each change at that path. The returned reference is
     * the one it was added to, so callers can detach it there.
     */
    public static DatabaseReference query(DatabaseReference databaseReference, ValueEventListener valueEventListener, String nodeName) {
        DatabaseReference childReference = databaseReference.child(KEY_NODE).child(nodeName);
        childReference.addValueEventListener(valueEventListener);
        return childReference;
    }

    public static LastUpdate parse(DataSnapshot dataSnapshot) {
        LastUpdate lastUpdate = new LastUpdate();
        lastUpdate.id = EESYJsonParser.toString(dataSnapshot, "id");
        lastUpdate.lastSync = EESYJsonParser.toString(dataSnapshot, "lastSync");
        lastUpdate.updateTimestamp = EESYJsonParser.toLong(dataSnapshot, "updateTimestamp");
        lastUpdate.userId = EESYJsonParser.toString(dataSnapshot, "userId");
        return lastUpdate;
    }
}
