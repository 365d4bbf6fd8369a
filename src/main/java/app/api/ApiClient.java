/*
 * Wraps each server call as an encrypted JSON POST: endpoint methods fill a parameter map, and
 * postRequest adds device, product, user and revision fields, serialises the map with Gson,
 * encrypts it with a key derived from AppConfig.productKey and sends it to serverUrl + "/app/" +
 * endpoint. The reply is decrypted with a freshly derived key, parsed into an ApiResponse and
 * handed to the ResponseCallback. Connection failures, empty replies and undecodable replies each
 * become a failed ApiResponse with a user-facing message. fetchChallengeScoreboard routes its
 * reply through ScoreboardCallback, and syncData gathers local data on a background thread before
 * posting.
 */
package app.api;

import app.license.DeviceInfo;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.db.AppDB;
import com.qualera.db.ChatMessage;
import com.qualera.db.Score;
import com.qualera.db.Usage;
import com.qualera.db.User;
import com.qualera.gen.AppConfig;
import com.qualera.gen.BackgroundRunner;
import com.qualera.gen.Crypto;
import com.qualera.gen.HttpClient;
import com.qualera.gen.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiClient {
    /**
     * The Bearer value is read from the product key at call time, so a key replaced by ApiResponse
     * applies to later requests.
     */
    private Map<String, String> buildAuthHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + AppConfig.productKey);
        return headers;
    }

    /**
     * The params map is changed in place, so callers must pass a writable map, and the five shared
     * fields overwrite any caller entries with the same names. The returned String is whatever
     * HttpClient.sendRequest returns. Results arrive only through callback, and a null callback
     * drops them.
     */
    public String postRequest(String endpoint, Map<String, Object> params, ResponseCallback callback) {
        params.put("device", DeviceInfo.getActivationParams());
        params.put("device_user", DeviceInfo.getTokenParams());
        params.put("product", AppConfig.getActivationParams());
        params.put("user", User.getCurrent().toFormMap());
        params.put("revision", AppConfig.revision);

        String url = AppConfig.serverUrl + "/app/" + endpoint;
        Gson gson = new Gson();
        String postData = "";
        try {
            String data = gson.toJson(params);
            String key = buildKey();
            postData = Crypto.encrypt(data, key);
        } catch (Exception ex) {
            // If serialisation or encryption throws, the request is still sent, but with an empty
            // body.
            postData = "";
        }
        return HttpClient.sendRequest(1, url, postData, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(String error) {
                // Transport failures are reported as a failed response with a connection message;
                // the error text itself is not passed on.
                if (callback == null)
                    return;
                ApiResponse appResponse = new ApiResponse(false, "Unable to connect to the internet.");
                callback.onResponse(appResponse);
            }

            @Override
            public void onSuccess(String response) {
                if (response == null) {
                    ApiResponse appResponse = new ApiResponse(false, "No response from our server. Please try again.");
                    if (callback != null)
                        callback.onResponse(appResponse);
                    return;
                }

                Gson gson = new Gson();
                try {
                    // The key is rebuilt here rather than reused from the request, so if the
                    // product key changed in between, decryption uses the new one.
                    String data = Crypto.decrypt(response, buildKey());
                    // Parsing to a raw LinkedTreeMap gives nested objects as maps, arrays as lists
                    // and every JSON number as a Double.
                    Map<String, Object> responseMap = gson.fromJson(data, new LinkedTreeMap().getClass());
                    ApiResponse appResponse = new ApiResponse(responseMap);
                    if (callback != null)
                        callback.onResponse(appResponse);
                } catch (final Exception ex) {
                    if (callback == null)
                        return;
                    ApiResponse appResponse = new ApiResponse(false, "Invalid response from our server. Please try again.");
                    callback.onResponse(appResponse);
                }

            }
        }, 30 * 1000, buildAuthHeaders());
    }

    /**
     * Derives the shared request and reply key from the current AppConfig.productKey.
     */
    public String buildKey() {
        return buildKey(AppConfig.productKey);
    }

    /**
     * The product key is doubled, character-shuffled, digested, reversed and cut to its first 32
     * characters. Crypto.digest must therefore return at least 32 characters, or substring throws.
     * Being static, it can derive a key for any product key, not only the configured one.
     */
    public static String buildKey(String productKey) {
        String key = TextHelper.shuffleChars(productKey + productKey);
        key = Crypto.digest(key);
        char[] keyChars = key.toCharArray();
        TextHelper.reverseChars(keyChars);
        key = new String(keyChars);
        return key.substring(0, 32);
    }

    /**
     * Each endpoint method below only builds its own parameters and hands them to postRequest with
     * its endpoint path.
     */
    public String sendErrorReport(Map<String, String> report, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("report", report);
        return postRequest("error_report", params, callback);
    }

    public String sendFeedback(Map<String, String> feedback, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("feedback", feedback);
        return postRequest("feedback", params, callback);
    }

    public String fetchLeaderboard(String tag, String subject, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tag", tag);
        params.put("subject", subject);
        return postRequest("leaderboard", params, callback);
    }

    public String sendNotification(String event, String formData, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("form", formData);
        // The event name becomes part of the path, so event "signup" posts to serverUrl +
        // "/app/notify/signup".
        return postRequest("notify/" + event, params, callback);
    }

    public String payOnline(String email, String phone, String coupon, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("phone", phone);
        params.put("coupon", coupon);
        return postRequest("pay_online", params, callback);
    }

    public String activatePin(String pin, String phone, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pin", pin);
        params.put("phone", phone);
        return postRequest("pin_activation", params, callback);
    }

    public String fetchPriceList(int showRange, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // showRange is sent under the key quantity.
        params.put("quantity", showRange);
        return postRequest("price_list", params, callback);
    }

    public String processGoogleBilling(String billing, String purchaseToken, boolean autoConsume, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("purchase_token", purchaseToken);
        // The billing argument is sent as purchased_product_id.
        params.put("purchased_product_id", billing);
        params.put("consumed", autoConsume);
        return postRequest("google_process_billing", params, callback);
    }

    public String fetchSalesPoints(String state, String city, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("state", state);
        params.put("city", city);
        return postRequest("sales_point", params, callback);
    }

    public String fetchChallengeScoreboard(int round, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("round", round);
        // The reply is wrapped so that a successful scoreboard is stored locally before the caller
        // hears back.
        return postRequest("challenge_scoreboard", params, new ScoreboardCallback(this, callback));
    }

    public String startGoogleBilling(ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends only the shared fields that postRequest adds.
        return postRequest("google_start_billing", params, callback);
    }

    public String startChallenge(int rnd, List<String> subjects, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("round", rnd);
        params.put("subjects", subjects);
        return postRequest("challenge_start", params, callback);
    }

    public String submitChallenge(int round, double score, int totalTime, Map<String, Map<String, Object>> results, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("round", round);
        params.put("total_score", score);
        params.put("total_time", totalTime);
        params.put("results", results);
        return postRequest("challenge_submit", params, callback);
    }

    /**
     * Runs in two phases: doInBackground reads the local scores, usage counts and unsent chat
     * messages, and then onPostExecute posts them to sync. params and chatMessages are shared by
     * both phases and the response handler, so they are final locals that get filled later.
     */
    public void syncData(final ResponseCallback callback) {
        final Map<String, Object> params = new HashMap<String, Object>();
        final List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // On failure the gathered messages are left untouched and only the caller is told.
                if (!response.isSuccess()) {
                    if (callback != null)
                        callback.onResponse(response);
                    return;
                }

                //flag the synced chat messages
                for (ChatMessage msg : chatMessages) {
                    // chatMessages holds exactly the messages read before the request, so messages
                    // added during the round trip are not touched here.
                    msg.isBot = true;
                }

                // Deletion is skipped when nothing was sent. deleteAll gets a null callback, so
                // its outcome is not awaited.
                if (chatMessages.size() > 0)
                    ChatMessage.deleteAll(chatMessages, null);

                if (response.hasKey("data")) {
                    // getValue reads the nested data object of the top-level reply. Its usage
                    // entry is itself a JSON string, so it needs a second parse.
                    Map<String, Object> responseData = (Map<String, Object>) response.getValue("data");
                    if (responseData.containsKey("usage")) {
                        String jsonUsage = (String) responseData.get("usage");
                        Gson gson = new Gson();
                        Map<String, String> usageCounts = new LinkedTreeMap<>();
                        usageCounts = gson.fromJson(jsonUsage, usageCounts.getClass());
                        // The server's counts are applied before the caller's callback runs.
                        Usage.syncCounts(usageCounts, null);
                    }
                }

                if (callback != null)
                    callback.onResponse(response);
            }
        };

        BackgroundRunner bgRunner = new BackgroundRunner(new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                // Database reads happen here, off the calling thread, and postRequest runs only
                // after they finish.
                params.put("performance", Score.getScoreMap());
                params.put("usage", Usage.getCountsByKey());
                chatMessages.addAll(AppDB.getInstance().getChatMessageDao().getBySent(false));
                List<String> messageComponent = new ArrayList<>();
                for (ChatMessage msg : chatMessages) {
                    // Only the message text is sent, in the same order as chatMessages.
                    messageComponent.add(msg.text);
                }
                params.put("chat", messageComponent);
            }

            @Override
            public void onPostExecute() {
                postRequest("sync", params, responseCallback);
            }
        });
        bgRunner.runInBackground();
    }
}
