/*
 * Shows the signed-in user's profile. It reads the user's records from several Firebase Realtime
 * Database nodes into fields that start read-only, unlocks them through the Edit menu, and writes
 * them to the UserProfile node on Save. Loading runs as independent single-value reads started in
 * onCreate, so fields fill in whatever order the callbacks arrive. A new picture comes from the
 * camera or the gallery, passes through the permission callbacks and ends up in filePath. Save
 * then uploads it to Firebase Storage and writes the download URL back to the user's Profile
 * Pictures record, next to the spinner and switch choices kept in string fields.
 */
package com.zalvenex.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.juliomarcos.ImageViewPopUpHelper;
import com.zalvenex.R;
import com.zalvenex.misc.ProfilePicture;
import com.zalvenex.misc.User;
import com.zalvenex.misc.Utility;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the three spinners and for clicks on imgpro and tvchange2;
 * onItemSelected tells the sources apart by view id and onClick by reference.
 */
public class AfterProfileClickActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    ImageView imgpro;
    TextView tvchange2, tvusername, tvtaglinee, tvbioo, tvagee, tvfingerprintt, tvpersonalityy, tvzodiacsignn,
            tvlookingforr, tvprofessionn;
    EditText ettagline, etbio, etage2, etbirthday2, etfingerprint, etpersonality, etzod, etprofession, etlookingfor;


    Switch switchagedisplay;
    Spinner spinnerchildren, spinnerrelationstatus, spinnereducation;
    /**
     * The three selected strings are set by onItemSelected from the same arrays the spinner
     * adapters show, and Save writes them under relationstatus, children and education.
     */
    String selectedrelation = "";
    String selectedchildren = "";
    String selectededucation = "";
    /**
     * Written by the switch listener and by getUserDetails; Save stores it as text under
     * agedisplay.
     */
    String agedisplay = "";

    RelativeLayout afterprofileclik;
    /**
     * Remembers the last option picked in the photo dialog so the read-storage permission callback
     * can resume it.
     */
    String userChoosenTask = "";

    /**
     * Set from the camera result; getImageUri turns it into a MediaStore entry once write
     * permission is granted.
     */
    Bitmap thumbnail;

    /**
     * Request codes passed to startActivityForResult; onActivityResult matches them to choose the
     * gallery or camera handler.
     */
    private int REQUEST_CAMERA = 0;
    private int SELECT_FILE = 1;

    User currentUser;

    /**
     * Opened on the private "key1" file; only its "value1" entry is read, to prefill the
     * fingerprint field.
     */
    SharedPreferences sharedPreferences;

    /**
     * Request code for the storage permission asked for after a camera capture.
     */
    private static final int REQUEST = 112;

    /**
     * Used by permissions() for the batch of missing camera and storage permissions; it has the
     * same value as SELECT_FILE, but the two arrive in different callbacks.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * ref is the database root, used for the UserProfile node; the other three point at fixed
     * nodes. Queries on Users, UserFullDetails and UserProfile match the child "userid", while
     * Profile Pictures records are matched on "userId".
     */
    DatabaseReference myRef, profilePicturesRef, ref, fullDetailsRef;
    StorageReference storageReference;
    FirebaseDatabase database;
    FirebaseAuth auth;

    /**
     * Local URI of the picture to upload: the gallery item's URI or the MediaStore entry made from
     * a camera thumbnail. uploadFile does nothing while it is null, and it is not reset after an
     * upload, so each later Save uploads the same picture again.
     */
    Uri filePath;

    /**
     * Shown in onCreate and hidden when the UserFullDetails, Profile Pictures or UserProfile
     * callbacks find a record, and by the save callbacks; the Users read never hides it, so it
     * stays up if none of the others matches.
     */
    ConstraintLayout progressbarlayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_profile_click);

        imgpro = findViewById(R.id.imgpro);
        tvchange2 = findViewById(R.id.tvchange2);
        tvusername = findViewById(R.id.tvusername);
        tvtaglinee = findViewById(R.id.tvtaglinee);
        tvbioo = findViewById(R.id.tvbioo);
        tvagee = findViewById(R.id.tvagee);
        tvfingerprintt = findViewById(R.id.tvfingerprintt);
        tvpersonalityy = findViewById(R.id.tvpersonalityy);
        tvzodiacsignn = findViewById(R.id.tvzodiacsignn);
        tvlookingforr = findViewById(R.id.tvlookingforr);
        tvprofessionn = findViewById(R.id.tvprofessionn);

        ettagline = findViewById(R.id.ettagline);
        etbio = findViewById(R.id.etbio);
        etage2 = findViewById(R.id.etage2);
        etbirthday2 = findViewById(R.id.etbirthday2);
        etfingerprint = findViewById(R.id.etfingerprint);
        etpersonality = findViewById(R.id.etpersonality);
        etzod = findViewById(R.id.etzod);
        etprofession = findViewById(R.id.etprofession);
        etlookingfor = findViewById(R.id.etlookingfor);

        switchagedisplay = findViewById(R.id.switchagedisplay);

        spinnerchildren = findViewById(R.id.spinnerchildren);
        // The listener is attached before the adapters; once a spinner with an adapter is laid out
        // it reports its first item, so each selected string starts as the first entry of its
        // array rather than empty.
        spinnerchildren.setOnItemSelectedListener(this);
        spinnerrelationstatus = findViewById(R.id.spinnerrelationstatus);
        spinnerrelationstatus.setOnItemSelectedListener(this);
        spinnereducation = findViewById(R.id.spinnereducation);
        spinnereducation.setOnItemSelectedListener(this);

        afterprofileclik = findViewById(R.id.afterprofileclick);

        //FIREBASE WIDGETS
        //storageReference is storing our image with firebase..
        storageReference = FirebaseStorage.getInstance().getReference();

        // Setting a click listener makes a view clickable, so these calls must stay before
        // disableFields, which turns clicking off again.
        imgpro.setOnClickListener(this);
        tvchange2.setOnClickListener(this);

        //HERE WE DECLARE OUR DATABASE REFERENCES..
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        //firebase array for each user! (Reference) "Users"
        ref = database.getReference();
        myRef = database.getReference("Users");
        profilePicturesRef = database.getReference("Profile Pictures");
        fullDetailsRef = database.getReference("UserFullDetails");

        sharedPreferences = getSharedPreferences("key1", Context.MODE_PRIVATE);

        progressbarlayout = findViewById(R.id.progressbarlayout);
        progressbarlayout.setVisibility(View.VISIBLE);

        //CHECK IF PERMISSION IS ENABLED..
        Utility.checkPermission(AfterProfileClickActivity.this);

        // Each adapter is built from the same string array that onItemSelected indexes, so
        // position i maps to the displayed text; getUserDetails later casts these adapters back to
        // ArrayAdapter to find stored values.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(AfterProfileClickActivity.this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.education));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnereducation.setPromptId(R.string.educationtitle);
        spinnereducation.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(AfterProfileClickActivity.this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.relationshipstatus));
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerrelationstatus.setPromptId(R.string.relationtitle);
        spinnerrelationstatus.setAdapter(adapter2);

        ArrayAdapter<CharSequence> adapter3 = new ArrayAdapter<CharSequence>(AfterProfileClickActivity.this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.childrenstatus));
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerchildren.setPromptId(R.string.childrentitle);
        spinnerchildren.setAdapter(adapter3);


        switchagedisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Holds "true" or "false" as text. It stays "" until the switch is toggled or a
                // stored profile is loaded, and that empty value is what a new profile saves.
                agedisplay = String.valueOf(b);
            }
        });

        // Prefill from preferences; if a UserProfile record exists, getUserDetails overwrites it
        // with the stored fingerprint when its read returns.
        etfingerprint.setText(sharedPreferences.getString("value1", ""));

        // The loaders only start asynchronous reads, so disableFields runs before any data
        // arrives. Age, birthday, zodiac and looking-for are set by both loaders and end up with
        // whichever read's callback runs last.
        getDataFromDatabase();
        disableFields();
        getUserDetails();

        // A non-null extra under this key opens the screen with its fields enabled. Without extras
        // (from the home screen) they stay disabled.
        if (getIntent().getStringExtra("keyAlmostThereActivity") != null) {

            enableFields();

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the edit and save items handled below.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //EDIT ENABLES ALL THE FIELDS, SAVE STORES THEM..
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.edit:
                // Edit only unlocks fields; nothing is written until Save.
                enableFields();
                Toast.makeText(AfterProfileClickActivity.this, "Edit your profile", Toast.LENGTH_SHORT).show();
                return true;

            case R.id.save:
                putDataIntoDatabase();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }


    }

    //GET DATA FROM SIGN UP AND DISPLAY THEM HERE AS DEFAULT..
    private void getDataFromDatabase() {

        // Read once, so later changes do not rewrite these fields while the user is editing.
        myRef.orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The query can match more than one Users record; each one rewrites the same three
                // views, so the last child's values are shown.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Both reads assign currentUser, so it holds whichever record arrived last.
                    currentUser = snapshot.getValue(User.class);
                    String age1 = currentUser.getAge();
                    etage2.setText(age1);

                    String birthday = currentUser.getBirthday();
                    etbirthday2.setText(birthday);

                    String name = currentUser.getName();
                    tvusername.setText(name);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Like the other reads, this needs a signed-in user, since getCurrentUser() is used
        // without a null check.
        fullDetailsRef.orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    currentUser = snapshot.getValue(User.class);
                    String zod = currentUser.getZodiacSign();
                    // The non-greedy pattern removes every parenthesised part, e.g. "Leo (Jul 23 -
                    // Aug 22)" becomes "Leo " with the space before the bracket kept.
                    etzod.setText(zod.replaceAll("\\(.*?\\)", ""));
                    String lookingfor = currentUser.getRelation();
                    etlookingfor.setText(lookingfor);
                    // The looking-for field is filled from the record's relation value, and each
                    // matching record hides the overlay.
                    progressbarlayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        //profile images...
        profilePicturesRef.orderByChild("userId").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ProfilePicture pf = snapshot.getValue(ProfilePicture.class);
                    // Rechecks the uid on each result even though the query already filtered on
                    // it; with several matches the last load requested is the one shown in imgpro.
                    if (pf.getUserId().equals(auth.getCurrentUser().getUid())) {
                        Picasso.get().load(pf.getUrl()).into(imgpro);
                        progressbarlayout.setVisibility(View.INVISIBLE);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    private void putDataIntoDatabase() {
        // && stops at the first empty field, so only that field gets an error mark and the user
        // sees one problem per Save. Age, birthday and zodiac must be non-empty too, though
        // enableFields never makes them editable, so only the loads can fill them.
        if (checkField(etage2) && checkField(etbio) && checkField(etbirthday2) && checkField(etfingerprint) &&
                checkField(etlookingfor) && checkField(etpersonality) && checkField(etprofession) &&
                checkField(ettagline) && checkField(etzod)) {

            // Looks up an existing profile first: an update when one exists, a new record
            // otherwise. This callback runs later, after uploadFile and the toast below have
            // already run.
            ref.child("UserProfile").orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            User user = snapshot.getValue(User.class);
                            if (snapshot.exists() && user.getUserid().equals(auth.getCurrentUser().getUid())) {
                                // Updates write ten children one by one and leave the stored age,
                                // birthday and zodiac values as they are; each setValue is sent on
                                // its own rather than as one combined update.
                                snapshot.getRef().child("agedisplay").setValue(agedisplay);
                                snapshot.getRef().child("bio").setValue(etbio.getText().toString());
                                snapshot.getRef().child("children").setValue(selectedchildren);
                                snapshot.getRef().child("education").setValue(selectededucation);
                                snapshot.getRef().child("fingerprint").setValue(etfingerprint.getText().toString());
                                snapshot.getRef().child("lookingfor").setValue(etlookingfor.getText().toString());
                                snapshot.getRef().child("personality").setValue(etpersonality.getText().toString());
                                snapshot.getRef().child("profession").setValue(etprofession.getText().toString());
                                snapshot.getRef().child("relationstatus").setValue(selectedrelation);
                                snapshot.getRef().child("tagline").setValue(ettagline.getText().toString());

                                progressbarlayout.setVisibility(View.INVISIBLE);

                            }

                        }
                    } else {

                        // A new profile takes all fourteen values, including age, birthday and
                        // zodiac, which come only from the loads.
                        User user = new User(auth.getCurrentUser().getUid(), ettagline.getText().toString(), etbio.getText().toString(),
                                selectededucation, etfingerprint.getText().toString(), etprofession.getText().toString(),
                                selectedchildren, selectedrelation, agedisplay, etpersonality.getText().toString(), etage2.getText().toString(),
                                etzod.getText().toString(), etlookingfor.getText().toString(), etbirthday2.getText().toString());

                        // push() makes a new unique key locally; the same key is stored inside the
                        // record via setUserkey and used as its path, and updateChildren writes
                        // the whole map at /UserProfile/key in one call.
                        String key = ref.child("UserProfile").push().getKey();
                        user.setUserkey(key);
                        Map<String, Object> postValues = user.userProfileDetails();
                        Map<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put("/UserProfile/" + key, postValues);
                        ref.updateChildren(childUpdates);
                        // Only a first save opens AfterLoginActivity; an update stays on this
                        // screen.
                        startActivity(new Intent(AfterProfileClickActivity.this, AfterLoginActivity.class));
                        progressbarlayout.setVisibility(View.INVISIBLE);

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            //STORE IN YOUR RESPECTIVE NODE IN FIREBASE..
            uploadFile();
            // The toast appears as soon as the writes are started; it does not wait for the
            // database callback or the upload.
            Toast.makeText(AfterProfileClickActivity.this, "Saved the changes succesfully", Toast.LENGTH_SHORT).show();


        }

    }


    private void uploadFile() {
        // Nothing to upload unless a gallery pick or camera capture set filePath.
        if (filePath != null) {
            // The object path depends only on the uid, so each upload replaces the user's previous
            // picture in Storage.
            final StorageReference reference = storageReference.child("images/" + auth.getCurrentUser().getUid());
            UploadTask uploadTask = reference.putFile(filePath);

            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {

                        // Rethrowing makes the chained task fail, so onComplete sees an
                        // unsuccessful task and writes no URL.
                        throw task.getException();
                    }

                    // The download URL is fetched only after the upload has finished.
                    return reference.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        final Uri downloadUri = task.getResult();

                        //NOW STORE THE NEW URL IN "Profile Pictures" FOR THIS UID..

                        profilePicturesRef.orderByChild("userId").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    // Writes the new URL into every Profile Pictures record of
                                    // this user; if the user has none, the loop body never runs
                                    // and no URL is stored.
                                    snapshot.getRef().child("url").setValue(String.valueOf(downloadUri));
                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }

                }
            });


        }

    }


    //CHECK FIELD IF EMPTY..
    public boolean checkField(EditText q) {

        String userInput = q.getText().toString();

        // Only an exactly empty string fails, returning false and setting the error; " " or "abc"
        // pass, since the text is not trimmed.
        if (userInput.equalsIgnoreCase("") && userInput != null) {
            q.setError("Please fill this field");
            return false;
        }


        return true;
    }

    //SETTING SPINNERS ITEM SELECTIONS HERE(relationshipstatus, children, education)..
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Position i indexes the same array the adapter was built from, so the stored string
        // matches the displayed item; e.g. picking position 2 of the education spinner stores
        // education[2]. The setSelection calls in getUserDetails also land here.
        if (adapterView.getId() == R.id.spinnereducation) {
            String[] options = getResources().getStringArray(R.array.education);
            selectededucation = options[i];
        } else if (adapterView.getId() == (R.id.spinnerrelationstatus)) {
            String[] options = getResources().getStringArray(R.array.relationshipstatus);
            selectedrelation = options[i];
        } else if (adapterView.getId() == (R.id.spinnerchildren)) {
            String[] options = getResources().getStringArray(R.array.childrenstatus);
            selectedchildren = options[i];
        }
    }

    //SET ALL THE FIELDS DISABLED..
    private void disableFields() {

        // TYPE_NULL keeps the soft keyboard from editing these fields while code can still set
        // their text.
        imgpro.setClickable(false);
        tvchange2.setClickable(false);
        ettagline.setInputType(InputType.TYPE_NULL);
        ettagline.setClickable(false);
        etbio.setInputType(InputType.TYPE_NULL);
        etage2.setInputType(InputType.TYPE_NULL);
        etbirthday2.setInputType(InputType.TYPE_NULL);
        etfingerprint.setInputType(InputType.TYPE_NULL);
        etpersonality.setInputType(InputType.TYPE_NULL);
        etzod.setInputType(InputType.TYPE_NULL);
        etprofession.setInputType(InputType.TYPE_NULL);
        etlookingfor.setInputType(InputType.TYPE_NULL);

        switchagedisplay.setClickable(false);
        spinnerrelationstatus.setClickable(false);
        spinnerchildren.setClickable(false);
        spinnereducation.setClickable(false);

    }

    //SET ALL THE FIELDS ENABLED..
    private void enableFields() {

        // etage2, etbirthday2 and etzod are not re-enabled here and stay TYPE_NULL, so only the
        // loads fill them.
        imgpro.setClickable(true);
        tvchange2.setClickable(true);

        imgpro.setEnabled(true);
        tvchange2.setEnabled(true);

        ettagline.setInputType(InputType.TYPE_CLASS_TEXT);
        ettagline.setEnabled(true);

        etbio.setInputType(InputType.TYPE_CLASS_TEXT);
        etbio.setEnabled(true);

        etfingerprint.setInputType(InputType.TYPE_CLASS_TEXT);
        etfingerprint.setEnabled(true);

        etpersonality.setInputType(InputType.TYPE_CLASS_TEXT);
        etpersonality.setEnabled(true);

        etprofession.setInputType(InputType.TYPE_CLASS_TEXT);
        etprofession.setEnabled(true);

        etlookingfor.setInputType(InputType.TYPE_CLASS_TEXT);
        etlookingfor.setEnabled(true);

        switchagedisplay.setClickable(true);
        spinnerrelationstatus.setClickable(true);
        spinnerchildren.setClickable(true);
        spinnereducation.setClickable(true);

    }


    //GETTING ALL THE DATA THAT HAS BEEN UPLOADED TO UserProfile..
    private void getUserDetails() {

        // Reads the UserProfile record written by Save and fills every field from it; a user
        // without one keeps the values from the other reads.
        ref.child("UserProfile").orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    User user = snapshot.getValue(User.class);
                    if (snapshot.exists() && user.getUserid().equals(auth.getCurrentUser().getUid())) {

                        ettagline.setText(user.getTagline());
                        etbio.setText(user.getBio());
                        etage2.setText(user.getMyage());
                        etbirthday2.setText(user.getMyBirthday());
                        etfingerprint.setText(user.getFingerprint());
                        etpersonality.setText(user.getPersonality());
                        etzod.setText(user.getZod());
                        etprofession.setText(user.getProfession());
                        etlookingfor.setText(user.getLookingfor());
                        // The switch and spinners show the stored choices, so a save keeps them.
                        switchagedisplay.setChecked(Boolean.parseBoolean(user.getAgedisplay()));
                        // This overrides whatever the listener stored during setChecked, so a
                        // later Save writes back exactly the stored text.
                        agedisplay = user.getAgedisplay();
                        // getPosition returns -1 for a value not in the array, and Math.max turns
                        // that into 0; e.g. a stored education missing from the array selects the
                        // first entry. The unchecked cast relies on onCreate having set an
                        // ArrayAdapter.
                        spinnereducation.setSelection(Math.max(0, ((ArrayAdapter<CharSequence>) spinnereducation.getAdapter()).getPosition(user.getEducation())));
                        spinnerrelationstatus.setSelection(Math.max(0, ((ArrayAdapter<CharSequence>) spinnerrelationstatus.getAdapter()).getPosition(user.getRelationstatus())));
                        spinnerchildren.setSelection(Math.max(0, ((ArrayAdapter<CharSequence>) spinnerchildren.getAdapter()).getPosition(user.getChildren())));
                        progressbarlayout.setVisibility(View.INVISIBLE);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }


    //DISPLAY THE POP UP IMAGE WHEN CLICKED..
    @Override
    public void onClick(View view) {

        // The popup helper is attached on each tap, and performClick then dispatches a click to
        // whatever listener imgpro holds after that call.
        if (view == imgpro) {

            ImageViewPopUpHelper.enablePopUpOnClick(this, this.imgpro);
            imgpro.performClick();
        } else if (view == tvchange2) {


            // Reached only while tvchange2 is clickable, that is after Edit or when the screen was
            // opened with the extra.
            selectImage();
        }

    }


    private void selectImage() {

        // The item texts double as the keys compared in the click handler and stored in
        // userChoosenTask, so renaming one means changing every comparison.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(AfterProfileClickActivity.this);

        //SET TITLE..
        builder.setTitle("Add Photo!");

        //SET ITEMS..
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Both checks run for every choice, Cancel included; the missing-permission list
                // is kept in the field for permissions() to use.
                final boolean result = Utility.checkPermission(AfterProfileClickActivity.this);
                permissionList = checkAndRequestPermissions(AfterProfileClickActivity.this);

                if (items[i].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    // || short-circuits: when result is true no permissions are requested.
                    // Otherwise permissions() requests any missing ones and returns true only when
                    // none are missing; as a fallback the camera still opens if write storage is
                    // already granted.
                    if (result || permissions(AfterProfileClickActivity.this.permissionList)) {
                        cameraIntent();
                    }
                    else if (checkSelfPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        cameraIntent();

                    }

                } else if (items[i].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    // Without that result the gallery does not open, but the choice is still
                    // recorded in userChoosenTask, which the read-storage permission callback
                    // replays.
                    if (result)
                        galleryIntent();

                } else if (items[i].equals("Cancel")) {
                    dialogInterface.dismiss();
                }

            }
        });

        builder.show();

    }

    //TAKE A PHOTO (CAMERA)..
    private void cameraIntent() {

        // Without EXTRA_OUTPUT the camera app returns only a small bitmap in the "data" extra,
        // which onCaptureImageResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);

    }


    //GET PHOTO FROM GALLERY OR STORAGE..
    private void galleryIntent() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that returns image content; its URI comes back in
        // the result intent.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // The storage permission asked for in onCaptureImageResult. On denial filePath stays
            // unset from the camera and nothing is uploaded.
            case REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    filePath = getImageUri(getApplicationContext(), thumbnail);

                } else {

                    Toast.makeText(this, "The app was not allowed to write in your storage", Toast.LENGTH_LONG).show();
                }

                break;

            // Replays the option last picked in the dialog once read storage is granted; a denial
            // does nothing.
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Library"))
                        galleryIntent();
                }
                break;
        }
    }


    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        // A null intent leaves bm null, so the image view is cleared and filePath keeps its
        // previous value. If decoding throws, filePath is not updated either, because the
        // assignment comes after getBitmap.
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                //URI..
                filePath = data.getData();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        imgpro.setImageBitmap(bm);

    }

    private void onCaptureImageResult(Intent data) {
        // Expects the result to carry extras with a "data" bitmap, as ACTION_IMAGE_CAPTURE does
        // when no output location was given.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        // kept for the storage permission callback
        this.thumbnail = thumbnail;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The quality-90 JPEG goes to a timestamped file in the external storage root, and write
        // errors are only logged. The upload does not use this file: filePath comes from
        // getImageUri below.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        FileOutputStream fileOutputStream;
        try {
            destination.createNewFile();
            fileOutputStream = new FileOutputStream(destination);
            fileOutputStream.write(bytes.toByteArray());
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        imgpro.setImageBitmap(thumbnail);

        // Check for the external storage permission
        if (Build.VERSION.SDK_INT >= 23) {
            // Below API 23 this block is skipped and filePath keeps its earlier value, so the
            // captured photo is shown but not set for upload.
            String PERMISSIONS[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!hasPermissions(this, PERMISSIONS)) {
                // The result arrives in onRequestPermissionsResult under REQUEST, which reads
                // this.thumbnail to build filePath.
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST);
            } else {
                filePath = getImageUri(getApplicationContext(), thumbnail);
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, leaving the picture and filePath unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }

    }

    private boolean permissions(List<String> permissionList) {
        // An empty list means nothing is missing and returns true. Otherwise it asks for all of
        // them at once under REQUEST_ID_MULTIPLE_PERMISSIONS and returns false, since the grant
        // comes later.
        if (!permissionList.isEmpty())//permissons list is not empty
        {
            ActivityCompat.requestPermissions(AfterProfileClickActivity.this, permissionList.toArray
                    (new String[permissionList.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;

        }

        return true;
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {

        String path = "";

        // With a null bitmap, path stays empty and no MediaStore entry is made. Otherwise
        // insertImage stores a new image titled "Title" and returns its content URI as text, which
        // becomes filePath.
        if (inImage != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        }

        return Uri.parse(path);
    }


    private boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, or with a null context or array, the check is skipped and true is
        // returned; otherwise the first permission not granted returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Refreshed from checkAndRequestPermissions on each dialog choice and read by permissions().
     */
    List<String> permissionList;


    /**
     * Only checks: it returns the permissions not yet granted, in the order camera, read storage,
     * write storage, and requests none itself. E.g. with only the camera granted it returns
     * [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE].
     */
    public static List<String> checkAndRequestPermissions(Context context) {

        int permissionCamera = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        int permissionstorage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionstorage2 = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissionList = new ArrayList<>();

        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }

        if (permissionstorage != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionstorage2 != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return permissionList;

    }


    /**
     * Nothing to reset: the selected strings keep their last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
