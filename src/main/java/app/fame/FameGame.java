/*
 * Runs one streak-based quiz session over a chosen quiz subject, with background music and sound
 * effects. The constructor lists the quiz subjects, and selectSubject picks one by its position in
 * that list. start must follow selectSubject: it builds the question deck, creates the MediaPlayer
 * that every play, duck and stop method uses, and loads the saved best score asynchronously. Each
 * answer updates the correct count and the streak, and nextRound advances the deck. finish marks
 * the game over and compares the streak with the saved best, posting a notification and
 * configuring the GameSession only when the streak beats it.
 */
package app.fame;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.alerts.NotificationCategory;
import app.alerts.NotificationEntry;
import app.api.ApiClient;
import app.games.GameSession;
import app.millionaire.QuestionDeck;
import app.quiz.Content;
import app.quiz.ContentList;
import app.quiz.Deck;
import app.quiz.Subject;

import com.qualera.db.AppDB;
import com.qualera.db.Score;
import com.qualera.db.User;
import com.qualera.gen.NumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FameGame {

    public Content content;
    public List<String> subjectNames;
    /**
     * Maps each quiz subject name to its position in the full subjects array. This differs from
     * its position in subjectNames whenever non-quiz subjects are skipped.
     */
    public Map<String, Integer> subjectIndex;
    QuestionDeck questions;

    MediaPlayer player;

    int round = 1;
    int correctCount = 0;
    private int streak = 0;
    /**
     * Mirrors streak after each correct answer, and is the value passed to GameSession.configure.
     */
    private int streakCount = 0;
    private String subjectName = "";
    private int timeLimit = 60;

    /**
     * Set by finish and cleared by reset. While it is true, sound effects no longer chain into the
     * backtrack.
     */
    boolean finished = false;
    /**
     * Becomes true once duckVolume has gone past its check for a playing track, so resumeVolume
     * restores the volume only after such a duck.
     */
    boolean ducked = false;
    /**
     * Filled by the asynchronous callback from loadHighScore, so it keeps its earlier value until
     * that callback runs. It is replaced whenever a better score is saved.
     */
    private Score savedScore = null;
    private int tries = 0;

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getStreak() {
        return streak;
    }

    public FameGame() {
        content = ContentList.getInstance().first();
        subjectNames = new ArrayList<>();
        subjectIndex = new HashMap<>();

        for (int i = 0; i < content.objectiveFolder.subjectCount; i++) {
            Subject subject = content.objectiveFolder.subjects[i];
            if (subject.isQuiz()) {
                String name = content.objectiveFolder.subjectNames[i];
                subjectNames.add(name);
                subjectIndex.put(name, i);
            }
        }

        String email = User.getCurrent().name;
    }

    public boolean isFinished() {
        return finished;
    }

    private void loadHighScore() {
        // The lookup is keyed by the game tag plus the subject name, the same pair that
        // saveHighScore writes.
        Score.loadScore("Fame Game", subjectName, new AppDB.Callback() {
            @Override
            public void onResult(Object obj) {
                Score score = (Score) obj;
                savedScore = score;
            }
        });
    }

    public QuestionDeck getQuestions() {
        return questions;
    }

    public void countTry() {
        tries++;
    }

    public void resumeVolume() {
        if (player == null) return;
        if (ducked) {
            ducked = false;
            player.setVolume(1, 1);
        }
    }

    public void finish(GameSession gameSession) {
        finished = true;
        saveHighScore(gameSession);
    }

    public void duckVolume() {
        try {
            // Returning here leaves ducked false, so a later resumeVolume does nothing when no
            // music was playing.
            if (player == null || !player.isPlaying()) return;
            player.setVolume(0, 0);
        }
        catch (Exception ignored) {}
        ducked = true;
    }

    public void stopMusic() {
        if (player != null) {
            player.stop();
            player.reset();
        }
    }

    public void playBacktrack(Context context) {
        String file = "backtrack_2.mp3";
        playSound(context, file, true);
    }

    public void playRightClick(Context context) {
        String file = "right_click.wav";
        playAsset(context, file, false, true);
    }

    public void playSound(Context context, String file, boolean looping) {
        playAsset(context, file, looping, false);
    }

    public void playAsset(Context context, String file, boolean looping, boolean chain) {

        try {
            // Assets are read from the millionaire folder, the same folder MillionaireGame's
            // sounds come from.
            AssetFileDescriptor descriptor = context.getAssets().openFd("millionaire/" + file);
            // Stopping and resetting first lets the one MediaPlayer take a new source. prepare is
            // synchronous, so start below runs on a ready player.
            player.stop();
            player.reset();
            try {
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }
            finally {
                // Closing in finally releases the descriptor even if setDataSource throws.
                descriptor.close();
            }
            player.setLooping(looping);
            player.prepare();

            // A one-shot effect, such as a right or wrong click, chains into the backtrack when it
            // completes, unless the game has finished. Otherwise the listener is cleared so that
            // an older chain does not fire.
            boolean chainEffect = chain && !looping && !finished;
            MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer v) {
                    FameGame.this.playBacktrack(context);
                }
            };

            if (chainEffect) player.setOnCompletionListener(listener);
            else player.setOnCompletionListener(null);

            player.start();
        }
        catch (IOException ignored) {}
    }

    public void playWrongClick(Context context) {
        String file = "wrong_click.wav";
        playAsset(context, file, false, true);
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getRound() {
        return round;
    }

    public void resetTries() {
        tries = 0;
    }

    public void reset () {
        round = 1;
        finished = false;
        streakCount = 0;
        streak = 0;
        correctCount = 0;
        // Moves to a fresh question so a replay does not repeat the last one. questions must
        // already have been built by start.
        questions.advance();
        ducked = false;
        resetTries();
    }

    public void saveHighScore(GameSession gameSession) {

        // A zero streak is never saved. percent is the share of rounds answered correctly: 7
        // correct by round 10 gives 0.7.
        if (getStreak() == 0) return;
        Score score = new Score();
        score.score = getStreak();
        // tries is the number of countTry calls since the last resetTries.
        score.time = tries;
        score.percent = NumberUtils.round(correctCount / (float) round, 5);
        score.tag = "Fame Game";
        score.subject = subjectName;

        if (score.isBetterThan(savedScore)) {
            Score.updateScoreAsync(score);
            savedScore = score;

            String desc = String.format("Congratulations! You just got a new high score in %s.\n" +
                    "New Score: %s.\nLet's celebrate! 🥂", score.subject + " " + "Fame Game",
                    getStreak()
            );

            Map<String, String> options = new HashMap<>();
            options.put("GameFameSelectActivity", "Play");
            NotificationEntry.send("Fame Game High Prize", desc, NotificationCategory.GAME.toString(), options);
            new ApiClient().syncData(null);

            // The session is configured only when a new best score is reached.
            gameSession.configure("Fame Game", round, streakCount, tries);
        }
    }

    public void nextRound() {
        round++;
        questions.advance();
    }

    public void updateStreak(boolean correct) {
        // A wrong answer leaves streak unchanged, so streak counts every correct answer since the
        // last reset.
        if (correct) streakCount = ++streak;
    }

    public boolean answer(int choice) {
        // choice is zero-based while the deck's answer is one-based, so choice 0 matches answer 1.
        boolean correct = questions.getCurrentAnswer() == (choice + 1);

        if (correct) correctCount++;
        updateStreak(correct);
        return correct;
    }

    public void selectSubject(int id) {
        // id is a position in subjectNames, not in the full subjects array.
        subjectName = subjectNames.get(id);
    }

    public void start() {

        // Translates the chosen name back to its index in the full subjects array, which is why
        // selectSubject must be called first.
        int i = subjectIndex.get(subjectName);
        Subject subject = content.objectiveFolder.subjects[i];
        subject.setSelectedSubset("ALL");
        // The subject is set to its ALL subset and a question count of 500 before the deck is
        // built from it.
        subject.setQuestionCount(500);
        Deck deck = new Deck(subject, false, true, true);

        questions = new QuestionDeck(deck);
        round = 1;
        // A new player is created on every start. release frees it and clears the field.
        player = new MediaPlayer();
        ducked = false;
        resetTries();
        loadHighScore();
    }

    public void release() {
        try {
            if (player != null) {
                // Only a playing player is stopped and reset before release, and any exception
                // from the player is swallowed.
                if (player.isPlaying()) {
                    player.stop();
                    player.reset();
                }
                player.release();
                player = null;
            }
        }
        catch (Exception ignored) {}
    }
}
