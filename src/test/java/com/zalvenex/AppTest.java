package com.zalvenex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;
import com.zalvenex.activity.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: a fresh database and account store, Picasso's provider as the
 * device creates it, and the ways a user moves through the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected DatabaseReference root;

    @Before
    public void freshDevice() {
        app = RuntimeEnvironment.getApplication();
        FirebaseDatabase.resetForTests();
        FirebaseAuth.resetForTests();
        root = FirebaseDatabase.getInstance().getReference();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    /** Runs the main thread until it has nothing left to do now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread while background work (mail, billing, auth waits) finishes. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, null);
    }

    /** The activity the app started last, checked for its class and brought up with its intent. */
    protected <T extends Activity> T next(Class<T> activity) {
        Intent intent = nextIntent();
        assertNotNull("nothing was started", intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return start(activity, intent);
    }

    protected Intent nextIntent() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Signs in an account, as a user who logged in earlier would be. */
    protected String signedIn(String email, String name) {
        String uid = FirebaseAuth.addAccountForTests(email, "Secret#123", name);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "Secret#123");
        idle();
        return uid;
    }

    /** Logs in through the login screen, which keeps the user's record in preferences. */
    protected String loggedIn(String username, String email, String name) {
        String uid = FirebaseAuth.addAccountForTests(email, "Secret#123", name);
        FirebaseAuth.setEmailVerifiedForTests(email, true);
        user(uid, username, email, name);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etusername, username);
        type(login, R.id.etpassword, "Secret#123");
        click(login, R.id.btnlogin);
        nextIntent();
        return uid;
    }

    protected String push(String node, Map<String, Object> record) {
        DatabaseReference ref = root.child(node).push();
        ref.setValue(record);
        return ref.getKey();
    }

    /** A record from name/value pairs. */
    protected static Map<String, Object> record(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A "UserFullDetails" entry as the preferences screen saves it. */
    protected static Map<String, Object> details(String uid, String name, String gender, String age, String country,
                                               String looksFor, String ageMin, String ageMax) {
        return record("userid", uid, "name", name, "gender", gender, "age", age, "location", country,
                "genderList", Arrays.asList(looksFor), "ageMin", ageMin, "ageMax", ageMax,
                "zodiacSign", "Leo (July 23 - August 22)", "relation", "Friendship");
    }

    /** A "Users" record as sign-up writes it. */
    protected String user(String uid, String username, String email, String name) {
        return push("Users", record("userid", uid, "username", username, "email", email, "name", name,
                "phonenumber", "+15551234567", "age", "30", "birthday", "01/02/1995", "gender", "Female"));
    }

    /** The records under a node, as the database holds them now. */
    protected List<Map<String, Object>> records(String node) {
        final List<Map<String, Object>> records = new ArrayList<>();
        root.child(node).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot record : dataSnapshot.getChildren()) {
                    records.add((Map<String, Object>) record.getValue());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return records;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A left swipe as the touch events a finger makes. */
    protected static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 350, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
        idle();
    }
}
