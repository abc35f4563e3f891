/*
 * Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), not the real library: a plain
 * in-memory sign-in service so the app runs without Google's servers. One account store per
 * process (uid, email, password, display name, email-verified flag, phone number). Every call
 * answers through a Task completed later on the main thread, as a service's answer would be.
 *
 * Test hooks (for runs and tests only; the app never calls them):
 *   resetForTests()                                    no accounts, nobody signed in
 *   addAccountForTests(email, password, displayName)   adds an email account, answers its uid
 *   setEmailVerifiedForTests(email, verified)          sets that account's verified flag; a signed-in
 *                                                      FirebaseUser sees it after reload()
 *   lastCodeSentForTests(phoneNumber)                  the SMS code verifyPhoneNumber last made for it
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    static class Account {
        final String uid;
        String email;
        String password;
        String displayName;
        String phoneNumber;
        boolean emailVerified;

        Account(String uid) {
            this.uid = uid;
        }
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Random random = new Random();

    static final List<Account> accounts = new ArrayList<>();
    // by verification id
    private static final Map<String, String> verificationNumbers = new HashMap<>();
    private static final Map<String, String> verificationCodes = new HashMap<>();
    // by phone number
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return answer(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                return signIn(emailAccount(email, password));
            }
        });
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return answer(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                if (credential instanceof PhoneAuthCredential) {
                    return signIn(phoneAccount((PhoneAuthCredential) credential));
                }
                return signIn(emailAccount(credential.email, credential.password));
            }
        });
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        return answer(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (findByEmail(email) == null) {
                    throw new FirebaseAuthException("There is no user record corresponding to this email.");
                }
                return null;
            }
        });
    }

    private static AuthResult signIn(Account account) {
        currentUser = new FirebaseUser(account);
        return new AuthResult(currentUser);
    }

    private static Account emailAccount(String email, String password) throws FirebaseAuthInvalidCredentialsException {
        Account account = findByEmail(email);
        if (account == null || account.password == null || !account.password.equals(password)) {
            throw new FirebaseAuthInvalidCredentialsException("The email address or password is invalid.");
        }
        return account;
    }

    // The account of the verified number, made on its first sign-in.
    private static Account phoneAccount(PhoneAuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
        String code = verificationCodes.get(credential.verificationId);
        if (code == null || !code.equals(credential.smsCode)) {
            throw new FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid.");
        }
        String number = verificationNumbers.get(credential.verificationId);
        for (Account account : accounts) {
            if (number.equals(account.phoneNumber)) {
                return account;
            }
        }
        Account account = new Account(newId(28));
        account.phoneNumber = number;
        accounts.add(account);
        return account;
    }

    // A fresh 6-digit code for the number; answers the verification id.
    static String newVerification(String phoneNumber) {
        String verificationId = newId(40);
        String code = String.format("%06d", random.nextInt(1000000));
        verificationNumbers.put(verificationId, phoneNumber);
        verificationCodes.put(verificationId, code);
        lastCodes.put(phoneNumber, code);
        return verificationId;
    }

    static void remove(Account account) {
        accounts.remove(account);
        if (currentUser != null && currentUser.getUid().equals(account.uid)) {
            currentUser = null;
        }
    }

    static Account findByEmail(String email) {
        for (Account account : accounts) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private static String newId(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    static <T> Task<T> answer(Callable<T> work) {
        return answer(work, 1);
    }

    // Runs the work on the main thread after `posts` trips through its queue, then completes the task.
    static <T> Task<T> answer(final Callable<T> work, final int posts) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            int left = posts;

            @Override
            public void run() {
                if (--left > 0) {
                    main.post(this);
                    return;
                }
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    public static void resetForTests() {
        accounts.clear();
        verificationNumbers.clear();
        verificationCodes.clear();
        lastCodes.clear();
        currentUser = null;
    }

    public static String addAccountForTests(String email, String password, String displayName) {
        Account account = new Account(newId(28));
        account.email = email;
        account.password = password;
        account.displayName = displayName;
        accounts.add(account);
        return account.uid;
    }

    public static void setEmailVerifiedForTests(String email, boolean verified) {
        findByEmail(email).emailVerified = verified;
    }

    public static String lastCodeSentForTests(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }
}
