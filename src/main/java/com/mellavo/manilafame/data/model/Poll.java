package com.mellavo.manilafame.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.util.List;

/**
 * A poll: its question and, under "options", its PollOptions. It lives at the path an event's
 * pollUrl or an agenda's pollKey names.
 */
public class Poll {

    public String id;
    public String question;
    public List<PollOption> options;

    /**
     * The id is the snapshot key. options is left for the caller to fill.
     */
    public static Poll parse(DataSnapshot dataSnapshot) {
        Poll poll = new Poll();
        poll.id = dataSnapshot.getKey();
        poll.question = EESYJsonParser.toString(dataSnapshot, "question");
        return poll;
    }

    /**
     * Follows the poll at the path key until the listener is removed through the returned
     * reference, which is the poll's own node.
     */
    public static DatabaseReference queryByKey(DatabaseReference firebaseRoot, String key,
                                               ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(key);
        databaseReference.addValueEventListener(valueEventListener);
        return databaseReference;
    }
}
