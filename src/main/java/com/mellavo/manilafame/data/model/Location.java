/*
 * Holds an event location as three strings (venue, address and coordinates) and converts it to and
 * from a JSONObjectWrapper with those same keys.
 */
package com.mellavo.manilafame.data.model;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Location implements Serializable {

    public String venue;
    public String address;
    public String coordinates;

    public Location() {
    }

    /**
     * A null wrapper leaves all three fields null. Otherwise each key is read with an empty-string
     * default.
     */
    public Location(JSONObjectWrapper objectWrapper) {
        if (objectWrapper == null) return;

        address = objectWrapper.get("address", "");
        coordinates = objectWrapper.get("coordinates", "");
        venue = objectWrapper.get("venue", "");
    }

    /**
     * Returns null on JSONException, so callers must check for null.
     */
    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper objectWrapper = new JSONObjectWrapper();
            objectWrapper.put("address", address);
            objectWrapper.put("coordinates", coordinates);
            objectWrapper.put("venue", venue);
            return objectWrapper;
        } catch (JSONException e) {
            return null;
        }
    }
}
