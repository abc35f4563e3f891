/*
 * Shows one match's profile. The match's user id and name arrive as intent extras. A one-time
 * query on "Profile Pictures" loads the photo with Picasso, and a persistent query on
 * "UserProfile" fills the detail text views each time the record changes. That persistent listener
 * is kept in profileListener so onDestroy can detach it. The options menu offers an unmatch: after
 * a confirmation dialog it flags the current user's Matches records whose receiverUid equals
 * matchid, then opens AfterLoginActivity. Tapping the photo hands it to a pop-up helper.
 */
package com.zalvenex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.juliomarcos.ImageViewPopUpHelper;
import com.zalvenex.R;
import com.zalvenex.misc.Message;
import com.zalvenex.misc.ProfilePicture;
import com.zalvenex.misc.User;
import com.squareup.picasso.Picasso;

public class MatchesProfileActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imgmatchprofile;
    TextView  tvbirthday,  tvmatchesname, tvage, tvbio, tvchildren, tveducation, tvprofession, tvlookinfor, tvpersonality, tvtagline, tvzodiacsign, tvrelationshipstatus;
    RelativeLayout matchesprofilelayout;

    /**
     * Set only when both extras below are present; both queries and onDestroy filter on whatever
     * value it holds.
     */
    String matchid = "";


    //Firebase
    FirebaseDatabase database;
    /**
     * Points at the "UserProfile" node once onCreate runs; onDestroy rebuilds its query to detach
     * profileListener.
     */
    DatabaseReference myRef;
    FirebaseAuth auth;


    /**
     * Picture records are tied to users by their userId child, not by their key.
     */
    DatabaseReference profilePicturesRef;
    /**
     * Kept because addValueEventListener returns the listener that must later be passed to
     * removeEventListener.
     */
    ValueEventListener profileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matches_profile);
        imgmatchprofile = findViewById(R.id.imgmatchprofile);
        tvage = findViewById(R.id.tvage);
        tvbio = findViewById(R.id.tvbio);
        tvbirthday = findViewById(R.id.tvbirthday);
        tvchildren = findViewById(R.id.tvchildren);
        tveducation = findViewById(R.id.tveducation);
        tvprofession = findViewById(R.id.tvprofession);
        tvlookinfor = findViewById(R.id.tvlookingfor);
        tvpersonality = findViewById(R.id.tvpersonality);
        tvtagline = findViewById(R.id.tvtagline);
        tvzodiacsign = findViewById(R.id.tvzodiacsign);
        tvrelationshipstatus = findViewById(R.id.tvrelationshipstatus);
        tvmatchesname = findViewById(R.id.tvmatchesname);

        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        // Profile records are filtered on a lowercase "userid" child and pictures on "userId";
        // each query below uses the matching spelling.
        myRef = database.getReference("UserProfile");
        profilePicturesRef = database.getReference("Profile Pictures");

        matchesprofilelayout = findViewById(R.id.matchesprofilelayout);

        // The activity handles the photo tap in its own onClick.
        imgmatchprofile.setOnClickListener(this);

        //get data from messages activity
        if ((getIntent().getExtras().getString("matchid") != null) && (getIntent().getExtras().getString("matchname") != null)) {
            matchid = getIntent().getExtras().getString("matchid");
            tvmatchesname.setText(getIntent().getExtras().getString("matchname"));
        }

        //get match profile picture
        profilePicturesRef.orderByChild("userId").equalTo(matchid).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ProfilePicture profilePicture = snapshot.getValue(ProfilePicture.class);

                    // The server already filters by userId, so this check repeats that filter on
                    // the client. If several pictures match, each load goes into the same view,
                    // and the later one replaces the earlier.
                    if (profilePicture.getUserId().equals(matchid)) {
                        Picasso.get().load(profilePicture.getUrl()).into(imgmatchprofile);
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        //get match profile details
        profileListener = myRef.orderByChild("userid").equalTo(matchid).addValueEventListener(new ValueEventListener() {
            // Unlike the one-time picture lookup, this listener stays attached until onDestroy.
            // Later edits to the match's profile rewrite the fields while the activity is alive.
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Each matching profile child is applied in turn, so with duplicate records
                    // the last one's values stay on screen.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        User u = snapshot.getValue(User.class);

                        // The flag is stored as text; only the exact string "true" reveals age and
                        // birthday, and any other value shows "Not available" for both.
                        if (u.getAgedisplay().equals("true")) {
                            tvage.setText(u.getMyage());
                            tvbirthday.setText(u.getMyBirthday());
                        } else {
                            tvage.setText("Not available");
                            tvbirthday.setText("Not available");
                        }

                        tvrelationshipstatus.setText(u.getRelationstatus());
                        tvbio.setText(u.getBio());
                        tvchildren.setText(u.getChildren());
                        tvlookinfor.setText(u.getLookingfor());
                        tveducation.setText(u.getEducation());
                        tvpersonality.setText(u.getPersonality());
                        tvprofession.setText(u.getProfession());
                        tvtagline.setText(u.getTagline());
                        // The non-greedy pattern strips every parenthesised part, e.g. "Leo
                        // (lion)" becomes "Leo " with its trailing space kept.
                        tvzodiacsign.setText(u.getZod().replaceAll("\\(.*?\\)", ""));

                    }
                }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Read failures of the profile query appear as a long toast; the picture query
                // ignores failures.
                Toast.makeText(MatchesProfileActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Rebuilds the query from onCreate with the same path, ordering and matchid, so it names
        // the query profileListener was attached to.
        myRef.orderByChild("userid").equalTo(matchid).removeEventListener(profileListener);
    }


    //inflate menu from xml
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The unmatch menu resource supplies the R.id.unmatch item handled below.
        getMenuInflater().inflate(R.menu.unmatch, menu);
        return super.onCreateOptionsMenu(menu);
    }


    //Implement these items for Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.unmatch) {

            // Nothing is written until YES is pressed; NO only closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("You are unmatching from this person; you will no longer be able to message them, see their profile, or match in the future with them, unless you purchase a plan... Are you sure you want to Unmatch?")
                    .setPositiveButton(("YES"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Matches records are read once as Message and linked to this profile
                            // by their receiverUid, the matchid.
                            database.getReference().child("Matches").orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        Message r = ds.getValue(Message.class);
                                        if (matchid.equals(r.getReceiverUid())) {
                                            // Every matching record is flagged, not just the
                                            // first.
                                            ds.getRef().child("unmatched").setValue(true);

                                        }
                                    }
                                    // Navigation follows the loop once the writes are issued,
                                    // without waiting for the server to confirm them. It also runs
                                    // when no record matched.
                                    startActivity(new Intent(MatchesProfileActivity.this, AfterLoginActivity.class));

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(MatchesProfileActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).create().show();

        }
        // The super call supplies the return value for every item, unmatch included.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        if (view == imgmatchprofile) {
            // The pop-up helper is set up on the first tap, and performClick then replays that tap
            // on the same view.
            ImageViewPopUpHelper.enablePopUpOnClick(MatchesProfileActivity.this, imgmatchprofile);
            imgmatchprofile.performClick();
        }
    }
}
