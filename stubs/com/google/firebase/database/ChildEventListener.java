/* Stand-in for the Firebase Realtime Database client: an in-memory tree for this process. */
package com.google.firebase.database;

/** Hears of children added, changed, removed and moved, on the main thread. */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** Never called by this stand-in. */
    void onCancelled(DatabaseError error);
}
