/*
 * Wraps one action entry of a stored notification and runs it against the server. The constructor
 * reads the entry's string map into typed fields. execute() sends the saved parameter and the
 * caller's form values through ApiClient, then updates this object's result and info. On success
 * it also writes info back into the same params map before handing this item to the owning table.
 * The caller's Runnable is invoked once the outcome is set, offline or not, and whether the
 * request succeeded or failed.
 */
package app.alerts;

import com.google.gson.internal.LinkedTreeMap;
import com.qualera.db.Notification2;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HttpClient;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ResponseCallback;

import java.util.Map;

public class ActionItem {
    /**
     * Stays NONE when "type" is missing or not an enum name, which makes hasAction() false and
     * hides the button for this entry.
     */
    ActionType type = ActionType.NONE;
    /**
     * Position of this entry in the notification's action list; it forms part of getKey().
     */
    int index = 0;
    String name = "";
    String data = "";
    String parameter = "";
    String info = "";
    String infoType = "";
    String result = "";
    Notification2 table;
    Map<String, String> params;

    public ActionItem(int index, Notification2 table, Map<String, String> params){
        // A failure at any step leaves every field not yet set at its default. A missing "type"
        // fails before name and data are read, so an entry without a type keeps empty strings
        // throughout.
        try {
            this.index = index;
            this.table = table;
            this.params = params;
            type = ActionType.valueOf(params.get("type").toUpperCase());
            name = params.get("name");
            // Tokens in data are expanded once, here, so later reads of data already hold the
            // expanded text.
            data = AppConfig.replaceTokens(params.get("data"));

            if (params.containsKey("parameter")){
                this.parameter = params.get("parameter");
            }

            if (params.containsKey("info")){
                info = AppConfig.replaceTokens(params.get("info"));
                // info_type is only read when info is present; if info is absent, infoType stays
                // empty.
                infoType = params.get("info_type");
            }
        } catch (Exception ignored){}
    }

    public boolean hasInfo(){
        return !AppUtils.isNullOrEmpty(info);
    }

    public boolean hasAction(){
        return !type.equals(ActionType.NONE);
    }

    /**
     * params is the JSON of the filled-in form values, sent along with this item's stored
     * parameter. When offline, runProgress runs at once on the calling thread with the fixed
     * message in result.
     */
    public void execute(String params, final Runnable runProgress){
        if (!HttpClient.isConnected()){
            result = "No access to the internet.";
            runProgress.run();
            return;
        }

        // Kept for the callback below, where a bare this would refer to the anonymous
        // ResponseCallback rather than this item.
        final ActionItem current = this;
        new ApiClient().sendNotification(parameter, params, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // On failure only result changes; info and infoType keep their earlier values.
                if (!apiResponse.isSuccess()){
                    result = apiResponse.getMessage();
                }else{
                    // Clears any message left in result by an earlier failed run.
                    result = "";
                    if (apiResponse.hasKey("data")){
                        Map<String, String> data = new LinkedTreeMap<>();
                        data = (Map<String, String>)apiResponse.getValue("data");

                        if (data.containsKey("info")){
                            info = AppConfig.replaceTokens(data.get("info"));
                        }

                        if (data.containsKey("info_type")){
                            infoType = data.get("info_type");
                        }
                    }

                    // Gives the caller something to show when the server returned no info. For
                    // example, a success with no "data" key and no prior info leaves info =
                    // "Successful" and infoType = "text".
                    if (info == null || info.length() == 0){
                        info = "Successful";
                        infoType = "text";
                    }

                    // params is the same map passed to the constructor. It gets the latest info
                    // before table.updateAction receives this item.
                    ActionItem.this.params.put("info", info);
                    ActionItem.this.params.put("info_type", infoType);
                    table.updateAction(current);
                }

                runProgress.run();
            }
        });
    }

    /**
     * Builds a per-action counter key from the table hash and the index, e.g. hash "abc" with
     * index 1 gives "notify_abc_action_1".
     */
    public String getKey(){
        return "notify_" + table.hash + "_action_" + index;
    }

    public String getResult() {
        return result;
    }

    public int getIndex() {
        return index;
    }

    public String getInfo() {
        return info;
    }

    public String getInfoType() {
        return infoType;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public ActionType getType() {
        return type;
    }
}
