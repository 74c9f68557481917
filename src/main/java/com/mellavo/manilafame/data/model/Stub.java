package com.mellavo.manilafame.data.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * The event's stub: a label and a count. As a string it is written label + "|||" + value, so
 * "VIP|||2" gives label "VIP" and value 2; a missing or unreadable value gives 0.
 */
@IgnoreExtraProperties
public class Stub implements Serializable {

    private static final String SEPARATOR = "|||";

    public String label;
    public int value;

    public Stub() {
    }

    public Stub(String stub) {
        if (stub == null) return;

        int index = stub.indexOf(SEPARATOR);
        label = index < 0 ? stub : stub.substring(0, index);
        try {
            value = index < 0 ? 0 : Integer.parseInt(stub.substring(index + SEPARATOR.length()).trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
