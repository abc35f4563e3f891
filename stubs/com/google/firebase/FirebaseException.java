// Stand-in for com.google.firebase.FirebaseException (not the real Firebase library): the base of
// the errors the Firebase Auth stand-in answers with.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
