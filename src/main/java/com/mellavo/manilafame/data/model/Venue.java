/*
 * Holds a venue map entry with id, name and url that converts to and from a JSON wrapper, and can
 * be passed wherever Java serialization is used. Two helpers attach a database value listener
 * under an event reference and return the listened-to reference.
 */
package com.mellavo.manilafame.data.model;

import android.text.TextUtils;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Venue implements Serializable {

    /**
     * Child node that the second query overload listens under.
     */
    private static final String KEY_NODE = "maps";
    public static final String KEY_NODE_SCHEDULE = "schedule";
    public String id;
    public String name;
    public String url;

    public Venue() {

    }

    /**
     * A null wrapper leaves all three fields null; otherwise each key is read with "" as the
     * fallback.
     */
    public Venue(JSONObjectWrapper object) {

        if(object == null)
            return;

        this.id = object.get("id", "");
        this.name = object.get("name", "");
        this.url = object.get("url", "");
    }

    /**
     * Returns null instead of throwing when a put fails with JSONException.
     */
    public JSONObjectWrapper getJSONObject() {
        try{
            JSONObjectWrapper out =  new JSONObjectWrapper();
            out.put("id",this.id);
            out.put("name",this.name);
            out.put("url",this.url);
            return out;
        }catch(JSONException e){
            return null;
        }
    }

    /**
     * The listener stays attached until it is removed through the returned reference. An empty
     * schedId listens on the whole node.
     */
    public static DatabaseReference query(DatabaseReference mEventRef, String node, String schedId, ValueEventListener listener){
        DatabaseReference ref;

        if(TextUtils.isEmpty(schedId)){
            ref = mEventRef.child(node);
        }else{
            ref = mEventRef.child(node).child(schedId);
        }
        ref.addValueEventListener(listener);

        return ref;
    }

    /**
     * Works like the overload above with node fixed to "maps": an empty id listens on all maps,
     * otherwise on that one entry, and the listener stays attached until removed through the
     * returned reference.
     */
    public static DatabaseReference query(DatabaseReference mEventRef, String id, ValueEventListener listener){
        DatabaseReference ref;

        if(TextUtils.isEmpty(id)){
            ref = mEventRef.child(KEY_NODE);
        }else{
            ref = mEventRef.child(KEY_NODE).child(id);
        }
        ref.addValueEventListener(listener);

        return ref;
    }
}
