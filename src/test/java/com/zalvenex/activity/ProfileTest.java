/*
 * Drives the profile screen, which is opened from the home screen's profile icon, with
 * Robolectric's native graphics so bitmaps can be created and decoded. signedUp sets up a
 * signed-in user with a "UserFullDetails" record; the screen first shows read-only values. The
 * edit menu item makes the fields editable, and save writes a single "UserProfile" record for the
 * user, which later saves update. The tests cover field validation, keeping stored switch and
 * spinner values, and changing the picture from source 1 (a picked file) or source 0 (a camera
 * thumbnail). The picture tests wait until the "Profile Pictures" url changes to a file url ending
 * in images/ followed by the user id.
 */
package com.zalvenex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenex.AppTest;
import com.zalvenex.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen and its picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /**
     * signedUp sets this value, and the tests compare it with the record's userid and the end of
     * the picture url.
     */
    private String uid;

    /** A signed-in user with the records sign-up and the preferences screen leave. */
    private void signedUp() {
        uid = signedIn("ann@mail.example", "Ann");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        user(uid, "ann", "ann@mail.example", "Ann");
        // This record supplies the age "30" that the screen shows and that a save copies into
        // myage.
        push("UserFullDetails", details(uid, "Ann", "Female", "30", "France", "Male", "18", "40"));
    }

    /**
     * The profile screen is reached through the home screen's profile icon, the same way a user
     * would open it.
     */
    private AfterProfileClickActivity fromHome() {
        AfterLoginActivity home = start(AfterLoginActivity.class);
        click(home, R.id.imgprofile);
        return next(AfterProfileClickActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * All five free-text fields are filled because the save check refuses an empty one, as
     * emptyFieldIsMarkedAndNothingSaved shows.
     */
    private static void fill(Activity profile) {
        type(profile, R.id.ettagline, "Hello");
        type(profile, R.id.etbio, "Reads books");
        type(profile, R.id.etfingerprint, "Simple Arch");
        type(profile, R.id.etpersonality, "Calm");
        type(profile, R.id.etprofession, "Nurse");
    }

    @Test
    public void profileShowsRecordsThenSaveCreatesAndUpdatesUserProfile() {
        signedUp();
        AfterProfileClickActivity profile = fromHome();
        assertEquals("Ann", text(profile, R.id.tvusername));
        assertEquals("30", text(profile, R.id.etage2));
        // The zodiac text is compared with its trailing space, exactly as the screen shows it.
        assertEquals("Leo ", text(profile, R.id.etzod));
        assertEquals("Friendship", text(profile, R.id.etlookingfor));
        // An input type of 0 leaves the field read-only until the edit menu item is chosen.
        assertEquals(0, ((EditText) profile.findViewById(R.id.etbio)).getInputType());

        shadowOf(profile).clickMenuItem(R.id.edit);
        assertTrue(((EditText) profile.findViewById(R.id.etbio)).getInputType() != 0);
        fill(profile);
        shadowOf(profile).clickMenuItem(R.id.save);
        idle();
        List<Map<String, Object>> saved = records("UserProfile");
        // The first save creates exactly one record, owned by uid, with the edited bio and the age
        // copied from the details record.
        assertEquals(1, saved.size());
        assertEquals(uid, saved.get(0).get("userid"));
        assertEquals("Reads books", saved.get(0).get("bio"));
        assertEquals("30", saved.get(0).get("myage"));
        // A successful first save goes on to the home screen.
        next(AfterLoginActivity.class);

        profile = fromHome();
        assertEquals("Hello", text(profile, R.id.ettagline));
        shadowOf(profile).clickMenuItem(R.id.edit);
        type(profile, R.id.etbio, "Plays chess");
        shadowOf(profile).clickMenuItem(R.id.save);
        idle();
        saved = records("UserProfile");
        // The second save updates the existing record in place, so the count stays at 1.
        assertEquals(1, saved.size());
        assertEquals("Plays chess", saved.get(0).get("bio"));
        // Unlike the first save, this save starts no further screen.
        assertNull(nextIntent());
    }

    @Test
    public void emptyFieldIsMarkedAndNothingSaved() {
        signedUp();
        AfterProfileClickActivity profile = fromHome();
        shadowOf(profile).clickMenuItem(R.id.edit);
        fill(profile);
        type(profile, R.id.etprofession, "");
        shadowOf(profile).clickMenuItem(R.id.save);
        idle();
        // An empty profession gets an error on its field, and no record or success toast follows.
        assertNotNull(((EditText) profile.findViewById(R.id.etprofession)).getError());
        assertTrue(records("UserProfile").isEmpty());
        assertFalse(ShadowToast.showedToast("Saved the changes succesfully"));
    }

    @Test
    public void savingKeepsStoredSwitchAndSpinnerChoices() {
        signedUp();
        // The stored profile uses non-default values for the age switch, education, relationship
        // status and children, so a save that reset them would show up below.
        push("UserProfile", record("userid", uid, "tagline", "Hello", "bio", "Reads books", "fingerprint", "Simple Arch",
                "personality", "Calm", "profession", "Nurse", "myage", "30", "myBirthday", "01/02/1995", "zod", "Leo",
                "lookingfor", "Friendship", "agedisplay", "true", "education", "Master's degree",
                "relationstatus", "Divorced", "children", "Have children"));
        AfterProfileClickActivity profile = fromHome();
        shadowOf(profile).clickMenuItem(R.id.edit);
        type(profile, R.id.etbio, "Plays chess");
        shadowOf(profile).clickMenuItem(R.id.save);
        idle();
        Map<String, Object> saved = records("UserProfile").get(0);
        assertEquals("Plays chess", saved.get("bio"));
        // Only the bio was edited, and each stored switch and spinner value must come back
        // unchanged.
        assertEquals("true", saved.get("agedisplay"));
        assertEquals("Master's degree", saved.get("education"));
        assertEquals("Divorced", saved.get("relationstatus"));
        assertEquals("Have children", saved.get("children"));
    }

    /** Opens the profile in edit mode with an old picture on record and picks a "Change picture" source. */
    private AfterProfileClickActivity changePicture(int source) {
        signedUp();
        // The old url gives uploaded() a value to wait for a change from.
        push("Profile Pictures", record("userId", uid, "url", "file:///old.png"));
        // Camera and storage-write permissions are granted so that either picture source can be
        // opened.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AfterProfileClickActivity profile = fromHome();
        shadowOf(profile).clickMenuItem(R.id.edit);
        fill(profile);
        click(profile, R.id.tvchange2);
        // The source is an item index in the "Change picture" dialog; in these tests 0 starts the
        // camera and 1 starts the file picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return profile;
    }

    /** Answers the started picker with the result, saves, and returns the new url in "Profile Pictures". */
    private String uploaded(AfterProfileClickActivity profile, Intent result) throws Exception {
        // The activity that the item click started is answered with RESULT_OK and the given data,
        // as the picker itself would.
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, result);
        shadowOf(profile).clickMenuItem(R.id.save);
        // The upload finishes asynchronously, so the test waits until the stored url no longer
        // equals the old one.
        await(() -> !records("Profile Pictures").get(0).get("url").equals("file:///old.png"));

        String url = (String) records("Profile Pictures").get(0).get("url");
        // The url is passed as the failure message, so a wrong upload path is printed if the check
        // fails.
        assertTrue(url, url.startsWith("file:") && url.endsWith("images/" + uid));
        return url;
    }

    @Test
    public void pickedPictureIsUploadedAndPopsUp() throws Exception {
        AfterProfileClickActivity profile = changePicture(1);
        // The picked image is an existing PNG file from the app's drawable folder.
        Uri picked = Uri.fromFile(new File("src/main/res/drawable/lovecon.png").getAbsoluteFile());
        uploaded(profile, new Intent().setData(picked));

        View picture = profile.findViewById(R.id.imgpro);
        picture.performClick();
        picture.performClick();
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
    }

    @Test
    public void takenPhotoIsStoredAndUploaded() throws Exception {
        AfterProfileClickActivity profile = changePicture(0);
        // A 40 by 30 red bitmap is returned under the "data" extra, which is where an
        // ACTION_IMAGE_CAPTURE result carries its thumbnail.
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        String url = uploaded(profile, new Intent().putExtra("data", thumbnail));
        // After the save, the next activity started for a result is the home screen, and the one
        // after it must not be a second camera intent.
        assertEquals(AfterLoginActivity.class.getName(), shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNotEquals("the camera opened twice", MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
        // Because the url is a file url, its path is the stored file; decoding it to 40 by 30
        // shows the thumbnail itself was stored.
        try (InputStream in = new FileInputStream(Uri.parse(url).getPath())) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(40, stored.getWidth());
            assertEquals(30, stored.getHeight());
        }
    }
}
