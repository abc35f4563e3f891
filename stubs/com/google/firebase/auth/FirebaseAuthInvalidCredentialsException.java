// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (not the real library):
// a wrong password, an unknown email or a wrong SMS code.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
