/*
 * Exhibitor records live under info/exhibitor and come either from a Firebase snapshot or from a
 * row of a local SQLite Cursor, and each parse overload fills the same sixteen fields. The query
 * overloads differ by listener type: a ValueEventListener gets the whole list, ordered by
 * category, on every change, while a ChildEventListener gets events for one child at a time,
 * ordered by time. The queryByKey helpers read one exhibitor once, and queryByKeyOnce also keeps
 * that node synced locally. Sorter orders the parsed exhibitors by billing.
 */
package com.mellavo.manilafame.data.model;

import android.database.Cursor;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

@IgnoreExtraProperties
public class Exhibitor
        implements Serializable {

    /**
     * Same path as Company.EXHIBITOR_KEY_NODE.
     */
    public static final String EXHIBITOR_KEY_NODE = "info/exhibitor";

    public String id;
    public long billing;
    public String boothNumber;
    public String categoryLabel;
    public String contactNumber;
    public String country;
    public String description;
    public String email;
    public String feedbackUrl;
    public String firstName;
    public String lastName;
    public String logoUrl;
    public String material;
    public String name;
    public String telNumber;
    public String webUrl;

    public static Exhibitor parse(DataSnapshot dataSnapshot) {
        Exhibitor item = new Exhibitor();
        // The id comes from the snapshot key.
        item.id = dataSnapshot.getKey();
        // Read as a long so Sorter can compare it numerically.
        item.billing = EESYJsonParser.toLong(dataSnapshot, "billing");
        item.boothNumber = EESYJsonParser.toString(dataSnapshot, "boothNumber");
        item.categoryLabel = EESYJsonParser.toString(dataSnapshot, "categoryLabel");
        // contactNumber, country, firstName and lastName call the three-argument toString with an
        // empty string; the other fields use the two-argument form.
        item.contactNumber = EESYJsonParser.toString(dataSnapshot, "contactNumber", "");
        item.country = EESYJsonParser.toString(dataSnapshot, "country", "");
        item.description = EESYJsonParser.toString(dataSnapshot, "description");
        item.email = EESYJsonParser.toString(dataSnapshot, "email");
        item.feedbackUrl = EESYJsonParser.toString(dataSnapshot, "feedbackUrl");
        item.firstName = EESYJsonParser.toString(dataSnapshot, "firstName", "");
        item.lastName = EESYJsonParser.toString(dataSnapshot, "lastName", "");
        item.logoUrl = EESYJsonParser.toString(dataSnapshot, "logoUrl");
        item.material = EESYJsonParser.toString(dataSnapshot, "material");
        item.name = EESYJsonParser.toString(dataSnapshot, "name");
        item.telNumber = EESYJsonParser.toString(dataSnapshot, "telNumber");
        item.webUrl = EESYJsonParser.toString(dataSnapshot, "webUrl");
        return item;
    }

    /**
     * Returns null for a missing cursor or a position at or past getCount(). Otherwise it moves
     * the caller's cursor to that row. Columns use the exhibitor_ prefix, and billing is read with
     * getLong to match the long field.
     */
    public static Exhibitor parse(Cursor cursor, int position) {
        if ((cursor == null) ||
                (position >= cursor.getCount())) {
            return null;
        }
        cursor.moveToPosition(position);
        Exhibitor item = new Exhibitor();
        item.id = cursor.getString(cursor.getColumnIndex("exhibitor_id"));
        item.billing = cursor.getLong(cursor.getColumnIndex("exhibitor_billing"));
        item.boothNumber = cursor.getString(cursor.getColumnIndex("exhibitor_booth_number"));
        item.categoryLabel = cursor.getString(cursor.getColumnIndex("exhibitor_category_label"));
        item.contactNumber = cursor.getString(cursor.getColumnIndex("exhibitor_contact_number"));
        item.country = cursor.getString(cursor.getColumnIndex("exhibitor_country"));
        item.description = cursor.getString(cursor.getColumnIndex("exhibitor_description"));
        item.email = cursor.getString(cursor.getColumnIndex("exhibitor_email_address"));
        item.feedbackUrl = cursor.getString(cursor.getColumnIndex("exhibitor_\u0192eedback_url"));
        item.firstName = cursor.getString(cursor.getColumnIndex("exhibitor_first_name"));
        item.lastName = cursor.getString(cursor.getColumnIndex("exhibitor_last_name"));
        item.logoUrl = cursor.getString(cursor.getColumnIndex("exhibitor_logo_url"));
        item.material = cursor.getString(cursor.getColumnIndex("exhibitor_material"));
        item.name = cursor.getString(cursor.getColumnIndex("exhibitor_name"));
        item.telNumber = cursor.getString(cursor.getColumnIndex("exhibitor_tel_number"));
        item.webUrl = cursor.getString(cursor.getColumnIndex("exhibitor_web_url"));
        return item;
    }

    /**
     * Each change under info/exhibitor delivers the whole list again, ordered by category.
     */
    public static DatabaseReference query(DatabaseReference firebaseRoot,
            ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(EXHIBITOR_KEY_NODE);
        Query queryRef = databaseReference.orderByChild("category");
        queryRef.addValueEventListener(valueEventListener);
        return databaseReference;
    }

    /**
     * Same node, but events arrive for one child at a time (added, changed, removed or moved),
     * ordered by time.
     */
    public static DatabaseReference query(DatabaseReference firebaseRoot,
            ChildEventListener childEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(EXHIBITOR_KEY_NODE);
        Query queryRef = databaseReference.orderByChild("time");
        queryRef.addChildEventListener(childEventListener);
        return databaseReference;
    }

    /**
     * Shortcut that fills in EXHIBITOR_KEY_NODE as the root node.
     */
    public static DatabaseReference queryByKey(DatabaseReference firebaseRoot,
            String key,
            ValueEventListener valueEventListener) {
        return queryByKey(firebaseRoot,
                EXHIBITOR_KEY_NODE,
                key,
                valueEventListener);
    }

    /**
     * Reads rootNode/key a single time; the listener detaches after the first callback.
     */
    public static DatabaseReference queryByKey(DatabaseReference firebaseRoot,
            String rootNode,
            String key,
            ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(rootNode).child(key);
        databaseReference.addListenerForSingleValueEvent(valueEventListener);
        return databaseReference;
    }

    /**
     * keepSynced(true) keeps this node's local cache updated from the server even when no listener
     * is attached, so later reads can use fresh cached data. The listener itself still fires only
     * once.
     */
    public static DatabaseReference queryByKeyOnce(DatabaseReference firebaseRoot,
            String key,
            ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(EXHIBITOR_KEY_NODE).child(key);
        databaseReference.keepSynced(true);
        databaseReference.addListenerForSingleValueEvent(valueEventListener);
        return databaseReference;
    }

    /**
     * Sorts by ascending billing; a null on either side compares equal.
     */
    public static class Sorter implements Comparator<Exhibitor> {

        @Override
        public int compare(Exhibitor a, Exhibitor b) {
            if ((a == null)
                    || (b == null)) {
                return 0;
            } else {
                // Each billing is cast to int before subtracting. For example, 3 and 1 give 2, so
                // the first exhibitor sorts after the second.
                return (int) a.billing - (int) b.billing;
            }
        }
    }
}
