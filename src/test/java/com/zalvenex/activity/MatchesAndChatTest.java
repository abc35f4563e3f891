/*
 * Exercises the matches list, the messages list, the chat and the match profile against data
 * seeded through push() and read back through records(). Most tests first call ann() to sign Ann
 * in and store her preferences. This sets the me field that conversation() and the chat room paths
 * depend on. candidate(), conversation() and tenMessagesWithBob() then add users, conversation
 * records, chat messages and Bob's answer. Screens are opened from home or started directly, and
 * chatFromFirstRow() hands a chat's result back to the list so the handling of a returned message
 * can be checked.
 */
package com.zalvenex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.zalvenex.AppTest;
import com.zalvenex.R;
import com.zalvenex.misc.Message;
import com.zalvenex.misc.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Matches, messages, chat and the match profile.
 */
public class MatchesAndChatTest extends AppTest {

    /**
     * Ann's uid, set by ann(); conversation(), the room paths and the record checks use it, so
     * ann() must run first.
     */
    private String me;

    /** Ann, 30, in France, looking for men, as the preferences screen saves her. */
    private void ann() {
        me = signedIn("ann@mail.example", "Ann");
        // The details arguments run uid, name, gender, age, country, wanted gender, minimum and
        // maximum age, so Ann is a 30-year-old woman wanting men aged 18 to 40.
        push("UserFullDetails", details(me, "Ann", "Female", "30", "France", "Male", "18", "40"));
    }

    private void candidate(String uid, String gender, String country, String looksFor, String ageMin, String ageMax) {
        // The name is the uid and the age is always 32, so lists can be checked by uid and every
        // candidate falls inside Ann's 18 to 40.
        push("UserFullDetails", details(uid, uid, gender, "32", country, looksFor, ageMin, ageMax));
    }

    private MatchesDsipalyActivity matches() {
        AfterLoginActivity home = start(AfterLoginActivity.class);
        click(home, R.id.imgmatches);
        MatchesDsipalyActivity matches = next(MatchesDsipalyActivity.class);
        // Lets the queued data loads finish so the lists are filled when the activity is returned.
        idle();
        return matches;
    }

