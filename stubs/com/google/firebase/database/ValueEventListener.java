/*
 * A small in-memory replacement for the Firebase Realtime Database server library, written for
 * this app; not the real SDK.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
