/*
 * Covers the recovery paths reached from the login screen: a reset mail by email, a texted code by
 * phone, choosing a new password after the code, and mailing a forgotten username. Accounts come
 * from FirebaseAuth.addAccountForTests plus a user record, and the code tests read the sent code
 * back with lastCodeSentForTests. The new-password flow depends on a password kept in the "key"
 * preference file, and its success is proven by signing in with the new password. The username
 * test runs a local GreenMail SMTPS server and points the mail settings at it through system
 * properties. It restores the default SSLContext and clears those properties in finally.
 */
package com.zalvenex.activity;

import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zalvenex.AppTest;
import com.zalvenex.R;

import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;

import java.security.cert.X509Certificate;

import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Forgot password, the SMS code, the new password and forgot username.
 */
public class RecoveryTest extends AppTest {

    /**
     * This is set only when an auth account is added; otherwise it keeps its initial null, because
     * JUnit makes a new instance for each test.
     */
    private String uid;
    /**
     * phoneOnlyAccountTakesHerEmailAndTheNewPassword clears this flag so the flow runs with no
     * email-and-password account added.
     */
    private boolean emailAccount = true;

    private ForgotPasswordActivity forgotPassword() {
        if (emailAccount) {
            // "Secret#123" is also the password most tests keep in preferences through
            // changeScreen; aWrongKeptPasswordIsReported keeps a different one.
            uid = FirebaseAuth.addAccountForTests("ann@mail.example", "Secret#123", "Ann");
        }
        user(uid, "ann", "ann@mail.example", "Ann");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tvforgotpassword);
        return next(ForgotPasswordActivity.class);
    }

    /**
     * The email and phone paths share the send button, so focus is moved to the field being sent
     * before the click.
     */
    private void send(ForgotPasswordActivity activity, EditText field, String text) {
        field.setText(text);
        field.requestFocus();
        click(activity, R.id.btnsendpassword);
    }

    @Test
    public void resetMailGoesOnlyToAKnownEmail() {
        ForgotPasswordActivity activity = forgotPassword();
        send(activity, activity.etemailfp, "");
        // An empty email leaves the progress layout invisible, meaning no request was started.
        assertEquals(View.INVISIBLE, activity.progressbarlayout.getVisibility());
        send(activity, activity.etemailfp, "nobody@mail.example");
        // An unknown email gets an error toast and no navigation.
        assertTrue(toast().startsWith("Error!!"));
        assertNull(nextIntent());

        send(activity, activity.etemailfp, "ann@mail.example");
        assertEquals("Password reset mail has been sent", toast());
        // A known email gets the success toast and goes to MainActivity.
        next(MainActivity.class);
    }

    private EmailConfirmationCodeActivity codeScreen() {
        ForgotPasswordActivity activity = forgotPassword();
        // Country code 1 turns the entered number into +15551234567, which is the key
        // lastCodeSentForTests is queried with.
        activity.ccp.setCountryForPhoneCode(1);
        send(activity, activity.etphonenumberfp, "5550000000");
        // An unregistered number is refused with a toast and no navigation.
        assertEquals("Please enter the registered phone number", toast());
        assertNull(nextIntent());

        send(activity, activity.etphonenumberfp, "5551234567");
        return next(EmailConfirmationCodeActivity.class);
    }

    @Test
    public void registeredPhoneGetsACodeAndOnlyTheRightCodeSignsIn() {
        EmailConfirmationCodeActivity code = codeScreen();
        // This picks a code certain to differ from the one sent: "111111" if "000000" was sent,
        // and "000000" otherwise.
        code.etcode.setText("000000".equals(FirebaseAuth.lastCodeSentForTests("+15551234567")) ? "111111" : "000000");
        click(code, R.id.btnsubmitcode);
        assertNull(nextIntent());
        // A wrong code signs nobody in and sets an error on the code field.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Please enter a valid code", String.valueOf(code.etcode.getError()));

        code.etcode.setText(FirebaseAuth.lastCodeSentForTests("+15551234567"));
        click(code, R.id.btnsubmitcode);
        // The right code opens the change screen, which receives the account's email.
        assertEquals("ann@mail.example", next(ChangePasswordForPhoneActivity.class).emailOfUser);
        assertNull(nextIntent());
    }

    private void change(ChangePasswordForPhoneActivity activity, String password, String again) {
        activity.etnewpassword.setText(password);
        activity.etnewpasswordagain.setText(again);
        // The earlier error is cleared before each click, so the assertion that follows sees only
        // the error from this attempt.
        activity.etnewpassword.setError(null);
        click(activity, R.id.btnok);
    }

    private void refused(ChangePasswordForPhoneActivity activity, String password, String error) {
        // Both fields get the same text, so the match check passes and only the password rules can
        // refuse it.
        change(activity, password, password);
        assertEquals(error, String.valueOf(activity.etnewpassword.getError()));
    }

    /** Ann logged in on this phone before, so a password of hers is kept here. */
    private ChangePasswordForPhoneActivity changeScreen(String kept) {
        // The "key"/"value" entry stands for a password saved from an earlier login; it is written
        // before the flow starts.
        app.getSharedPreferences("key", 0).edit().putString("value", kept).apply();
        EmailConfirmationCodeActivity code = codeScreen();
        code.etcode.setText(FirebaseAuth.lastCodeSentForTests("+15551234567"));
        click(code, R.id.btnsubmitcode);
        return next(ChangePasswordForPhoneActivity.class);
    }

    private void newPasswordIsKept(final ChangePasswordForPhoneActivity activity) throws Exception {
        change(activity, "New#Pass1", "New#Pass1");
        // The update completes asynchronously, so the test waits for the screen to finish before
        // reading the toast and the preference.
        await(() -> activity.isFinishing());
        assertEquals("Password updated succesfully", toast());
        // The kept password is replaced by the new one.
        assertEquals("New#Pass1", app.getSharedPreferences("key", 0).getString("value", ""));
        next(LoginActivity.class);
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@mail.example", "New#Pass1");
        idle();
        // A real sign-in with the new password, run to completion by idle, proves the account
        // password changed.
        assertTrue(signIn.isSuccessful());
    }

    @Test
    public void newPasswordFollowsTheRulesAndIsKept() throws Exception {
        final ChangePasswordForPhoneActivity activity = changeScreen("Secret#123");

        // Mismatched passwords are caught first and reported by a toast rather than a field error.
        change(activity, "New#Pass1", "New#Pass2");
        assertEquals("Passwords do not match!", toast());
        // Each refused password breaks one rule: no special character, only 4 characters, no
        // uppercase letter, no lowercase letter, no digit; the errors are compared word for word,
        // spelling included.
        refused(activity, "NewPass12", "Password must have atleast one specail character (!#$+*..)");
        refused(activity, "Ne#1", "Password length must be between 8 -15 characters.");
        refused(activity, "new#pass1", "Password must have atleast one uppercase character.");
        refused(activity, "NEW#PASS1", "Password must have atleast one lowercase character.");
        refused(activity, "New#Passw", "Password must have atleast one number.");
        // None of the refused attempts leaves the screen.
        assertNull(nextIntent());
        newPasswordIsKept(activity);
    }

    @Test
    public void phoneOnlyAccountTakesHerEmailAndTheNewPassword() throws Exception {
        emailAccount = false;
        // Even without an email-and-password account, the flow ends with a working email sign-in
        // using the new password.
        newPasswordIsKept(changeScreen("Secret#123"));
    }

    @Test
    public void aWrongKeptPasswordIsReported() throws Exception {
        final ChangePasswordForPhoneActivity activity = changeScreen("Old#Pass1");
        change(activity, "New#Pass1", "New#Pass1");
        // The progress layout going invisible marks the end of the failed attempt, before the
        // toast is read.
        await(() -> activity.progressbarlayout.getVisibility() == View.INVISIBLE);
        assertTrue(toast(), toast().contains("password is invalid"));
        assertNull(nextIntent());
    }

    /**
     * This installs a process-wide default TLS context whose trust manager accepts any
     * certificate, so the mail client's handshake with the local GreenMail server succeeds; the
     * test puts the previous default back in finally.
     */
    private static void trustTestServers() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        SSLContext.setDefault(context);
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void usernameIsMailedToARegisteredAddress() throws Exception {
        // Authentication is disabled so that the password set in mail.smtp.password needs no
        // matching GreenMail account.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTPS).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        SSLContext device = SSLContext.getDefault();
        try {
            trustTestServers();
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
            System.setProperty("mail.smtp.password", "Mail#123");
            // The address is stored in mixed case, and the recipient of the mail is later checked
            // with that same case.
            String ann = user("u1", "ann", "Ann@mail-2.Example.com", "Ann");
            LoginActivity login = start(LoginActivity.class);
            click(login, R.id.tvforgotusername);
            final ForgotUsernameActivity activity = next(ForgotUsernameActivity.class);

            // "ann@mail" has no dot in its domain, so the format check rejects it before any
            // lookup.
            activity.etemailaddress.setText("ann@mail");
            click(activity, R.id.btnsendusername);
            assertEquals("Enter a valid email address", String.valueOf(activity.etemailaddress.getError()));
            activity.etemailaddress.setText("bob@mail.example");
            click(activity, R.id.btnsendusername);
            // This address is well formed but registered to no user.
            assertEquals("Please enter registered email address", toast());

            // no mail server answers on that port
            activity.etemailaddress.setText("Ann@mail-2.Example.com");
            click(activity, R.id.btnsendusername);
            // A failed send is reported by a toast starting "Message not sent", and no screen
            // opens.
            await(() -> toast().startsWith("Message not sent"));
            assertNull(nextIntent());

            // Switching to the SMTPS port reaches GreenMail, and the same address is still in the
            // field for the retry.
            System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTPS.getPort()));
            click(activity, R.id.btnsendusername);
            await(() -> activity.isFinishing());
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("Ann@mail-2.Example.com", mails[0].getAllRecipients()[0].toString());
            String body = GreenMailUtil.getBody(mails[0]);
            // The body carries the username and the name from the user record.
            assertTrue(body, body.contains("Your username is ann.") && body.contains("Dear Ann,<br>"));
            root.child("Users").child(ann).child("name").setValue("Annie");
            idle();
            // Changing the name afterwards and waiting a second for a second message shows that no
            // later record change sends another mail.
            assertFalse(smtp.waitForIncomingEmail(1000, 2));

            UsernameSentConfirmationActivity sent = next(UsernameSentConfirmationActivity.class);
            click(sent, R.id.btnhomeusc);
            next(LoginActivity.class);
        } finally {
            // The previous SSLContext and properties are restored and the server is stopped even
            // when an assertion fails, so later tests keep the normal TLS setup.
            SSLContext.setDefault(device);
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
            System.clearProperty("mail.smtp.password");
            smtp.stop();
        }
    }
}
