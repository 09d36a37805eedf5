/*
 * Stand-in for Firebase Realtime Database's ValueEventListener: told a path's value, or that
 * reading it failed.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
