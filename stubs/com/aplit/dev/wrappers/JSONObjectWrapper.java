// Stand-in for the aplit JSON wrapper: a JSONObject with getters that fall back to a given default. Not the real library.
package com.aplit.dev.wrappers;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectWrapper extends JSONObject {

    public JSONObjectWrapper() {
    }

    public JSONObjectWrapper(String json) throws JSONException {
        super(json);
    }

    public JSONObjectWrapper(JSONObject object) throws JSONException {
        super(object.toString());
    }

    /** True when the text parses as a JSON object. */
    public static boolean isValid(String json) {
        if (json == null) return false;
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public String get(String name, String defaultValue) {
        return isNull(name) ? defaultValue : optString(name, defaultValue);
    }

    public int get(String name, int defaultValue) {
        return optInt(name, defaultValue);
    }

    public long get(String name, long defaultValue) {
        return optLong(name, defaultValue);
    }

    public boolean get(String name, boolean defaultValue) {
        return optBoolean(name, defaultValue);
    }

    /** The object under name, or defaultValue when there is none. */
    public JSONObjectWrapper get(String name, JSONObjectWrapper defaultValue) {
        JSONObjectWrapper value = toWrapper(opt(name));
        return value != null ? value : defaultValue;
    }

    static JSONObjectWrapper toWrapper(Object value) {
        if (value instanceof JSONObjectWrapper) return (JSONObjectWrapper) value;
        if (!(value instanceof JSONObject)) return null;
        try {
            return new JSONObjectWrapper((JSONObject) value);
        } catch (JSONException e) {
            return null;
        }
    }
}
