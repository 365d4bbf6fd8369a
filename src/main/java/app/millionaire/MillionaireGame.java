/*
 * Holds the state of one prize-ladder quiz game: the subject, the question deck, the current level
 * and prize, the displayed choices, the saved best score and a single MediaPlayer for music and
 * effects. selectSubject must come before start, which builds the deck and the player and loads
 * the saved score. answer then sets the prize and may end the game, nextLevel advances, and
 * lifelines use createPoll, createFriendHint, shuffleChoices, changeQuestion and dropToSafeLevel.
 * Ending through endGame submits the prize, which is saved and announced only when it beats the
 * saved best.
 */
package app.millionaire;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.alerts.NotificationCategory;
import app.alerts.NotificationEntry;
import app.api.ApiClient;
import app.quiz.Content;
import app.quiz.ContentList;
import app.quiz.Deck;
import app.quiz.Subject;

import com.qualera.db.AppDB;
import com.qualera.db.Score;
import com.qualera.db.User;
import com.qualera.gen.NumberFormatter;
import com.qualera.gen.NumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MillionaireGame {

    public Content content;
    /**
     * Static, so the symbol is shared by all games. It is used when formatting the prize in
     * notifications.
     */
    public static String currency = "$";
    public String playerName = "";
    /**
     * Fifteen prizes, one per level; level n pays prizeLadder[n - 1].
     */
    public int[] prizeLadder = { 500, 1000, 2000, 3000, 5000, 7500, 10000, 12500, 15000, 25000,
            50000, 100000, 250000, 500000, 1000000
    };

    int level = 1;
    public int totalLevels = 15;
    private int prize = 0;
    QuestionDeck questions;
    private String subject = "";
    /**
     * One-based option numbers currently in play. After shuffleChoices it holds only the answer
     * and one distractor, and the poll and friend hint are built from it.
     */
    private List<Integer> choiceOrder;
    MediaPlayer player;
    public List<String> subjectNames;
    public Map<String, Integer> subjectIndex;

    /**
     * When a chained effect ends while this is false and the top prize is not held, the level
     * backtrack plays instead of the paused track.
     */
    boolean answerable = true;
    boolean gameOver = false;
    boolean ducked = false;

    private int attempts = 0;
    private Score savedScore = null;

    public MillionaireGame() {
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

        playerName = User.getCurrent().name;
    }

    public boolean isTopPrize() {
        // True only once the prize equals the last ladder entry, 1000000.
        return getPrize() == prizeLadder[totalLevels - 1];
    }

    public void playTrack(Context context, String file, boolean loop) {
        playSoundFx(context, file, loop, false);
    }

    public void playSoundFx(Context context, String file, boolean loop, boolean chain) {

        try {
            AssetFileDescriptor descriptor = context.getAssets().openFd("millionaire/" + file);

            // Stopping and resetting let one player take a new source. prepare is synchronous, so
            // start runs on a ready player.
            player.stop();
            player.reset();
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            player.setLooping(loop);
            player.prepare();

            // Only one-shot effects chain. When one ends, the next track is the win music if the
            // top prize is held, otherwise the level backtrack if answerable is false, otherwise
            // the looping paused track. Sounds that do not chain clear the listener so that an
            // older chain does not fire.
            boolean chainEffect = chain && !loop;
            MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer v) {
                    MillionaireGame.this.playPausedTrack(context);
                }
            };

            if (chainEffect) {
                if (isTopPrize()) {
                    listener = new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer v) {
                            MillionaireGame.this.playWin(context);
                        }
                    };
                }
                else if (!answerable) {
                    listener = new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer v) {
                            MillionaireGame.this.playBacktrackTrack(context);
                        }
                    };
                }

                player.setOnCompletionListener(listener);
            } else player.setOnCompletionListener(null);

            player.start();
        }
        catch (IOException ignored) {}
    }

    public void playPaused(Context context) {
        String file = "paused.mp3";
        playTrack(context, file, true);
    }

    public void playWin(Context context) {
        String file = "win.wav";
        playTrack(context, file, true);
    }

    public void playWrongClick(Context context) {
        String file = "wrong_click.wav";
        playSoundFx(context, file, false, true);
    }

    public void resetAttempts() {
        attempts = 0;
    }

    public void refreshChoices() {
        int count = questions.getCurrentChoices().length;
        choiceOrder = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // Lists 1..n for the current question's choice count, which is the full set before any
            // fifty-fifty.
            choiceOrder.add(i + 1);
        }
    }

    public void reset() {
        level = 1;
        answerable = false;
        gameOver = false;
        prize = 0;
        refreshChoices();
        questions.advance();
        ducked = false;
        resetAttempts();
    }

    public void setAnswerable(boolean answerable) {
        this.answerable = answerable;
    }

    public void updatePrize(boolean correct) {
        int prize = 0;

        if (correct) prize = getLevelPrize();
        else {
            // Fall back to the prize of the last completed block of five levels
            int p = (level - 1) / 5 * 5 - 1;
            // A miss on level 7 gives p 4 and a prize of 5000, and a miss on level 12 gives p 9
            // and 25000. Any miss before level 6 gives p -1 and no prize.
            if (p >= 0) prize = prizeLadder[p];
        }

        this.prize = prize;
    }

    public void submitScore() {
        // Only a finished game with a nonzero prize is scored. percent is the share of the top
        // prize, so 5000 gives 0.005.
        if (getPrize() == 0 || !gameOver) return;
        Score score = new Score();
        score.score = getPrize();
        // attempts is the number of countAttempt calls since the last reset, and it is formatted
        // as game time in the notification.
        score.time = attempts;
        score.percent = getPrize() / (double) prizeLadder[prizeLadder.length - 1];
        score.tag = "Millionaire Game";
        score.subject = subject;

        if (score.isBetterThan(savedScore)) {
            Score.updateScoreAsync(score);
            savedScore = score;

            String desc = String.format("Congratulations! You just got a new high prize in %s %s.\nSubject: %s\nNew Prize: %s\nGame Time: %s.\nLet's celebrate! 🥂",
                    score.subject, "Millionaire Game", score.subject, MillionaireGame.currency + " " + getPrize(), NumberUtils.formatTime(attempts));

            Map<String, String> options = new HashMap<>();
            options.put("GameMillionSelectActivity", "Play");
            NotificationEntry.send("Millionaire Game High Prize", desc, NotificationCategory.GAME.toString(), options);
            new ApiClient().syncData(null);
        }
    }

    public void selectSubject(int id) {
        subject = subjectNames.get(id);
    }

    public void start() {

        // Maps the chosen name back to its index in the full subjects array, so selectSubject must
        // run first.
        int i = subjectIndex.get(subject);
        Subject subject = content.objectiveFolder.subjects[i];
        subject.setSelectedSubset("ALL");
        subject.setQuestionCount(300);
        Deck deck = new Deck(subject, false, true, true);

        questions = new QuestionDeck(deck);
        refreshChoices();
        level = 1;
        player = new MediaPlayer();
        ducked = false;
        resetAttempts();

        // Loaded asynchronously, so savedScore keeps its earlier value until the callback runs.
        Score.loadScore("Millionaire Game", this.subject, new AppDB.Callback() {
            @Override
            public void onResult(Object obj) {
                Score score = (Score) obj;
                savedScore = score;
            }
        });
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
        }
    }

    public void dropToSafeLevel() {
        int prize = 0;

        if (level > 1) {
            // Walking away keeps the prize of the previous level. On level 7 that is
            // prizeLadder[5], 7500; on level 1 it is nothing.
            prize = prizeLadder[level - 2];
        }

        this.prize = prize;
        // Marks the game over without calling submitScore; endGame is the route that submits.
        gameOver = true;
        answerable = true;
    }

    public AudiencePoll createPoll() {
        // Both hints use the current choiceOrder, so after shuffleChoices they cover only the two
        // remaining options.
        return new AudiencePoll(choiceOrder, questions.getCurrentAnswer());
    }

    public FriendHint createFriendHint() {
        return new FriendHint(choiceOrder, questions.getCurrentAnswer());
    }

    public void changeQuestion() {
        refreshChoices();
        questions.advance();
    }

    public void restoreVolume() {
        if (player == null) return;
        if (ducked) {
            ducked = false;
            player.setVolume(1, 1);
        }
    }

    public void endGame() {
        gameOver = true;
        answerable = true;
        submitScore();
    }

    public List<Integer> shuffleChoices() {
        choiceOrder = new ArrayList<>();
        // Keeps the answer and one distractor from the deck. Sorting puts them in ascending option
        // order, so the correct option is not always listed first.
        choiceOrder.add(questions.getCurrentAnswer());
        choiceOrder.add(questions.pickDistractor());
        Collections.sort(choiceOrder);
        return choiceOrder;
    }

    public int getLevelPrize() {
        return prizeLadder[level - 1];
    }

    public int getLevel() {
        return level;
    }

    public QuestionDeck getQuestions() {
        return questions;
    }

    public int getPrize() {
        return prize;
    }

    public String formatPrize() {
        return NumberFormatter.format(prize) + " dollars";
    }

    public List<Integer> getChoices() {
        return choiceOrder;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public void countAttempt() {
        attempts++;
    }

    public boolean isAnswerable() {
        return answerable;
    }

    public void nextLevel() {
        level++;
        answerable = false;
        refreshChoices();
        questions.advance();
    }

    public boolean answer(int choice) {
        // choice is zero-based and the deck's answer is one-based.
        boolean correct = questions.getCurrentAnswer() == choice + 1;

        answerable = true;
        gameOver = !correct;

        // A correct answer on the last level also ends the game, with the top prize.
        if (correct && level == prizeLadder.length) gameOver = true;
        updatePrize(correct);

        if (gameOver) endGame();
        return correct;
    }

    public void mute() {
        if (player == null) return;
        player.setVolume(0, 0);
        // Setting ducked lets restoreVolume bring the volume back after a mute.
        ducked = true;
    }

    public void playAudience(Context context) {
        playTrack(context, "audience.mp3", false);
    }

    public void playCallFriend(Context context) {
        playTrack(context, "call_friend.mp3", false);
    }

    public void playChangeQuestion(Context context) {
        playSoundFx(context, "change_question.mp3", false, true);
    }

    public void playFiftyFifty(Context context) {
        playSoundFx(context,"fifty_fifty.mp3", false, true);
    }

    public void playPausedTrack(Context context) {
        String file = "paused.mp3";
        playTrack(context, file, true);
    }

    public void playWalkAway(Context context) {
        playTrack(context, "walk_away.mp3", false);
    }

    public void playBacktrackTrack(Context context) {
        String track = "backtrack_%s.mp3";
        // Levels above 7 of the 15 use backtrack_3, and the rest use backtrack_2.
        int prizeLevel = totalLevels / 2;
        track = String.format(track, level > prizeLevel ? "3" : "2");
        playTrack(context, track, false);
    }

    public void playRightClick(Context context) {
        String file = "right_click.wav";
        // Chains only when the prize now equals the top prize, in which case the win music follows
        // the click.
        playSoundFx(context, file, false, isTopPrize());
    }
}
