/*
 * Turns a decrypted server reply into a success flag, a message and raw key/value data. It also
 * applies side effects the reply can request: deactivation with a new device key (pif), an
 * activation that ends the process on success (prcv), and storing a username (uname). The
 * two-argument constructor builds local results that have empty data.
 */
package app.api;

import app.license.ActivationManager;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.db.User;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.KeyGenerator;
import com.qualera.gen.Preferences;

import java.util.Map;

public class ApiResponse {
    private boolean success = false;
    private String message = "";
    private Map<String, Object> data = new LinkedTreeMap<String, Object>();

    public ApiResponse(Map<String, Object> jsonMap) {
        try {
            // status must be a JSON boolean and message must be present, or the line throws and
            // the catch turns this into a failed response. Side effects already applied before
            // such a throw are kept.
            success = (boolean) jsonMap.get("status");
            message = jsonMap.get("message").toString();
            // data keeps the whole top-level map, so getValue("data") returns the nested data
            // entry.
            data = jsonMap;
            // The value is compared with the string "1"; a numeric 1 parses as a Double and would
            // not match.
            if (jsonMap.containsKey("pif") && jsonMap.get("pif").equals("1")) {
                AppConfig.activated = false;
                Preferences.getInstance().putString("pif", AppUtils.randomString(8));
                AppConfig.productKey = KeyGenerator.buildDeviceKey();
            }
            if (jsonMap.containsKey("prcv")) {
                String activationCode = jsonMap.get("prcv").toString();
                ActivationManager activationManager = new ActivationManager(activationCode);
                activationManager.activate();
                if (activationManager.success) {
                    // A successful activation ends the process, so no callback receives this
                    // response.
                    System.exit(0);
                }
            }
            // A username is stored only when the user has none, so an existing one is never
            // overwritten.
            if (jsonMap.containsKey("uname") && !User.getCurrent().hasUsername()) {
                String uname = jsonMap.get("uname").toString();
                User.getCurrent().username = uname;
                User.save(User.getCurrent(), null);
            }
        } catch (Exception ex) {
            success = false;
            message = "Oops!. We obtained an invalid response from our server. Please try again.";
        }
    }

    public ApiResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean hasKey(String key) {
        return data.containsKey(key);
    }

    public Object getValue(String key) {
        return data.get(key);
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
