/*
 * Covers the fingerprint pattern page, the partner preferences screen and the entry it saves under
 * UserFullDetails. preferences() signs Ann in, stores her age and pattern in shared preferences,
 * optionally grants location with a last GPS fix, and gives the screen's geocoder an address in
 * France. save() then picks the spinners and swipes left to save. The checks read the saved
 * compatibility lists, gender list and age range, and whether the screen saves, stays or closes.
 */
package com.zalvenex.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenex.AppTest;
import com.zalvenex.R;
import com.zalvenex.fragment.FingerprintPatternFragment;
import com.zalvenex.misc.OnSwipeTouchListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fingerprint patterns, partner preferences, and the compatibility and age rules they save.
 */
public class PatternAndPreferencesTest extends AppTest {

    /**
     * The pattern page is reached through the identification screen's next button.
     */
    private FingerprintPatternActivity patterns() {
        IdentificationScreenActivity identification = start(IdentificationScreenActivity.class);
        click(identification, R.id.btnisnext);
        return next(FingerprintPatternActivity.class);
    }

    private Fragment shown(FingerprintPatternActivity activity) {
        // Answers whatever fragment currently fills the container.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void patternPageSwipesBackAndPicksOwnPattern() {
        FingerprintPatternActivity activity = patterns();
        assertTrue(shown(activity) instanceof FingerprintPatternFragment);

        click(activity, R.id.imgsimplearch);
        assertEquals("Simple Arch", ((TextView) activity.findViewById(R.id.tvpattern)).getText().toString());
        // A left swipe pages on but keeps a pattern fragment in the container.
        swipeLeft(activity.findViewById(R.id.patternpage));
        assertTrue(shown(activity) instanceof FingerprintPatternFragment);

        click(activity, R.id.imgpeacock);
        // Confirming stores the chosen pattern's name in "key1" under "value1" before moving on.
        click(activity, R.id.btnmypattern);
        assertEquals("Peacock’s Eye", app.getSharedPreferences("key1", 0).getString("value1", ""));
        next(AlmostThereActivity.class);
    }

    /** Logs in (age 30), picks a pattern and opens the preferences screen with a location set. */
    private AlmostThereActivity preferences(String pattern, String age, boolean located) {
        loggedIn("ann", "ann@mail.example", "Ann");
        app.getSharedPreferences("key", 0).edit().putString("age", age).apply();
        app.getSharedPreferences("key1", 0).edit().putString("value1", pattern).apply();
        if (located) {
            // Both the permission and a last known GPS fix are set, so a location can be read.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(48.85);
            location.setLongitude(2.35);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
        AlmostThereActivity activity = start(AlmostThereActivity.class);
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, "1 Rue de Rivoli");
        address.setCountryName("France");
        // The address list is set on the activity's own geocoder, so the activity must be started
        // first; each lookup then answers France.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
        return activity;
    }

    /** Saves the preferences with a sign, nature and gender chosen, and answers the saved entry. */
    private Map<String, Object> save(AlmostThereActivity activity, int sign, int nature, int gender) {
        activity.spinnersign.setSelection(sign);
        activity.spinnernature.setSelection(nature);
        activity.spinnerGender.setSelection(gender);
        // Lets the spinners' selection callbacks run before the swipe saves.
        idle();
        swipeLeft(activity.almosttherelayout);
        List<Map<String, Object>> entries = records("UserFullDetails");
        // A save must write exactly one entry.
        assertEquals(1, entries.size());
        return entries.get(0);
    }

