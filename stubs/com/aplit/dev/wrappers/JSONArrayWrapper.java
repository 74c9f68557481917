// Stand-in for the aplit JSON array wrapper: a JSONArray whose objects come back as JSONObjectWrappers. Not the real library.
package com.aplit.dev.wrappers;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayWrapper extends JSONArray {

    public JSONArrayWrapper() {
    }

    public JSONArrayWrapper(String json) throws JSONException {
        super(json);
    }

    public JSONArrayWrapper(JSONArray array) throws JSONException {
        super(array.toString());
    }

    /** True when the text parses as a JSON array. */
    public static boolean isValid(String json) {
        if (json == null) return false;
        try {
            new JSONArray(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The object at index, or null when there is none. */
    public JSONObjectWrapper getJSONObjectWrapper(int index) {
        return JSONObjectWrapper.toWrapper(opt(index));
    }
}
