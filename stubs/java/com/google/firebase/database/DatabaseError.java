/*
 * Stand-in for Firebase Realtime Database's DatabaseError: handed to onCancelled when the
 * database could not be read.
 */
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}
