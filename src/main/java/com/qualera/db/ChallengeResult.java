/*
 * Room entity for one player's result in a challenge round, plus static helpers that run
 * HistoryDao work through BackgroundRunner and report back through an AppDB.Callback. Incoming
 * rows arrive as Gson maps, are converted by fillFromMap, and are then stored in one batch. The
 * per-tab results are kept as a JSON string column, parsed on first use by parseResults and
 * cached; getTabNames reads that cache.
 */
package com.qualera.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.BackgroundRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Entity(tableName = "challenge_result_table")
public class ChallengeResult {
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * Built by fillFromMap from round, a dash and username, e.g. round 3 and username player1 give
     * 3-player1.
     */
    public String hash;
    public int round;
    public String name;
    public String username;
    public String platform;
    public String country;
    public String state;
    public String school;
    /**
     * JSON object whose top-level keys become tab names in getTabNames; parseResults turns it into
     * nested maps.
     */
    public String results;
    @ColumnInfo(name = "total_score") public double totalScore;
    @ColumnInfo(name = "total_time") public int totalTime;

    /**
     * Cache for parseResults; it is not reset when results changes, so a later edit to results is
     * not seen once parsed.
     */
    private Map<String, Map<String, Object>> parsedResults = null;

    public static void deleteAll(final AppDB.Callback callback) {
        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() { }

            @Override
            public void onPostExecute() {
                if (callback != null) callback.onResult(null);
            }

            @Override
            public void doInBackground() {
                HistoryDao dao = AppDB.getInstance().getHistoryDao();
                dao.deleteAll();
            }
        };
        BackgroundRunner runner = new BackgroundRunner(task);
        runner.runInBackground();
    }

    public static void loadByRound(final int round, final AppDB.Callback callback) {
        // Filled in doInBackground and handed to the callback in onPostExecute, so the callback
        // gets the rows in the order getByRound sorts them.
        final List<ChallengeResult> found = new ArrayList<>();
        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() { }

            @Override
            public void doInBackground() {
                AppDB db = AppDB.getInstance();
                found.addAll(db.getHistoryDao().getByRound(round));
            }

            @Override
            public void onPostExecute() {
                if (callback != null) callback.onResult(found);
            }
        };
        BackgroundRunner runner = new BackgroundRunner(task);
        runner.runInBackground();
    }

    public static void insertAll(final List<LinkedTreeMap<String, Object>> res, final AppDB.Callback callback) {
        final List<Long> inserted = new ArrayList<>();
        final List<ChallengeResult> entities = new ArrayList<>();
        // Entities are built here, on the calling thread, before the task is queued, so a
        // malformed map throws to the caller and nothing is inserted.
        for (Map<String, Object> r : res) {
            ChallengeResult cr = new ChallengeResult();
            cr.fillFromMap(r);
            entities.add(cr);
        }

        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() { }

            @Override
            public void doInBackground() {
                AppDB db = AppDB.getInstance();
                // Ids come back in the order of entities; a row skipped by INSERT OR IGNORE yields
                // -1.
                inserted.addAll(db.getHistoryDao().insertAll(entities));
            }

            @Override
            public void onPostExecute() {
                if (callback != null) callback.onResult(inserted);
            }
        };
        BackgroundRunner runner = new BackgroundRunner(task);
        runner.runInBackground();
    }

    public Map<String, Map<String, Object>> parseResults() {
        if (parsedResults == null) {
            Gson gson = new Gson();
            parsedResults = new LinkedTreeMap<String, Map<String, Object>>();
            // Gson fills a LinkedTreeMap, which keeps keys in their JSON order; nested JSON
            // objects come back as maps too.
            parsedResults = (Map<String, Map<String, Object>>) gson.fromJson(results, parsedResults.getClass());
        }
        return parsedResults;
    }

    public void fillFromMap(Map<String, Object> res) {
        // Gson parses JSON numbers as Double, so round may arrive as 3.0; going through the string
        // and Double.valueOf accepts both 3.0 and 3, and intValue truncates to 3. Every key read
        // here must be present, since get returns null and toString then throws.
        round = Double.valueOf(res.get("round").toString()).intValue();
        name = res.get("name").toString();
        username = res.get("username").toString();
        hash = "" + round + "-" + username;
        platform = res.get("platform").toString();
        country = res.get("country").toString();
        state = res.get("state").toString();
        school = res.get("school").toString();
        results = res.get("results").toString();
        totalScore = Double.valueOf(res.get("total_score").toString());
        // Truncates, e.g. 12.7 becomes 12.
        totalTime = Double.valueOf(res.get("total_time").toString()).intValue();
    }

    public List<String> getTabNames() {
        List<String> names = new ArrayList<>();
        for (String key : parseResults().keySet()) {
            // __ALL__ is left out of the tab list; the other keys keep the parsed map's order.
            if (!key.equals("__ALL__")) {
                names.add(key);
            }
        }
        return names;
    }
}
