/*
 * CamFilter maps entries under the camfilter Firebase node to an id, a port and a thumb string.
 * query listens to the whole node and queryByKey listens to one child, both continuously, and
 * parse turns each delivered snapshot into an object.
 */
package com.mellavo.manilafame.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class CamFilter implements Serializable {

    public static final String CHILD_KEY_F0 = "camF0";
    public static final String CHILD_KEY_F1 = "camF1";
    public static final String CHILD_KEY_F2 = "camF2";
    public static final String CHILD_KEY_F3 = "camF3";
    public static final String CHILD_KEY_F4 = "camF4";

    private static final String KEY_NODE = "camfilter";

    public String id;
    public String port;
    public String thumb;

    /**
     * The listener stays attached and fires again on each change below camfilter until the caller
     * removes it from the returned reference.
     */
    public static DatabaseReference query(DatabaseReference firebaseRoot,
                                          ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(KEY_NODE);
        databaseReference.addValueEventListener(valueEventListener);
        return databaseReference;
    }

    /**
     * Unlike the one-shot queryByKey helpers in the other models, this one keeps listening after
     * the first result.
     */
    public static DatabaseReference queryByKey(DatabaseReference firebaseRoot,
                                               String key, ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(KEY_NODE).child(key);
        databaseReference.addValueEventListener(valueEventListener);
        return databaseReference;
    }

    public static CamFilter parse(DataSnapshot dataSnapshot) {
        CamFilter camFilter = new CamFilter();
        // id is read from a child field named "id", not from the snapshot key.
        camFilter.id = EESYJsonParser.toString(dataSnapshot, "id");
        camFilter.port = EESYJsonParser.toString(dataSnapshot, "port");
        camFilter.thumb = EESYJsonParser.toString(dataSnapshot, "thumb");
        return camFilter;
    }
}
