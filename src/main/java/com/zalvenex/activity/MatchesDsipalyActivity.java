/*
 * Shows the signed-in user's conversations and new candidate matches, read from Firebase Realtime
 * Database. onCreate picks a mode from the "display" extra. In messages mode, getMyMatches lists
 * stored Matches entries in lvnewmatches. Otherwise it lists stored conversations in lvmatches,
 * while getMyDetails reads the user's profile, filters candidates at the same location and records
 * each one shown through allMyMatches and putInAllMyMatches, and setasoldmatches flags
 * Allmymatches entries older than seven days. Tapping a row opens MessageActivity for a result,
 * and onActivityResult uses the returned last message to update the lists and the Matches node.
 * Every read is a single-value listener, and the callbacks share the activity's lists and
 * adapters.
 */
package com.zalvenex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zalvenex.R;
import com.zalvenex.misc.Match;
import com.zalvenex.misc.MatchesDisplayAdapter;
import com.zalvenex.misc.MessagesDisplayAdapter;
import com.zalvenex.misc.Message;
import com.zalvenex.misc.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Fields are shared by many nested asynchronous callbacks, which run on the main thread in
 * whatever order their reads complete.
 */
public class MatchesDsipalyActivity extends AppCompatActivity {

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    FirebaseAuth auth;
    DatabaseReference myRef;
    ListView lvmatches, lvnewmatches;
    /**
     * Candidates shown in lvnewmatches in matches mode. MatchesDisplayAdapter is built over this
     * list, so later changes must be followed by notifyDataSetChanged.
     */
    ArrayList<User> userArrayList = new ArrayList<>();
    FirebaseUser firebaseUser;
    /**
     * These profile values are filled by getMyDetails. They stay empty until its first read
     * returns, and userAge must then hold a numeric string because the candidate filter parses it
     * with Integer.parseInt.
     */
    String userFingerprint = "";
    String userLocation = "";
    String userGender = "";
    String userZodiacSign = "";
    String userAge = "";
    /**
     * The candidate last tapped in matches mode. onActivityResult removes this exact object from
     * userArrayList.
     */
    User user;
    /**
     * The last message returned by MessageActivity. The reqcodeForMessages callback reads it
     * through MatchesDsipalyActivity.this because a local variable of the same name shadows it
     * there.
     */
    Message message;
    Message message1;
    /**
     * Conversations read from the Matches node. They are bound to lvmatches in matches mode and to
     * lvnewmatches in messages mode.
     */
    ArrayList<Message> messages;
    TextView tvmatches;
    String matchName = "";
    MatchesDisplayAdapter adapter;
    MessagesDisplayAdapter adapter2;
    TextView tvnewmatches;
    Query selectQuery;
    ConstraintLayout progressbarlayout;
    RelativeLayout matchesdisplayactivity;
    List<String> userPartnerGender;
    /**
     * Captured once when the activity is created, as epoch milliseconds in string form. Every
     * Allmymatches entry written during this activity's life gets this timestamp, and
     * setasoldmatches later parses it back with Long.parseLong.
     */
    String currentDateTimeString = String.valueOf(System.currentTimeMillis());
    SharedPreferences sharedPreferences;
    SharedPreferences sharedPreferences1;
    /**
     * Both values default to the empty string when nothing is stored. getMyDetails uses them to
     * choose the candidate query limit.
     */
    String selectedPlan = "";
    String subCancelled = "";
    /**
     * These request codes tell onActivityResult which of the two click paths started
     * MessageActivity.
     */
    static int reqcode = 100;
    static int reqcodeForMessages = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matches_dsipaly);


        tvnewmatches = findViewById(R.id.tvnewmatches);
        tvmatches = findViewById(R.id.tvmatches);
        lvnewmatches = findViewById(R.id.lvnewmatches);
        lvmatches = findViewById(R.id.lvmatches);


        auth = FirebaseAuth.getInstance();
        // Later code calls auth.getCurrentUser() again each time it needs the uid, so a signed-in
        // user is required for the whole life of this screen.
        firebaseUser = auth.getCurrentUser();
        myRef = database.getReference();
        userPartnerGender = new ArrayList<>();

        tvnewmatches.setVisibility(View.INVISIBLE);
        tvmatches.setVisibility(View.INVISIBLE);

        messages = new ArrayList<>();
        // The lists are cleared before any read is started, so every callback appends to empty
        // lists.
        userArrayList.clear();
        messages.clear();

        sharedPreferences = getSharedPreferences("keyForchosenPlan", MODE_PRIVATE);
        sharedPreferences1 = getSharedPreferences("cancelledsubscription", MODE_PRIVATE);
        // The stored value is copied only when it is non-empty. An empty stored value leaves the
        // field at its empty default.
        if (!sharedPreferences1.getString("subcancelled", "").isEmpty()) {
            subCancelled = sharedPreferences1.getString("subcancelled", "");
        }
        if (!sharedPreferences.getString("chosenplan", "").isEmpty()) {
            selectedPlan = sharedPreferences.getString("chosenplan", "");
        }

        progressbarlayout = findViewById(R.id.progressbarlayout);
        matchesdisplayactivity = findViewById(R.id.matchesdisplayactivity);
        // Drawable alpha runs from 0 to 255, so 120 makes the background about 47 percent opaque.
        // The layout's root must have a background, or getBackground returns null.
        matchesdisplayactivity.getBackground().setAlpha(120);


        // The presence of "display" switches the screen to messages only. Without extras it shows
        // matches.
        if (this.getIntent().getStringExtra("display") != null) {

            tvnewmatches.setText("");
            tvnewmatches.setText("Messages");
            tvnewmatches.setVisibility(View.VISIBLE);
            // In messages mode only getMyMatches runs. No candidate query or old-match flagging
            // happens.
            getMyMatches();

            lvnewmatches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes messages, which getMyMatches binds to lvnewmatches in this
                    // mode.
                    message1 = messages.get(position);
                    Intent intent = new Intent(MatchesDsipalyActivity.this, MessageActivity.class);
                    intent.putExtra("matchnameFromMessage", message1.getReceiver());
                    // The other party is chosen as the id to open. For example, if the current uid
                    // is A and the entry's receiverUid is B, B is sent. If receiverUid is A, the
                    // entry's userid is sent instead.
                    if (!auth.getCurrentUser().getUid().equals(message1.getReceiverUid())) {
                        intent.putExtra("matchuseridFromMessage", message1.getReceiverUid());
                    } else {
                        intent.putExtra("matchuseridFromMessage", message1.getUserid());
                    }

                    startActivityForResult(intent, reqcodeForMessages);
                }
            });
        } else {

            // All three reads start at once. Their callbacks may arrive in any order, so flags
            // written by setasoldmatches may not yet be visible to the old-match check inside
            // getMyDetails.
            getMyMatches();
            getMyDetails();
            setasoldmatches();

            lvnewmatches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes userArrayList, which getMyDetails binds to lvnewmatches.
                    // The tapped user is kept in a field so the result handler can remove it.
                    user = userArrayList.get(position);
                    Intent intent = new Intent(MatchesDsipalyActivity.this, MessageActivity.class);
                    intent.putExtra("matchname", user.getName());
                    intent.putExtra("matchuserid", user.getUserid());

                    startActivityForResult(intent, reqcode);

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == reqcode) {
            if (resultCode == RESULT_OK) {


                // When the result is RESULT_OK, MessageActivity must return an Intent with extras.
                // Nothing changes unless both the last message and the match name are present.
                if (data.getExtras().getSerializable("lastmessage") != null && data.getExtras().getString("matchName") != null) {
                    message = (Message) data.getExtras().getSerializable("lastmessage");
                    tvmatches.setVisibility(View.VISIBLE);
                    // The conversation moves from new matches into the messages list. This uses
                    // the MatchesDisplayAdapter that getMyDetails creates, so that read must have
                    // completed first.
                    messages.add(message);
                    userArrayList.remove(user);
                    adapter.notifyDataSetChanged();

                    matchName = data.getExtras().getString("matchName");

                    // This adapter overload also takes matchName and is bound to lvmatches, while
                    // the other paths build the adapter without a name.
                    adapter2 = new MessagesDisplayAdapter(MatchesDsipalyActivity.this, R.layout.matches, messages, matchName);
                    lvmatches.setAdapter(adapter2);
                    adapter2.notifyDataSetChanged();


                    final Match match;
                    // The Match receiver is always the other party. For example, with current uid
                    // A and a message whose receiverUid is B, the Match gets receiverUid B. If
                    // receiverUid is A, it gets the message's senderUid.
                    if (!auth.getCurrentUser().getUid().equals(message.getReceiverUid())) {
                        match = new Match(matchName, message.getMessage(), message.getTimestamp(), auth.getCurrentUser().getUid(), message.getReceiverUid(), false);
                    } else {
                        match = new Match(matchName, message.getMessage(), message.getTimestamp(), auth.getCurrentUser().getUid(), message.getSenderUid(), false);
                    }

                    // Replace any stored match with this receiver by the new one
                    myRef.child("Matches").orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Match storedMatch;
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                storedMatch = dsp.getValue(Match.class);
                                // Stored matches are matched by the other party's uid. They are
                                // deleted before the new entry is pushed, so one entry per match
                                // remains.
                                if (storedMatch.getReceiverUid().equals(match.getReceiverUid())) {
                                    dsp.getRef().removeValue();
                                }

                            }
                            // push().getKey() creates a unique, time-ordered key on the client
                            // without writing anything. The write itself happens through
                            // updateChildren at /Matches/<key>.
                            String key = myRef.child("Matches").push().getKey();
                            Map<String, Object> postValues = match.matchMap();
                            Map<String, Object> childUpdates = new HashMap<>();
                            childUpdates.put("/Matches/" + key, postValues);
                            myRef.updateChildren(childUpdates);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }
        } else if (requestCode == reqcodeForMessages) {
            if (resultCode == RESULT_OK) {
                // Deduplication through a HashSet relies on Message equals and hashCode, and it
                // does not keep the list's previous order.
                HashSet<Message> set = new HashSet<Message>();

                if (data.getExtras().getSerializable("lastmessage") != null && data.getExtras().getString("matchName") != null) {
                    message = (Message) data.getExtras().getSerializable("lastmessage");
                    set.addAll(messages);
                    messages.clear();
                    messages.addAll(set);

                    matchName = data.getExtras().getString("matchName");
                    // A stored match is this conversation's when its receiverUid is the other party
                    // of the returned message.
                    final String otherUid = auth.getCurrentUser().getUid().equals(message.getReceiverUid()) ? message.getSenderUid() : message.getReceiverUid();
                    // The local list is updated first, so its entries for this conversation show
                    // the newest text before the database read returns.
                    for (Message m : messages) {
                        if (otherUid.equals(m.getReceiverUid())) {
                            m.setMessage(message.getMessage());
                        }
                    }

                    // Read once, over the current user's stored matches only.
                    myRef.child("Matches").orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Message message;
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                // Stored Match entries are read here as Message, so the two
                                // classes must share the field names used for receiverUid and
                                // message.
                                message = dsp.getValue(Message.class);
                                if (otherUid.equals(message.getReceiverUid())) {
                                    // Only the message child is overwritten. Timestamps and other
                                    // fields of the stored entry stay unchanged.
                                    dsp.getRef().child("message").setValue(MatchesDsipalyActivity.this.message.getMessage());
                                }
                            }

                            // In messages mode the refreshed list is bound to lvnewmatches. The
                            // adapter is rebuilt rather than notified, because the list contents
                            // were replaced.
                            adapter2 = new MessagesDisplayAdapter(MatchesDsipalyActivity.this, R.layout.matches, messages);
                            lvnewmatches.setAdapter(adapter2);
                            adapter2.notifyDataSetChanged();

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }
        }
    }

    private void getMyDetails() {

        // The progress layout stays visible until one of the nested callbacks hides it, or until
        // this read fails.
        progressbarlayout.setVisibility(View.VISIBLE);

        myRef.child("UserFullDetails").orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If several profile entries carry this uid, the last one read wins. If none do,
                // the profile fields keep their empty defaults.
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {

                    User user = dsp.getValue(User.class);
                    userLocation = user.getLocation();
                    userFingerprint = user.getMyFingerprint();
                    userPartnerGender = user.getGenderList();
                    userZodiacSign = user.getZodiacSign();
                    userGender = user.getGender();
                    userAge = user.getAge();
                }

                // The chosen plan decides how many candidates from the same location are loaded
                if (selectedPlan.equals("basic_monthly") || selectedPlan.equals("basic_yearly")) {

                    selectQuery = myRef.child("UserFullDetails").orderByChild("location").equalTo(userLocation).limitToFirst(30);

                } else if ((selectedPlan.equals("student_monthly") || selectedPlan.equals("student_yearly") || selectedPlan.equals("smart_monthly") || selectedPlan.equals("smart_yearly"))) {
                    selectQuery = myRef.child("UserFullDetails").orderByChild("location").equalTo(userLocation);
                } else if (selectedPlan.equals("free") || subCancelled.equals("true")) {
                    selectQuery = myRef.child("UserFullDetails").orderByChild("location").equalTo(userLocation).limitToFirst(15);
                } else {
                    selectQuery = myRef.child("UserFullDetails").orderByChild("location").equalTo(userLocation).limitToFirst(15);
                }

                selectQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            final User user = dsp.getValue(User.class);

                            // The match is checked both ways. The user's age must fall within the
                            // candidate's range, each wanted gender must be satisfied in both
                            // directions, and the candidate must not be the user. For example,
                            // userAge "28" with ageMin "25" and ageMax "35" passes the age part.
                            if (Integer.parseInt(userAge) >= Integer.parseInt(user.getAgeMin())
                                    && Integer.parseInt(userAge) <= Integer.parseInt(user.getAgeMax())
                                    && userPartnerGender.contains(user.getGender())
                                    && !user.getUserid().equals(auth.getCurrentUser().getUid())
                                    && user.getGenderList().contains(userGender)) {

                                // Read once for each passing candidate.
                                myRef.child("Matches").orderByChild("userid").equalTo(auth.getCurrentUser().getUid())
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                // Names rather than uids are collected here, so
                                                // candidates are later excluded by matching display
                                                // name.
                                                List<String> usersStored = new ArrayList<>();
                                                HashSet<String> usersUnmatched = new HashSet<String>();
                                                Message mess;
                                                if (dataSnapshot.exists()) {
                                                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {


                                                        mess = dsp.getValue(Message.class);
                                                        if (mess != null) {
                                                            // Active receivers go to usersStored and unmatched
                                                            // ones to usersUnmatched. Both exclude a candidate.
                                                            if (!mess.isUnmatched()) {
                                                                usersStored.add(mess.getReceiver());
                                                            } else if (mess.isUnmatched()) {
                                                                usersUnmatched.add(mess.getReceiver());
                                                            }
                                                        }
                                                    }

                                                }
                                                // The first branch applies when conversations exist
                                                // and the candidate is neither in one nor unmatched.
                                                // The rebuild through the HashSet drops duplicates
                                                // by User equals and hashCode, and it may reorder
                                                // the list.
                                                HashSet<User> set = new HashSet<User>();
                                                if (!usersStored.isEmpty() && !usersStored.contains(user.getName()) && !usersUnmatched.contains(user.getName()) && !user.getUserid().equals(auth.getCurrentUser().getUid())) {
                                                    userArrayList.add(user);
                                                    set.addAll(userArrayList);
                                                    userArrayList.clear();
                                                    userArrayList.addAll(set);
                                                    tvnewmatches.setVisibility(View.VISIBLE);

                                                } else if (!user.getUserid().equals(auth.getCurrentUser().getUid()) && usersStored.isEmpty()) {
                                                    if (!usersUnmatched.contains(user.getName()))
                                                        userArrayList.add(user);
                                                    set.addAll(userArrayList);
                                                    userArrayList.clear();
                                                    userArrayList.addAll(set);
                                                }

                                                // A candidate is recorded in Allmymatches only if it
                                                // is still in the list after the filtering above.
                                                if (userArrayList.contains(user)) {
                                                    allMyMatches(user);
                                                }


                                                // Drop candidates already flagged as old matches
                                                myRef.child("Allmymatches").orderByChild("currentuserid").equalTo(auth.getCurrentUser().getUid()).
                                                        addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                                // The set collects this candidate at most once. It
                                                                // is used only to remove the candidate whose flagged
                                                                // entry was found.
                                                                HashSet<User> oldMatches = new HashSet<User>();

                                                                if (dataSnapshot.exists()) {
                                                                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                                                        User entry = dsp.getValue(User.class);
                                                                        // An entry excludes the candidate only when its
                                                                        // matchid equals the candidate's uid and its
                                                                        // oldmatch value equals Boolean true.
                                                                        if (entry.getMatchid().equals(user.getUserid()) && entry.getOldmatch().equals(true)) {
                                                                            oldMatches.add(user);
                                                                        }
                                                                    }
                                                                }
                                                                userArrayList.removeAll(oldMatches);
                                                                tvnewmatches.setVisibility(View.VISIBLE);
                                                                // When every candidate has been filtered out so far,
                                                                // the heading shows a waiting message instead of a
                                                                // label.
                                                                if (userArrayList.isEmpty()) {
                                                                    progressbarlayout.setVisibility(View.INVISIBLE);
                                                                    tvnewmatches.setText("Hold on tight! We are in the process of getting a match for you!");
                                                                }
                                                                progressbarlayout.setVisibility(View.INVISIBLE);
                                                                // The adapter is rebuilt after each candidate's
                                                                // callback, so the list always shows everything
                                                                // gathered so far.
                                                                adapter = new MatchesDisplayAdapter(MatchesDsipalyActivity.this, R.layout.new_matches, userArrayList);
                                                                lvnewmatches.setAdapter(adapter);
                                                                adapter.notifyDataSetChanged();
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });

                            } else {
                                // A candidate that fails the filter also hides the progress
                                // layout, even while other candidates' reads are still pending.
                                progressbarlayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only this outer profile read reports its error. The other onCancelled handlers
                // do nothing.
                progressbarlayout.setVisibility(View.INVISIBLE);
                Toast.makeText(MatchesDsipalyActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getMyMatches() {
        // In messages mode, the placeholder "No messages yet." is set before the read starts. It
        // is replaced by "Messages" once a stored entry that is not unmatched arrives.
        progressbarlayout.setVisibility(View.VISIBLE);
        if (messages.size() == 0) {
            if (this.getIntent().getStringExtra("display") != null) {
                progressbarlayout.setVisibility(View.INVISIBLE);
                tvnewmatches.setText("");
                tvnewmatches.setText("No messages yet.");
            }
        }

        // This reads all of the current user's Matches entries once. Entries flagged as unmatched
        // are skipped.
        myRef.child("Matches").orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashSet<Message> set = new HashSet<Message>();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {

                    Message message = dsp.getValue(Message.class);
                    if (message != null) {
                        if (!message.isUnmatched()) {
                            tvnewmatches.setText("");
                            tvnewmatches.setText("Messages");
                            // Each entry is appended, and then the whole list is rebuilt through a
                            // HashSet, so duplicates by Message equality are dropped and the order
                            // may change.
                            messages.add(message);
                            set.addAll(messages);
                            messages.clear();
                            messages.addAll(set);

                            // After the loop, matchName holds the receiver of the last entry
                            // processed.
                            matchName = message.getReceiver();

                            // The mode decides which list the messages fill: lvnewmatches when
                            // "display" is present, lvmatches under a "New Matches" heading
                            // otherwise.
                            if (MatchesDsipalyActivity.this.getIntent().getStringExtra("display") != null) {
                                progressbarlayout.setVisibility(View.INVISIBLE);
                                adapter2 = new MessagesDisplayAdapter(MatchesDsipalyActivity.this, R.layout.matches, messages);
                                lvnewmatches.setAdapter(adapter2);
                                adapter2.notifyDataSetChanged();
                            } else {
                                tvnewmatches.setText("");
                                tvnewmatches.setText("New Matches");
                                tvmatches.setVisibility(View.VISIBLE);
                                adapter2 = new MessagesDisplayAdapter(MatchesDsipalyActivity.this, R.layout.matches, messages);
                                lvmatches.setAdapter(adapter2);
                                adapter2.notifyDataSetChanged();
                            }
                        }
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // Flags entries in Allmymatches older than seven days as old matches
    private void setasoldmatches() {
        // Seven days is 604,800,000 ms. For example, an entry written eight days ago gives
        // 691,200,000, which is at least that limit, so its oldmatch child is set to true.
        myRef.child("Allmymatches").orderByChild("currentuserid").equalTo(auth.getCurrentUser().getUid()).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            User user = dsp.getValue(User.class);
                            // The entry's timestamp must be a numeric string of epoch
                            // milliseconds, as putInAllMyMatches writes it.
                            long i = System.currentTimeMillis() - Long.parseLong(user.getTimestamp());
                            if (i >= TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS)) {
                                dsp.getRef().child("oldmatch").setValue(true);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Adds an Allmymatches entry for the candidate unless one with the same matchname already
     * exists for the current user. The check is by name, not by uid.
     */
    private void allMyMatches(final User user) {
        myRef.child("Allmymatches").orderByChild("currentuserid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The stored match names are collected from every entry whose currentuserid is the
                // current uid.
                HashSet<String> set = new HashSet<String>();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        User entry = dsp.getValue(User.class);
                        set.add(entry.getMatchname());
                    }
                    if (!set.contains(user.getName())) {
                        putInAllMyMatches(user);
                    }
                }

                // If the user has no entries at all, the candidate is written without any check.
                if (!dataSnapshot.exists()) {
                    putInAllMyMatches(user);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds the record from the candidate's uid and name, the current uid, the activity's
     * creation timestamp and oldmatch false, then writes it in one update.
     */
    private void putInAllMyMatches(User user) {
        User entry = new User(user.getUserid(), user.getName(), auth.getCurrentUser().getUid(),
                currentDateTimeString, false);

        // Only the generated key is used. The entry is written directly under Allmymatches, not
        // under the uid child the key was created from.
        String key = myRef.child("Allmymatches").child(auth.getCurrentUser().getUid()).push().getKey();
        // The key is also stored inside the entry, so each record carries its own database key.
        entry.setUserkey(key);
        Map<String, Object> postValues = entry.allmymatches();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/Allmymatches/" + key, postValues);
        myRef.updateChildren(childUpdates);
    }

}
