/*
 * Drives the launch and login flow: a start from MainActivity, login with a typed username and
 * password, the email verification gate and the identification screen. login() and logIn() are the
 * shared steps. Tests seed accounts with FirebaseAuth's test methods and user records before
 * typing, then check which activity comes next, the toast shown and what the "key" preferences
 * hold.
 */
package com.zalvenex;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.zalvenex.activity.AfterLoginActivity;
import com.zalvenex.activity.EmailVerificationActivity;
import com.zalvenex.activity.FingerprintPatternActivity;
import com.zalvenex.activity.ForgotPasswordActivity;
import com.zalvenex.activity.ForgotUsernameActivity;
import com.zalvenex.activity.IdentificationScreenActivity;
import com.zalvenex.activity.LoginActivity;
import com.zalvenex.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The start, logging in, the email verification check and the identification screen.
 */
public class StartAndLoginTest extends AppTest {

    /**
     * With nobody signed in, launching MainActivity leads to the login screen, which is returned
     * for typing.
     */
    private LoginActivity login() {
        start(MainActivity.class);
        return next(LoginActivity.class);
    }

    /**
     * Fills both fields and presses the login button; it neither waits for nor checks the outcome.
     */
    private void logIn(LoginActivity login, String username, String password) {
        type(login, R.id.etusername, username);
        type(login, R.id.etpassword, password);
        click(login, R.id.btnlogin);
    }

    @Test
    public void startOpensLoginOrHome() {
        login();
        // Once a user is signed in, a fresh start skips login and lands on the home screen.
        signedIn("ann@mail.example", "Ann");
        start(MainActivity.class);
        next(AfterLoginActivity.class);
    }

    @Test
    public void verifiedUserLogsInToHomeAndKeepsRecord() {
        String uid = FirebaseAuth.addAccountForTests("ann@mail.example", "Secret#123", "Ann");
        FirebaseAuth.setEmailVerifiedForTests("ann@mail.example", true);
        user(uid, "ann", "ann@mail.example", "Ann");
        // A second user is stored so the login has to find Ann's record among several by username.
        user("other", "bob", "bob@mail.example", "Bob");

        logIn(login(), "ann", "Secret#123");

        next(AfterLoginActivity.class);
        // After a successful login the "key" preferences must hold the name, the age and the
        // password exactly as typed.
        SharedPreferences key = app.getSharedPreferences("key", 0);
        assertEquals("Ann", key.getString("name", ""));
        assertEquals("30", key.getString("age", ""));
        assertEquals("Secret#123", key.getString("value", ""));
    }

    @Test
    public void unverifiedUserGoesToVerificationUntilVerified() {
        String uid = FirebaseAuth.addAccountForTests("ann@mail.example", "Secret#123", "Ann");
        user(uid, "ann", "ann@mail.example", "Ann");
        logIn(login(), "ann", "Secret#123");
        EmailVerificationActivity verification = next(EmailVerificationActivity.class);

        // Until the account is verified, pressing next only shows a toast and starts nothing.
        click(verification, R.id.btnnextev);
        assertEquals("Please verify your email address to continue", toast());
        assertNull(nextIntent());

        FirebaseAuth.setEmailVerifiedForTests("ann@mail.example", true);
        click(verification, R.id.btnnextev);
        IdentificationScreenActivity identification = next(IdentificationScreenActivity.class);
        click(identification, R.id.btnisnext);
        next(FingerprintPatternActivity.class);
    }

    @Test
    public void wrongPasswordUnknownUserAndEmptyFieldAreRefused() {
        String uid = FirebaseAuth.addAccountForTests("ann@mail.example", "Secret#123", "Ann");
        user(uid, "ann", "ann@mail.example", "Ann");
        LoginActivity login = login();

        // Each attempt reuses the same login screen; a wrong password and an unknown username give
        // different toasts.
        logIn(login, "ann", "Wrong#123");
        assertEquals("Wrong password", toast());
        logIn(login, "nobody", "Secret#123");
        assertEquals("Please enter a registered username", toast());
        // An empty password is caught on the field itself as an error rather than by a toast.
        logIn(login, "ann", "");
        assertNotNull(((EditText) login.findViewById(R.id.etpassword)).getError());
        // None of the three attempts may start an activity or leave anyone signed in.
        assertNull(nextIntent());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void loginLinksToPasswordAndUsernameRecovery() {
        LoginActivity login = login();
        // Both links are tapped on the same login screen, one after the other.
        click(login, R.id.tvforgotpassword);
        next(ForgotPasswordActivity.class);
        click(login, R.id.tvforgotusername);
        next(ForgotUsernameActivity.class);
    }
}
