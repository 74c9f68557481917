// Stand-in for the Firebase Realtime Database client's DatabaseError (the in-memory stand-in reports none). Not the real library.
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
