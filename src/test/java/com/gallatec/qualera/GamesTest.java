package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fame.FameGame;
import app.mapgame.MapGameSession;
import app.millionaire.MillionaireGame;

import com.gallatec.scholarsinfojamb.R;
import com.zenvotro.nicev.SVGButtonView;
import com.zenvotro.svggraphics.SVGView;
import com.zenvotro.svggraphics.SvgElement;
import com.zenvotro.svggraphics.TextElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    GameActivity games;

    @Before
    public void openGamesCard() {
        // the game sounds are silent placeholders: give the media player a length for them
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000_000, 0));
        StartActivity home = Launch.home();
        home.gameCard.performClick();
        games = Launch.follow(home, GameActivity.class);
    }

    // The fragment's game state (a private field)
    static Object state(Fragment fragment, String name) throws Exception {
        // Only fields declared on the fragment's own class are found, not inherited ones.
        Field f = fragment.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(fragment);
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Card 0 is Map, 1 is Millionaire, 2 is 60 Seconds of Fame.
     */
    View card(int index) {
        return ((ViewGroup) games.findViewById(R.id.item_container)).getChildAt(index);
    }

    // Taps Play on the subject screen and Start in the game it opens
    static Fragment play(BaseActivity picker, Class<? extends BaseActivity> gameClass, String tag) {
        picker.findViewById(R.id.play).performClick();
        Fragment fragment = Launch.follow(picker, gameClass).getSupportFragmentManager().findFragmentByTag(tag);
        // The Start button appears only after the game has loaded its view.
        Idle.until(() -> fragment.getView().findViewById(R.id.start_btn) != null);
        fragment.getView().findViewById(R.id.start_btn).performClick();
        // One second lets the first question show before the test reads it.
        idle(1);
        return fragment;
    }

    static View option(Fragment fragment, int index) {
        return ((ViewGroup) fragment.getView().findViewById(R.id.options_container)).getChildAt(index);
    }

    // The question and the options are laid out with a size, inside the window (the screen scaler keeps them drawn)
    static void assertBoardDrawn(Fragment fragment) {
        View window = fragment.getView().getRootView();
        View[] board = {fragment.getView().findViewById(R.id.question_view), option(fragment, 0), option(fragment, 1),
                option(fragment, 2), option(fragment, 3)};
        for (View view : board) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // Each view needs a non-zero size and must lie fully inside the window.
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                    && at[1] + view.getHeight() <= window.getHeight());
        }
    }

    @Test
    public void millionaireClimbsOnARightAnswerAndAWrongOneEndsWithNoPrize() throws Exception {
        assertEquals("[Map] [Millionaire] [60 Seconds of Fame] ", Launch.texts(games.findViewById(R.id.item_container)));
        card(1).performClick();
        GameMillionSelectActivity picker = Launch.follow(games, GameMillionSelectActivity.class);
        assertEquals("Educational games / Millionaire", picker.getTitle().toString());
        Fragment screen = play(picker, GameMillionActivity.class, "mg_main");
        MillionaireGame game = (MillionaireGame) state(screen, "gameState");
        assertBoardDrawn(screen);

        // getCurrentAnswer is 1-based and option indexes are 0-based, hence the -1.
        option(screen, game.getQuestions().getCurrentAnswer() - 1).performClick();
        screen.getView().findViewById(R.id.continue_btn).performClick();
        idle(1);
        assertEquals(2, game.getLevel());
        SVGView amount = screen.getView().findViewById(R.id.amount_view);
        assertEquals("$ 1000", ((TextElement) amount.getDocument().getElementById("money")).text);

        // 50:50 leaves the right option and one other
        screen.getView().findViewById(R.id.fifty_life_line_box).performClick();
        int right = game.getQuestions().getCurrentAnswer() - 1, shown = 0, wrong = -1;
        for (int i = 0; i < 4; i++)
            if (option(screen, i).getVisibility() == View.VISIBLE) { shown++; if (i != right) wrong = i; }
        assertEquals(2, shown);
        assertEquals(View.VISIBLE, option(screen, right).getVisibility());

        option(screen, wrong).performClick();
        idle(1);
        assertTrue(game.isGameOver());
        // A wrong answer at level 2 ends the game with no prize.
        assertEquals(0, game.getPrize());
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.display_text).getVisibility());
    }

    @Test
    public void millionaireWalkAwayPaysTheChequeAndLevelFiveAsksForActivation() throws Exception {
        card(1).performClick();
        Fragment screen = play(Launch.follow(games, GameMillionSelectActivity.class), GameMillionActivity.class, "mg_main");
        MillionaireGame game = (MillionaireGame) state(screen, "gameState");
        option(screen, game.getQuestions().getCurrentAnswer() - 1).performClick();
        screen.getView().findViewById(R.id.continue_btn).performClick();
        idle(1);
        screen.getView().findViewById(R.id.walk_box).performClick();
        idle(1);
        assertTrue(game.isGameOver());
        // Walking away after one right answer pays five hundred dollars.
        assertEquals("five hundred dollars", game.formatPrize());
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.display_img).getVisibility());

        // Restart and climb: after level 5 the next level needs an activated copy
        screen.getView().findViewById(R.id.continue_btn).performClick();
        idle(1);
        // Five right answers: the fifth continue is refused, so the level stays 5.
        for (int level = 1; level <= 5; level++) {
            assertEquals(level, game.getLevel());
            option(screen, game.getQuestions().getCurrentAnswer() - 1).performClick();
            screen.getView().findViewById(R.id.continue_btn).performClick();
            idle(1);
        }
        assertEquals(5, game.getLevel());
        assertEquals("Activate the app to play beyond this level.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void fameCountsCorrectAnswersAndRoundFiveAsksForActivation() throws Exception {
        card(2).performClick();
        GameFameSelectActivity picker = Launch.follow(games, GameFameSelectActivity.class);
        Fragment screen = play(picker, GameFameActivity.class, "fm_main");
        FameGame game = (FameGame) state(screen, "game");
        assertBoardDrawn(screen);
        option(screen, game.getQuestions().getCurrentAnswer() - 1).performClick();     // right
        // answer % 4 is always a wrong option: answer 4 gives index 0, where the right index is 3.
        option(screen, game.getQuestions().getCurrentAnswer() % 4).performClick();     // wrong
        // Skipping uses up a round: right, wrong, skip, right, then round 5 is refused.
        screen.getView().findViewById(R.id.skip_button).performClick();
        option(screen, game.getQuestions().getCurrentAnswer() - 1).performClick();     // right
        option(screen, game.getQuestions().getCurrentAnswer() - 1).performClick();     // round 5: refused
        assertEquals("Activate the app to play beyond this level.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // 61 seconds lets the 60-second clock run out, ending the game.
        idle(61);
        // 2 right out of 5 rounds; the refused fifth round still counts.
        assertEquals("Game over!\n\nYou correctly answered 2 out of 5.",
                ((TextView) screen.getView().findViewById(R.id.display_text)).getText().toString());
    }

    @Test
    public void mapTapOnTheAskedRegionScores() throws Exception {
        card(0).performClick();
        GameMapSelectActivity picker = Launch.follow(games, GameMapSelectActivity.class);
        ((Spinner) picker.findViewById(R.id.locations)).setSelection(1);       // Africa: a compact region set
        idle(1);
        // The mode button is the second child of the first row.
        View mode = ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.item_container)).getChildAt(0)).getChildAt(1);
        assertEquals("[Countries] ", Launch.texts(mode));
        mode.performClick();
        GameMapActivity activity = Launch.follow(picker, GameMapActivity.class);
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("mpgm");
        // The map loads behind a progress bar; it is gone once the map is ready.
        Idle.until(() -> screen.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        idle(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        String asked = ((MapGameSession) state(screen, "session")).getQuestion().choices.get(0);

        SVGView map = screen.getView().findViewById(R.id.svg_view);
        // Scans in 4-pixel steps for the first point on an element whose class is the asked
        // region, ignoring case.
        for (int x = 0; x < map.getWidth(); x += 4)
            for (int y = 0; y < map.getHeight(); y += 4) {
                SvgElement e = map.elementAt(x, y, true, true);
                if (e == null || !asked.equalsIgnoreCase(e.style.className)) continue;
                long t = SystemClock.uptimeMillis();
                // A down and an up 50 ms apart make one tap.
                map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                // MAX_VALUE - 4 ends both loops after one tap; + 4 then gives exactly MAX_VALUE,
                // while MAX_VALUE itself would overflow to a negative value and keep looping.
                x = y = Integer.MAX_VALUE - 4;
            }
        idle(1);
        // The Next button shows once a region has been tapped; the solution names the asked
        // region.
        assertEquals("Next", ((SVGButtonView) screen.getView().findViewById(R.id.next_button)).getText());
        assertTrue(((TextView) screen.getView().findViewById(R.id.solution_box)).getText().toString().contains(asked));
    }
}
