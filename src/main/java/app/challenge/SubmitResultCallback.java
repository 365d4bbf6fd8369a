/*
 * Last step of posting a round's result: hides the progress dialog, marks and saves the Round as
 * posted on success so fetchResult skips it later, and shows the server's message unless quiet is
 * set.
 */
package app.challenge;

import app.api.ApiResponse;
import app.api.ResponseCallback;

import com.qualera.db.Round;
import com.qualera.gen.AppUtils;

class SubmitResultCallback implements ResponseCallback {
    final ResultLoadCallback owner;

    SubmitResultCallback(ResultLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(ApiResponse response) {
        owner.fragment.showProgress(false);
        if (response.isSuccess()){
            owner.record.posted = true;
            Round.saveRound(owner.record, null);
        }
        if (owner.quiet)
            return;
        AppUtils.showDialog(owner.fragment.getContext(), response.getMessage(), "Result");
    }
}
