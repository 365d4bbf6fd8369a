/*
 * Second step of posting a round's result: turns the stored Attempt into a ScoreReport and submits
 * the round number, score, time and summary statistics, leaving SubmitResultCallback to finish.
 */
package app.challenge;

import app.api.ApiClient;
import app.exam.ScoreReport;

import com.qualera.db.AppDB;
import com.qualera.db.Attempt;
import com.qualera.db.Round;
import com.qualera.gen.AppUtils;

class ResultLoadCallback implements AppDB.Callback {
    final ChallengeRoundFragment fragment;
    final Round record;
    final boolean quiet;

    ResultLoadCallback(ChallengeRoundFragment fragment, Round record, boolean quiet) {
        this.fragment = fragment;
        this.record = record;
        this.quiet = quiet;
    }

    @Override
    public void onResult(Object result) {
        // A missing Attempt is reported even when quiet is set.
        if (result == null){
            fragment.showProgress(false);
            AppUtils.showDialog(fragment.getContext(), "Result not found", "Result");
        } else {
            Attempt attempt = (Attempt)result;
            ScoreReport report = new ScoreReport(attempt);
            ApiClient apiClient = new ApiClient();
            apiClient.submitChallenge(fragment.round, record.totalScore, record.totalTimeSpent,
                    report.getSummaryStats(), new SubmitResultCallback(this));
        }
    }
}
