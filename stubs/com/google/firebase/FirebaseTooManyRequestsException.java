// Stand-in for com.google.firebase.FirebaseTooManyRequestsException (not the real Firebase
// library); the app only tests for it.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
