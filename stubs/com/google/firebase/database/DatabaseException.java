// Stand-in for the Firebase Realtime Database client's DatabaseException: a value that can't be converted. Not the real library.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
