/*
 * Keeps the best score for each tag and subject pair and syncs it with score_table through
 * ScoreDao. getOrCreate is the shared lookup: it returns the stored row or inserts a zeroed one,
 * and both loadScore and updateScoreAsync build on it. A write happens only when isBetterThan says
 * a new result beats the stored one.
 */
package com.qualera.db;

import com.qualera.gen.BackgroundRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Score {

    public long id;

    public String tag;
    public String subject;

    public double score;
    public double percent;
    public int time;
    public long updateDate;


    /**
     * Runs the query on the calling thread; keys join tag and subject with no separator, so a
     * later row with the same joined key replaces an earlier entry.
     */
    public static Map<String, Map<String, Object>> getScoreMap(){
        List<Score> scores = AppDB.getInstance().getScoreDao().getAll();

        Map<String, Map<String, Object>> map = new HashMap<>();
        for (Score score : scores) {
            map.put(score.tag+ score.subject, score.toMap());
        }

        return map;

    }

    public static void loadScore(String tag, String subject, AppDB.Callback callback) {
        // A one-slot array lets the anonymous callback carry the result from doInBackground to
        // onPostExecute.
        Score[] userRef = new Score[1];
        BackgroundRunner.TaskCallback taskCallback = new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                userRef[0] = getOrCreate(tag, subject);
            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    callback.onResult(userRef[0]);
                }
            }
        };

        BackgroundRunner runner = new BackgroundRunner(taskCallback);
        runner.runInBackground();

    }

    public static Score getOrCreate(String tag, String subject) {
        AppDB db = AppDB.getInstance();
        Score u = db.getScoreDao().findByTagAndSubject(tag, subject);
        // With no stored row a zeroed one is inserted, so the caller gets a Score whose id comes
        // from insert.
        if(u == null){
            u = new Score();
            u.tag = tag;
            u.subject = subject;
            u.score = 0;
            u.time = 0;
            u.percent = 0;
            u.updateDate = System.currentTimeMillis() / 1000L;
            u.id = db.getScoreDao().insert(u);
        }
        return u;
    }


    public static void updateScoreAsync(final Score score) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The stored row is fetched or created first and only its fields are overwritten,
                // so the update keeps the stored id rather than the argument's.
                Score u = getOrCreate(score.tag, score.subject);
                if(score.isBetterThan(u)){
                    u.score = score.score;
                    u.percent = score.percent;
                    u.time = score.time;
                    u.updateDate = System.currentTimeMillis() / 1000L;
                    AppDB.getInstance().getScoreDao().update(u);
                }
            }
        });

    }

    // An empty stored score is always beaten; otherwise a higher score wins, and on a tie less time wins.
    public boolean isBetterThan(Score user) {
        if(user.score == 0 && user.time == 0){
            return true;
        }
        if(this.score == 0){
            return false;
        }
        // For example, a stored 8 in 120 seconds loses to a candidate 8 in 95 seconds, but a
        // candidate 7 in 60 seconds returns false.
        if (this.score > user.score ||
                (this.score == user.score && this.time < user.time)) {
            return true;
        }
        return false;
    }


    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("tag", tag);
        map.put("subject", subject);
        map.put("score", score);
        map.put("percent", percent);
        map.put("time", time);
        map.put("update_date", updateDate);

        return map;
    }
}
