package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.GameMapSelectActivity;
import com.gallatec.qualera.Idle;
import com.gallatec.qualera.Launch;
import com.gallatec.qualera.NotificationActivity;
import com.gallatec.qualera.StartActivity;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.AppDB;
import com.qualera.db.Notification2;
import com.qualera.db.User;
import com.qualera.fbase.MessagingService;
import com.qualera.gen.AppConfig;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.exam.ExamStatsViewModel;
import app.server.StandInServer;

/**
 * Push handling end to end: the stored entry, the posted system notification, the unread badge and
 * each action type of an entry.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    StartActivity home;
    LiveData<Integer> unread;
    LiveData<List<Notification2>> stored;

    @Before
    public void launch() throws Exception {
        home = Launch.home();
        unread = ViewModelProviders.of(home).get(ExamStatsViewModel.class).getCount();
        // The home screen starts with two unread entries (the welcome entries), so every count
        // below is 2 plus what a test pushes.
        Idle.until(() -> unread.getValue() != null && unread.getValue() == 2);
        stored = AppDB.getInstance().getNotifyDao().getAll();
        // A LiveData only refreshes its value while it has an observer; this empty one keeps
        // stored.getValue() current for storedTitles and row.
        stored.observeForever(list -> { });
        // Each test starts its own server, so the app's requests (the sync command, form replies)
        // go to the port this call returns.
        AppConfig.serverUrl = "http://127.0.0.1:" + StandInServer.start(0);
    }

    @After
    public void stopServer() {
        // Stopped after every test because @Before starts a new server each time.
        StandInServer.stop();
    }

    // Hands a push to the app's messaging service the way FCM delivers it
    void push(String cond, String table, String... cmd) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("cond", cond);
        intent.putExtra("table", table);
        // With no command the cmd extra is left out, not set to an empty string.
        if (cmd.length > 0) intent.putExtra("cmd", cmd[0]);
        intent.putExtra("push", "true");
        // handleIntent is called directly, so the message reaches the service without any Firebase
        // connection.
        Robolectric.setupService(MessagingService.class).handleIntent(intent);
    }

    List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        // Needs the observer from launch(); before the first load getValue() is null.
        for (Notification2 n : stored.getValue()) titles.add(n.title);
        return titles;
    }

    List<Notification> posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    NotificationActivity openList() {
        home.findViewById(R.id.notify_icon).performClick();
        return Launch.follow(home, NotificationActivity.class);
    }

    /**
     * Assumes the adapter lists entries in the same order as stored.getValue(); a title that isn't
     * stored gives position -1.
     */
    View row(RecyclerView recycler, String title) {
        int position = storedTitles().indexOf(title);
        recycler.scrollToPosition(position);
        // RecyclerView binds only rows near the screen, so after scrolling it waits until the row
        // has a view holder.
        Idle.until(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Arguments alternate key, value; an odd count throws. LinkedHashMap keeps their order, e.g.
     * action("type", "none", "name", "Nothing") gives {"type":"none","name":"Nothing"}. A repeated
     * key keeps its first place and takes the later value.
     */
    static String action(String... pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return new Gson().toJson(m);
    }

    void pushActions(String title, String... actions) {
        // The title doubles as the hash so every entry is distinct. The action list is a JSON
        // array carried as a string inside the table JSON. act 2 is delivered to this app, which
        // is not activated.
        push("{\"act\":2}", action("hash", title, "title", title, "body", "b", "category", "other", "action", "[" + String.join(",", actions) + "]"));
    }

    /**
     * Depth-first search: returns the first match in tree order, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Returns an empty string for a dialog without a message view, so polling with equals does
        // not fail on null.
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void welcomeEntriesAreListedAndReadingOneLowersTheBadge() {
        NotificationActivity list = openList();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        Idle.until(() -> recycler.getChildCount() > 0 && unread.getValue() < 2);
        assertTrue(storedTitles().containsAll(Arrays.asList("It's Your Turn To Shine!", "Welcome Onboard! \ud83d\udc4b")));
        assertTrue(storedTitles().contains(((TextView) recycler.getChildAt(0).findViewById(R.id.title_box)).getText().toString()));
        // Each row laid out is marked read, so with both welcome rows shown the badge falls from 2
        // to 0.
        assertEquals(2 - recycler.getChildCount(), (int) unread.getValue());
    }

    @Test
    public void pushBecomesAStoredEntryAndAPostedNotification() {
        push("{\"act\":2}", "{\"hash\":\"h1\",\"title\":\"Round 3 Opens\",\"body\":\"Practise for [ProductShortName] round 3.\",\"category\":\"challenge\"}",
                "{\"sync\":\"1\",\"act\":\"ABCDEFGHJKLM\"}");
        // Posted during handleIntent, so no wait is needed; the stored entry arrives later, hence
        // the wait below.
        assertEquals("Round 3 Opens", shadowOf(posted().get(0)).getContentTitle());
        // 2 welcome entries plus this push.
        Idle.until(() -> unread.getValue() == 3);
        assertTrue(storedTitles().contains("Round 3 Opens"));
        // cmd: the sync reaches the server (which names the user in its reply); a wrong activation key leaves the app not activated
        Idle.until(() -> User.getCurrent().hasUsername());
        assertEquals("adaobi1", User.getCurrent().username);
        // The push's cmd carried a wrong key, so activation stays off.
        assertFalse(AppConfig.activated);
    }

    @Test
    public void pushWhoseConditionExcludesThisAppIsDropped() {
        String table = "{\"hash\":\"h2\",\"title\":\"%s\",\"body\":\"b\",\"category\":\"other\"}";
        // act 1 targets activated apps; this app isn't, so the push is dropped.
        push("{\"act\":1}", String.format(table, "For Activated Apps"));
        // Install time in seconds one day (86400 s) after now; this install is older, so the push
        // is dropped.
        push("{\"install\":" + (System.currentTimeMillis() / 1000 + 86400) + "}", String.format(table, "For Later Installs"));
        assertTrue(posted().isEmpty());
        push("{\"act\":0}", String.format(table, "For Apps Not Activated"));
        // Only the third push is stored: 2 welcome entries plus 1.
        Idle.until(() -> unread.getValue() == 3);
        assertEquals(1, posted().size());
        assertFalse(storedTitles().contains("For Activated Apps"));
        assertFalse(storedTitles().contains("For Later Installs"));
    }

    @Test
    public void intentActionOpensItsActivity() {
        push("{\"act\":2}", "{\"hash\":\"h3\",\"title\":\"Map Game\",\"body\":\"Find the states.\",\"category\":\"game\","
                + "\"action\":\"[{\\\"type\\\":\\\"intent\\\",\\\"data\\\":\\\"GameMapSelectActivity\\\",\\\"name\\\":\\\"Play Now\\\"}]\"}");
        Idle.until(() -> unread.getValue() == 3);
        NotificationActivity list = openList();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        Idle.until(() -> recycler.getAdapter().getItemCount() == 3);
        View row = row(recycler, "Map Game");
        assertTrue(Launch.texts(row).startsWith("[Map Game] [Find the states.]"));
        assertTrue(Launch.texts(row).endsWith("[Play Now] "));
        row.findViewById(R.id.action_btn).performClick();
        Launch.follow(list, GameMapSelectActivity.class);
    }

    @Test
    public void eachActionTypeWorksFromTheList() throws Exception {
        String form = "[{\"type\":\"label\",\"value\":\"Which subject is hardest?\"},{\"type\":\"text\",\"name\":\"subject\",\"label\":\"Subject\"},"
                + "{\"type\":\"select\",\"name\":\"level\",\"label\":\"Level\",\"items\":\"[\\\"SS2\\\",\\\"SS3\\\"]\",\"value\":\"SS3\"}]";
        pushActions("Survey", action("type", "info", "name", "Answer", "data", form, "parameter", "survey"),
                action("type", "redirect_url", "name", "Visit", "data", "https://www.example.com/jamb"));
        pushActions("Guide", action("type", "inapp_url", "name", "Read", "data", "https://www.example.com/guide"),
                action("type", "share", "name", "Share", "data", "Practise with [ProductShortName]"));
        pushActions("Rate Us", action("type", "playstore", "name", "Rate", "data", ""), action("type", "restart", "name", "Restart"));
        pushActions("News", action("type", "none", "name", "Nothing"));
        // 2 welcome entries plus the four pushes.
        Idle.until(() -> unread.getValue() == 6);
        NotificationActivity list = openList();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        Idle.until(() -> recycler.getAdapter().getItemCount() == 6);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        assertTrue(Launch.texts(row(recycler, "Rate Us")).endsWith("[Rate] [Restart] ")); // RESTART (System.exit) is not clicked
        // Title, body "b", one more text, and no button label after them.
        assertTrue(Launch.texts(row(recycler, "News")).matches("\\[News\\] \\[b\\] \\[[^]]*\\] "));  // NONE: no button
        // The first action of an entry sits on action_btn, the second on detail_btn.
        row(recycler, "Rate Us").findViewById(R.id.action_btn).performClick();
        // playstore with empty data opens this package's own store page. getNextStartedActivity
        // takes started intents in order, so each click is read right after it.
        assertEquals("https://play.google.com/store/apps/details?id=" + list.getPackageName(), app.getNextStartedActivity().getDataString());
        row(recycler, "Survey").findViewById(R.id.detail_btn).performClick();
        Intent url = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/jamb", url.getAction() + " " + url.getDataString());
        row(recycler, "Guide").findViewById(R.id.detail_btn).performClick();
        Intent share = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The [ProductShortName] token in the share text is replaced before sending, and the text
        // goes inside a chooser.
        assertEquals("Practise with " + AppConfig.productShortName, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row(recycler, "Guide").findViewById(R.id.action_btn).performClick();
        // inapp_url opens the page in a dialog's WebView, not in an outside browser.
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("https://www.example.com/guide", shadowOf(page).getLastLoadedUrl());

        row(recycler, "Survey").findViewById(R.id.action_btn).performClick();
        AlertDialog formDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("[Provide Information] [Which subject is hardest?] [Cancel] [Proceed] ", Launch.texts(formDialog.getWindow().getDecorView()));
        // The first EditText in the form is the "subject" text field.
        find(formDialog.getWindow().getDecorView(), EditText.class).setText("Chemistry");
        formDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Proceed sends the form to the server, and its reply is shown in a dialog.
        Idle.until(() -> message(ShadowDialog.getLatestDialog()).equals("Successful"));

        // the reply is kept on the entry: the list opened again shows it in place of the form
        Idle.until(() -> stored.getValue().get(storedTitles().indexOf("Survey")).action.contains("\"info\":\"Successful\""));
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView reopened = openList().findViewById(R.id.recyclerView);
        Idle.until(() -> reopened.getAdapter().getItemCount() == 6);
        row(reopened, "Survey").findViewById(R.id.action_btn).performClick();
        assertEquals("Successful", message(ShadowDialog.getLatestDialog()));
    }
}