    @Test
    public void leftSwipeSavesPreferencesAndOpensEditableProfile() {
        AlmostThereActivity activity = preferences("Peacock’s Eye", "30", true);
        // Index 4 picks Leo, nature 0 the same-sign list, and gender 2 both genders.
        Map<String, Object> entry = save(activity, 4, 0, 2);

        assertEquals("France", entry.get("location"));
        assertEquals("Leo (July 23 - August 22)", entry.get("zodiacSign"));
        assertEquals(Arrays.asList("Aries (March 21 - April 19)", "Sagittarius (November 22 - December 21)",
                "Libra (September 23 - October 22)", "Gemini (May 21 - June 20)"), entry.get("zodiacCompatability"));
        assertEquals(Arrays.asList("Peacock’s Eye", "Tented Arch", "Composite Whorl", "Spiral Whorl"),
                entry.get("fingerprintCompatability"));
        assertEquals(Arrays.asList("Male", "Female"), entry.get("genderList"));
        // Age 30 gives 20 to 40, ten years either way.
        assertEquals("20", entry.get("ageMin"));
        assertEquals("40", entry.get("ageMax"));
        assertEquals("Ann", entry.get("name"));

        AfterProfileClickActivity profile = next(AfterProfileClickActivity.class);
        // The profile opens with the bio field editable.
        assertTrue(((EditText) profile.findViewById(R.id.etbio)).getInputType() != 0);
    }

    @Test
    public void withoutLocationPermissionNothingIsSaved() {
        AlmostThereActivity activity = preferences("Simple Arch", "30", false);
        // Without the permission, the swipe saves nothing and stays on the screen.
        swipeLeft(activity.almosttherelayout);
        assertTrue(records("UserFullDetails").isEmpty());
        assertNull(nextIntent());
    }

    @Test
    public void compatibilityTablesAndAgeRange() {
        // Scorpio lists itself; "Opposite of Myself" takes the other column; ages under 28 keep 18
        Map<String, Object> entry = save(preferences("Tented Arch", "22", true), 7, 1, 0);
        assertEquals(Arrays.asList("Scorpio (October 23 - November 21)", "Pisces (February 19 - March 20)"),
                entry.get("zodiacCompatability"));
        assertEquals(Arrays.asList("Imploding Whorl", "Press Whorl", "Simple Arch"), entry.get("fingerprintCompatability"));
        assertEquals(Arrays.asList("Female"), entry.get("genderList"));
        assertEquals("18", entry.get("ageMin"));
        assertEquals("32", entry.get("ageMax"));
    }

    @Test
    public void noPreferenceTakesAllTenPatternsWhateverTheOwnOne() {
        // An empty own pattern with nature index 2 still yields all ten patterns; age 16 gives 6
        // to 26.
        Map<String, Object> entry = save(preferences("", "16", true), 9, 2, 1);
        assertEquals(10, ((List<?>) entry.get("fingerprintCompatability")).size());
        assertEquals(4, ((List<?>) entry.get("zodiacCompatability")).size());
        assertEquals("6", entry.get("ageMin"));
        assertEquals("26", entry.get("ageMax"));
    }

    @Test
    public void rotationKeepsOnePatternPage() {
        FingerprintPatternActivity activity = Robolectric.buildActivity(FingerprintPatternActivity.class).setup().recreate().get();
        // After recreate(), exactly one page is in the container, not one per creation.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void screenStaysWithoutAnAddressAndClosesOnlyOnceSaved() {
        AlmostThereActivity activity = preferences("Simple Arch", "30", true);
        // With no address for the fix, the swipe shows a toast and nothing is saved, started or
        // closed.
        shadowOf(activity.geocoder).setFromLocation(Collections.<Address>emptyList());
        swipeLeft(activity.almosttherelayout);
        assertEquals("Could not find your location, please try again", toast());
        assertFalse(activity.isFinishing());
        assertNull(nextIntent());
        assertTrue(records("UserFullDetails").isEmpty());

        Address address = new Address(Locale.FRANCE);
        address.setCountryName("France");
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
        // it must not close before saving: a device stops a closed screen, dropping its listener
        ((OnSwipeTouchListener) shadowOf(activity.almosttherelayout).getOnTouchListener()).onSwipeLeft();
        assertFalse(activity.isFinishing());
        idle();
        // Only after the save completes is the entry there and the screen finishing.
        assertEquals("France", records("UserFullDetails").get(0).get("location"));
        assertTrue(activity.isFinishing());
        next(AfterProfileClickActivity.class);
    }
}
