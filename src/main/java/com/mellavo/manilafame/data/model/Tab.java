package com.mellavo.manilafame.data.model;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * One schedule tab under "tabs": its day ("yyyy-MM-dd"), title, page kind (billing 1 is the
 * exhibitors page) and registration window ("M/d/yyyy HH:mm").
 */
public class Tab {

    private static final String KEY_NODE = "tabs";

    public long billing;
    public String date;
    public String title;
    public String registrationStartTime;
    public String registrationEndTime;

    /**
     * The listener stays attached until it is removed through the returned reference.
     */
    public static DatabaseReference query(DatabaseReference firebaseRoot, ValueEventListener valueEventListener) {
        DatabaseReference databaseReference = firebaseRoot.child(KEY_NODE);
        databaseReference.addValueEventListener(valueEventListener);
        return databaseReference;
    }

    /**
     * objectWrapper must not be null. Missing keys become "" and a missing billing -1.
     */
    public static Tab parse(JSONObjectWrapper objectWrapper) {
        Tab tab = new Tab();
        tab.billing = objectWrapper.get("billing", -1);
        tab.date = objectWrapper.get("date", "");
        tab.title = objectWrapper.get("title", "");
        tab.registrationStartTime = objectWrapper.get("registrationStartTime", "");
        tab.registrationEndTime = objectWrapper.get("registrationEndTime", "");
        return tab;
    }

    public String print() {
        return "tab billing:" + billing + "|date:" + date + "|title:" + title + "|registrationStartTime:" + registrationStartTime + "|registrationEndTime:" + registrationEndTime + "***";
    }
}
