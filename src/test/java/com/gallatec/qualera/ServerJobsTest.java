package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ResponseCallback;
import app.challenge.Competition;
import app.exam.ExamConfig;
import app.exam.Repository;
import app.server.StandInServer;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.AppDB;
import com.qualera.db.Score;
import com.qualera.db.User;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

// Sync, leaderboard and challenge rounds against the server stand-in on a free loopback port
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    @Before
    public void startServer() throws Exception {
        AppConfig.serverUrl = "http://127.0.0.1:" + StandInServer.start(0);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
        // Resets the Joda clock, which challenge tests fix, so later tests see real time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void splashSyncsTheBestScoresToTheServer() {
        saveBest(120, 900);
        home();

        // Reads back from the server with the app's own client, not through the UI; the assertion
        // below expects the score as the Double 120.0.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) request(api -> api.fetchLeaderboard("Exam Practice", "__ALL__", api.cb)).getValue("data");
        assertEquals(1, rows.size());
        assertEquals(User.getCurrent().username, rows.get(0).get("username"));
        assertEquals(120.0, rows.get(0).get("score"));
    }

    @Test
    public void syncedScoresComeBackRankedOnTheLeaderboard() {
        saveBest(120, 900);
        StartActivity home = home();
        // kemi's sync gives the leaderboard a second row beside the user's own.
        asRival("kemi", api -> {
            Map<String, Object> best = new HashMap<>();
            best.put("Exam Practice__ALL__", score(150, 0.75, 1200));
            Map<String, Object> params = new HashMap<>();
            params.put("performance", best);
            params.put("usage", new HashMap<>());
            params.put("chat", Arrays.asList());
            api.postRequest("sync", params, api.cb);
        });

        home.leaderboardCard.performClick();
        LeaderboardActivity board = Launch.follow(home, LeaderboardActivity.class);
        Idle.until(() -> board.leaderboardAdapter.getItemCount() == 3);
        // Score over score/percent and time as mm:ss: kemi 150/0.75 = 200, 1200 s = 20:00; the
        // user 120/0.5 = 240, 900 s = 15:00.
        assertEquals("[1] [kemi] [LAGOS] [150/200] [20:00] [2] [You] [LAGOS] [120/240] [15:00] ", Launch.texts(board.recyclerView));
        assertEquals("Your Rank: 2", board.rankView.getText().toString());
    }

    @Test
    public void leaderboardShowsTheErrorWhenTheServerIsDown() {
        StartActivity home = home();
        // Stopped only after home(), so the splash sync succeeds and only the leaderboard fetch
        // fails.
        StandInServer.stop();
        home.leaderboardCard.performClick();
        LeaderboardActivity board = Launch.follow(home, LeaderboardActivity.class);
        Idle.until(() -> board.viewModel.getError().getValue());
        assertEquals("Unable to connect to the internet.", dialogMessage());

        // no network at all: the app's own error text, on the update menu's reload
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf((ConnectivityManager) board.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(board).clickMenuItem(R.id.updateMenu);
        // The earlier dialog was dismissed, so this waits until a new dialog is the latest one
        // showing.
        Idle.until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(board.getString(R.string.error_fetching_leaderboard), dialogMessage());
    }

    @Test
    public void submittedChallengeRoundAppearsOnItsScoreboard() {
        StartActivity home = home();
        Competition round1 = Repository.getMockExam().competitions.get(0);
        // Fixes the Joda clock one minute after round 1 starts, so the round can be started and
        // submitted.
        DateTimeUtils.setCurrentMillisFixed(round1.getStartTime().plusMinutes(1).getMillis());
        List<String> subjects = Arrays.asList("English", "Mathematics");
        // kemi starts and submits round 1 from another device, giving its scoreboard a second
        // entry.
        asRival("kemi", api -> api.startChallenge(1, subjects, api.cb));
        asRival("kemi", api -> {
            Map<String, Map<String, Object>> results = new HashMap<>();
            results.put("__ALL__", score(7, 0.7, 600));
            results.get("__ALL__").put("aggregate", 140);
            api.submitChallenge(1, 7, 600, results, api.cb);
        });

        home.challengeCard.performClick();
        ChallengeActivity challenge = Launch.follow(home, ChallengeActivity.class);
        RecyclerView rounds = challenge.findViewById(R.id.recyclerView);
        // Opens the first round; the idle after it lets the round's detail bind.
        rounds.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        challenge.findViewById(R.id.edit_subject_btn).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        // Only Mathematics is ticked here; the record is expected to list English before it.
        withText(pick.getWindow().getDecorView(), "Mathematics").performClick();
        ((AlertDialog) pick).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.until(() -> round1.getRecord().hasAllSubjects());
        assertEquals(subjects, round1.getRecord().getSubjectList());

        TextView action = challenge.findViewById(R.id.action_button);
        assertEquals("Compete Now", action.getText().toString());
        action.performClick();
        // The exam is started asynchronously, so this waits for the intent before following it.
        Idle.until(() -> shadowOf(challenge).peekNextStartedActivity() != null);
        ExamActivity exam = Launch.follow(challenge, ExamActivity.class);
        exam.findViewById(R.id.submit_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.until(() -> round1.getRecord().posted);

        // Moving the clock past the scoreboard time is what makes the same button lead to the
        // scoreboard.
        DateTimeUtils.setCurrentMillisFixed(round1.getScoreboardTime().plusMinutes(1).getMillis());
        action.performClick();
        ChallengeScoreboardActivity board = Launch.follow(challenge, ChallengeScoreboardActivity.class);
        Idle.until(() -> board.adapter.getItemCount() == 3);
        // kemi: aggregate 140 over 200 (140 / 0.7) in 600 s = 10:00. The user submitted at once,
        // shown as 0 and 00:00.
        assertEquals("[1] [kemi] [LAGOS] [140/200] [10:00] [2] [You] [LAGOS] [0] [00:00] ", Launch.texts(board.recyclerView));
        assertEquals("Your Rank: 2", board.rankView.getText().toString());

        // a round's result is not an "Exam Practice" best score
        assertNull(AppDB.getInstance().getScoreDao().findByTagAndSubject("Exam Practice", "__ALL__"));

        // the correction replay stays open: no clock runs it down to a submit
        int attempts = AppDB.getInstance().getRecordDao().getAllSnapshot().size();
        // Counts the dialogs shown so far, so only those opened by the correction replay are
        // checked below.
        int dialogs = ShadowDialog.getShownDialogs().size();
        challenge.findViewById(R.id.correction_btn).performClick();
        Launch.follow(challenge, ExamActivity.class);
        assertEquals(ExamConfig.ExamMode.Study, AppState.session.examMode);
        // Five seconds of looper time with no new record and no summary dialog shows that nothing
        // submitted the study replay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(attempts, AppDB.getInstance().getRecordDao().getAllSnapshot().size());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(dialogs, shown.size())) assertNull(dialog.findViewById(R.id.summary_box));
    }

    // Home screen after the splash's sync has come back (the server named the user)
    private static StartActivity home() {
        StartActivity home = Launch.home();
        // The username arrives from the server during the splash sync, and asRival saves and
        // restores it.
        Idle.until(() -> User.getCurrent().hasUsername());
        return home;
    }

    /**
     * One performance entry as the sync and submitChallenge payloads carry it: tag, subject,
     * score, percent and time in seconds.
     */
    private static Map<String, Object> score(double score, double percent, int time) {
        Map<String, Object> s = new HashMap<>();
        s.put("tag", "Exam Practice");
        s.put("subject", "__ALL__");
        s.put("score", score);
        s.put("percent", percent);
        s.put("time", time);
        return s;
    }

    // A best exam-practice aggregate in the app's score store, as an exam's results leave it
    private static void saveBest(double value, int time) {
        Score best = new Score();
        best.tag = "Exam Practice";
        best.subject = "__ALL__";
        best.score = value;
        best.percent = 0.5;
        best.time = time;
        Score.updateScoreAsync(best);
        // The score map is keyed tag + subject, as in "Exam Practice__ALL__". Waits until the
        // stored score equals value.
        Idle.until(() -> Score.getScoreMap().containsKey("Exam Practice__ALL__")
                && Score.getScoreMap().get("Exam Practice__ALL__").get("score").equals(value));
    }

    /**
     * A fresh client per request; cb keeps the reply for request() to wait on.
     */
    static class Api extends ApiClient {
        ApiResponse reply;
        final ResponseCallback cb = r -> reply = r;
    }

    private static ApiResponse request(Consumer<Api> call) {
        Api api = new Api();
        call.accept(api);
        Idle.until(() -> api.reply != null);
        // A failed reply fails the test with the server's message.
        assertTrue(api.reply.getMessage(), api.reply.isSuccess());
        return api.reply;
    }

    // Another user's device: its own product key and username, through the app's own ApiClient
    private static void asRival(String username, Consumer<Api> call) {
        // Swaps the product key and username to act as the rival. The finally block restores both
        // even when the request fails, so later calls go as the user again.
        String key = AppConfig.productKey, mine = User.getCurrent().username;
        AppConfig.productKey = "device-of-" + username;
        User.getCurrent().username = username;
        try {
            request(call);
        } finally {
            AppConfig.productKey = key;
            User.getCurrent().username = mine;
        }
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first: returns the first TextView whose whole text equals text, or null if none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
