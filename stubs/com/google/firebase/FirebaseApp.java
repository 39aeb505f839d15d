/*
 * Stand-in for Firebase's app object (com.google.firebase:firebase-common, not served): it only keeps
 * the application context for the other Firebase stand-ins.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static Context applicationContext;
    private static FirebaseApp instance;

    private FirebaseApp() {}

    public static synchronized FirebaseApp initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
