/*
 * Builds a round's leaderboard for one subject key, optionally narrowed by a school filter, and
 * publishes it through LiveData. load resets the state and reads results from the local database.
 * An empty local set triggers one server fetch, after which the database is read again without
 * fetching. buildScores filters, sorts and ranks the entries and finds the current user's rank.
 * setLoaded ends loading and flags an error, with message explaining it, both for failures and for
 * an empty board.
 */
package app.challenge;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ResponseCallback;
import app.exam.LeaderboardEntry;

import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.AppController;
import com.qualera.db.AppDB;
import com.qualera.db.ChallengeResult;
import com.qualera.db.User;
import com.qualera.gen.HttpClient;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScoreboardViewModel extends ViewModel {
    private MutableLiveData<List<LeaderboardEntry>> scores;
    private MutableLiveData<Boolean> hasError, loading;
    private int roundId;
    /**
     * Text for the error state; load does not clear it, so it only has meaning while hasError is
     * true.
     */
    private String message, subjectKey, subjectFilter;
    private List<ChallengeResult> results;
    /**
     * One-based position of the current user on the last board built, or 0 when the user is not
     * ranked.
     */
    private int rank;

    public ScoreboardViewModel() {
        this.message = "";
        this.rank = 0;
        this.subjectKey = "";
        this.subjectFilter = "";
        this.scores = new MutableLiveData<>();
        this.loading = new MutableLiveData<>();
        this.loading.setValue(false);
        this.hasError = new MutableLiveData<>();
        this.hasError.setValue(false);
        this.results = new ArrayList<>();
    }

    /**
     * canFetch is false after a server fetch, so a round that is still empty locally ends with the
     * no-result message instead of fetching again.
     */
    private void loadResults(final boolean canFetch){
        ChallengeResult.loadByRound(roundId, new AppDB.Callback() {
            @Override
            public void onResult(Object result) {
                results = (List<ChallengeResult>)result;
                if (results.size() == 0) {
                    if (canFetch)
                        fetchFromServer();
                    else {
                        message = "No result is available.";
                        setLoaded(true);
                    }
                } else
                    buildScores();
            }
        });
    }

    private void fetchFromServer(){
        if (!HttpClient.isConnected()){
            message = AppController.getInstance().getString(R.string.error_fetching_scoreboard);
            setLoaded(true);
            return;
        }

        ApiClient api = new ApiClient();
        api.fetchChallengeScoreboard(roundId, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess())
                    loadResults(false);
                else {
                    message = response.getMessage();
                    setLoaded(true);
                }
            }
        });
    }

    private void buildScores(){
        List<ChallengeResult> filtered ;
        if (subjectFilter == null || subjectFilter.length() == 0)
            filtered = results;
        else {
            filtered = new ArrayList<>();
            for (ChallengeResult result : results) {
                // The filter is compared with each result's school, ignoring case.
                if (result.school.equalsIgnoreCase(subjectFilter))
                    filtered.add(result);
            }
        }
        List<LeaderboardEntry> leaderboardEntries = new ArrayList<>();
        for (ChallengeResult result : filtered){
            // Only results that contain the selected subject key get an entry.
            if (result.parseResults().containsKey(subjectKey)){
                LeaderboardEntry ent = new LeaderboardEntry(1, result, subjectKey);
                ent.subjectCombo = NumberUtils.join(result.getTabNames(), ", " );
                leaderboardEntries.add(ent); 
            }
        }

        // Higher scores come first. Scores within 0.00001 count as equal, and then the shorter
        // time ranks higher, so 70 in 250 comes before 70 in 300.
        Collections.sort(leaderboardEntries, new Comparator<LeaderboardEntry>() {
            @Override
            public int compare(LeaderboardEntry entry1, LeaderboardEntry entry2) {
                if (entry2.score > entry1.score)
                    return 1;
                if (Math.abs(entry1.score.doubleValue() - entry2.score.doubleValue()) < 0.00001)
                    return entry1.time.compareTo(entry2.time);
                return -1;
            }
        });

        rank = 0;
        int size = leaderboardEntries.size();
        User user = User.getCurrent();
        for (int i = 0; i < size; i++){
            // Ranks are positions after sorting, so tied entries still get distinct ranks; the
            // user's rank comes from a username match that ignores case.
            leaderboardEntries.get(i).rank = i + 1;
            if (user.hasUsername() && leaderboardEntries.get(i).username.equalsIgnoreCase(user.username))
                rank = leaderboardEntries.get(i).rank;
        }
        scores.setValue(leaderboardEntries);

        // An empty board after filtering is reported as an error with its own message.
        if (leaderboardEntries.size() == 0) {
            message = "No result is available.";
            setLoaded(true);
        } else
            setLoaded(false);
    }

    private void setLoaded(boolean hasError){
        loading.setValue(false);
        this.hasError.setValue(hasError);
    }

    public void load(int roundId, String subjectKey, String subjectFilter){
        // Ignores calls while a load is running; loading is only ever set to true or false, so
        // getValue is never null here.
        if (loading.getValue())
            return; // to prevent concurrent request
        hasError.setValue(false);
        loading.setValue(true);
        rank = 0;
        scores.setValue(new ArrayList<LeaderboardEntry>());
        this.roundId = roundId;
        this.subjectKey = subjectKey;
        this.subjectFilter = subjectFilter;
        loadResults(true);
    }

    public String getMessage() {
        return message;
    }

    public int getRank() {
        return rank;
    }

    public MutableLiveData<List<LeaderboardEntry>> getScores() {
        return scores;
    }

    public MutableLiveData<Boolean> getError() {
        return hasError;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }
}
