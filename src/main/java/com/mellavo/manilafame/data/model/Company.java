/*
 * Company parses any of three Firebase lists (design team, exhibitor and partner), which share one
 * record shape with numeric billing and category. query listens to whichever list path the caller
 * passes, ordered by category, and queryByKey fetches one record once. Sorter then orders the
 * parsed companies by billing. The exhibitor path is the same node that Exhibitor reads, so one
 * record can be parsed into either type.
 */
package com.mellavo.manilafame.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

@IgnoreExtraProperties
public class Company implements Serializable {

    /**
     * Pass one of these three paths as rootNode to query or queryByKey.
     */
    public static final String DESIGN_TEAM_KEY_NODE = "info/designTeam";
    public static final String EXHIBITOR_KEY_NODE = "info/exhibitor";
    public static final String PARTNER_KEY_NODE = "info/partner";

    public String id;
    public long billing;
    public long category;
    public String categoryLabel;
    public String description;
    public String feedbackUrl;
    public String logoUrl;
    public String name;
    public String webUrl;

    public static Company parse(DataSnapshot dataSnapshot) {
        Company company = new Company();
        // The record id is the Firebase key of the snapshot.
        company.id = dataSnapshot.getKey();
        // billing and category are read as longs, so Sorter compares them without any string
        // parsing.
        company.billing = EESYJsonParser.toLong(dataSnapshot, "billing");
        company.category = EESYJsonParser.toLong(dataSnapshot, "category");
        company.categoryLabel = EESYJsonParser.toString(dataSnapshot, "categoryLabel");
        company.description = EESYJsonParser.toString(dataSnapshot, "description");
        company.feedbackUrl = EESYJsonParser.toString(dataSnapshot, "feedbackUrl");
        company.logoUrl = EESYJsonParser.toString(dataSnapshot, "logoUrl");
        company.name = EESYJsonParser.toString(dataSnapshot, "name");
        company.webUrl = EESYJsonParser.toString(dataSnapshot, "webUrl");
        return company;
    }

    public static DatabaseReference query(DatabaseReference firebaseRoot, String rootNode,
                                          ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(rootNode);
        // Ordering by category only affects the order of children in the delivered snapshot;
        // Sorter later re-sorts by billing.
        Query queryRef = databaseReference.orderByChild("category");
        queryRef.addValueEventListener(valueEventListener);
        return databaseReference;
    }

    public static DatabaseReference queryByKey(DatabaseReference firebaseRoot,
            String rootNode, String key,
            ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(rootNode).child(key);
        // The listener fires once and then detaches, so edits made after the first read are not
        // seen.
        databaseReference.addListenerForSingleValueEvent(valueEventListener);
        return databaseReference;
    }

    public static class Sorter implements Comparator<Company> {

        /**
         * Sorts by ascending billing; for example, billing 2 against 5 returns -1. A null on
         * either side returns 0.
         */
        @Override
        public int compare(Company a, Company b) {
            if ((a == null)
                    || (b == null)) {
                return 0;
            } else if (a.billing < b.billing) {
                return -1;
            } else if (a.billing == b.billing) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
