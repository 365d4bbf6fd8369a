package app.challenge;

import androidx.lifecycle.p;
import androidx.lifecycle.u;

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

public class ScoreboardViewModel extends u {
    private p<List<LeaderboardEntry>> scores;
    private p<Boolean> hasError, loading;
    private int roundId;
    private String message, subjectKey, subjectFilter;
    private List<ChallengeResult> results;
    private int rank;

    public ScoreboardViewModel() {
        this.message = "";
        this.rank = 0;
        this.subjectKey = "";
        this.subjectFilter = "";
        this.scores = new p<>();
        this.loading = new p<>();
        this.loading.k(false);
        this.hasError = new p<>();
        this.hasError.k(false);
        this.results = new ArrayList<>();
    }

    private void loadResults(final boolean canFetch){
        ChallengeResult.findByRoundId(roundId, new AppDB.Callback() {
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
            message = AppController.getContext().getString(R.string.error_fetching_scoreboard);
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
                if (result.school.equalsIgnoreCase(subjectFilter))
                    filtered.add(result);
            }
        }
        List<LeaderboardEntry> leaderboardEntries = new ArrayList<>();
        for (ChallengeResult result : filtered){
            if (result.parseResults().containsKey(subjectKey)){
                LeaderboardEntry ent = new LeaderboardEntry(1, result, subjectKey);
                ent.subjectCombo = NumberUtils.join(result.getTabNames(), ", " );
                leaderboardEntries.add(ent); 
            }
        }

        Collections.sort(leaderboardEntries, new Comparator<LeaderboardEntry>() {
            @Override
            public int compare(LeaderboardEntry entry1, LeaderboardEntry entry2) {
                if (entry2.score > entry1.score)
                    return 1;
                if (Math.abs(entry1.score.doubleValue() - entry2.score.doubleValue()) < 0.00001)
                    return entry1.timeSeconds.compareTo(entry2.timeSeconds);
                return -1;
            }
        });

        rank = 0;
        int size = leaderboardEntries.size();
        User user = User.getCurrent();
        for (int i = 0; i < size; i++){
            leaderboardEntries.get(i).rank = i + 1;
            if (user.hasUsername() && leaderboardEntries.get(i).username.equalsIgnoreCase(user.username))
                rank = leaderboardEntries.get(i).rank;
        }
        scores.k(leaderboardEntries);

        if (leaderboardEntries.size() == 0) {
            message = "No result is available.";
            setLoaded(true);
        } else
            setLoaded(false);
    }

    private void setLoaded(boolean hasError){
        loading.k(false);
        this.hasError.k(hasError);
    }

    public void load(int roundId, String subjectKey, String subjectFilter){
        if (loading.d())
            return; // to prevent concurrent request
        hasError.k(false);
        loading.k(true);
        rank = 0;
        scores.k(new ArrayList<LeaderboardEntry>());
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

    public p<List<LeaderboardEntry>> getScores() {
        return scores;
    }

    public p<Boolean> getError() {
        return hasError;
    }

    public p<Boolean> getLoading() {
        return loading;
    }
}
