/*
 * Validates a quantity and asks the server for its price, falling back to an SMS price query text
 * when offline.
 */
package app.license;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ResponseCallback;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HttpClient;

public class QuantityPrice {
    public String quantity = "1";
    public String message = "";
    public boolean succeeded = false;

    public QuantityPrice(String quantity) {
        // Commas and surrounding spaces are removed, so 1,500 becomes 1500.
        this.quantity = quantity.replace(",", "").trim();
    }

    public String getPriceMessage() {
        // The [Quantity] placeholder is replaced case-insensitively before the other tokens, so
        // for 1500 the text becomes PRICE * [ProductShortName] * 1500 before token filling.
        return AppConfig.replaceTokens(AppUtils.replaceIgnoreCase("PRICE * [ProductShortName] * [Quantity]", "[QUANTITY]", quantity));
    }

    public boolean isValidQuantity() {
        if (!AppUtils.isInteger(quantity))
            return false;

        int value = Integer.valueOf(quantity);

        // Accepts 1 to 99999; 0, negatives and 100000 are rejected.
        return value > 0 && value < 100000;
    }

    public boolean requestPrice(final HttpClient.HttpCallback callback) {
        boolean valid = isValidQuantity();

        succeeded = false;

        if (!valid) {
            message = "You provided an invalid quantity.";
            return false;
        }

        // Set before the connectivity check so the offline failure carries this SMS hint; a server
        // response later overwrites it.
        message = "No access to the internet.\r\n\r\n" + AppConfig.replaceTokens(String.format("You can get the price on your phone by sending the text message below to [SMSParserNumber]: " +
                "\r\n\r\n%s",
                getPriceMessage()));

        boolean canConnect = HttpClient.isConnected();

        if (! canConnect) {
            callback.onFailure(message);
        } else {
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    message = response.getMessage();
                    succeeded = response.isSuccess();

                    if (succeeded) callback.onSuccess(message);
                    else callback.onFailure(message);
                }
            };

            new ApiClient().fetchPriceList(Integer.valueOf(quantity), responseCallback);
        }

        // succeeded was reset to false above, so this returns false unless the response handler
        // has already run by the time fetchPriceList returns.
        return succeeded;
    }
}
