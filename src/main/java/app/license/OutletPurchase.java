/*
 * Checks a state and city pair and asks the server for the sales points in that area, reporting
 * the server's message through an HttpCallback. validateInput must pass before submitPurchase
 * sends anything, and the outcome is mirrored in the public valid and message fields.
 */
package app.license;

import android.content.Context;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ResponseCallback;
import com.qualera.fbase.PaymentEvents;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HttpClient;

import java.util.ArrayList;

public class OutletPurchase {
    public String state, city;
    public boolean valid = false;
    public String message = "";
    public String stateError = "The state you provided is not valid. Please correct it before you retry.";
    public String cityError = "The city you provided is not valid. Please correct it before you retry.";

    /**
     * Both arguments must be non-null because they are trimmed here, so surrounding spaces never
     * reach validation or the request.
     */
    public OutletPurchase(String state, String city) {
        new ArrayList<>();
        this.state = state.trim();
        this.city = city.trim();
    }

    public boolean validateInput() {
        if (!AppUtils.isValidName(state)) {
            valid = false;
            message = stateError;
            return false;
        }

        if (!AppUtils.isValidNameList(city)) {
            valid = false;
            message = cityError;
            return false;
        }

        return true;
    }

    /**
     * Returns true once the request has been handed to ApiClient and false on invalid input or no
     * connection; valid stays false until a successful response sets it.
     */
    public boolean submitPurchase(final Context ctx, final HttpClient.HttpCallback callback) {
        if (!validateInput())
            return false;

        valid = false;

        if (!HttpClient.isConnected()) {
            String responseMessage = "No access to the internet.";
            message = responseMessage;
            callback.onFailure(responseMessage);
            return valid;
        }

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    // Only successful searches are logged, with the same state and city that were
                    // sent.
                    PaymentEvents.logOutletSearch(state, city);

                    message = response.getMessage();
                    valid = true;
                    callback.onSuccess(message);
                } else {
                    valid = false;
                    callback.onFailure(response.getMessage());
                }
            }
        };

        new ApiClient().fetchSalesPoints(state, city, responseCallback);

        return true;
    }
}
