/*
 * A small in-memory replacement for the Firebase Realtime Database server library, written for
 * this app; not the real SDK. The in-memory tree never cancels a listener, so none is made.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
