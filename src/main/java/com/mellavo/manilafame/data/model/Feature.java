/*
 * Describes one feature toggle (billing, id, on/off status and title) stored in the Realtime
 * Database under features. Four query methods attach persistent listeners, either to the features
 * node or to one of its three settings sub-nodes, and return the reference they listened on. The
 * two parseFeature overloads build a Feature from a JSONObjectWrapper or from a DataSnapshot and
 * log the result.
 */
package com.mellavo.manilafame.data.model;

import android.content.Context;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

public class Feature implements Serializable {

    private static final String KEY_NODE = "features/";
    private static final String KEY_USERADDEDINFO_NODE = "features/userAddedInfo";
    private static final String KEY_PROFSETTINGS_NODE = "features/profSettings";
    private static final String KEY_INFOSETTINGS_NODE = "features/infoSettings";

    public long billing;
    public String id;
    public boolean status;
    public String title;

    public Feature() {
    }

    /**
     * A null wrapper returns early, leaving status false, billing 0 and the strings null.
     * Otherwise billing defaults to 1 and status to false.
     */
    public Feature(JSONObjectWrapper objectWrapper) {
        if (objectWrapper == null) return;

        billing = objectWrapper.get("billing", 1);
        id = objectWrapper.get("id", "");
        status = objectWrapper.get("status", false);
        title = objectWrapper.get("title", "");
    }

    /**
     * addValueEventListener stays attached and fires on every change below features. Callers keep
     * the returned reference to detach the listener later.
     */
    public static DatabaseReference query(DatabaseReference databaseReference, ValueEventListener valueEventListener) {
        DatabaseReference childReference = databaseReference.child(KEY_NODE);
        childReference.addValueEventListener(valueEventListener);
        return childReference;
    }

    public static DatabaseReference queryInfoSettings(DatabaseReference databaseReference, ValueEventListener valueEventListener) {
        DatabaseReference childReference = databaseReference.child(KEY_INFOSETTINGS_NODE);
        childReference.addValueEventListener(valueEventListener);
        return childReference;
    }

    public static DatabaseReference queryProfSettings(DatabaseReference databaseReference, ValueEventListener valueEventListener) {
        DatabaseReference childReference = databaseReference.child(KEY_PROFSETTINGS_NODE);
        childReference.addValueEventListener(valueEventListener);
        return childReference;
    }

    public static DatabaseReference queryUserAddedInfo(DatabaseReference databaseReference, ValueEventListener valueEventListener) {
        DatabaseReference childReference = databaseReference.child(KEY_USERADDEDINFO_NODE);
        childReference.addValueEventListener(valueEventListener);
        return childReference;
    }

    /**
     * Unlike the constructor, billing falls back to -1 here, so a wrapper without billing gives -1
     * rather than 1. The wrapper must be non-null because it is read without a guard.
     */
    public static Feature parseFeature(Context context, JSONObjectWrapper objectWrapper) {
        Feature feature = new Feature();
        feature.billing = objectWrapper.get("billing", -1);
        feature.id = objectWrapper.get("id", "");
        feature.status = objectWrapper.get("status", false);
        feature.title = objectWrapper.get("title", "");

        DebugLog.w(context, "parseFeature billing:" + feature.billing + "|id:" + feature.id + "|status:" + feature.status + "|title:" + feature.title + "***");

        return feature;
    }

    /**
     * The id is read from an id child of the snapshot, not from the snapshot's key.
     */
    public static Feature parseFeature(Context context, DataSnapshot dataSnapshot) {
        Feature feature = new Feature();
        feature.billing = EESYJsonParser.toLong(dataSnapshot, "billing");
        feature.id = EESYJsonParser.toString(dataSnapshot, "id");
        feature.status = EESYJsonParser.toBool(dataSnapshot, "status");
        feature.title = EESYJsonParser.toString(dataSnapshot, "title");

        DebugLog.w(context, "parseFeature billing:" + feature.billing + "|id:" + feature.id + "|status:" + feature.status + "|title:" + feature.title + "***");

        return feature;
    }
}
