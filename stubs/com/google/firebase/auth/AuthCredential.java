// Stand-in for Firebase Auth's AuthCredential (not the real library): an email and password, or
// (PhoneAuthCredential) a verification and its SMS code.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
