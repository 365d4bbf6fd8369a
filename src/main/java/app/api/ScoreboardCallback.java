/*
 * Handles scoreboard replies: on success the data list is stored through
 * ChallengeResult.insertAll, and SaveCallback answers the caller after the save. Failures pass
 * straight through.
 */
package app.api;

import com.qualera.db.ChallengeResult;

import java.util.List;

class ScoreboardCallback implements ResponseCallback {
    final ResponseCallback callback;

    ScoreboardCallback(ApiClient client, ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response.isSuccess()) {
            final List leaderboard = (List) response.getValue("data");
            ChallengeResult.insertAll(leaderboard, new SaveCallback(this));
        } else {
            if (callback != null)
                callback.onResponse(response);
        }
    }
}
