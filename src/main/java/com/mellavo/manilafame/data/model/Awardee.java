/*
 * Reads the awardee entries under info/awardee. queryList attaches a value listener ordered by
 * billing, and the caller turns each child snapshot into an Awardee with parse. To stop updates,
 * the caller removes the same listener through the returned reference.
 */
package com.mellavo.manilafame.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

/**
 * An awardee under info/awardee, listed like the experts.
 */
@IgnoreExtraProperties
public class Awardee {

    private static final String AWARDEE_KEY_NODE = "info/awardee";

    public String name;
    public String description;
    public String imageLink;

    /**
     * The listener stays attached; children arrive in ascending billing order. The returned
     * reference is the unordered node.
     */
    public static DatabaseReference queryList(DatabaseReference databaseReference, ValueEventListener valueEventListener) {
        DatabaseReference childReference = databaseReference.child(AWARDEE_KEY_NODE);
        // The order only applies when the listener iterates getChildren. Children with no billing
        // value come before those that have one.
        childReference.orderByChild("billing").addValueEventListener(valueEventListener);
        return childReference;
    }

    public static Awardee parse(DataSnapshot dataSnapshot) {
        Awardee awardee = new Awardee();
        awardee.name = EESYJsonParser.toString(dataSnapshot, "name");
        awardee.description = EESYJsonParser.toString(dataSnapshot, "description");
        awardee.imageLink = EESYJsonParser.toString(dataSnapshot, "imageLink");
        return awardee;
    }
}
