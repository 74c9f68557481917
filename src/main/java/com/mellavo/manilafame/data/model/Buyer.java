/*
 * Buyer records come from three sources: a signed-in User profile, a Firebase snapshot under
 * info/buyer, or a row of a local SQLite Cursor. Each parse overload copies the same nine string
 * fields from its source. The static query helpers attach listeners to Firebase nodes and hand
 * back the node reference, so the caller controls how long each listener lives. Sorter orders the
 * parsed buyers by numeric billing first and by full name after that.
 */
package com.mellavo.manilafame.data.model;

import android.database.Cursor;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

@IgnoreExtraProperties
public class Buyer
        implements Serializable {

    /**
     * Path below the Firebase root that queryList reads; the slash makes child() go down two
     * levels.
     */
    public static final String BUYER_KEY_NODE = "info/buyer";

    public String id;
    public String billing;
    public String companyName;
    public String contactNumber;
    public String email;
    public String firstName;
    public String fullName;
    public String imageLink;
    public String lastName;

    /**
     * Returns null for a missing profile or a role other than buyer, so callers must check the
     * result. Fields that User does not supply get fixed values: id and billing are "0" and the
     * image link is empty.
     */
    public static Buyer parse(User profile) {
        if (profile == null) {
            return null;
        }

        // The comparison ignores case, so "Buyer" and "BUYER" also pass.
        if (!profile.getRole().equalsIgnoreCase("buyer")) {
            return null;
        }

        Buyer buyer = new Buyer();
        buyer.id = "0";
        // "0" is all digits, so Sorter compares it numerically and it sorts before any positive
        // billing.
        buyer.billing = "0";
        buyer.companyName = profile.getCompany();
        buyer.contactNumber = profile.getContactNumber();
        buyer.email = profile.getEmail();
        buyer.firstName = profile.getFirstName();
        buyer.fullName = profile.getFullName();
        buyer.imageLink = "";
        buyer.lastName = profile.getLastName();

        return buyer;
    }

    public static Buyer parse(DataSnapshot dataSnapshot) {
        Buyer buyer = new Buyer();
        // The id is the snapshot's own key, not a child value.
        buyer.id = dataSnapshot.getKey();
        buyer.billing = EESYJsonParser.toString(dataSnapshot, "billing");
        buyer.companyName = EESYJsonParser.toString(dataSnapshot, "companyName");
        buyer.contactNumber = EESYJsonParser.toString(dataSnapshot, "contactNumber");
        buyer.email = EESYJsonParser.toString(dataSnapshot, "email");
        buyer.firstName = EESYJsonParser.toString(dataSnapshot, "firstName");
        buyer.fullName = EESYJsonParser.toString(dataSnapshot, "fullName");
        buyer.imageLink = EESYJsonParser.toString(dataSnapshot, "imageLink");
        buyer.lastName = EESYJsonParser.toString(dataSnapshot, "lastName");
        return buyer;
    }

    /**
     * Returns null when the cursor is missing or the position is at or past the row count.
     * Otherwise it moves the caller's cursor to that row as a side effect. Columns are looked up
     * by names with the buyer_ prefix.
     */
    public static Buyer parse(Cursor cursor, int position) {
        if ((cursor == null) ||
                (position >= cursor.getCount())) {
            return null;
        }
        cursor.moveToPosition(position);
        Buyer buyer = new Buyer();
        buyer.id = cursor.getString(cursor.getColumnIndex("buyer_id"));
        buyer.billing = cursor.getString(cursor.getColumnIndex("buyer_billing"));
        buyer.companyName = cursor.getString(cursor.getColumnIndex("buyer_company_name"));
        buyer.contactNumber = cursor.getString(cursor.getColumnIndex("buyer_contact_number"));
        buyer.email = cursor.getString(cursor.getColumnIndex("buyer_email_address"));
        buyer.firstName = cursor.getString(cursor.getColumnIndex("buyer_first_name"));
        buyer.fullName = cursor.getString(cursor.getColumnIndex("buyer_fullname"));
        buyer.imageLink = cursor.getString(cursor.getColumnIndex("buyer_image_link"));
        buyer.lastName = cursor.getString(cursor.getColumnIndex("buyer_last_name"));
        return buyer;
    }

    /**
     * Listens continuously on info/buyer with children ordered by billing. The listener fires once
     * with the current data and again on every change until it is removed. The method returns the
     * unordered node reference, not the Query.
     */
    public static DatabaseReference queryList(DatabaseReference firebaseRoot,
                                              ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(BUYER_KEY_NODE);
        Query queryRef = databaseReference.orderByChild("billing");
        queryRef.addValueEventListener(valueEventListener);
        return databaseReference;
    }

    /**
     * Attaches the listener straight to the reference passed in, with no child path or ordering,
     * so the caller chooses the node.
     */
    public static DatabaseReference queryListDirect(DatabaseReference firebaseRoot,
                                              ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot;
        databaseReference.addValueEventListener(valueEventListener);
        return databaseReference;
    }

    /**
     * nodeId is resolved relative to firebaseRoot, and children are ordered by "category".
     */
    public static DatabaseReference query(DatabaseReference firebaseRoot,
                                          String nodeId, ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(nodeId);
        Query queryRef = databaseReference.orderByChild("category");
        queryRef.addValueEventListener(valueEventListener);
        return databaseReference;
    }

    /**
     * The listener is called once with rootNode/key and then detached, so later changes are not
     * delivered.
     */
    public static DatabaseReference queryByKey(DatabaseReference firebaseRoot,
            String rootNode, String key,
            ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(rootNode).child(key);
        databaseReference.addListenerForSingleValueEvent(valueEventListener);
        return databaseReference;
    }

    /**
     * Sorts in ascending order; a null entry compares equal to anything.
     */
    public static class Sorter implements Comparator<Buyer> {

        @Override
        public int compare(Buyer a, Buyer b) {
            if ((a == null)
                    || (b == null)) {
                return 0;
            } else if ((a.billing != null)
                    && (b.billing != null)
                    && a.billing.matches("[0-9]+")
                    && b.billing.matches("[0-9]+")
                    && (!Integer.valueOf(a.billing).equals(Integer.valueOf(b.billing)))) {
                // The numeric path runs only when both billings are all digits and differ. For
                // example, "2" against "10" gives 2 - 10 = -8, so 2 comes first, whereas a string
                // compare would put "10" first. Equal billings fall through to the name
                // comparison.
                return Integer.valueOf(a.billing) - Integer.valueOf(b.billing);
            } else if ((a.fullName != null)
                    && (b.fullName != null)) {
                // Falls back to the full name, ignoring case, so "alice" and "Alice" compare
                // equal.
                return a.fullName.compareToIgnoreCase(b.fullName);
            }
            // Reached when billing cannot decide the order and at least one full name is null.
            return 0;
        }
    }
}
