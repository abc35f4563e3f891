/*
 * Drives the home screen through its buttons and checks what each one starts, writes or shows.
 * Each test signs in an account, seeds database nodes with push, starts AfterLoginActivity and
 * clicks, then reads back started intents, toasts and node contents through the AppTest helpers.
 * The plan preference decides whether rematch is offered, and account deletion is checked both
 * when it succeeds and when it fails.
 */
package com.zalvenex;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.zalvenex.activity.AfterLoginActivity;
import com.zalvenex.activity.AfterProfileClickActivity;
import com.zalvenex.activity.MatchesDsipalyActivity;
import com.zalvenex.activity.PlansTableActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home screen and its settings part.
 */
public class HomeAndSettingsTest extends AppTest {

    @Test
    public void homeShowsThreePartsAndEachOpensItsScreen() {
        String me = signedIn("ann@mail.example", "Ann");
        push("UserFullDetails", details(me, "Ann", "Female", "30", "France", "Male", "18", "40"));
        AfterLoginActivity home = start(AfterLoginActivity.class);

        click(home, R.id.imgprofile);
        // The profile screen is started without extras.
        assertNull(next(AfterProfileClickActivity.class).getIntent().getExtras());
        click(home, R.id.imgmatches);
        // The matches and chats buttons open the same activity; only the display extra, null
        // versus chats, tells them apart.
        assertNull(next(MatchesDsipalyActivity.class).getIntent().getStringExtra("display"));
        click(home, R.id.imgchats);
        assertEquals("chats", next(MatchesDsipalyActivity.class).getIntent().getStringExtra("display"));
        click(home, R.id.imgplans);
        // Plans is checked by class name only, without being started.
        assertEquals(PlansTableActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirPages() {
        signedIn("ann@mail.example", "Ann");
        AfterLoginActivity home = start(AfterLoginActivity.class);
        int[] buttons = {R.id.btnhelp, R.id.btnsafetytips, R.id.btnprivacypolicy, R.id.btntermsofservice, R.id.btncancelmembership};
        String[] pages = {"https://appsite.example/help-support", "https://appsite.example/safety-guidelines",
                "https://appsite.example/privacy-policy", "https://appsite.example/terms-of-use",
                "https://play.google.com/store/account/subscriptions"};
        // buttons and pages are paired by index, so both arrays must keep the same length and
        // order.
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            Intent page = nextIntent();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    /**
     * True when the node holds at least one record right now.
     */
    private boolean holds(String node) {
        return !records(node).isEmpty();
    }

    @Test
    public void deleteAccountRemovesRecordsAndAccount() {
        String me = signedIn("ann@mail.example", "Ann");
        user(me, "ann", "ann@mail.example", "Ann");
        push("UserFullDetails", record("userid", me));
        push("UserProfile", record("userid", me));
        push("Profile Pictures", record("userId", me, "url", "file:///ann.png"));
        // The signed-in user appears here as matchid, not as currentuserid.
        push("Allmymatches", record("matchid", me, "currentuserid", "bob"));
        user("bob", "bob", "bob@mail.example", "Bob");
        AfterLoginActivity home = start(AfterLoginActivity.class);

        click(home, R.id.btndeleteaccount);
        // Confirms deletion through the positive button of the dialog that the delete button
        // opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Success is reported by a toast, and the home screen finishes.
        assertEquals("Successfully deleted your account", toast());
        assertTrue(home.isFinishing());
        assertFalse(holds("UserFullDetails") || holds("UserProfile") || holds("Profile Pictures") || holds("Allmymatches"));
        // Users records are kept; only the other four nodes are expected to be empty.
        assertTrue(holds("Users"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A fresh sign-in with the old password fails, which shows the account itself is gone and
        // not just signed out.
        Task<AuthResult> again = FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@mail.example", "Secret#123");
        idle();
        assertFalse(again.isSuccessful());
    }

    @Test
    public void rematchRestoresUnmatchedProfileForPaidPlan() {
        String me = signedIn("ann@mail.example", "Ann");
        push("Matches", record("receiver", "Bob", "userid", me, "receiverUid", "bob", "unmatched", true));
        AfterLoginActivity free = start(AfterLoginActivity.class);
        // With no chosenplan preference set, rematch is hidden.
        assertEquals(View.GONE, free.findViewById(R.id.btnrematch).getVisibility());

        app.getSharedPreferences("keyForchosenPlan", 0).edit().putString("chosenplan", "smart_monthly").apply();
        // A second home screen is started after the preference is written, so it sees the paid
        // plan.
        AppCompatActivity home = start(AfterLoginActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnrematch).getVisibility());
        click(home, R.id.btnrematch);

        assertTrue(ShadowToast.showedToast("Unmatched profile is added back to your matches"));
        assertEquals(MatchesDsipalyActivity.class.getName(), nextIntent().getComponent().getClassName());
        // The only Matches record now has unmatched set to false.
        assertEquals(false, records("Matches").get(0).get("unmatched"));
    }

    @Test
    public void failedAccountDeletionKeepsRecordsAndSaysWhy() {
        String me = signedIn("ann@mail.example", "Ann");
        push("UserProfile", record("userid", me));
        AfterLoginActivity home = start(AfterLoginActivity.class);
        // Deletion is expected to fail once the clock has moved six minutes past sign-in.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));

        click(home, R.id.btndeleteaccount);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(toast(), toast().startsWith("Could not delete your account"));
        // On failure the screen stays open, and the profile record and the signed-in user remain.
        assertFalse(home.isFinishing());
        assertTrue(holds("UserProfile"));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void rematchOpensMatchesOnceAndTellsWhenNothingIsUnmatched() {
        String me = signedIn("ann@mail.example", "Ann");
        push("Matches", record("receiver", "Bob", "userid", me, "receiverUid", "bob", "unmatched", true));
        push("Matches", record("receiver", "Cy", "userid", me, "receiverUid", "cy", "unmatched", true));
        app.getSharedPreferences("keyForchosenPlan", 0).edit().putString("chosenplan", "smart_monthly").apply();
        AfterLoginActivity home = start(AfterLoginActivity.class);

        // One click restores both unmatched records, yet the matches screen is started only once.
        click(home, R.id.btnrematch);
        assertEquals(MatchesDsipalyActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertNull(nextIntent());
        assertFalse(ShadowToast.showedToast("You have no unmatched profiles"));

        click(home, R.id.btnrematch);
        // Nothing is unmatched after the first click, so the second click shows this toast and
        // starts nothing.
        assertEquals("You have no unmatched profiles", toast());
        assertNull(nextIntent());

        // a later unmatch no longer reaches the closed screen
        push("Matches", record("receiver", "Dee", "userid", me, "receiverUid", "dee", "unmatched", true));
        idle();
        assertNull(nextIntent());
    }
}
