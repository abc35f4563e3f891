/*
 * Settings screen with links to external pages, the plans table, membership cancellation,
 * rematching and account deletion. onActivityCreated looks up the views, routes most taps to
 * onClick, and shows the rematch button for the four paid plan values stored in shared
 * preferences. Account deletion goes through a confirmation dialog: it deletes the Firebase Auth
 * user and, on success, runs five single-read queries that remove the user's records from the
 * database. Rematch reads the current user's Matches nodes once, clears any unmatched flag, and
 * reopens the matches activity.
 */
package com.zalvenex.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zalvenex.R;
import com.zalvenex.activity.MatchesDsipalyActivity;
import com.zalvenex.activity.PlansTableActivity;
import com.zalvenex.misc.Message;
import com.zalvenex.misc.ProfilePicture;
import com.zalvenex.misc.User;

public class FragmentSettings extends Fragment implements View.OnClickListener {

    View view;
    ImageView imgplans;
    /**
     * Opened in onActivityCreated and read there once to decide whether the rematch button shows.
     */
    SharedPreferences sharedPreferences;

    /**
     * btndeleteaccount gets its own anonymous listener, so it never reaches this fragment's
     * onClick; the other six buttons and imgplans do.
     */
    Button btnhelp,btnsafetytips,btnprivacypolicy,btntermsofservice,btncancelmembership,btndeleteaccount, btnrematch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
                view = inflater.inflate(R.layout.settings_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These are final because the anonymous dialog and query listeners below capture them.
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = database.getReference();
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        sharedPreferences = getActivity().getSharedPreferences("keyForchosenPlan", Context.MODE_PRIVATE);

        imgplans = getActivity().findViewById(R.id.imgplans);
        btnhelp = getActivity().findViewById(R.id.btnhelp);
        btnsafetytips = getActivity().findViewById(R.id.btnsafetytips);
        btnprivacypolicy = getActivity().findViewById(R.id.btnprivacypolicy);
        btntermsofservice = getActivity().findViewById(R.id.btntermsofservice);
        btncancelmembership = getActivity().findViewById(R.id.btncancelmembership);
        btndeleteaccount = getActivity().findViewById(R.id.btndeleteaccount);
        btnrematch = getActivity().findViewById(R.id.btnrematch);

        btncancelmembership.setOnClickListener(this);
        btntermsofservice.setOnClickListener(this);
        btnprivacypolicy.setOnClickListener(this);
        btnsafetytips.setOnClickListener(this);
        btnhelp.setOnClickListener(this);
        imgplans.setOnClickListener(this);
        btnrematch.setOnClickListener(this);

        // The stored plan is read with a default of "", so a missing key matches none of the four
        // values. For example, "student_monthly" makes the button visible, while "" or any other
        // value leaves it at whatever visibility the layout gives it; it is never hidden here.
        if(sharedPreferences.getString("chosenplan","").equals("student_monthly") || sharedPreferences.getString("chosenplan", "").equals("smart_monthly") || sharedPreferences.getString("chosenplan", "").equals("student_yearly") || sharedPreferences.getString("chosenplan", "").equals("smart_yearly"))
        {
            //show rematch button for paid plans
            btnrematch.setVisibility(View.VISIBLE);
        }

        // This is separate from the click handling in onClick: gaining focus sets an error message
        // on the button, and a tap still opens the store subscriptions page.
        btncancelmembership.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                {
                    btncancelmembership.setError("Please go to the play store to cancel the membership ");
                }
            }
        });

        // The dialog is built anew on each tap, and nothing is deleted until "Yes" is chosen.
        btndeleteaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Do you want to permanently delete your account?");
                builder.setMessage("If you do not think you will use Smart Love again and would like your account deleted, we can" +
                        "take care of this for you. Keep in mind that you will not be able to reactivate your account or retrieve any of your information");

                // On "Yes", the auth account is deleted first. Only once that succeeds do the five
                // database removals start, with the uid kept from before the deletion.
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Requires a signed-in user, since getCurrentUser() is dereferenced
                        // directly.
                        final String uid = auth.getCurrentUser().getUid();
                        //Delete user from auth
                        auth.getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // On failure the account and all its records stay, and the reason
                                // is shown.
                                if(task.isSuccessful())
                                {
                                    Toast.makeText(getActivity(), "Successfully deleted your account", Toast.LENGTH_SHORT).show();
                                    // The activity is finished before the queries below are set
                                    // up. Their callbacks use only the captured myRef and uid, not
                                    // the activity, so they still run after finish.
                                    getActivity().finish();

                                    //Delete allmymatches entries where I am the match
                                    Query query = myRef.child("Allmymatches").orderByChild("matchid").equalTo(uid);
                                    // The query filters Allmymatches on matchid equal to the uid,
                                    // and each child is read as a User. The loop checks matchid
                                    // again before removing the child, so only exact matches are
                                    // removed.
                                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            for(DataSnapshot data : dataSnapshot.getChildren()){
                                                User user = data.getValue(User.class);
                                                if(user.getMatchid().equals(uid)){
                                                    //remove node
                                                    data.getRef().removeValue();
                                                }
                                            }
                                        }
                                        // A cancelled read removes nothing and shows nothing; the
                                        // same holds for the other four queries.
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                    //Delete profile picture
                                    Query profilePictureQuery = myRef.child("Profile Pictures").orderByChild("userId").equalTo(uid);
                                    // Profile Pictures is filtered on "userId", with a capital I,
                                    // unlike the "userid" field used by the other three user
                                    // nodes.
                                    profilePictureQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            for(DataSnapshot data : dataSnapshot.getChildren()){
                                                // Each child is read as a ProfilePicture, and the
                                                // whole child is removed when its userId equals the
                                                // uid.
                                                ProfilePicture profilePicture = data.getValue(ProfilePicture.class);
                                                if(profilePicture.getUserId().equals(uid)){
                                                    //remove node
                                                    data.getRef().removeValue();
                                                }
                                            }
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                    // Remove user from UserFullDetails
                                    Query fullDetailsQuery = myRef.child("UserFullDetails").orderByChild("userid").equalTo(uid);
                                    // UserFullDetails, UserProfile and Users are cleaned the same
                                    // way: filter on "userid", recheck in the loop, and remove the
                                    // whole child.
                                    fullDetailsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            for(DataSnapshot data : dataSnapshot.getChildren()){
                                                User user = data.getValue(User.class);
                                                if(user.getUserid().equals(uid)){
                                                    //remove node
                                                    data.getRef().removeValue();
                                                }
                                            }
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                    // Remove user from UserProfile
                                    Query userProfileQuery = myRef.child("UserProfile").orderByChild("userid").equalTo(uid);
                                    userProfileQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            for(DataSnapshot data : dataSnapshot.getChildren()){
                                                User user = data.getValue(User.class);
                                                if(user.getUserid().equals(uid)){
                                                    //remove node
                                                    data.getRef().removeValue();
                                                }
                                            }
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                    // Remove user from Users
                                    Query usersQuery = myRef.child("Users").orderByChild("userid").equalTo(uid);
                                    usersQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            for(DataSnapshot data : dataSnapshot.getChildren()){
                                                User user = data.getValue(User.class);
                                                if(user.getUserid().equals(uid)){
                                                    //remove node
                                                    data.getRef().removeValue();
                                                }
                                            }
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                                else
                                {
                                    // The exception's message is shown, and the activity stays
                                    // open because finish is called only on success.
                                    Toast.makeText(getActivity(), "Could not delete your account: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // "No" only closes the dialog, so nothing is read or changed.
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Uses an else-if chain, so the first field that matches the tapped view by reference decides
     * the action and the rest are skipped.
     */
    @Override
    public void onClick(View view) {
        if(view == imgplans){
            startActivity(new Intent(getActivity(), PlansTableActivity.class));
        }
        else if (view == btntermsofservice){
            // Each link opens as an ACTION_VIEW intent, handled by whatever app on the device
            // accepts that URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appsite.example/terms-of-use")));
        }
        else if (view == btnhelp){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appsite.example/help-support")));
        }
        else if (view == btnprivacypolicy){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appsite.example/privacy-policy")));
        }
        else if (view == btnsafetytips){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appsite.example/safety-guidelines")));
        }
        else if (view == btncancelmembership){
            // Opens the store's subscriptions page; the app itself changes no plan or preference
            // here.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
        }
        else if (view == btnrematch){
            // Fresh auth and database references are taken here, because the ones in
            // onActivityCreated are locals of that method.
            FirebaseAuth auth = FirebaseAuth.getInstance();
            DatabaseReference myref = FirebaseDatabase.getInstance().getReference();

            // Selects every Matches node whose userid is the current user's uid.
            Query query = myref.child("Matches").orderByChild("userid").equalTo(auth.getCurrentUser().getUid());
            // One read is enough; the unmatched writes below do not call this back again.
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Records whether at least one flag was cleared. For example, three nodes with
                    // one unmatched give one write and true; three nodes with none unmatched give
                    // false and the "no unmatched" toast.
                    boolean restored = false;
                    for(DataSnapshot data : dataSnapshot.getChildren()){
                     // Each child is read as a Message, and its userid is checked again against
                     // the current uid before anything is written.
                     Message message = data.getValue(Message.class);

                     // Only nodes flagged unmatched are restored: each one's flag is cleared.
                     if(message.getUserid().equals(auth.getCurrentUser().getUid()) && message.isUnmatched()){

                         // Writes only the unmatched child, leaving the rest of the node as it
                         // was.
                         data.getRef().child("unmatched").setValue(false);
                         restored = true;
                     }
                    }

                    // MatchesDsipalyActivity is started and this activity finished once, however
                    // many nodes were restored.
                    if(restored){

                        // Refresh the matches activity
                        startActivity(new Intent(getActivity(), MatchesDsipalyActivity.class));
                        // The current activity finishes right after starting the matches activity,
                        // so Back does not return to this screen.
                        getActivity().finish();

                        Toast.makeText(getActivity(), "Unmatched profile is added back to your matches", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getActivity(), "You have no unmatched profiles", Toast.LENGTH_SHORT).show();
                    }
                }

                // A cancelled read changes nothing and shows no toast.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }
}
