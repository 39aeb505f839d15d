/*
 * Stand-in for Firebase Realtime Database server values (com.google.firebase:firebase-database, not
 * served): increment(delta), applied by DatabaseReference.setValue to the number stored at its path.
 */
package com.google.firebase.database;

public class ServerValue {
    final long delta;

    private ServerValue(long delta) {
        this.delta = delta;
    }

    public static Object increment(long delta) {
        return new ServerValue(delta);
    }
}
