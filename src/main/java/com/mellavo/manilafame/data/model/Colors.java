/*
 * Colors holds five colour strings read from the single color node, and query keeps a listener on
 * that node so parse can rebuild the object whenever the values change.
 */
package com.mellavo.manilafame.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

public class Colors implements Serializable {

    private static final String KEY_NODE = "color";

    public String primaryColor;
    public String secondaryColor;
    public String onGoingColor;
    public String headerTitleColor;
    public String headerLabelColor;

    /**
     * Fires with the current colours and again on each update until it is removed through the
     * returned reference.
     */
    public static DatabaseReference query(DatabaseReference firebaseRoot,
                                          ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(KEY_NODE);
        databaseReference.addValueEventListener(valueEventListener);
        return databaseReference;
    }

    /**
     * Only these five children are read; any other children of the node are ignored. The strings
     * are stored as given, with no conversion to colour values.
     */
    public static Colors parse(DataSnapshot dataSnapshot) {
        Colors colors = new Colors();
        colors.primaryColor = EESYJsonParser.toString(dataSnapshot, "primaryColor");
        colors.secondaryColor = EESYJsonParser.toString(dataSnapshot, "secondaryColor");
        colors.onGoingColor = EESYJsonParser.toString(dataSnapshot, "onGoingColor");
        colors.headerTitleColor = EESYJsonParser.toString(dataSnapshot, "headerTitleColor");
        colors.headerLabelColor = EESYJsonParser.toString(dataSnapshot, "headerLabelColor");
        return colors;
    }
}
