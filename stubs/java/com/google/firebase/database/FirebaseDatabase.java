/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (not served on Maven Central): the
 * database is JSON read over HTTP from the address the system property "appledecember.firebase"
 * gives (default: the stand-in server on this machine, http://127.0.0.1:8080/firebase).
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
