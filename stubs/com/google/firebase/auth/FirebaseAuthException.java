// Stand-in for Firebase Auth's FirebaseAuthException (not the real library): a failed answer of
// the sign-in stand-in.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
