/*
 * Decides whether a notification should be delivered on this device. It compares the activation
 * state, install time and launch count against limits read from JSON. Gson reads JSON numbers in
 * an untyped map as Double, so each value is read as a double and narrowed.
 */
package app.alerts;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppConfig;
import com.qualera.gen.Preferences;

import java.util.Map;

public class ConditionCheck {
    /**
     * 0 requires a non-activated app and 1 requires an activated one. The default of 2, like any
     * other value, ignores activation.
     */
    private int actType = 2;
    private long launchCount = 0;
    private long installTime = 0;

    /**
     * A parse failure keeps the values read so far, and the remaining limits stay at their
     * defaults, which do not restrict matching.
     */
    public ConditionCheck(String input){
        Gson gson = new Gson();
        try{
            Map<String, Double> data = gson.fromJson(input, new LinkedTreeMap().getClass());
            if (data.containsKey("act")){
                double value = data.get("act");
                actType = new Double(value).intValue();
            }

            if (data.containsKey("launch")){
                launchCount = (long)(double)data.get("launch");
            }

            if (data.containsKey("install")){
                installTime = (long)(double)data.get("install");
            }
        } catch (Exception ignored){}
    }

    public ConditionCheck(){}

    public boolean matches(){
        if (actType == 0 && AppConfig.isActivated()){
            return false;
        }

        if (actType == 1 && !AppConfig.isActivated()){
            return false;
        }

        // A zero installTime disables this check. Otherwise the stored install time must be at
        // least installTime, e.g. a limit of 500 with a stored time of 400 rejects.
        if (installTime > 0 && installTime > Preferences.getInstance().getInstallTime()){
            return false;
        }

        // A zero launchCount disables this check. Otherwise the stored launch count must not
        // exceed launchCount, e.g. a limit of 5 with 7 launches rejects.
        if (launchCount > 0 && launchCount < Preferences.getInstance().getLaunchCount()){
            return false;
        }

        return true;
    }
}
