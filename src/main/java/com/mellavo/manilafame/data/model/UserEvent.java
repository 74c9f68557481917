/*
 * Holds one event linked to a user. User.addUserEvent writes its public fields to the database,
 * and parse reads the same four keys back from a snapshot.
 */
package com.mellavo.manilafame.data.model;

import com.google.firebase.database.DataSnapshot;
import com.mellavo.eesylib.util.EESYJsonParser;

public class UserEvent {
    public String eventCode;
    public String eventName;
    public String startDate;
    public String endDate;

    public UserEvent(String eventCode, String eventName, String startDate, String endDate) {
        this.eventCode = eventCode;
        this.eventName = eventName;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Reads each key without a fallback value, unlike User.parse.
     */
    public static UserEvent parse(DataSnapshot dataSnap) {
        String eventCode = EESYJsonParser.toString(dataSnap, "eventCode");
        String eventName = EESYJsonParser.toString(dataSnap, "eventName");
        String startDate = EESYJsonParser.toString(dataSnap, "startDate");
        String endDate = EESYJsonParser.toString(dataSnap, "endDate");

        return new UserEvent(eventCode, eventName, startDate, endDate);
    }

    /**
     * Builds a one-line debug string that ends in "***", like the log lines in User.
     */
    public String printObject() {
        return "eventCode:" + eventCode +
                "|eventName:" + eventName +
                "|startDate:" + startDate +
                "|endDate:" + endDate +
                "***";
    }
}
