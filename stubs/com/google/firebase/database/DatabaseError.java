// Stand-in for the Firebase Realtime Database client's DatabaseError (the in-memory stand-in reports only reads that a test denied). Not the real library.
package com.google.firebase.database;

public class DatabaseError {

    private final String details;

    DatabaseError(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
