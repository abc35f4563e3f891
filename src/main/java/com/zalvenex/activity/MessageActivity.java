/*
 * Runs one chat between the signed-in user and a match whose id and name come from either of two
 * extra pairs. Each message is written under both "Messages/<me>_<match>" and
 * "Messages/<match>_<me>" with one shared push key. A child listener on the first room rebuilds
 * the list as messages arrive, and when the list holds exactly ten a yes/no panel appears. Answers
 * go to "Response" under both room keys, and value listeners on the current user's room compare
 * the two answers to either open the match's profile or flag the pair unmatched in "Matches". The
 * listeners are stored in fields so onDestroy can detach them.
 */
package com.zalvenex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvenex.R;
import com.zalvenex.misc.Match;
import com.zalvenex.misc.Message;
import com.zalvenex.misc.MessageAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tvmatchname;
    ImageView imgsendmessage, imgloveconn, imgnotloveconn;
    EditText etentermessage;

    /**
     * Assigned in onCreateOptionsMenu; both response listeners call setVisible on it, so they
     * depend on the menu already existing.
     */
    MenuItem item;
    /**
     * loveornot is the yes/no panel; messageactivity is the root layout whose background is dimmed
     * and whose touch listener is cleared.
     */
    RelativeLayout loveornot, messageactivity;


    //declare recyclerview
    RecyclerView chatrecyclerview;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shared with the adapter; onBackPressed and createAMatchFromNewMatches read its last element
     * as the newest message.
     */
    ArrayList<Message> messageList;
    /**
     * Refilled by both responseListener and iconListener, so its contents come from whichever
     * fired last.
     */
    List<String> responseList;
    String[] responses;

    /**
     * Set from whichever extra pair is present; every room key and Matches lookup here embeds it.
     */
    String matchid = "";
    //Firebase
    FirebaseAuth auth;
    FirebaseDatabase database;
    /**
     * Root reference, used for Messages, Response, Matches and userunmatchedprofiles paths.
     */
    DatabaseReference myRef;
    DatabaseReference messagesRef;
    /**
     * Kept so onDestroy can detach the chat listener from the same room.
     */
    ChildEventListener messagesListener;
    ValueEventListener responseListener, iconListener;


    //inflate menu from xml and find it by id
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viewprofile, menu);
        item = menu.findItem(R.id.matchesprofile);
        // Hidden until both parties have answered TRUE.
        item.setVisible(false);

        //make the match profile icon visible only when both parties have clicked yes
        matchProfileIconVisibility();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);


        messageList = new ArrayList<Message>();
        responseList = new ArrayList<String>(2);
        responses = new String[2];
        tvmatchname = findViewById(R.id.tvmatchname);
        etentermessage = findViewById(R.id.etentermessage);
        imgsendmessage = findViewById(R.id.imgsendmessage);
        imgloveconn = findViewById(R.id.imgloveconn);
        imgnotloveconn = findViewById(R.id.imgnotloveconn);


        imgsendmessage.setOnClickListener(this);
        imgloveconn.setOnClickListener(this);
        imgnotloveconn.setOnClickListener(this);

        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();


        chatrecyclerview = findViewById(R.id.chatrecyclerview);

        myRef = database.getReference();
        messagesRef = database.getReference().child("Messages");


        loveornot = findViewById(R.id.loveornot);
        // Starts hidden; onChildAdded shows it only when the tenth message arrives.
        loveornot.setVisibility(View.INVISIBLE);
        messageactivity = findViewById(R.id.messageactivity);
        // Alpha 120 of 255 leaves the background about 47% opaque.
        messageactivity.getBackground().setAlpha(120);


        //Receive the names of other user on the matches list
        if ((getIntent().getExtras().getString("matchnameFromMessage") != null) && (getIntent().getExtras().getString("matchuseridFromMessage") != null)) {
            tvmatchname.setText((getIntent().getExtras().getString("matchnameFromMessage")));
            matchid = getIntent().getExtras().getString("matchuseridFromMessage");
        }
        else if ((getIntent().getExtras().getString("matchname") != null) && (getIntent().getExtras().getString("matchuserid") != null)) {
            tvmatchname.setText((getIntent().getExtras().getString("matchname")));
            matchid = getIntent().getExtras().getString("matchuserid");
        }

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        chatrecyclerview.setLayoutManager(mLayoutManager);
        chatrecyclerview.setHasFixedSize(true);
        mAdapter = new MessageAdapter(this, messageList);
        // messageList was just created, so on this path it is still empty and both scroll calls
        // are skipped; messages arrive later through the listener.
        if (!messageList.isEmpty()) {
            chatrecyclerview.smoothScrollToPosition(0);
        }

        chatrecyclerview.setAdapter(mAdapter);
        if (!messageList.isEmpty()) {
            chatrecyclerview.scrollToPosition(mAdapter.getItemCount());
        }
        mAdapter.notifyDataSetChanged();
        // Started after the adapter is attached, since onChildAdded replaces that adapter on each
        // message.
        getMessageFromFirebaseUser();

    }


    //Stop listening to this chat's messages and answers once the screen is gone
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Rebuilds the room key used when the listeners were attached, so the same user must still
        // be signed in.
        final String room_type_1 = auth.getCurrentUser().getUid() + "_" + matchid;
        myRef.child("Messages").child(room_type_1).removeEventListener(messagesListener);
        // responseListener exists only after clickYes has run, and iconListener only after the
        // menu was created, which is why both are null-checked.
        if (responseListener != null) {
            myRef.child("Response").child(room_type_1).removeEventListener(responseListener);
        }
        if (iconListener != null) {
            myRef.child("Response").child(room_type_1).removeEventListener(iconListener);
        }
    }


    //Implement these items for Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.matchesprofile) {
            startActivity(new Intent(this, MatchesProfileActivity.class)
                    .putExtra("matchid", matchid)
                    .putExtra("matchname", tvmatchname.getText().toString()));

        }
        return super.onOptionsItemSelected(item);
    }


    //return the last message to the matches list
    @Override
    public void onBackPressed() {
        // With messages, the newest one and the match name go back to the caller through
        // setResult; with none, a new MatchesDsipalyActivity is started instead.
        Intent i = new Intent(this, MatchesDsipalyActivity.class);
        if (!messageList.isEmpty()) {
            i.putExtra("lastmessage", messageList.get(messageList.size() - 1));
            i.putExtra("matchName", tvmatchname.getText().toString());
            setResult(RESULT_OK, i);
            finish();
        } else {
            startActivity(i);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == imgsendmessage) {
            // The Message is filled inside sendMessage; the input is cleared only afterwards
            // because sendMessage reads its text.
            Message message = new Message();
            sendMessage(message);

            //Clear fields after sending message
            etentermessage.setText("");

            //Refresh the recyclerview layout adapter
            mAdapter.notifyDataSetChanged();
        } else if (view == imgloveconn) {
            // YES records a TRUE answer; NO opens the unmatch confirmation, whose own NO falls
            // back to clickYes.
            clickYes();
            loveornot.setVisibility(View.INVISIBLE);
        } else if (view == imgnotloveconn) {
            loveConnectionOrNot();
            loveornot.setVisibility(View.INVISIBLE);
        }
    }


    //Send message to both chat rooms
    private void sendMessage(Message message) {
        // Each pair has two rooms, the ids joined by "_" in both orders. For user "a" and match
        // "b" these are "a_b" and "b_a", so each side reads the room that starts with its own id.
        String room_type_1 = auth.getCurrentUser().getUid() + "_" + matchid;
        String room_type_2 = matchid + "_" + auth.getCurrentUser().getUid();


        message.setSenderUid(auth.getCurrentUser().getUid());
        message.setReceiverUid(matchid);
        message.setMessage(etentermessage.getText().toString());
        message.setReceiver(tvmatchname.getText().toString());
        message.setSender(auth.getCurrentUser().getDisplayName());
        // The time is stored as text formatted in the device's default locale and time zone.
        message.setTimestamp(DateFormat.getDateTimeInstance().format(new Date()));


        // One key is generated and reused for both rooms, so both copies of a message share the
        // same id. updateChildren merges that single child and leaves the other messages in place.
        final String key = messagesRef.child(room_type_1).push().getKey();
        final Map<String, Object> messageUpdates = message.messageMap();
        final Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(key, messageUpdates);

        messagesRef.child(room_type_1).updateChildren(childUpdates);
        messagesRef.child(room_type_2).updateChildren(childUpdates);

    }

    public void getMessageFromFirebaseUser() {

        final String room_type_1 = auth.getCurrentUser().getUid() + "_" + matchid;
        messagesListener = myRef.child("Messages").child(room_type_1).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // Fires once for each stored message when attached and then once for each new one,
                // in push-key order, which follows creation time.
                Message message = dataSnapshot.getValue(Message.class);
                messageList.add(message);
                // A new adapter is built and set on every arrival; mAdapter is replaced, so later
                // notifyDataSetChanged calls reach the newest adapter.
                mAdapter = new MessageAdapter(MessageActivity.this, messageList);
                chatrecyclerview.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // Only an exact count shows the panel: 9 messages leave it hidden, 10 show it, and
                // an 11th hides it again.
                if (messageList.size() == 10) {
                    loveornot.setVisibility(View.VISIBLE);
                } else {
                    loveornot.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    private void loveConnectionOrNot() {

        final String room_type_1 = auth.getCurrentUser().getUid() + "_" + matchid;
        final String room_type_2 = matchid + "_" + auth.getCurrentUser().getUid();

        // This image becomes the dialog's custom view.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.notlove);

        new AlertDialog.Builder(this)
                .setMessage("You are unmatching from this person; you will no longer be able to message them, see their profile, or match in the future with them, unless you select a premium plan...Are you sure you want to Unmatch?")
                .setPositiveButton(("YES"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {


                        //If user confirms the unmatch, update the response nodes with FALSE
                        myRef.child("Response").child(room_type_1).child(auth.getCurrentUser().getUid()).setValue("FALSE");
                        // The same FALSE is written under the current user's id in both rooms, so
                        // the match's listener on its own room sees it too.
                        myRef.child("Response").child(room_type_2).child(auth.getCurrentUser().getUid()).setValue("FALSE");
                        // push() gives each unmatch its own child, mapping the current user's id
                        // to matchid.
                        myRef.child("userunmatchedprofiles").push().child(auth.getCurrentUser().getUid()).setValue(matchid);


                        // Flags the current user's Matches records whose receiverUid is matchid.
                        // If there are none, or none match, createAMatchFromNewMatches(1) writes a
                        // new record from the last message.
                        myRef.child("Matches").orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    boolean found = false;
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        Message r = ds.getValue(Message.class);
                                        if (matchid.equals(r.getReceiverUid())) {
                                            ds.getRef().child("unmatched").setValue(true);
                                            found = true;
                                        }
                                    }
                                    if (!found) {
                                        createAMatchFromNewMatches(1);
                                    }
                                } else {
                                    createAMatchFromNewMatches(1);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });

                        // The toast and navigation run as soon as the writes are issued, without
                        // waiting for the Matches query.
                        Toast.makeText(getApplicationContext(), "Unmatch successful!", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(MessageActivity.this, MatchesDsipalyActivity.class));

                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Declining the unmatch counts as a yes answer.
                clickYes();
            }
        }).setView(imageView).create().show();


    }

    private void clickYes() {
        final String room_type_1 = auth.getCurrentUser().getUid() + "_" + matchid;
        final String room_type_2 = matchid + "_" + auth.getCurrentUser().getUid();

        //Record a TRUE response for this user, then wait to know if the match is interested too
        myRef.child("Response").child(room_type_1).child(auth.getCurrentUser().getUid()).setValue("TRUE");
        // Mirrors the FALSE writes in loveConnectionOrNot, with TRUE.
        myRef.child("Response").child(room_type_2).child(auth.getCurrentUser().getUid()).setValue("TRUE");
        myRef.child("Matches").orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If a Matches record for this pair already exists, the callback returns without
                // writing; otherwise createAMatchFromNewMatches(0) adds one.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Message r = ds.getValue(Message.class);
                    if (matchid.equals(r.getReceiverUid())) {
                        return;
                    }
                }
                createAMatchFromNewMatches(0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // This listener stays attached until onDestroy, so the match's later answer re-runs the
        // evaluation below.
        responseListener = myRef.child("Response").child(room_type_1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                responseList.clear();
                // Children are answers keyed by user id and arrive in key order, not in the order
                // the users answered.
                for (DataSnapshot response : dataSnapshot.getChildren()) {
                    String answer = response.getValue().toString();
                    responseList.add(answer);
                }
                // One answer means only the current user has answered. Two different answers end
                // the match, and two equal answers without FALSE open the profile. Two FALSE
                // answers pass the equality test but are excluded by the contains check, so
                // nothing happens. Only the first two entries are compared.
                if (responseList.size() == 1) {
                    Toast.makeText(MessageActivity.this, "Waiting for your match to respond", Toast.LENGTH_SHORT).show();
                    messageactivity.setOnTouchListener(null);
                } else if ((!responseList.get(0).equals(responseList.get(1)))) {
                    Toast.makeText(MessageActivity.this, "Unfortunately, your match is not interested", Toast.LENGTH_SHORT).show();
                    setUnmatchAsTrue();
                    startActivity(new Intent(MessageActivity.this, MatchesDsipalyActivity.class));
                    finish();
                } else if ((responseList.get(0).equals(responseList.get(1)) && !responseList.contains("FALSE"))) {
                    // Relies on item having been set in onCreateOptionsMenu.
                    item.setVisible(true);
                    loveornot.setVisibility(View.INVISIBLE);
                    startActivity(new Intent(MessageActivity.this, MatchesProfileActivity.class)
                            .putExtra("matchid", matchid)
                            .putExtra("matchname", tvmatchname.getText().toString()));
                    // Closing this chat means back navigation from the profile does not return to
                    // it.
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * ntype 0 passes false and any other value passes true as the last Match argument; otherwise
     * both branches build the same record. It reads messageList's last element, so at least one
     * message must be loaded.
     */
    private void createAMatchFromNewMatches(int ntype) {

        Match match = null;
        if (ntype == 0) {

            // If the current user is not the receiver of the newest message, that message's
            // receiverUid is the other party.
            if (!auth.getCurrentUser().getUid().equals(messageList.get(messageList.size() - 1).getReceiverUid())) {
                match = new Match(tvmatchname.getText().toString(), messageList.get(messageList.size() - 1).getMessage(), messageList.get(messageList.size() - 1).getTimestamp(), auth.getCurrentUser().getUid(), messageList.get(messageList.size() - 1).getReceiverUid(), false);

            } else {
                //current user received the last message, so the sender is the other party
                match = new Match(tvmatchname.getText().toString(), messageList.get(messageList.size() - 1).getMessage(), messageList.get(messageList.size() - 1).getTimestamp(), auth.getCurrentUser().getUid(), messageList.get(messageList.size() - 1).getSenderUid(), false);
            }
        } else {
            if (!auth.getCurrentUser().getUid().equals(messageList.get(messageList.size() - 1).getReceiverUid())) {
                match = new Match(tvmatchname.getText().toString(), messageList.get(messageList.size() - 1).getMessage(), messageList.get(messageList.size() - 1).getTimestamp(), auth.getCurrentUser().getUid(), messageList.get(messageList.size() - 1).getReceiverUid(), true);
            } else {
                //current user received the last message, so the sender is the other party
                match = new Match(tvmatchname.getText().toString(), messageList.get(messageList.size() - 1).getMessage(), messageList.get(messageList.size() - 1).getTimestamp(), auth.getCurrentUser().getUid(), messageList.get(messageList.size() - 1).getSenderUid(), true);

            }

        }
        // The key is made under Matches, then written through the root as "/Matches/<key>", so
        // only that one child is set.
        final String key = myRef.child("Matches").push().getKey();
        final Map<String, Object> postValues = match.matchMap();
        final Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/Matches/" + key, postValues);

        myRef.updateChildren(childUpdates);

    }

    //Mark the match with this user as unmatched
    private void setUnmatchAsTrue() {
        // The records whose receiverUid is this matchid are flagged as unmatched. Without one, a
        // record is created with the last Match argument true.
        myRef.child("Matches").orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // exists() is false when the current user has no Matches records at all, and then
                // a new record is written.
                if (dataSnapshot.exists()) {
                    boolean found = false;
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Message r = ds.getValue(Message.class);
                        if (matchid.equals(r.getReceiverUid())) {
                            ds.getRef().child("unmatched").setValue(true);
                            found = true;
                        }
                    }
                    if (!found) {
                        createAMatchFromNewMatches(1);
                    }
                } else {
                    createAMatchFromNewMatches(1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }


    /**
     * Reads the same Response room as clickYes and shows the profile icon once the two answers are
     * equal and neither is FALSE.
     */
    private void matchProfileIconVisibility() {
        final String room_type_1 = auth.getCurrentUser().getUid() + "_" + matchid;

        // This listener stays attached until onDestroy, so the icon appears when the match answers
        // later.
        iconListener = myRef.child("Response").child(room_type_1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                responseList.clear();
                for (DataSnapshot response : dataSnapshot.getChildren()) {
                    String answer = response.getValue().toString();
                    responseList.add(answer);
                }
                // With fewer than two answers, get(1) throws IndexOutOfBoundsException; it is
                // caught, so the icon just stays hidden until the second answer arrives.
                try {
                    if ((responseList.get(0).equals(responseList.get(1)) && !responseList.contains("FALSE"))) {
                        item.setVisible(true);
                        loveornot.setVisibility(View.INVISIBLE);
                    }
                } catch (IndexOutOfBoundsException ignored) {

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }
}
