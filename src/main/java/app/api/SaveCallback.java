/*
 * Final step of the scoreboard chain: when the local save reports back, its result is ignored and
 * the original caller gets a success response.
 */
package app.api;

import com.qualera.db.AppDB;

class SaveCallback implements AppDB.Callback {
    final ScoreboardCallback outer;

    SaveCallback(ScoreboardCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Object result) {
        ApiResponse appResponse = new ApiResponse(true, "Successful");
        if (outer.callback != null)
            outer.callback.onResponse(appResponse);
    }
}
