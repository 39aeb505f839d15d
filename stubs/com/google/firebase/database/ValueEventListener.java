/*
 * Stand-in for the Realtime Database value listener (com.google.firebase:firebase-database, not
 * served). Called on the main thread with the value at the listened path, once when added and again
 * after every write under or above that path.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
