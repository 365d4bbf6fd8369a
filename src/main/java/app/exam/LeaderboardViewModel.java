package app.exam;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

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

    /**
     * Holds the id from fetchLeaderboard and is cleared only after a successful response.
     */
    public String pendingRequest = "";

    private int userRank = 0;
    private boolean fetched = false;
    private String errorMessage = "";
    private MutableLiveData<List<LeaderboardEntry>> entries = new MutableLiveData<>();
    /**
     * true when loading, false after loading or when error
     */
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<Boolean> error;

    public LeaderboardViewModel() {
        //set default value
        loading.setValue(false);

        error = new MutableLiveData<>();
        //set default value
        error.setValue(false);
    }

    /**
     * The sync result is not checked. fetched is set either way, so this sync runs at most once
     * per model.
     */
    private void authenticateThenLoad(String exam, String subject) {
        ApiClient apiClient = new ApiClient();
        apiClient.syncData(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                fetched = true;
                // Has to come before load(), or load's in-progress guard would return without
                // fetching.
                loading.setValue(false);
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
        // Ignores calls while a request is in flight. The constructor sets a value, so this is
        // never null.
        if (loading.getValue()) {
            return;
        }

        userRank = 0;
        // Cleared before any early return, so old entries are not shown next to an error.
        entries.setValue(new ArrayList<>());
        //need internet
        if (!HttpClient.isConnected()) {
            errorMessage = AppController.getInstance().getString(R.string.error_fetching_leaderboard);
            error.setValue(true);
            loading.setValue(false);
            return;
        }

        //need to be logged in
        if (!fetched) {
            error.setValue(false);
            loading.setValue(true);
            authenticateThenLoad(exam, subject);
            return;
        }

        ResponseCallback response = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isSuccess()) {
                    errorMessage = response.getMessage();
                    error.setValue(true);
                } else {
                    error.setValue(false);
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

                        // Rank is 1-based in response order. userRank stays 0 when the user has no
                        // username or is not listed.
                        if (user.hasUsername() && entry.username.equalsIgnoreCase(user.username)) {
                            userRank = entry.rank;
                        }
                    }
                    entries.setValue(_entries);        //Set values
                    pendingRequest = "";
                }
                // Reset on both success and failure.
                loading.setValue(false);
            }
        };

        error.setValue(false);
        loading.setValue(true);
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
    public MutableLiveData<List<LeaderboardEntry>> getEntries() {
        return entries;
    }

    /**
     * @return the error
     */
    public MutableLiveData<Boolean> getError() {
        return error;
    }

    /**
     * true when loading, false after loading or when error
     *
     * @return the loading
     */
    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

}
