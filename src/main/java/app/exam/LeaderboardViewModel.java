package app.exam;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.p;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.AppController;
import com.qualera.db.User;
import com.qualera.gen.HttpClient;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/*
 * Holds the leaderboard entries together with the loading and error state.
 */
public class LeaderboardViewModel extends ViewModel {

    public String pendingRequest = "";

    private int userRank = 0;
    private boolean fetched = false;
    private String errorMessage = "";
    private p<List<LeaderboardEntry>> entries = new p<>();
    /**
     * true when loading, false after loading or when error
     */
    private p<Boolean> loading = new p<>();
    private p<Boolean> error;

    public LeaderboardViewModel() {
        //set default value
        loading.k(false);

        error = new p<>();
        //set default value
        error.k(false);
    }

    private void authenticateThenLoad(String exam, String subject) {
        ApiClient apiClient = new ApiClient();
        apiClient.syncData(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                fetched = true;
                loading.k(false);
                load(exam, subject);
            }
        });
    }

    /**
     * Loads, or reloads leaderboard
     *
     * @param exam    Type of exam to get leaderboard of
     * @param subject Name of subject to get leaderboard of
     */
    public void load(String exam, String subject) {
        if (loading.d()) {
            return;
        }

        userRank = 0;
        entries.k(new ArrayList<>());
        //need internet
        if (!HttpClient.isOnline()) {
            errorMessage = AppController.getInstance().getString(R.string.error_fetching_leaderboard);
            error.k(true);
            loading.k(false);
            return;
        }

        //need to be logged in
        if (!fetched) {
            error.k(false);
            loading.k(true);
            authenticateThenLoad(exam, subject);
            return;
        }

        ResponseCallback response = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isSuccess()) {
                    errorMessage = response.getMessage();
                    error.k(true);
                } else {
                    error.k(false);
                    ArrayList<LeaderboardEntry> leaderboard = new ArrayList<>();
                    List<LinkedTreeMap> data = (List<LinkedTreeMap>) response.getValue("data");
                    List<LeaderboardEntry> _entries = new ArrayList<>();
                    int rank = 0;
                    userRank = 0;
                    User user = User.getCurrent();
                    for (LinkedTreeMap entryMap : data) {
                        rank++;
                        LeaderboardEntry entry = new LeaderboardEntry(rank, entryMap);
                        _entries.add(entry);

                        if (user.hasUsername() && entry.username.equalsIgnoreCase(user.username)) {
                            userRank = entry.rank;
                        }
                    }
                    entries.k(_entries);        //Set values
                    pendingRequest = "";
                }
                loading.k(false);
            }
        };

        error.k(false);
        loading.k(true);
        ApiClient apiClient = new ApiClient();
        pendingRequest = apiClient.fetchLeaderboard(exam, subject, response);
    }

    /**
     * @return the error message from the last call to {@link LeaderboardViewModel#load(String, String)}
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return the user's rank in the leaderboard or 0 for unknown
     */
    public int getUserRank() {
        return userRank;
    }

    /**
     * @return the entries
     */
    public p<List<LeaderboardEntry>> getEntries() {
        return entries;
    }

    /**
     * @return the error
     */
    public p<Boolean> getError() {
        return error;
    }

    /**
     * true when loading, false after loading or when error
     *
     * @return the loading
     */
    public p<Boolean> getLoading() {
        return loading;
    }

}
