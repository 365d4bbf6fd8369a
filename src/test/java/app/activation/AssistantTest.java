package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.games.HangmanGame;
import app.server.StandInServer;

import com.gallatec.qualera.Idle;
import com.gallatec.qualera.Launch;
import com.gallatec.qualera.StartActivity;
import com.gallatec.qualera.VirtualAssistantActivity;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.AppDB;
import com.qualera.db.ChatMessage;
import com.qualera.gen.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Each job of the offline assistant "Clara", from the home screen's assistant view, as a non-activated app
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    VirtualAssistantActivity activity;
    RecyclerView list;
    ChatAdapter adapter;

    @Before
    public void openAssistant() {
        StartActivity home = Launch.home();
        home.findViewById(R.id.virtual_agent).performClick();
        activity = Launch.follow(home, VirtualAssistantActivity.class);
        list = activity.findViewById(R.id.recyclerView);
        adapter = (ChatAdapter) list.getAdapter();
        // The greeting shows the assistant is ready; every test starts after it.
        waitFor("Hello, I am Clara");
    }

    @After
    public void stopServer() {
        // Runs after every test, also those that never started the server.
        StandInServer.stop();
    }

    void startServer() throws Exception {
        // AppConfig.serverUrl is pointed at the local server, on the port that start returns.
        AppConfig.serverUrl = "http://127.0.0.1:" + StandInServer.start(0);
    }

    ChatAdapter.EntryHolder bind(int position) {
        // Binds a fresh holder instead of reading the list's children, so entries scrolled out of
        // view are read too.
        ChatAdapter.EntryHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    // The chat as shown: every entry bound by the chat's adapter (an HTML answer: what its WebView loaded)
    String chat() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View item = bind(i).itemView;
            WebView web = item.findViewById(R.id.chat_web);
            // HTML answers are read as the markup their WebView loaded, so expected texts may hold
            // tags.
            sb.append(web != null ? shadowOf(web).getLastLoadDataWithBaseURL().data : Launch.texts(item)).append('\n');
        }
        return sb.toString();
    }

    void waitFor(String text) {
        try {
            // The failure is replaced by one that shows the whole chat.
            Idle.until(() -> chat().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in the chat:\n" + chat());
        }
    }

    // Types the text and taps send; the assistant takes it a second later
    void say(String text) {
        ((EditText) activity.findViewById(R.id.text_box)).setText(text);
        activity.findViewById(R.id.send_button).performClick();
        // Advances the main looper one second so the assistant's delayed reply runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Fills the last form in the chat (text boxes and spinners in order) and taps its Submit
    void submitForm(String... values) {
        int position = adapter.getItemCount() - 1;
        while (adapter.getItemViewType(position) != ChatAdapter.FORM) position--;
        View item = bind(position).itemView;
        LinearLayout fields = item.findViewById(R.id.form_fields);
        int next = 0;
        for (int i = 0; i < fields.getChildCount(); i++) {
            View input = fields.getChildAt(i);
            // Values are used in field order, one per text box or spinner; other views take none.
            if (input instanceof EditText) ((EditText) input).setText(values[next++]);
            else if (input instanceof Spinner) {
                Spinner spinner = (Spinner) input;
                for (int j = 0; j < spinner.getCount(); j++)
                    if (spinner.getItemAtPosition(j).equals(values[next])) spinner.setSelection(j);
                next++;
            }
        }
        item.findViewById(R.id.form_submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dictionaryGivesMeaningsOfAWordsOnly() {
        say("meaning of abandon");
        waitFor("ABANDON (General)\r\nTo leave behind completely");
        say("meaning of benign");
        waitFor("You need to activate this app to view the meaning of 'BENIGN'");
        // The locked meaning must not appear anywhere in the chat.
        assertFalse(chat().contains("Gentle; not harmful"));
    }

    @Test
    public void schoolFinderIsRefusedWhileNotActivated() {
        say("requirements for medicine");
        waitFor("You need to activate this app to find schools and their course requirements.");
    }

    @Test
    public void quizAsksJudgesAndRepeatsAfterFiveQuestions() {
        say("quiz on english");
        waitFor("QUESTION 1<hr/>Choose the word nearest in meaning to <b>rapid</b>.");
        say("A");
        waitFor("Correct! The answer is A.");
        waitFor("QUESTION 2<hr/>Choose the word opposite in meaning to <b>generous</b>.");
        say("A");
        waitFor("Wrong! The answer is C.");
        // Questions 3 to 5 are answered B whatever they ask; after five the quiz starts over with
        // the first question's text as question 6.
        for (int i = 0; i < 3; i++) say("B");
        waitFor("QUESTION 6<hr/>Choose the word nearest in meaning to <b>rapid</b>.");
    }

    @Test
    public void gamePlaysAHangmanTurnAndAWordChainTurn() {
        say("play a game");
        waitFor("Which game do you want to play?");
        say("Hangman");
        waitFor("Welcome to the game, Hangman!");
        say("e");
        waitFor("Secret Word: ");
        // "e" has been guessed, so it is gone from the available letters.
        waitFor("Available Letters: a b c d f g h");

        // Back leaves Hangman before a second game is started.
        say("Back");
        say("play a game");
        say("Word Chain");
        waitFor("Welcome to the game, Word Chain!");
        Matcher said = Pattern.compile("I say: (\\w+)\\.").matcher(chat());
        assertTrue(said.find());
        // The reply must start with the last letter of the assistant's word.
        String last = said.group(1).substring(said.group(1).length() - 1);
        String reply = null;
        // The last matching word other than the assistant's own is used.
        for (String word : HangmanGame.loadWords())
            if (word.startsWith(last) && !word.equals(said.group(1))) reply = word;
        say(reply);
        // Any one of the praise lines counts.
        Idle.until(() -> chat().matches("(?s).*(That's a good one|You're good at this|Nice one|You're doing great)\\..*"));
        assertFalse(chat().contains("Ounch!"));
    }

    @Test
    public void priceIsAskedOfTheServerAndItsRefusalOffersTheSms() throws Exception {
        startServer();
        say("price");
        waitFor("How many activation keys do you want to buy?");
        say("2");
        waitFor("The price list is not available at the moment.");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
    }

    @Test
    public void bankPaymentOnlyAsksForVerificationBySms() {
        // With SEND_SMS granted, the message goes through SmsManager rather than the SMS app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        say("pay by bank");
        submitForm("Transfer", "Ada Obi", "First Bank");
        waitFor("Your payment needs to be verified by a real customer care agent.");
        // The bank and name are sent upper-case, separated by " * ".
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("Transfer * FIRST BANK * ADA OBI"));
        // Sending the verification message does not activate the app.
        assertFalse(AppConfig.isActivated());
    }

    @Test
    public void typedActivationKeyIsRefused() {
        say("ABCD2345EFGH");
        // No server is started in this test.
        waitFor(Strings.INVALID_KEY);
        assertFalse(AppConfig.isActivated());
    }

    @Test
    public void activationPinIsRefusedByTheServer() throws Exception {
        startServer();
        say("activate with pin");
        submitForm("ABCD2345EF", "08031234567", "internet");
        waitFor("The PIN is invalid or has already been used.");
        // The refusal is shown in the chat, not as a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(AppConfig.isActivated());
    }

    @Test
    public void feedbackOpensTheShareChooser() {
        say("share this app");
        waitFor("Thank you for sharing this app with your friends!");
        // Started from the activity, so it is read from the activity's shadow.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aSumTypedAsTextAndAnEquationThroughTheSolverFormShowTheirWorkings() {
        say("3.5 + 5");
        waitFor(Strings.WORKINGS_HEADER);
        // Workings are HTML; the answer follows the closing big tag.
        waitFor("<b>Final Answer: </b></big>8.5");
        say("Solve maths");
        waitFor("Which topic?");
        say("Algebra: Quadratic Equations");
        // x^2-5x+6 factors as (x-2)(x-3), which gives the two roots checked next.
        say("x^2-5x+6=0");
        waitFor("x = 2 and x = 3");
    }

    @Test
    public void unplaceableTextGetsTheMenuAndEmptyTextNothing() {
        say("xyzzy qwerty");
        // Only the start of the menu is matched.
        waitFor("[Sorry, I did not understand that. Please pick one of these:] \n[Dictionary] [School finder] ");
        int entries = adapter.getItemCount();
        say("   ");
        // Blank input adds no chat entry.
        assertEquals(entries, adapter.getItemCount());
        // The unplaced text must be stored as unsent and not from the bot; it is waited for rather
        // than checked at once.
        Idle.until(() -> {
            for (ChatMessage message : AppDB.getInstance().getChatMessageDao().getBySent(false))
                if (message.text.equals("xyzzy qwerty") && !message.isBot) return true;
            return false;
        });
    }
}
