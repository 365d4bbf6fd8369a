/*
 * Tracks one run of a map game: the round, attempts left in the round, wrong answers and the
 * Question model, plus a MediaPlayer for sound effects. The constructor loads the stored best
 * Score asynchronously into bestRecord. saveBestScore compares a new Score with it and, if the new
 * one is better, stores it, posts a notification and syncs through ApiClient. Callers advance with
 * nextRound and restart with reset, and must call release to free the player.
 */
package app.mapgame;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.alerts.NotificationCategory;
import app.alerts.NotificationEntry;
import app.api.ApiClient;

import com.qualera.db.AppDB;
import com.qualera.db.Score;
import com.qualera.gen.NumberUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MapGameSession {

    private Score bestRecord;
    /**
     * Attempts allowed per round; nextRound and reset refill attemptsLeft from this value.
     */
    private int maxAttempts = 30;
    private int attemptsLeft = 30;
    private int round = 1;
    boolean finished = false;
    private String gameName = "";
    private int wrongCount = 0;

    // model
    private Question question;

    MediaPlayer player;

    public MapGameSession(Dataset dataset, String game, String hint){
        // Also used as the score's subject, so runs of the same group and game share one best
        // record.
        gameName = dataset.groupName + " - " + game ;

        question = new Question(dataset, game, hint);

        round = 1;

        // prepare media player
        player = new MediaPlayer();

        // load saved score
        Score.loadScore("Map Game", gameName, new AppDB.Callback() {
            @Override
            public void onResult(Object result) {
                bestRecord = (Score) result;
            }
        });
    }

    public void recordWrong(){
        wrongCount++;
        // There is no lower bound here; callers must check getAttemptsLeft themselves.
        attemptsLeft--;
    }

    public int getRound() {
        return round;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The question's key count is the total that the round number and the saved percent are
     * measured against.
     */
    public int getScore() {
        return question.getKeyCount();
    }

    public Question getQuestion() {
        return question;
    }

    public int getAttemptsLeft() {
        return attemptsLeft;
    }

    public boolean isRoundComplete(){
        // True once the round number reaches that total, e.g. round 10 of a 10-key question.
        return round == getScore();
    }

    public void nextRound(){
        // wrongCount is not cleared, so wrong answers build up across rounds until reset.
        finished = false;
        question.updateQuestion();
        attemptsLeft = maxAttempts;
        round = round + 1;
    }

    public void playApplause(Context context){
        playSound(context, "sound/applause.mp3", false);
    }

    public void playBoo(Context context){
        playSound(context, "sound/boo.mp3", false);
    }

    public void playGameOn(Context context){
        playSound(context, "sound/game_on.mp3", false);
    }

    public void playSound(Context context, String path, boolean repeat){
        try {
            // Paths are relative to the "map/" asset folder, e.g. "map/sound/boo.mp3". An
            // IOException, such as a missing asset, is swallowed and no sound plays.
            AssetFileDescriptor descriptor = context.getAssets().openFd("map/"+path);
            // stop and reset return the player to an idle state so it can take a new source;
            // prepare is synchronous, so start plays the loaded file.
            player.stop();
            player.reset();
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            player.setLooping(repeat);
            player.prepare();
            player.start();
        } catch (IOException e) {
        }
    }

    public void playWinner(Context context){
        playSound(context, "sound/winner.mp3", false);
    }

    public void reset(){
        round = 1;
        question.reset();
        finished = false;
        attemptsLeft = maxAttempts;
        wrongCount = 0;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void saveBestScore(boolean finished){
        Score score = new Score();
        int value;

        // A finished game counts the current round; otherwise only completed rounds count.
        // Stopping during round 4 of 10 gives 3 and a percent of 0.3.
        if (finished) {
            value = round;
        } else {
            value = round - 1;
        }

        score.score = value;
        // The time field stores the wrong-answer count, and the message formats it with
        // formatTime.
        score.time = wrongCount;
        // This is double division, so a key count of zero yields Infinity or NaN instead of
        // throwing.
        score.percent = (double) value / (double) getScore();
        score.tag = "Map Game";
        score.subject = gameName;

        if (score.isBetterThan(bestRecord)) {
            Score.updateScoreAsync(score);
            // Set straight away so later saves in this session compare against the new record
            // without waiting for the async write.
            bestRecord = score;
            String message = String.format("Congratulations! You just got a new best score " +
                            "in %s %s.\nGame Location: %s\nNew Score: %s\nGame Time: %s" +
                            ".\nGood job! \ud83d\udc4d", score.subject, "Map Game", score.subject,
                    value, NumberUtils.formatTime(score.time));
            Map<String,String> payload = new HashMap<>();
            payload.put("GameMapSelectActivity", "Play");
            NotificationEntry.send("Map Game Best Score", message,
                    NotificationCategory.GAME.toString(), payload);

            // sync best records
            new ApiClient().syncData(null);
        }
    }

    /**
     * Call when the session ends; the player field keeps the released instance and is not usable
     * for playSound afterwards.
     */
    public void release() {
        if (player != null){
            player.stop();
            player.reset();
            player.release();
        }
    }
}
