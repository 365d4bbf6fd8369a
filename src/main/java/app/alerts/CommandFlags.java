/*
 * Reads a small JSON command object delivered with a notification and applies its side effects in
 * run(). The flags are "act" to start activation, "sync" to trigger a data sync, and "tov" to
 * store a preference value.
 */
package app.alerts;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppConfig;
import com.qualera.gen.Preferences;

import app.api.ApiClient;
import app.license.ActivationManager;

import java.util.Map;

public class CommandFlags {
    private String action = "";
    private boolean sync = false;
    private boolean hasTov = false;
    private boolean tovValue = false;

    /**
     * If the JSON fails to parse or a lookup throws, the flags set so far stay and the rest keep
     * their defaults, so run() does nothing for them.
     */
    public CommandFlags(String input){
        Gson gson = new Gson();
        try{
            Map<String, String> data = gson.fromJson(input, new LinkedTreeMap().getClass());
            if (data.containsKey("act")){
                action = data.get("act");
            }

            // Only the presence of the key matters; its value is ignored.
            sync = data.containsKey("sync");

            hasTov = data.containsKey("tov");
            if (hasTov){
                // tovValue is true only when the "tov" value equals the string "1"; any other
                // value stores false.
                tovValue = data.get("tov").equals("1");
            }
        } catch (Exception ignored){}
    }

    /**
     * Leaves all flags at their defaults, so run() has no effect.
     */
    public CommandFlags(){}

    public void run(){
        // Activation is skipped when the app is already activated, even if an action code was
        // supplied.
        if (action.length() > 0 && !AppConfig.activated){
            ActivationManager am = new ActivationManager(action);
            am.activate();
        }

        if (sync){
            new ApiClient().syncData(null);
        }

        if (hasTov){
            Preferences.getInstance().setTov(tovValue);
        }
    }
}
