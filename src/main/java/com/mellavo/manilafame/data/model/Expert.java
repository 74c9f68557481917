/*
 * Holds one expert's profile and moves it between three forms: a JSONObjectWrapper (the wrapper
 * constructor and getJSONObject, using the same eight keys), a Firebase DataSnapshot (parse), and
 * the Realtime Database node info/expert, where the static query methods attach listeners. The
 * queries either keep listening or fire once, and they order children by billing. Sorter gives the
 * same ascending order for lists held in memory.
 */
package com.mellavo.manilafame.data.model;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;

@IgnoreExtraProperties
public class Expert implements Serializable {

    /**
     * Path under the caller's reference where the experts live; every query method starts from
     * here.
     */
    private static final String EXPERT_KEY_NODE = "info/expert";
    public static final String KEY_AGENDA_EXPERT_NODE = "expert";

    public String id;
    public String name;
    public String affiliation;
    public String description;
    public String imageLink;
    public long billing;
    public String role;
    /**
     * Starts true, so an expert built from a null wrapper or with the no-arg constructor counts as
     * ratable.
     */
    public boolean isRatable = true;

    public Expert() {
    }

    /**
     * A null wrapper returns early, which leaves the strings null, billing 0 and isRatable true.
     * Otherwise each key is read with a default: empty strings, true for isRatable and 1 for
     * billing.
     */
    public Expert(JSONObjectWrapper objectWrapper) {
        if (objectWrapper == null) return;

        id = objectWrapper.get("id", "");
        name = objectWrapper.get("name", "");
        affiliation = objectWrapper.get("affiliation", "");
        description = objectWrapper.get("description", "");
        imageLink = objectWrapper.get("imageLink", "");
        role = objectWrapper.get("role", "");
        isRatable = objectWrapper.get("isRatable", true);
        billing = objectWrapper.get("billing", 1);
    }

    /**
     * Writes the same keys the wrapper constructor reads, so the result can rebuild an equal
     * Expert. Returns null if a put throws JSONException, so callers must check for null.
     */
    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper objectWrapper = new JSONObjectWrapper();
            objectWrapper.put("id", id);
            objectWrapper.put("name", name);
            objectWrapper.put("affiliation", affiliation);
            objectWrapper.put("description", description);
            objectWrapper.put("imageLink", imageLink);
            objectWrapper.put("role", role);
            objectWrapper.put("isRatable", isRatable);
            objectWrapper.put("billing", billing);
            return objectWrapper;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keeps the listener attached, so it fires again on every change, with children ordered by
     * billing. The returned reference points at info/expert itself, not at the ordered query.
     */
    public static DatabaseReference queryList(DatabaseReference databaseReference, ValueEventListener valueEventListener) {
        DatabaseReference childReference = databaseReference.child(EXPERT_KEY_NODE);
        childReference.orderByChild("billing").addValueEventListener(valueEventListener);
        return childReference;
    }

    public static DatabaseReference queryListOnce(DatabaseReference databaseReference, ValueEventListener valueEventListener) {
        DatabaseReference childReference = databaseReference.child(EXPERT_KEY_NODE);
        childReference.orderByChild("billing").addListenerForSingleValueEvent(valueEventListener);
        return childReference;
    }

    /**
     * Reads the single expert at info/expert/<key> once, with no ordering.
     */
    public static DatabaseReference queryListByKey(DatabaseReference databaseReference, String key, ValueEventListener valueEventListener) {
        DatabaseReference childReference = databaseReference.child(EXPERT_KEY_NODE).child(key);
        childReference.addListenerForSingleValueEvent(valueEventListener);
        return childReference;
    }

    public static class Sorter implements Comparator<Expert> {

        @Override public int compare(Expert expert, Expert expert2) {
            if (expert != null && expert2 != null) {
                // Billing 3 against 7 gives -4, so the lower billing sorts first. A null on either
                // side counts as equal.
                return (int)(expert.billing - expert2.billing);
            }
            return 0;
        }
    }

    public static Expert parse(DataSnapshot dataSnapshot) {
        Expert expert = new Expert();
        // The id comes from the snapshot's own key, not from a child field.
        expert.id = dataSnapshot.getKey();
        expert.name = EESYJsonParser.toString(dataSnapshot, "name");
        expert.affiliation = EESYJsonParser.toString(dataSnapshot, "affiliation");
        expert.description = EESYJsonParser.toString(dataSnapshot, "description");
        expert.imageLink = EESYJsonParser.toString(dataSnapshot, "imageLink");
        expert.billing = EESYJsonParser.toLong(dataSnapshot, "billing");
        expert.isRatable = EESYJsonParser.toBool(dataSnapshot, "isRatable", true);
        expert.role = EESYJsonParser.toString(dataSnapshot, "role");

        return expert;
    }
}
