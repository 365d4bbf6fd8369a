/*
 * Parses one incoming notification message from a map of JSON strings into a stored row plus its
 * condition and command, then delivers it in run(). The row is saved and shown only when parsing
 * succeeded and the condition matches. The static helpers build and store local notifications
 * whose buttons each launch an activity. Pushes without an explicit flag are rate-limited by the
 * last push time that run() records.
 */
package app.alerts;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.db.Notification2;
import com.qualera.fbase.FirebaseTracker;
import com.qualera.gen.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationEntry {
    private Notification2 table;
    private CommandFlags command;
    private ConditionCheck condition;
    private boolean push = true;
    /**
     * Turned false by any exception during parsing, which makes run() do nothing.
     */
    private boolean valid = true;

    public NotificationEntry(Map<String, String> map){
        try{
            if (map.containsKey("cond")){
                condition = new ConditionCheck(map.get("cond"));
            }else{
                condition = new ConditionCheck();
            }

            if (map.containsKey("cmd")){
                command = new CommandFlags(map.get("cmd"));
            }else{
                command = new CommandFlags();
            }

            Gson gson = new Gson();
            Map<String, Object> map2 = new LinkedTreeMap<>();
            String jsonValue = map.get("table");
            // Gson fills an untyped map here, so nested values keep their JSON shapes when handed
            // to Notification2.fromMap.
            map2 = gson.fromJson(jsonValue, map2.getClass());
            table = Notification2.fromMap(map2);

            if (map.containsKey("push")){
                // Boolean.valueOf gives true only for "true" in any case, so any other value
                // suppresses the push.
                push = Boolean.valueOf(map.get("push"));
            }else{
                // Without an explicit flag, push only if the last push is more than six hours old
                long gap = 6 * 60 * 60;
                long dueTime = Preferences.getInstance().getLastPushTime() + gap;
                // Times are compared in seconds. For example, a last push at 1000 gives a due time
                // of 22600. A now of 22600 suppresses the push and 22601 allows it.
                long now = System.currentTimeMillis() / 1000;
                push = !(now <= dueTime);
            }

            if (map.containsKey("date")){
                // The parsed value is discarded. A non-numeric date still throws, which marks the
                // entry invalid.
                Double.valueOf(map.get("date")).longValue();
            }
        }catch (Exception ignored){
            valid = false;
        }
    }

    /**
     * Always shows a system notification as well as storing the row.
     */
    public static void send(String title, String body, String category, Map<String, String> dataIntent){
        createAndSend(title, body, category, dataIntent, false);
    }

    public static void createAndSend(String title, String body, String category,
                                     Map<String, String> dataIntent, boolean quiet){
        Notification2 notification = new Notification2();
        // The current time in milliseconds becomes the hash, so two notifications created in the
        // same millisecond share one.
        notification.hash = "" + System.currentTimeMillis();
        notification.title = title;
        notification.body = body;
        notification.category = category;
        notification.action = "";

        if (dataIntent.size() > 0){
            List<Map<String, String>> items = new ArrayList<>();

            // Each map entry becomes one INTENT button, with the key as the activity to start and
            // the value as the button label. Button order follows the map's iteration order, and
            // only the first two get buttons in the list.
            for(String key : dataIntent.keySet()){
                String value = dataIntent.get(key);
                Map<String, String> item = new HashMap<>();
                item.put("type", ActionType.INTENT.toString());
                item.put("data", key);
                item.put("name", value);
                items.add(item);
            }

            Gson gson = new Gson();
            notification.action = gson.toJson(items);
        }

        Notification2.insert(notification, null);

        // quiet stores the row for the in-app list without posting a system notification.
        if (!quiet){
            NotificationHelper.showNotification(AppController.getInstance(), notification.title, notification.body);
        }
    }

    public static void notifyNewScore(String title, String body, Map<String, String> dataIntent){
        send(title, body, NotificationCategory.NEW_SCORE.toString(), dataIntent);
    }

    public void run() {
        // An invalid entry or a failed condition skips logging, storing and the command alike.
        if (!valid || !condition.matches()){
            return;
        }

        FirebaseTracker.logNotification(table.hash);

        Notification2.insert(table, null);
        // The command runs after the row is stored, whether or not a push follows.
        command.run();

        if (push){
            // Records the push time that later entries without a "push" flag compare against.
            Preferences.getInstance().markPushed();
            NotificationHelper.showNotification(AppController.getInstance(), table.title, table.body);
        }
    }
}
