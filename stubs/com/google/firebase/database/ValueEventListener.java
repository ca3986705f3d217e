/* Stand-in for the Firebase Realtime Database client: an in-memory tree for this process. */
package com.google.firebase.database;

/** Hears of the data at a location, on the main thread. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /** Never called by this stand-in. */
    void onCancelled(DatabaseError error);
}