    private static Set<String> names(ListAdapter adapter) {
        Set<String> names = new HashSet<>();
        // A null adapter gives an empty set; User rows are named by their name and Message rows by
        // their receiver, so both lists are checked the same way.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof User ? ((User) item).getName() : ((Message) item).getReceiver());
        }
        return names;
    }

    @Test
    public void onlyMutualSameCountryCandidatesAppearAndAreRecorded() {
        // Only Bob passes every rule: Carl wants men, Dan is in Spain, Eve is a woman, Finn's 18
        // to 28 leaves out Ann's 30, and Old already has a match record.
        ann();
        candidate("bob", "Male", "France", "Female", "25", "35");
        candidate("carl", "Male", "France", "Male", "25", "35");
        candidate("dan", "Male", "Spain", "Female", "25", "35");
        candidate("eve", "Female", "France", "Male", "25", "35");
        candidate("finn", "Male", "France", "Female", "18", "28");
        candidate("old", "Male", "France", "Female", "25", "35");
        // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms; the L keeps the product in long arithmetic.
        String eightDaysAgo = String.valueOf(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        push("Allmymatches", record("matchid", "old", "matchname", "old", "currentuserid", me,
                "timestamp", eightDaysAgo, "oldmatch", false));
        conversation("Zed", false);

        MatchesDsipalyActivity matches = matches();

        // Zed's open conversation fills the matches list, while Bob alone fills the new matches.
        assertEquals(new HashSet<>(Arrays.asList("bob")), names(matches.lvnewmatches.getAdapter()));
        assertEquals(new HashSet<>(Arrays.asList("Zed")), names(matches.lvmatches.getAdapter()));
        Set<String> recorded = new HashSet<>();
        for (Map<String, Object> entry : records("Allmymatches")) {
            recorded.add(entry.get("matchid") + "/" + entry.get("oldmatch"));
        }
        // Bob gets a new record with oldmatch false, and Old's eight-day-old record is turned to
        // true rather than added again.
        assertEquals(new HashSet<>(Arrays.asList("bob/false", "old/true")), recorded);

        // Clicking the first new match opens a chat that carries Bob's uid.
        shadowOf(matches.lvnewmatches).performItemClick(0);
        Intent chat = nextIntent();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("matchuserid"));
    }

    @Test
    public void planDecidesHowManyCandidatesAreLoaded() {
        ann();
        // Sixteen candidates, m10 to m25, each acceptable to Ann, plus her own entry make 17
        // entries in France.
        for (int i = 10; i < 26; i++) {
            candidate("m" + i, "Male", "France", "Female", "25", "35");
        }
        // The free plan loads the first 15 of the country, Ann's own entry among them
        assertEquals(14, matches().lvnewmatches.getAdapter().getCount());

        // With "student_yearly" stored as the chosen plan, all 16 candidates appear.
        app.getSharedPreferences("keyForchosenPlan", 0).edit().putString("chosenplan", "student_yearly").apply();
        assertEquals(16, matches().lvnewmatches.getAdapter().getCount());
    }

    @Test
    public void unmatchedStayOutAndLaterChangesAreNotFollowed() {
        ann();
        candidate("bob", "Male", "France", "Female", "25", "35");
        candidate("carl", "Male", "France", "Female", "25", "35");
        conversation("Zed", false);
        // Bob's conversation is flagged unmatched, so he is kept out of the new matches and only
        // Carl remains.
        conversation("bob", true);
        MatchesDsipalyActivity matches = matches();
        assertEquals(new HashSet<>(Arrays.asList("carl")), names(matches.lvnewmatches.getAdapter()));

        ListAdapter shown = matches.lvnewmatches.getAdapter();
        // After finish(), a new candidate and a new conversation must leave the shown adapter in
        // place and add no record beyond Carl's.
        matches.finish();
        candidate("dan", "Male", "France", "Female", "25", "35");
        conversation("Yan", false);
        idle();
        assertSame(shown, matches.lvnewmatches.getAdapter());
        assertEquals(1, records("Allmymatches").size());
    }

    @Test
    public void recycledRowShowsOnlyItsOwnPicture() throws Exception {
        ann();
        candidate("bob", "Male", "France", "Female", "25", "35");
        candidate("carl", "Male", "France", "Female", "25", "35");
        // Only Bob gets a picture, a project drawable given as a file URI.
        push("Profile Pictures", record("userId", "bob",
                "url", Uri.fromFile(new File("src/main/res/drawable/lovecon.png").getAbsoluteFile()).toString()));
        MatchesDsipalyActivity matches = matches();
        ListAdapter list = matches.lvnewmatches.getAdapter();
        // The order of the two rows is not fixed, so Bob's position is looked up; 1 - bob is then
        // Carl's.
        int bob = ((User) list.getItem(0)).getName().equals("bob") ? 0 : 1;
        View row = list.getView(bob, null, matches.lvnewmatches);
        ImageView picture = (ImageView) row.findViewById(R.id.imgmatchpic);
        // The row is reused for Carl, who has no picture, before Bob's is found
        list.getView(1 - bob, row, matches.lvnewmatches);
        // Carl's drawable must stay in place: Bob's picture, arriving late, may not land on a row
        // that now shows Carl.
        Drawable carls = picture.getDrawable();
        await(() -> picture.getDrawable() != carls);
        assertSame(carls, picture.getDrawable());

        // Shown for Bob again, the row receives his bitmap, and reusing it for Carl must replace
        // that bitmap.
        list.getView(bob, row, matches.lvnewmatches);
        await(() -> picture.getDrawable() instanceof BitmapDrawable);
        Drawable bobs = picture.getDrawable();
        list.getView(1 - bob, row, matches.lvnewmatches);
        idle();
        assertNotSame(bobs, picture.getDrawable());
    }

    /** Opens the chat of the list's first row, sends a message and comes back with the result. */
    private MessageActivity chatFromFirstRow(MatchesDsipalyActivity list, String text) {
        // The intent the list started goes to the chat and then back through receiveResult, so the
        // list handles the chat's result as the answer to that request.
        shadowOf(list.lvnewmatches).performItemClick(0);
        Intent opened = nextIntent();
        MessageActivity chat = start(MessageActivity.class, opened);
        send(chat, text);
        // Pressing back is what sets the chat's result code and result intent.
        chat.onBackPressed();
        shadowOf(list).receiveResult(opened, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        idle();
        return chat;
    }

    @Test
    public void messagingTwoNamesakesKeepsBothConversations() {
        ann();
        // Two users share the name Bob and differ only by uid.
        push("UserFullDetails", details("bob", "Bob", "Male", "32", "France", "Female", "25", "35"));
        push("UserFullDetails", details("bob2", "Bob", "Male", "32", "France", "Female", "25", "35"));
        MatchesDsipalyActivity matches = matches();
        chatFromFirstRow(matches, "Hi");
        chatFromFirstRow(matches, "Hello");
        // Two sends from the first row must leave two conversation records, so records are not
        // merged by name.
        assertEquals(2, records("Matches").size());
    }

    private void conversation(String receiver, boolean unmatched) {
        // receiverUid is the receiver in lower case, so "Bob" becomes "bob", matching the uid used
        // for Bob elsewhere.
        push("Matches", record("receiver", receiver, "message", "hi " + receiver, "timestamp", "today",
                "userid", me, "receiverUid", receiver.toLowerCase(), "unmatched", unmatched));
    }

    @Test
    public void messagesListConversationsAndOpenOne() {
        ann();
        conversation("Bob", false);
        conversation("Carl", true);
        AfterLoginActivity home = start(AfterLoginActivity.class);
        click(home, R.id.imgchats);
        // The chats icon opens the same list activity, titled "Messages" and filled with
        // conversations.
        MatchesDsipalyActivity messages = next(MatchesDsipalyActivity.class);

        assertEquals("Messages", messages.tvnewmatches.getText().toString());
        // Carl's conversation is unmatched and left out.
        assertEquals(new HashSet<>(Arrays.asList("Bob")), names(messages.lvnewmatches.getAdapter()));
        shadowOf(messages.lvnewmatches).performItemClick(0);
        MessageActivity chat = next(MessageActivity.class);
        assertEquals("Bob", chat.tvmatchname.getText().toString());
        // The chat is keyed by the lower-case uid from receiverUid, not by the shown name.
        assertEquals("bob", chat.matchid);
    }

    @Test
    public void returnedMessageUpdatesOnlyThisConversation() {
        ann();
        conversation("Bob", false);
        // Ann also talks to a second "Bob" with uid bob2, and two other users' records point at
        // bob and bob2, so neither the name nor receiverUid alone picks the row.
        push("Matches", record("receiver", "Bob", "message", "hey", "userid", me, "receiverUid", "bob2"));
        for (String bob : Arrays.asList("bob", "bob2")) {
            push("Matches", record("receiver", "Bob", "message", "theirs", "userid", "someone", "receiverUid", bob));
        }
        AfterLoginActivity home = start(AfterLoginActivity.class);
        click(home, R.id.imgchats);
        MatchesDsipalyActivity messages = next(MatchesDsipalyActivity.class);
        // The matchid of the chat opened from the first row, whichever Bob that is.
        String opened = chatFromFirstRow(messages, "See you at six").matchid;

        ListAdapter rows = messages.lvnewmatches.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Message row = (Message) rows.getItem(i);
            // A row shows the new text exactly when its receiverUid is the opened chat's uid.
            assertEquals(opened.equals(row.getReceiverUid()), "See you at six".equals(row.getMessage()));
        }
        for (Map<String, Object> match : records("Matches")) {
            // In storage, only Ann's own record for that uid may take the new message.
            assertEquals(me.equals(match.get("userid")) && opened.equals(match.get("receiverUid")),
                    "See you at six".equals(match.get("message")));
        }
    }

    private MessageActivity chatWithBob() {
        // Opens the chat directly with the extras the lists pass: Bob's name and his uid.
        return start(MessageActivity.class, new Intent(app, MessageActivity.class)
                .putExtra("matchname", "Bob").putExtra("matchuserid", "bob"));
    }

    private void send(MessageActivity chat, String text) {
        chat.etentermessage.setText(text);
        click(chat, R.id.imgsendmessage);
    }

    @Test
    public void sentMessageLandsInBothRoomsAndTenthAsks() {
        ann();
        MessageActivity chat = chatWithBob();
        send(chat, "Hello Bob");
        // Each message is written to both rooms, Ann's uid then Bob's, and the reverse.
        assertEquals("Hello Bob", records("Messages/" + me + "_bob").get(0).get("message"));
        assertEquals("Hello Bob", records("Messages/bob_" + me).get(0).get("message"));
        assertEquals(1, chat.chatrecyclerview.getAdapter().getItemCount());
        // The love question stays hidden at one message and shows after the tenth.
        assertEquals(View.INVISIBLE, chat.loveornot.getVisibility());

        for (int i = 2; i <= 10; i++) {
            send(chat, "message " + i);
        }
        assertEquals(View.VISIBLE, chat.loveornot.getVisibility());
    }

    private MessageActivity tenMessagesWithBob(String bobsAnswer) {
        ann();
        conversation("Bob", false);
        for (int i = 1; i <= 10; i++) {
            // Ten messages from Ann already in the room, enough for the question to show as soon
            // as the chat opens.
            push("Messages/" + me + "_bob", record("message", "m" + i, "senderUid", me, "receiverUid", "bob",
                    "receiver", "Bob", "sender", "Ann", "timestamp", "today"));
        }
        // Bob's answer to the question; null leaves it unanswered.
        root.child("Response/" + me + "_bob/bob").setValue(bobsAnswer);
        // The chat is started after the seeding, so it finds everything when it opens.
        return chatWithBob();
    }

    @Test
    public void ownMessagesTakeTheRightBubble() {
        MessageActivity chat = tenMessagesWithBob("TRUE");
        push("Messages/" + me + "_bob", record("message", "from Bob", "senderUid", "bob", "receiverUid", me));
        idle();
        RecyclerView.Adapter<?> bubbles = chat.chatrecyclerview.getAdapter();
        // Ten of Ann's messages plus Bob's one: Ann's first takes view type 1 and Bob's, the last,
        // takes type 2.
        assertEquals(11, bubbles.getItemCount());
        assertEquals(1, bubbles.getItemViewType(0));
        assertEquals(2, bubbles.getItemViewType(10));
    }

    @Test
    public void aLoneAnswerWaitsForTheMatch() {
        MessageActivity chat = tenMessagesWithBob(null);
        // Bob has not answered, so Ann's yes is only stored under her uid and nothing opens.
        click(chat, R.id.imgloveconn);
        assertEquals("Waiting for your match to respond", toast());
        assertEquals("TRUE", records("Response").get(0).get(me));
        assertNull(nextIntent());
    }

    @Test
    public void confirmedCrossUnmatchesAndDeclinedCrossAnswersYes() {
        MessageActivity chat = tenMessagesWithBob(null);
        click(chat, R.id.imgnotloveconn);
        // Declining the dialog of the cross records a yes rather than nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("TRUE", records("Response").get(0).get(me));

        click(chat, R.id.imgnotloveconn);
        // Confirming records a no, flags the conversation, stores Bob's uid under Ann's in
        // userunmatchedprofiles and opens the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("FALSE", records("Response").get(0).get(me));
        assertEquals(true, records("Matches").get(0).get("unmatched"));
        assertEquals("bob", ((Map<?, ?>) records("userunmatchedprofiles").get(0)).get(me));
        next(MatchesDsipalyActivity.class);
    }

    /** Zed's conversation and another Bob's beside this Bob's. */
    private void othersBeside() {
        // Together with Bob's conversation from tenMessagesWithBob, these make three Matches
        // records.
        conversation("Zed", false);
        push("Matches", record("receiver", "Bob", "message", "hey", "userid", me, "receiverUid", "bob2", "unmatched", false));
    }

    /** Still the three records, and only this Bob's flagged when unmatched. */
    private void onlyBobsRecord(boolean unmatched) {
        List<Map<String, Object>> all = records("Matches");
        assertEquals(3, all.size());
        for (Map<String, Object> match : all) {
            // Every record keeps its unmatched field, only Bob's may be true, and no record may be
            // added or removed.
            assertEquals(unmatched && "bob".equals(match.get("receiverUid")), match.get("unmatched"));
        }
    }

    @Test
    public void yesKeepsOneRecordPerChat() {
        MessageActivity chat = tenMessagesWithBob("TRUE");
        othersBeside();
        click(chat, R.id.imgloveconn);
        // Both answered yes, so no record is flagged.
        onlyBobsRecord(false);
    }

    @Test
    public void differingAnswersFlagOnlyThisChat() {
        MessageActivity chat = tenMessagesWithBob("FALSE");
        othersBeside();
        click(chat, R.id.imgloveconn);
        // Bob said no, so Ann's yes flags Bob's record only, not bob2's under the same name.
        onlyBobsRecord(true);
    }

    @Test
    public void confirmedCrossFlagsOnlyThisChat() {
        MessageActivity chat = tenMessagesWithBob(null);
        othersBeside();
        click(chat, R.id.imgnotloveconn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        onlyBobsRecord(true);
    }

    @Test
    public void closedChatNoLongerActsOnTheAnswer() {
        // The first chat is seeded and finished, so the chat built below is the one tested.
        tenMessagesWithBob(null).finish();
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("matchname", "Bob").putExtra("matchuserid", "bob")).setup();
        idle();
        click(chat.get(), R.id.imgloveconn);
        chat.get().onBackPressed();
        // The second chat goes through its full teardown before Bob answers.
        chat.pause().stop().destroy();
        // Bob's no arrives only after the chat is destroyed and must start nothing.
        root.child("Response/" + me + "_bob/bob").setValue("FALSE");
        idle();
        assertNull(nextIntent());
    }

    @Test
    public void bothYesOpensTheMatchProfile() {
        MessageActivity chat = tenMessagesWithBob("TRUE");
        assertEquals(View.VISIBLE, chat.loveornot.getVisibility());
        click(chat, R.id.imgloveconn);
        MatchesProfileActivity profile = next(MatchesProfileActivity.class);
        // A shared yes opens Bob's profile, titled with his name.
        assertEquals("Bob", profile.tvmatchesname.getText().toString());
    }

    @Test
    public void differingAnswersUnmatch() {
        MessageActivity chat = tenMessagesWithBob("FALSE");
        // A yes against Bob's no shows a toast, goes to the list and flags the conversation.
        click(chat, R.id.imgloveconn);
        assertEquals("Unfortunately, your match is not interested", toast());
        next(MatchesDsipalyActivity.class);
        assertEquals(true, records("Matches").get(0).get("unmatched"));
    }

    private MatchesProfileActivity profileOf(String uid, String name, String agedisplay) {
        // agedisplay decides whether the profile shows the age; "true" shows it.
        push("UserProfile", record("userid", uid, "agedisplay", agedisplay, "myage", "32", "myBirthday", "1/1/1993",
                "bio", "Sailor", "zod", "Leo (July 23 - August 22)", "tagline", "Ahoy"));
        return start(MatchesProfileActivity.class, new Intent(app, MatchesProfileActivity.class)
                .putExtra("matchid", uid).putExtra("matchname", name));
    }

    @Test
    public void matchProfileShowsDetailsAndAgeOnlyByChoice() {
        ann();
        MatchesProfileActivity shown = profileOf("bob", "Bob", "true");
        assertEquals("32", shown.tvage.getText().toString());
        assertEquals("Sailor", shown.tvbio.getText().toString());
        // Only the sign's name before the bracketed dates is shown, trailing space kept.
        assertEquals("Leo ", shown.tvzodiacsign.getText().toString());

        // Any other agedisplay, here an empty one, shows "Not available".
        assertEquals("Not available", profileOf("carl", "Carl", "").tvage.getText().toString());
    }

    @Test
    public void unmatchFlagsTheMatchAndGoesHome() {
        ann();
        conversation("Bob", false);
        MatchesProfileActivity profile = profileOf("bob", "Bob", "true");
        // The unmatch menu item asks for confirmation; accepting flags the record and returns
        // home.
        shadowOf(profile).clickMenuItem(R.id.unmatch);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(true, records("Matches").get(0).get("unmatched"));
        next(AfterLoginActivity.class);
    }

    @Test
    public void unmatchFlagsOnlyThisMatchAndGoesHomeOnce() {
        ann();
        // Bobby has uid bob and Bob has bob2, so only the uid can tie the opened profile to its
        // record.
        push("Matches", record("receiver", "Bobby", "userid", me, "receiverUid", "bob", "unmatched", false));
        push("Matches", record("receiver", "Bob", "userid", me, "receiverUid", "bob2", "unmatched", false));
        MatchesProfileActivity profile = profileOf("bob", "Bob", "true");
        shadowOf(profile).clickMenuItem(R.id.unmatch);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        for (Map<String, Object> match : records("Matches")) {
            assertEquals("bob".equals(match.get("receiverUid")), match.get("unmatched"));
        }
        // Home opens once, and a later change to Matches must not open it again.
        assertEquals(AfterLoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        conversation("Zed", false);
        idle();
        assertNull(nextIntent());
    }
}
