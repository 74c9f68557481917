package com.mellavo.manilafame.data.model;

import io.realm.RealmObject;

/**
 * A row of the event's notification sheet, kept in the default Realm. id is the row's id,
 * timestamp its "updated" time in milliseconds; isUnRead stays true until the row is shown.
 */
public class Notification extends RealmObject implements BaseModel {

    public String id;
    public String title;
    public String message;
    public long timestamp;
    public boolean isUnRead = true;
}
