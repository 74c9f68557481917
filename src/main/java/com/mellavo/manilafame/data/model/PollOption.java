package com.mellavo.manilafame.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.util.Map;

/**
 * One answer of a poll, under <poll>/options/<id>. responses maps each voter's user id to true,
 * and responseCount is kept equal to its size.
 */
@IgnoreExtraProperties
public class PollOption {

    private static final String KEY_NODE = "options";

    @Exclude
    public String id;
    public String title;
    public int responseCount;
    public Map<String, Boolean> responses;

    /**
     * The id is the snapshot key. responses is not read; callers look at the snapshot's
     * "responses" child.
     */
    public static PollOption parse(DataSnapshot dataSnapshot) {
        PollOption option = new PollOption();
        option.id = dataSnapshot.getKey();
        option.title = EESYJsonParser.toString(dataSnapshot, "title");
        option.responseCount = EESYJsonParser.toInt(dataSnapshot, "responseCount");
        return option;
    }

    /**
     * Follows the options of the poll at pollReference until the listener is removed through
     * the returned reference.
     */
    public static DatabaseReference query(DatabaseReference pollReference, ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = pollReference.child(KEY_NODE);
        databaseReference.addValueEventListener(valueEventListener);
        return databaseReference;
    }
}
