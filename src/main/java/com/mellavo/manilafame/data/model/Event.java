/*
 * Event holds the event-wide settings stored under the properties Firebase node: URLs, text,
 * dates, flags, counts, and nested Location and Stub objects. The JSONObjectWrapper constructor
 * and getJSONObject mirror each other and use the same keys, so a saved JSON copy can rebuild the
 * object. query keeps listening on the node, while queryOnce reads it a single time. Dates stay as
 * strings and are converted to milliseconds only when getStartDate or getEndDate is called.
 */
package com.mellavo.manilafame.data.model;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.TimeUtils;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Event implements Serializable {

    /**
     * All event settings live under this one child of the root.
     */
    private static final String KEY_NODE = "properties";

    public String formMyScheduleUrl;
    public String description;
    public String eventCode;
    public String eventUrl;
    public String feedbackUrl;
    public String formMaterialUrl;
    public String formRegistrationUrl;
    public String formSessionUrl;
    public String formSpeakerUrl;
    public String hashtag;
    public String bannerUrl;
    public String headerUrl;
    public String imagePoll;
    public String eventLogoUrl;
    public String startDate;
    public String endDate;
    public Location location;
    public String name;
    public String notifSheetKey;
    public String notifTopic;
    public String pollUrl;
    public boolean isRegistrationClosed;
    public String salesUrl;
    public String tagBoardUrl;
    /**
     * Defaults to 1, not 0, when the JSON lacks this key; tabs works the same way.
     */
    public int framesCount;
    public int tabs;
    public boolean willRateEESY;
    public boolean isPollActivated;
    public boolean isPollImageEnabled;
    public String ptcDesc;
    public String ptcLogoUrl;
    public String ptcName;
    public String ptcUrl;
    public String privacyPolicyUrl;
    public String termsOfServiceUrl;
    /**
     * Built from a single string; getJSONObject writes it back as the label, "|||", and the value.
     */
    public Stub stub;

    /**
     * Leaves every field at its Java default (null, 0 or false), unlike the wrapper constructor.
     */
    public Event() {
    }

    /**
     * A null wrapper returns early and leaves the Java defaults. Missing keys give empty strings,
     * false flags, and 1 for framesCount and tabs.
     */
    public Event(JSONObjectWrapper jsonObjectWrapper) {
        if (jsonObjectWrapper == null) {
            return;
        }

        formMyScheduleUrl = jsonObjectWrapper.get("formMyScheduleUrl", "");
        description = jsonObjectWrapper.get("description", "");
        eventCode = jsonObjectWrapper.get("eventCode", "");
        eventUrl = jsonObjectWrapper.get("eventUrl", "");
        feedbackUrl = jsonObjectWrapper.get("feedbackUrl", "");
        formMaterialUrl = jsonObjectWrapper.get("formMaterialUrl", "");
        formRegistrationUrl = jsonObjectWrapper.get("formRegistrationUrl", "");
        formSessionUrl = jsonObjectWrapper.get("formSessionUrl", "");
        formSpeakerUrl = jsonObjectWrapper.get("formSpeakerUrl", "");
        hashtag = jsonObjectWrapper.get("hashtag", "");
        bannerUrl = jsonObjectWrapper.get("bannerUrl", "");
        headerUrl = jsonObjectWrapper.get("headerUrl", "");
        imagePoll = jsonObjectWrapper.get("imagePoll", "");
        eventLogoUrl = jsonObjectWrapper.get("eventLogoUrl", "");
        startDate = jsonObjectWrapper.get("startDate", "");
        endDate = jsonObjectWrapper.get("endDate", "");
        // Passes an empty wrapper when "location" is absent, so location is never null after this
        // constructor.
        location = new Location(jsonObjectWrapper.get("location", new JSONObjectWrapper()));
        name = jsonObjectWrapper.get("name", "");
        notifSheetKey = jsonObjectWrapper.get("notifSheetKey", "");
        notifTopic = jsonObjectWrapper.get("notifTopic", "");
        pollUrl = jsonObjectWrapper.get("pollUrl", "");
        // The flag is read from and written to the "registrationUrl" key, so changing the key on
        // only one side breaks the round trip with getJSONObject.
        isRegistrationClosed = jsonObjectWrapper.get("registrationUrl", false);
        salesUrl = jsonObjectWrapper.get("salesUrl", "");
        tagBoardUrl = jsonObjectWrapper.get("tagBoardUrl", "");
        framesCount = jsonObjectWrapper.get("framesCount", 1);
        tabs = jsonObjectWrapper.get("tabs", 1);
        willRateEESY = jsonObjectWrapper.get("willRateEESY", false);
        isPollActivated = jsonObjectWrapper.get("isPollActivated", false);
        isPollImageEnabled = jsonObjectWrapper.get("isPollImageEnabled", false);
        // An absent "stub" gives Stub an empty string, so stub is also non-null here.
        stub = new Stub(jsonObjectWrapper.get("stub", new String()));
        ptcDesc = jsonObjectWrapper.get("ptcDesc", "");
        ptcLogoUrl = jsonObjectWrapper.get("ptcLogoUrl", "");
        ptcName = jsonObjectWrapper.get("ptcName", "");
        ptcUrl = jsonObjectWrapper.get("ptcUrl", "");
        privacyPolicyUrl = jsonObjectWrapper.get("privacyPolicyUrl", "");
        termsOfServiceUrl = jsonObjectWrapper.get("termsOfServiceUrl", "");
    }

    /**
     * The listener fires now and again after each change under properties until it is removed from
     * the returned reference.
     */
    public static DatabaseReference query(DatabaseReference firebaseRoot,
                                          ValueEventListener valueEventListener) {
        DatabaseReference eventInfoNode = firebaseRoot.child(KEY_NODE);
        eventInfoNode.addValueEventListener(valueEventListener);
        return eventInfoNode;
    }

    /**
     * Reads properties once, then the listener detaches.
     */
    public static DatabaseReference queryOnce(DatabaseReference firebaseRoot,
                                              ValueEventListener valueEventListener) {
        DatabaseReference eventInfoNode = firebaseRoot.child(KEY_NODE);
        eventInfoNode.addListenerForSingleValueEvent(valueEventListener);
        return eventInfoNode;
    }

    /**
     * Converts on each call through TimeUtils; the field keeps the original string.
     */
    public long getStartDate() {
        return TimeUtils.timestampToMillis(startDate);
    }

    public long getEndDate() {
        return TimeUtils.timestampToMillis(endDate);
    }

    /**
     * Writes every field under the key the wrapper constructor reads, so the output can feed that
     * constructor. Returns null if any put throws JSONException, so callers must handle null.
     */
    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();
            jsonObjectWrapper.put("formMyScheduleUrl", formMyScheduleUrl);
            jsonObjectWrapper.put("description", description);
            jsonObjectWrapper.put("eventCode", eventCode);
            jsonObjectWrapper.put("eventUrl", eventUrl);
            jsonObjectWrapper.put("feedbackUrl", feedbackUrl);
            jsonObjectWrapper.put("formMaterialUrl", formMaterialUrl);
            jsonObjectWrapper.put("formRegistrationUrl", formRegistrationUrl);
            jsonObjectWrapper.put("formSessionUrl", formSessionUrl);
            jsonObjectWrapper.put("formSpeakerUrl", formSpeakerUrl);
            jsonObjectWrapper.put("hashtag", hashtag);
            jsonObjectWrapper.put("bannerUrl", bannerUrl);
            jsonObjectWrapper.put("headerUrl", headerUrl);
            jsonObjectWrapper.put("imagePoll", imagePoll);
            jsonObjectWrapper.put("eventLogoUrl", eventLogoUrl);
            jsonObjectWrapper.put("startDate", startDate);
            jsonObjectWrapper.put("endDate", endDate);
            // A null location is written as an empty object, matching the constructor's fallback.
            jsonObjectWrapper.put("location", location != null ? location.getJSONObject() : new JSONObjectWrapper());
            jsonObjectWrapper.put("name", name);
            jsonObjectWrapper.put("notifSheetKey", notifSheetKey);
            jsonObjectWrapper.put("notifTopic", notifTopic);
            jsonObjectWrapper.put("pollUrl", pollUrl);
            jsonObjectWrapper.put("registrationUrl", isRegistrationClosed);
            jsonObjectWrapper.put("salesUrl", salesUrl);
            jsonObjectWrapper.put("tagBoardUrl", tagBoardUrl);
            jsonObjectWrapper.put("framesCount", framesCount);
            jsonObjectWrapper.put("tabs", tabs);
            jsonObjectWrapper.put("willRateEESY", willRateEESY);
            jsonObjectWrapper.put("isPollActivated", isPollActivated);
            jsonObjectWrapper.put("isPollImageEnabled", isPollImageEnabled);
            // For example, label "VIP" and value 5 give "VIP|||5"; a null stub gives "|||0".
            jsonObjectWrapper.put("stub", (stub != null ? stub.getLabel() : "") + "|||" + (stub != null ? stub.getValue() : 0));
            jsonObjectWrapper.put("ptcDesc", ptcDesc);
            jsonObjectWrapper.put("ptcLogoUrl", ptcLogoUrl);
            jsonObjectWrapper.put("ptcName", ptcName);
            jsonObjectWrapper.put("ptcUrl", ptcUrl);
            jsonObjectWrapper.put("privacyPolicyUrl", privacyPolicyUrl);
            jsonObjectWrapper.put("termsOfServiceUrl", termsOfServiceUrl);
            return jsonObjectWrapper;
        } catch (JSONException e) {
            return null;
        }
    }
}
