// Stand-in for the eesylib snapshot parser: typed reads of a DataSnapshot's children, with defaults. Not the real library.
package com.mellavo.eesylib.util;

import com.google.firebase.database.DataSnapshot;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class EESYJsonParser {

    /** The child's value as text; null when the child is absent. */
    public static String toString(DataSnapshot dataSnapshot, String key) {
        return toString(dataSnapshot, key, null);
    }

    public static String toString(DataSnapshot dataSnapshot, String key, String defaultValue) {
        Object value = dataSnapshot.child(key).getValue();
        return value != null ? String.valueOf(value) : defaultValue;
    }

    /** The child's value as a number (numeric text included); 0 when absent or not a number. */
    public static long toLong(DataSnapshot dataSnapshot, String key) {
        Object value = dataSnapshot.child(key).getValue();
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value != null ? (long) Double.parseDouble(value.toString().trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(DataSnapshot dataSnapshot, String key) {
        return (int) toLong(dataSnapshot, key);
    }

    public static boolean toBool(DataSnapshot dataSnapshot, String key) {
        return toBool(dataSnapshot, key, false);
    }

    /** The child's value as a flag (text "true"/"false" included); defaultValue when absent or neither. */
    public static boolean toBool(DataSnapshot dataSnapshot, String key, boolean defaultValue) {
        Object value = dataSnapshot.child(key).getValue();
        if (value instanceof Boolean) return (Boolean) value;
        if (value != null && (value.toString().equalsIgnoreCase("true") || value.toString().equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(value.toString());
        }
        return defaultValue;
    }

    /** The snapshot's whole value as a JSON object; throws when it holds no object. */
    public static JSONObject toJsonObject(DataSnapshot dataSnapshot) throws JSONException {
        Object value = dataSnapshot.getValue();
        if (!(value instanceof Map)) throw new JSONException("Not a JSON object: " + value);
        return new JSONObject((Map<?, ?>) value);
    }
}
