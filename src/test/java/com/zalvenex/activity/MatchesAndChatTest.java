package com.zalvenex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;

import com.zalvenex.AppTest;
import com.zalvenex.R;
import com.zalvenex.misc.Message;
import com.zalvenex.misc.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10 matches, J11 messages, J12 chat, J13 match profile.
 */
public class MatchesAndChatTest extends AppTest {

    private String me;

    /** Ann, 30, in France, looking for men, as the preferences screen saves her. */
    private void ann() {
        me = signedIn("ann@mail.example", "Ann");
        push("UserFullDetails", details(me, "Ann", "Female", "30", "France", "Male", "18", "40"));
    }

    private void candidate(String uid, String gender, String country, String looksFor, String ageMin, String ageMax) {
        push("UserFullDetails", details(uid, uid, gender, "32", country, looksFor, ageMin, ageMax));
    }

    private MatchesDsipalyActivity matches() {
        AfterLoginActivity home = start(AfterLoginActivity.class);
        click(home, R.id.imgmatches);
        MatchesDsipalyActivity matches = next(MatchesDsipalyActivity.class);
        idle();
        return matches;
    }

    private static Set<String> names(ListAdapter adapter) {
        Set<String> names = new HashSet<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof User ? ((User) item).getName() : ((Message) item).getReceiver());
        }
        return names;
    }

    @Test
    public void onlyMutualSameCountryCandidatesAppearAndAreRecorded() {
        ann();
        candidate("bob", "Male", "France", "Female", "25", "35");
        candidate("carl", "Male", "France", "Male", "25", "35");
        candidate("dan", "Male", "Spain", "Female", "25", "35");
        candidate("eve", "Female", "France", "Male", "25", "35");
        candidate("finn", "Male", "France", "Female", "18", "28");
        candidate("old", "Male", "France", "Female", "25", "35");
        String eightDaysAgo = String.valueOf(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        push("Allmymatches", record("matchid", "old", "matchname", "old", "currentuserid", me,
                "timestamp", eightDaysAgo, "oldmatch", false));
        conversation("Zed", false);

        MatchesDsipalyActivity matches = matches();

        assertEquals(new HashSet<>(Arrays.asList("bob")), names(matches.lvnewmatches.getAdapter()));
        assertEquals(new HashSet<>(Arrays.asList("Zed")), names(matches.lvmatches.getAdapter()));
        Set<String> recorded = new HashSet<>();
        for (Map<String, Object> entry : records("Allmymatches")) {
            recorded.add(entry.get("matchid") + "/" + entry.get("oldmatch"));
        }
        assertEquals(new HashSet<>(Arrays.asList("bob/false", "old/true")), recorded);

        shadowOf(matches.lvnewmatches).performItemClick(0);
        Intent chat = nextIntent();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("matchuserid"));
    }

    @Test
    public void planDecidesHowManyCandidatesAreLoaded() {
        ann();
        for (int i = 10; i < 26; i++) {
            candidate("m" + i, "Male", "France", "Female", "25", "35");
        }
        // The free plan loads the first 15 of the country, Ann's own entry among them
        assertEquals(14, matches().lvnewmatches.getAdapter().getCount());

        app.getSharedPreferences("keyForchosenPlan", 0).edit().putString("chosenplan", "student_yearly").apply();
        assertEquals(16, matches().lvnewmatches.getAdapter().getCount());
    }

    private void conversation(String receiver, boolean unmatched) {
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
        MatchesDsipalyActivity messages = next(MatchesDsipalyActivity.class);

        assertEquals("Messages", messages.tvnewmatches.getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("Bob")), names(messages.lvnewmatches.getAdapter()));
        shadowOf(messages.lvnewmatches).performItemClick(0);
        MessageActivity chat = next(MessageActivity.class);
        assertEquals("Bob", chat.tvmatchname.getText().toString());
        assertEquals("bob", chat.matchid);
    }

    private MessageActivity chatWithBob() {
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
        assertEquals("Hello Bob", records("Messages/" + me + "_bob").get(0).get("message"));
        assertEquals("Hello Bob", records("Messages/bob_" + me).get(0).get("message"));
        assertEquals(1, chat.chatrecyclerview.getAdapter().getItemCount());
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
            push("Messages/" + me + "_bob", record("message", "m" + i, "senderUid", me, "receiverUid", "bob",
                    "receiver", "Bob", "sender", "Ann", "timestamp", "today"));
        }
        root.child("Response/" + me + "_bob/bob").setValue(bobsAnswer);
        return chatWithBob();
    }

    @Test
    public void ownMessagesTakeTheRightBubble() {
        MessageActivity chat = tenMessagesWithBob("TRUE");
        push("Messages/" + me + "_bob", record("message", "from Bob", "senderUid", "bob", "receiverUid", me));
        idle();
        RecyclerView.Adapter<?> bubbles = chat.chatrecyclerview.getAdapter();
        assertEquals(11, bubbles.getItemCount());
        assertEquals(1, bubbles.getItemViewType(0));
        assertEquals(2, bubbles.getItemViewType(10));
    }

    @Test
    public void aLoneAnswerWaitsForTheMatch() {
        MessageActivity chat = tenMessagesWithBob(null);
        click(chat, R.id.imgloveconn);
        assertEquals("Waiting for your match to respond", toast());
        assertEquals("TRUE", records("Response").get(0).get(me));
        assertNull(nextIntent());
    }

    @Test
    public void confirmedCrossUnmatchesAndDeclinedCrossAnswersYes() {
        MessageActivity chat = tenMessagesWithBob(null);
        click(chat, R.id.imgnotloveconn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("TRUE", records("Response").get(0).get(me));

        click(chat, R.id.imgnotloveconn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("FALSE", records("Response").get(0).get(me));
        assertEquals(true, records("Matches").get(0).get("unmatched"));
        assertEquals("bob", ((Map<?, ?>) records("userunmatchedprofiles").get(0)).get(me));
        next(MatchesDsipalyActivity.class);
    }

    @Test
    public void bothYesOpensTheMatchProfile() {
        MessageActivity chat = tenMessagesWithBob("TRUE");
        assertEquals(View.VISIBLE, chat.loveornot.getVisibility());
        click(chat, R.id.imgloveconn);
        MatchesProfileActivity profile = next(MatchesProfileActivity.class);
        assertEquals("Bob", profile.tvmatchesname.getText().toString());
    }

    @Test
    public void differingAnswersUnmatch() {
        MessageActivity chat = tenMessagesWithBob("FALSE");
        click(chat, R.id.imgloveconn);
        assertEquals("Unfortunately, your match is not interested", toast());
        next(MatchesDsipalyActivity.class);
        assertEquals(true, records("Matches").get(0).get("unmatched"));
    }

    private MatchesProfileActivity profileOf(String uid, String name, String agedisplay) {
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
        assertEquals("Leo ", shown.tvzodiacsign.getText().toString());

        assertEquals("Not available", profileOf("carl", "Carl", "").tvage.getText().toString());
    }

    @Test
    public void unmatchFlagsTheMatchAndGoesHome() {
        ann();
        conversation("Bob", false);
        MatchesProfileActivity profile = profileOf("bob", "Bob", "true");
        shadowOf(profile).clickMenuItem(R.id.unmatch);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(true, records("Matches").get(0).get("unmatched"));
        next(AfterLoginActivity.class);
    }
}
