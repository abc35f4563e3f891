/*
 * Collects a user's matching preferences through four spinners and saves them, with a profile read
 * from two SharedPreferences files, as one Firebase Realtime Database record. Spinner choices land
 * in fields through onItemSelected, and a left swipe on the root layout starts the save. The
 * swipe, if any location permission is held, gets the last known location and reverse-geocodes it
 * to a country. It then derives zodiac and fingerprint match lists and an age window, writes the
 * record under UserFullDetails and opens AfterProfileClickActivity. The location icon only asks
 * for fine-location permission.
 */
package com.zalvenex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvenex.R;
import com.zalvenex.misc.OnSwipeTouchListener;
import com.zalvenex.misc.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlmostThereActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    FrameLayout almosttherelayout;
    Spinner spinnersign, spinnerrelation, spinnerGender, spinnernature;
    ImageView imglocation;

    /**
     * Filled by the reverse-geocoding lookup in the swipe handler; only its first entry is read.
     */
    List<Address> addresses;
    Geocoder geocoder;
    private FusedLocationProviderClient client;
    /**
     * Parts of the geocoded address. Only onlyCountry is passed into the saved User record.
     */
    private String address, city, state, country, postalCode, fulladdress, onlyCountry;

    FirebaseDatabase database;
    DatabaseReference myRef;
    FirebaseAuth auth;

    /**
     * sharedPreferences is the "key1" file and supplies only the fingerprint value;
     * sharedPreferences1 is the "key" file holding the profile fields.
     */
    SharedPreferences sharedPreferences, sharedPreferences1;

    /**
     * Only fingerprint starts as an empty string; the rest stay null until onCreate reads them,
     * and any key absent from preferences becomes "".
     */
    String username, birthday, gender, phonenumber, email, name, age, fingerprint = "";
    String selectedrelation, selectedsign;
    User user;

    /**
     * Match lists handed to the User record. genderList is replaced on every gender selection,
     * while the other two are only appended to when a save runs.
     */
    List<String> zodiacCompatability, fingerprintCompatability, genderList;

    /**
     * Kept as strings because User takes the age bounds as strings; filled by setMinandMaxAge.
     */
    String ageMin = "", ageMax = "";

    /**
     * Spinner positions index straight into these arrays in onItemSelected, so each array must
     * stay in the same order as the adapter built from it.
     */
    String relation[] = {"A Relationship", "Friendship", "Something Casual", "A relationship leading to marriage"};
    String genders[] = {"Female", "Male", "Both"};
    String nature[] = {"Just like me", "Opposite of Myself", "No preference"};
    /**
     * The nature labels are compared by exact text in checkFingerprintCompatability, so renaming
     * an entry here changes which branch matches.
     */
    String selectednature = "";
    /**
     * Sign labels, including their date ranges, are matched by exact text in
     * checkZodiacCompatability; editing one here without editing it there leaves that sign with an
     * empty match list.
     */
    String sign[] = {
            "Aries (March 21 - April 19)",
            "Taurus (April 20 - May 20)",
            "Gemini (May 21 - June 20)",
            "Cancer (June 21 - July 22)",
            "Leo (July 23 - August 22)",
            "Virgo (August 23 - September 22)",
            "Libra (September 23 - October 22)",
            "Scorpio (October 23 - November 21)",
            "Sagittarius (November 22 - December 21)",
            "Capricon (December 22 - January 19)",
            "Aquarius (January 20 - February 18)",
            "Pisces (February 19 - March 20)"
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_almost_there);

        spinnersign = findViewById(R.id.spinnersign);
        spinnerrelation = findViewById(R.id.spinnerrelation);
        spinnerGender = findViewById(R.id.spinnerGender);
        spinnernature = findViewById(R.id.spinnernature);

        // One listener serves all four spinners; onItemSelected tells them apart by view id.
        spinnersign.setOnItemSelectedListener(this);
        spinnernature.setOnItemSelectedListener(this);
        spinnerrelation.setOnItemSelectedListener(AlmostThereActivity.this);
        spinnerGender.setOnItemSelectedListener(AlmostThereActivity.this);

        imglocation = findViewById(R.id.imglocation);

        client = LocationServices.getFusedLocationProviderClient(this);
        geocoder = new Geocoder(this, Locale.getDefault());

        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference();

        imglocation.setOnClickListener(this);

        // The two files are read once here, so values written to them after this screen opens are
        // not seen until it is created again.
        sharedPreferences = getSharedPreferences("key1", MODE_PRIVATE);
        sharedPreferences1 = getSharedPreferences("key", MODE_PRIVATE);

        zodiacCompatability = new ArrayList<>();
        fingerprintCompatability = new ArrayList<>();
        genderList = new ArrayList<>();

        // age must hold a whole number for setMinandMaxAge, which parses it with Integer.parseInt
        // and would throw NumberFormatException on "" or other text.
        age = sharedPreferences1.getString("age", "");
        birthday = sharedPreferences1.getString("birthday", "");
        email = sharedPreferences1.getString("email", "");
        gender = sharedPreferences1.getString("gender", "");
        name = sharedPreferences1.getString("name", "");
        phonenumber = sharedPreferences1.getString("phonenumber", "");
        username = sharedPreferences1.getString("username", "");
        fingerprint = sharedPreferences.getString("value1", "");

        // The adapters wrap the arrays above, so the position a spinner reports is also the index
        // into its array.
        final ArrayAdapter<String> aa3;
        aa3 = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, genders);
        aa3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(aa3);

        final ArrayAdapter<String> aa;
        aa = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, relation);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerrelation.setAdapter(aa);

        final ArrayAdapter<String> aa2;
        aa2 = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, nature);
        aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnernature.setAdapter(aa2);

        final ArrayAdapter<String> aa4;
        aa4 = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, sign);
        aa4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnersign.setAdapter(aa4);

        almosttherelayout = findViewById(R.id.almosttherelayout);

        // Only onSwipeLeft is overridden, so a left swipe is the sole gesture this screen acts on.
        almosttherelayout.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
            public void onSwipeLeft() {
                // Without any location permission the swipe does nothing
                if (ActivityCompat.checkSelfPermission(AlmostThereActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AlmostThereActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // getLastLocation returns a cached fix and can deliver null when none exists, in
                // which case nothing is saved. The screen closes only once this answer is handled,
                // so its own listener is still registered when the answer comes.
                client.getLastLocation().addOnSuccessListener(AlmostThereActivity.this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            try {
                                // Only one result is requested and the first is used. The lookup
                                // can go to the network and throws IOException when the geocoder
                                // service is unavailable; then, as when no address is found,
                                // nothing is saved and the screen stays for another swipe.
                                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                // Throwing here sends an empty or null result into the same catch
                                // as a failed lookup, so both show the toast and keep the screen
                                // open.
                                if (addresses == null || addresses.isEmpty()) {
                                    throw new IOException("No address found for this location");
                                }
                                // getLocality, getAdminArea, getCountryName and getPostalCode may
                                // return null for a given Address; string concatenation then
                                // writes the text "null" into fulladdress, and onlyCountry itself
                                // can be null.
                                address = addresses.get(0).getAddressLine(0);
                                city = addresses.get(0).getLocality();
                                state = addresses.get(0).getAdminArea();
                                country = addresses.get(0).getCountryName();
                                postalCode = addresses.get(0).getPostalCode();

                                fulladdress = address + ", " + city + ", " + state + ", " + country + ", " + postalCode;
                                onlyCountry = country;
                                // Runs on the main thread inside the success callback, so the
                                // record is queued before the next activity starts.
                                onSwipeSaveData();

                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(AlmostThereActivity.this, "Could not find your location, please try again", Toast.LENGTH_SHORT).show();
                                // Returning skips startActivity and finish, so the user stays here
                                // and can swipe again.
                                return;
                            }
                        }
                        // Also reached when location is null, so the screen moves on without
                        // writing a record in that case.
                        startActivity(new Intent(AlmostThereActivity.this, AfterProfileClickActivity.class).
                                putExtra("keyAlmostThereActivity", "fromAlmostThereActivity"));
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Android spinners also report their initial selection, so each field normally holds its
     * array's first entry before the user touches a spinner. Example: choosing "Both" sets
     * genderList to ["Male", "Female"]; choosing "Male" sets it to ["Male"].
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spinnerGender) {
            if (genders[position].equals("Both")) {
                genderList.clear();
                genderList.add("Male");
                genderList.add("Female");
            } else {
                genderList.clear();
                genderList.add(genders[position]);
            }
        } else if (parent.getId() == R.id.spinnerrelation) {
            selectedrelation = relation[position];
        } else if (parent.getId() == R.id.spinnernature) {
            selectednature = nature[position];
        } else if (parent.getId() == R.id.spinnersign) {
            selectedsign = sign[position];
        }
    }

    /**
     * With fixed, non-empty adapters a selection is always present, so there is nothing to reset
     * here.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * requestPermissions returns at once and the user's answer arrives later, so the check below
     * sees the permission state from before this request.
     */
    @Override
    public void onClick(View v) {
        if (v == imglocation) {
            requestPermission();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
    }

    /**
     * Asks only for fine location, with request code 1; the swipe handler accepts either fine or
     * coarse permission.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    /**
     * Appends the signs listed for selectedsign to zodiacCompatability. selectedsign must be
     * non-null, which holds once the sign spinner has reported a selection. A label matching no
     * branch adds nothing. Example: "Leo (July 23 - August 22)" adds Aries, Sagittarius, Libra and
     * Gemini, in that order.
     */
    private void checkZodiacCompatability() {
        if (selectedsign.equals("Aries (March 21 - April 19)")) {
            zodiacCompatability.add("Aquarius (January 20 - February 18)");
            zodiacCompatability.add("Sagittarius (November 22 - December 21)");
            zodiacCompatability.add("Leo (July 23 - August 22)");
            zodiacCompatability.add("Gemini (May 21 - June 20)");
        } else if (selectedsign.equals("Taurus (April 20 - May 20)")) {
            zodiacCompatability.add("Virgo (August 23 - September 22)");
            zodiacCompatability.add("Pisces (February 19 - March 20)");
        } else if (selectedsign.equals("Gemini (May 21 - June 20)")) {
            zodiacCompatability.add("Aquarius (January 20 - February 18)");
            zodiacCompatability.add("Libra (September 23 - October 22)");
        } else if (selectedsign.equals("Cancer (June 21 - July 22)")) {
            zodiacCompatability.add("Scorpio (October 23 - November 21)");
            zodiacCompatability.add("Pisces (February 19 - March 20)");
        } else if (selectedsign.equals("Leo (July 23 - August 22)")) {
            zodiacCompatability.add("Aries (March 21 - April 19)");
            zodiacCompatability.add("Sagittarius (November 22 - December 21)");
            zodiacCompatability.add("Libra (September 23 - October 22)");
            zodiacCompatability.add("Gemini (May 21 - June 20)");
        } else if (selectedsign.equals("Virgo (August 23 - September 22)")) {
            zodiacCompatability.add("Taurus (April 20 - May 20)");
            zodiacCompatability.add("Capricon (December 22 - January 19)");
        } else if (selectedsign.equals("Libra (September 23 - October 22)")) {
            zodiacCompatability.add("Leo (July 23 - August 22)");
            zodiacCompatability.add("Sagittarius (November 22 - December 21)");
        } else if (selectedsign.equals("Scorpio (October 23 - November 21)")) {
            zodiacCompatability.add("Scorpio (October 23 - November 21)");
            zodiacCompatability.add("Pisces (February 19 - March 20)");
        } else if (selectedsign.equals("Sagittarius (November 22 - December 21)")) {
            zodiacCompatability.add("Leo (July 23 - August 22)");
            zodiacCompatability.add("Aries (March 21 - April 19)");
            zodiacCompatability.add("Aquarius (January 20 - February 18)");
            zodiacCompatability.add("Libra (September 23 - October 22)");
        } else if (selectedsign.equals("Capricon (December 22 - January 19)")) {
            zodiacCompatability.add("Scorpio (October 23 - November 21)");
            zodiacCompatability.add("Pisces (February 19 - March 20)");
            zodiacCompatability.add("Taurus (April 20 - May 20)");
            zodiacCompatability.add("Virgo (August 23 - September 22)");
        } else if (selectedsign.equals("Aquarius (January 20 - February 18)")) {
            zodiacCompatability.add("Gemini (May 21 - June 20)");
            zodiacCompatability.add("Libra (September 23 - October 22)");
        } else if (selectedsign.equals("Pisces (February 19 - March 20)")) {
            zodiacCompatability.add("Scorpio (October 23 - November 21)");
            zodiacCompatability.add("Cancer (June 21 - July 22)");
        }
    }

    /**
     * Picks matches from the stored fingerprint and the chosen nature. "Just like me" and
     * "Opposite of Myself" each have one list per fingerprint type, and an unknown fingerprint,
     * including "", adds nothing. Example: "Radial Loop" with "Opposite of Myself" adds Ulnar Loop
     * and Simple Arch.
     */
    private void checkFingerprintCompatability() {
        if (fingerprint.equals("Simple Arch") && selectednature.equals("Just like me")) {
            fingerprintCompatability.add("Concentric Whorl");
            fingerprintCompatability.add("Press Whorl");
            fingerprintCompatability.add("Composite Whorl");
            fingerprintCompatability.add("Simple Arch");
        } else if (fingerprint.equals("Simple Arch") && selectednature.equals("Opposite of Myself")) {
            fingerprintCompatability.add("Tented Arch");
            fingerprintCompatability.add("Ulnar Loop");
            fingerprintCompatability.add("Radial Loop");
            fingerprintCompatability.add("Spiral Whorl");
            fingerprintCompatability.add("Peacock’s Eye");
        } else if (fingerprint.equals("Tented Arch") && selectednature.equals("Just like me")) {
            fingerprintCompatability.add("Spiral Whorl");
            fingerprintCompatability.add("Peacock’s Eye");
            fingerprintCompatability.add("Composite Whorl");
            fingerprintCompatability.add("Tented Arch");
        } else if (fingerprint.equals("Tented Arch") && selectednature.equals("Opposite of Myself")) {
            fingerprintCompatability.add("Imploding Whorl");
            fingerprintCompatability.add("Press Whorl");
            fingerprintCompatability.add("Simple Arch");
        } else if (fingerprint.equals("Ulnar Loop") && selectednature.equals("Just like me")) {
            fingerprintCompatability.add("Ulnar Loop");
            fingerprintCompatability.add("Spiral Whorl");
            fingerprintCompatability.add("Composite Whorl");
        } else if (fingerprint.equals("Ulnar Loop") && selectednature.equals("Opposite of Myself")) {
            fingerprintCompatability.add("Peacock’s Eye");
            fingerprintCompatability.add("Imploding Whorl");
            fingerprintCompatability.add("Radial Loop");
            fingerprintCompatability.add("Simple Arch");
        } else if (fingerprint.equals("Radial Loop") && selectednature.equals("Just like me")) {
            fingerprintCompatability.add("Concentric Whorl");
            fingerprintCompatability.add("Radial Loop");
        } else if (fingerprint.equals("Radial Loop") && selectednature.equals("Opposite of Myself")) {
            fingerprintCompatability.add("Ulnar Loop");
            fingerprintCompatability.add("Simple Arch");
        } else if (fingerprint.equals("Concentric Whorl") && selectednature.equals("Just like me")) {
            fingerprintCompatability.add("Concentric Whorl");
            fingerprintCompatability.add("Radial Loop");
            fingerprintCompatability.add("Imploding Whorl");
            fingerprintCompatability.add("Simple Arch");
        } else if (fingerprint.equals("Concentric Whorl") && selectednature.equals("Opposite of Myself")) {
            fingerprintCompatability.add("Spiral Whorl");
            fingerprintCompatability.add("Composite Whorl");
        } else if (fingerprint.equals("Spiral Whorl") && selectednature.equals("Just like me")) {
            fingerprintCompatability.add("Spiral Whorl");
            fingerprintCompatability.add("Tented Arch");
            fingerprintCompatability.add("Ulnar Loop");
            fingerprintCompatability.add("Peacock’s Eye");
        } else if (fingerprint.equals("Spiral Whorl") && selectednature.equals("Opposite of Myself")) {
            fingerprintCompatability.add("Concentric Whorl");
            fingerprintCompatability.add("Press Whorl");
            fingerprintCompatability.add("Composite Whorl");
            fingerprintCompatability.add("Simple Arch");
        } else if (fingerprint.equals("Press Whorl") && selectednature.equals("Just like me")) {
            fingerprintCompatability.add("Press Whorl");
            fingerprintCompatability.add("Simple Arch");
        } else if (fingerprint.equals("Press Whorl") && selectednature.equals("Opposite of Myself")) {
            fingerprintCompatability.add("Tented Arch");
            fingerprintCompatability.add("Spiral Whorl");
            fingerprintCompatability.add("Peacock’s Eye");
        } else if (fingerprint.equals("Imploding Whorl") && selectednature.equals("Just like me")) {
            fingerprintCompatability.add("Concentric Whorl");
            fingerprintCompatability.add("Imploding Whorl");
            fingerprintCompatability.add("Composite Whorl");
        } else if (fingerprint.equals("Imploding Whorl") && selectednature.equals("Opposite of Myself")) {
            fingerprintCompatability.add("Tented Arch");
            fingerprintCompatability.add("Ulnar Loop");
        } else if (fingerprint.equals("Composite Whorl") && selectednature.equals("Just like me")) {
            fingerprintCompatability.add("Ulnar Loop");
            fingerprintCompatability.add("Tented Arch");
            fingerprintCompatability.add("Composite Whorl");
            fingerprintCompatability.add("Simple Arch");
            fingerprintCompatability.add("Imploding Whorl");
            fingerprintCompatability.add("Peacock’s Eye");
        } else if (fingerprint.equals("Composite Whorl") && selectednature.equals("Opposite of Myself")) {
            fingerprintCompatability.add("Concentric Whorl");
            fingerprintCompatability.add("Spiral Whorl");
        } else if (fingerprint.equals("Peacock’s Eye") && selectednature.equals("Just like me")) {
            fingerprintCompatability.add("Peacock’s Eye");
            fingerprintCompatability.add("Tented Arch");
            fingerprintCompatability.add("Composite Whorl");
            fingerprintCompatability.add("Spiral Whorl");
        } else if (fingerprint.equals("Peacock’s Eye") && selectednature.equals("Opposite of Myself")) {
            fingerprintCompatability.add("Ulnar Loop");
            fingerprintCompatability.add("Press Whorl");
        }

        // Checked apart from the chain above and without regard to fingerprint, so "No preference"
        // always yields all ten types, even when fingerprint is "".
        if (selectednature.equals("No preference")) {
            fingerprintCompatability.add("Ulnar Loop");
            fingerprintCompatability.add("Press Whorl");
            fingerprintCompatability.add("Peacock’s Eye");
            fingerprintCompatability.add("Tented Arch");
            fingerprintCompatability.add("Composite Whorl");
            fingerprintCompatability.add("Spiral Whorl");
            fingerprintCompatability.add("Concentric Whorl");
            fingerprintCompatability.add("Simple Arch");
            fingerprintCompatability.add("Imploding Whorl");
            fingerprintCompatability.add("Radial Loop");
        }
    }

    /**
     * Builds a window of ten years on each side of age, raising the lower bound to 18 for ages 18
     * through 27. Example: age 22 gives 18 to 32; age 35 gives 25 to 45. Ages below 18 take the
     * else branch, so 17 gives 7 to 27.
     */
    private void setMinandMaxAge() {
        if (Integer.parseInt(age) >= 18 && Integer.parseInt(age) < 28) {
            ageMin = "18";
            ageMax = String.valueOf(Integer.parseInt(age) + 10);
        } else {
            // age is parsed again in each expression; all parses read the same string, so they
            // agree.
            ageMin = String.valueOf(Integer.parseInt(age) - 10);
            ageMax = String.valueOf(Integer.parseInt(age) + 10);
        }
    }

    /**
     * The three derivations must run before the User is built, because its constructor receives
     * the lists and age bounds they fill. auth.getCurrentUser() must be non-null here, that is, a
     * user must be signed in, or getUid throws.
     */
    private void onSwipeSaveData() {
        checkZodiacCompatability();
        checkFingerprintCompatability();
        setMinandMaxAge();

        User user = new User(name, birthday, age, gender, username, auth.getCurrentUser().getUid(),
                selectedsign, selectedrelation, genderList, selectednature, onlyCountry, fingerprint, zodiacCompatability, fingerprintCompatability, ageMin, ageMax);

       // push() makes a new unique, time-ordered child key on the client without contacting the
       // server, so each save creates a separate record rather than overwriting an earlier one.
       String key = myRef.child("UserFullDetails").push().getKey();
       Map<String, Object> postvalues = user.toUserFullDetails();
       Map<String, Object> childSet = new HashMap<>();
       // The slash path lets updateChildren write the whole record at UserFullDetails/key in a
       // single atomic update from the root reference.
       childSet.put("/UserFullDetails/" + key, postvalues);
       // The returned task is not observed, so this screen does not learn whether the write
       // succeeded; the database client queues it and sends it once a connection exists.
       myRef.updateChildren(childSet);
    }

    /**
     * Replaces the swipe listener with one whose onSwipeLeft does nothing, so after this a swipe
     * neither reads location nor saves.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void disableSwipeSave() {
        almosttherelayout.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
            public void onSwipeLeft() {
            }
        });

    }

}
