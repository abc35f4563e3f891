// Stand-in for Firebase Auth's FirebaseUser (not the real library): the signed-in account of the
// in-memory FirebaseAuth stand-in. The email-verified flag is the one last loaded (see reload).
// Made at sign-in, it keeps that time for delete.
package com.google.firebase.auth;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class FirebaseUser {
    private final FirebaseAuth.Account account;
    private boolean emailVerified;
    private final long signedInAt = SystemClock.elapsedRealtime();

    FirebaseUser(FirebaseAuth.Account account) {
        this.account = account;
        this.emailVerified = account.emailVerified;
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return account.email;
    }

    public String getDisplayName() {
        return account.displayName;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> reload() {
        return FirebaseAuth.answer(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!FirebaseAuth.accounts.contains(account)) {
                    throw new FirebaseAuthException("There is no user record corresponding to this identifier.");
                }
                emailVerified = account.emailVerified;
                return null;
            }
        });
    }

    public Task<AuthResult> linkWithCredential(final AuthCredential credential) {
        return FirebaseAuth.answer(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                FirebaseAuth.Account holder = FirebaseAuth.findByEmail(credential.email);
                if (holder != null && holder != account) {
                    // Firebase throws FirebaseAuthUserCollisionException here.
                    throw new FirebaseAuthException("The email address is already in use by another account.");
                }
                account.email = credential.email;
                account.password = credential.password;
                return new AuthResult(FirebaseUser.this);
            }
        });
    }

    public Task<Void> updatePassword(final String password) {
        return FirebaseAuth.answer(new Callable<Void>() {
            @Override
            public Void call() {
                // Any password is stored with no check, unlike Firebase, which rejects one under
                // six characters and can demand a recent sign-in.
                account.password = password;
                return null;
            }
        });
    }

    // As the service does, deletion needs a sign-in within the last five minutes.
    public Task<Void> delete() {
        return FirebaseAuth.answer(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (SystemClock.elapsedRealtime() - signedInAt > 5 * 60 * 1000) {
                    // A plain FirebaseAuthException here, where Firebase throws
                    // FirebaseAuthRecentLoginRequiredException.
                    throw new FirebaseAuthException("This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
                }
                FirebaseAuth.remove(account);
                return null;
            }
        });
    }
}
