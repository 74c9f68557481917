/*
 * Models one list filter (billing order, id, title, type and an enabled flag) stored under the
 * filter node. query keeps a listener on that node. parse turns a snapshot into a Filter and logs
 * it through print. The wrapper constructor and getJSONObject convert to and from the same five
 * keys.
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

import org.json.JSONException;

public class Filter implements Serializable {

    private static final String KEY_NODE = "filter";

    public int billing;
    public String filterId;
    public String filterTitle;
    public String filterType;
    public boolean enabled;

    /**
     * Filters start enabled. parse depends on this because it never reads enabled, so a parsed
     * filter is always enabled.
     */
    public Filter() {
        enabled = true;
    }

    public Filter(JSONObjectWrapper objectWrapper) {
        // Returning here bypasses the no-arg constructor, so a null wrapper gives enabled false,
        // billing 0 and null strings.
        if (objectWrapper == null) return;

        // A missing billing becomes -1 and a missing enabled becomes true.
        billing = objectWrapper.get("billing", -1);
        filterId = objectWrapper.get("filterId", "");
        filterTitle = objectWrapper.get("filterTitle", "");
        filterType = objectWrapper.get("filterType", "");
        enabled = objectWrapper.get("enabled", true);
    }

    public static DatabaseReference query(DatabaseReference databaseReference, ValueEventListener valueEventListener) {
        DatabaseReference childReference = databaseReference.child(KEY_NODE);
        childReference.addValueEventListener(valueEventListener);
        return childReference;
    }

    public static Filter parse(Context context, DataSnapshot dataSnapshot) {
        Filter filter = new Filter();
        filter.billing = EESYJsonParser.toInt(dataSnapshot, "billing");
        filter.filterId = EESYJsonParser.toString(dataSnapshot, "filterId");
        filter.filterTitle = EESYJsonParser.toString(dataSnapshot, "filterTitle");
        filter.filterType = EESYJsonParser.toString(dataSnapshot, "filterType");

        DebugLog.w(context, print(filter));

        return filter;
    }

    /**
     * Returns null if a put throws JSONException, so callers must check for null.
     */
    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper objectWrapper = new JSONObjectWrapper();
            objectWrapper.put("billing", billing);
            objectWrapper.put("filterId", filterId);
            objectWrapper.put("filterTitle", filterTitle);
            objectWrapper.put("filterType", filterType);
            objectWrapper.put("enabled", enabled);
            return objectWrapper;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * filter must be non-null. The string ends with *** in the same way as the Feature log line.
     */
    public static String print(Filter filter) {
        return "filter billing:" + filter.billing + "|filterId:" + filter.filterId + "|filterTitle:" + filter.filterTitle + "|filterType:" + filter.filterType + "|enabled:" + filter.enabled + "***";
    }
}
