/*
 * Checks the plans screen while PlayStoreBillingStandIn is bound as the Play Store billing
 * service; that service reports billing as supported but never completes a purchase as paid. Each
 * test signs a user in, opens the plans screen from the home screen and waits for the screen's
 * start-up subscription check. It then reads two preference files, one for the chosen plan and one
 * for the cancelled-subscription flag. The cases are a cancelled purchase, the student plan's
 * email rule, a stored plan that the store does not list as owned, and an owned plan whose
 * purchase check fails.
 */
package com.zalvenex.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.zalvenex.AppTest;
import com.zalvenex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plans, bought through the Play Store billing stand-in, which answers unpaid.
 */
public class PlansTest extends AppTest {

    /**
     * A new instance is made before each test, so subscriptions added through ownForTests never
     * carry over into another test.
     */
    private PlayStoreBillingStandIn billing;
    /**
     * plan holds the "chosenplan" key and cancelled holds "subcancelled"; reading these files
     * directly lets the tests see the screen's results.
     */
    private SharedPreferences plan, cancelled;

    @Before
    public void playStore() {
        billing = new PlayStoreBillingStandIn(app);
        // Robolectric matches the bind on this intent's action and package, so both must equal
        // what the app binds with for the bind to reach the in-process billing object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        // Mode 0 is Context.MODE_PRIVATE, which opens the same file the app uses, so a value
        // written here before the screen opens is seen by it.
        plan = app.getSharedPreferences("keyForchosenPlan", 0);
        cancelled = app.getSharedPreferences("cancelledsubscription", 0);
    }

    /**
     * The email decides what the student plan allows: an address ending in .edu opens its price
     * list, and any other address is refused.
     */
    private PlansTableActivity plans(String email) throws Exception {
        String me = signedIn(email, "Ann");
        user(me, "ann", email, "Ann");
        return plans();
    }

    /**
     * This is also called on its own to reopen the screen for a user who is already signed in, as
     * the lapsed-plan test does.
     */
    private PlansTableActivity plans() throws Exception {
        AfterLoginActivity home = start(AfterLoginActivity.class);
        click(home, R.id.imgplans);
        PlansTableActivity plans = next(PlansTableActivity.class);
        // The start-up check ends either by writing "subcancelled" or by showing a dialog; waiting
        // for either keeps the assertions from running before the check has finished.
        await(() -> cancelled.contains("subcancelled") || ShadowDialog.getLatestDialog() != null);
        return plans;
    }

    /**
     * This reads the body text from the framework's standard message view, android.R.id.message,
     * of the dialog passed in.
     */
    private static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void basicPlanPurchaseEndsUnpaidAndKeepsNoPlan() throws Exception {
        PlansTableActivity plans = plans("ann@mail.example");
        // The stored value is "false" rather than absent, which shows the start-up check ran and
        // found no cancelled subscription.
        assertEquals("false", cancelled.getString("subcancelled", ""));

        click(plans, R.id.tvbasic);
        // Item 1 of the plan dialog is the yearly price; clicking it must start the store's buy
        // intent as an IntentSender request.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yearly $50", choice.getListView().getAdapter().getItem(1));
        shadowOf(choice.getListView()).performItemClick(1);
        assertTrue(shadowOf(plans).getLastIntentSenderRequest() != null);

        // The store's page is left without paying
        plans.onActivityResult(PlansTableActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
        // Letting the main looper run lets the result handling show its error dialog before that
        // dialog is read.
        idle();
        assertEquals("ErrorEncountered an error while purchasing. Please report this on play store",
                message(ShadowDialog.getLatestDialog()));
        // After a cancelled purchase, no chosen plan is stored.
        assertFalse(plan.contains("chosenplan"));
    }

    @Test
    public void studentPlanNeedsEduEmail() throws Exception {
        PlansTableActivity plans = plans("ann@mail.example");
        click(plans, R.id.tvstudent);
        assertEquals("You need to have '.edu' email address for the student plan", toast());
        // The student button is also disabled after the refusal.
        assertFalse(plans.tvstudent.isEnabled());
    }

    @Test
    public void studentPlanOpensForEduEmail() throws Exception {
        PlansTableActivity plans = plans("ann@college.edu");
        click(plans, R.id.tvstudent);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // With an .edu address the dialog opens, and its first item is the monthly student price.
        assertEquals("Monthly $3.99", choice.getListView().getAdapter().getItem(0));
    }

    @Test
    public void unpaidEarlierPlanIsKeptAsCancelledThenFree() throws Exception {
        // A plan is stored before the screen opens, but the billing service lists no owned
        // subscription, so the stored plan has no purchase behind it.
        plan.edit().putString("chosenplan", "basic_monthly").apply();
        plans("ann@mail.example");
        // The first visit records that mismatch by setting "subcancelled" to "true".
        assertEquals("true", cancelled.getString("subcancelled", ""));

        // On the second visit the stored plan is replaced by "free", and the free plan's label
        // turns blue.
        PlansTableActivity again = plans();
        assertEquals("free", plan.getString("chosenplan", ""));
        assertEquals(Color.BLUE, again.tvfree.getCurrentTextColor());
    }

    @Test
    public void ownedPlanStillNeedsAPurchaseTheAppKeyCanVerify() throws Exception {
        // The stand-in cannot sign what it lists, and the app's key is a placeholder: the purchase
        // check refuses the owned plan, so none is kept.
        billing.ownForTests("smart_monthly");
        plans("ann@mail.example");
        // Here the check fails at the inventory step, and its error dialog is the one that plans()
        // waited for.
        assertEquals("ErrorFailed to query inventory", message(ShadowDialog.getLatestDialog()));
        assertFalse(plan.contains("chosenplan"));
    }
}
