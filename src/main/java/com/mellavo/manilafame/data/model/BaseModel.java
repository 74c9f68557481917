package com.mellavo.manilafame.data.model;

/**
 * Marker for the models kept in Realm.
 */
public interface BaseModel {
}
