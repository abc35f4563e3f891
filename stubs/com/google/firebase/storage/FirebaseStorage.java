/*
 * A small replacement for the Firebase Storage server library, written for this app; not the real
 * SDK. Uploaded bytes are kept as files under the app's files dir (files/firebase-storage/<path>).
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
