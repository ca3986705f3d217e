/* Stand-in for the Firebase Realtime Database client: an in-memory tree for this process. */
package com.google.firebase.database;

/** A failed read or listen; this stand-in never produces one. */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
