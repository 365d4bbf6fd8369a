/*
 * Room entity for a stored notification with optional JSON actions, plus static helpers that run
 * NotifyDao inserts, updates and deletes through BackgroundRunner and report to an AppDB.Callback.
 * fromMap builds an instance from a Gson map. getActions parses the action string into ActionItem
 * objects. updateAction writes one item's params back into that string and saves the row.
 */
package com.qualera.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.BackgroundRunner;

import app.alerts.ActionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Entity(tableName = "notify_table")
public class Notification2 {
    @PrimaryKey(autoGenerate = true) public long id;
    public String hash;
    public String title;
    public String category;
    public String body;
    /**
     * JSON array of action parameter maps, or empty when there are none.
     */
    public String action = "";
    public boolean read = false;

    /**
     * 0 when the source map has no deadline_date.
     */
    @ColumnInfo(name = "deadline_date") public long deadlineDate = 0;
    /**
     * Seconds since the epoch, as filled from System.currentTimeMillis()/1000 when absent; e.g.
     * 5,999 ms becomes 5.
     */
    @ColumnInfo(name = "entry_date") public long entryDate;

    public static Notification2 fromMap(Map<String, Object> m) {
        Notification2 n = new Notification2();
        // hash, title, body and category are required; a missing key makes get return null and
        // toString throw.
        n.hash = m.get("hash").toString();
        n.title = AppConfig.replaceTokens(m.get("title").toString());
        n.body = AppConfig.replaceTokens(m.get("body").toString());
        n.category = m.get("category").toString();
        n.action = (m.containsKey("action") ? m.get("action").toString() : "");
        // Gson delivers JSON numbers as Double, so these casts expect that type and truncate to
        // long; a value of another type throws ClassCastException.
        n.deadlineDate = (m.containsKey("deadline_date") ? ((Double) m.get("deadline_date")).longValue() : 0);
        n.read = false;
        n.entryDate = (m.containsKey("entry_date") ? ((Double) m.get("entry_date")).longValue() : System.currentTimeMillis()/1000);
        return n;
    }

    public static void deleteAll(final AppDB.Callback callback) {
        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() { }

            @Override
            public void onPostExecute() {
                if (callback != null) callback.onResult(null);
            }

            @Override
            public void doInBackground() {
                NotifyDao dao = AppDB.getInstance().getNotifyDao();
                dao.deleteAll();
            }
        };
        BackgroundRunner runner = new BackgroundRunner(task);
        runner.runInBackground();
    }

    public static void insert(Notification2 notification, AppDB.Callback callback) {
        // The single item is wrapped so it goes through the same batch path and transaction as
        // insertAll.
        List<Notification2> objs = new ArrayList<>();
        objs.add(notification);
        insertAll(objs, callback);
    }

    public static void insertAll(final List<Notification2> notifications, final AppDB.Callback callback) {
        final List<Long> inserted = new ArrayList<>();

        // Set default entry date
        for (Notification2 n : notifications) {
            // Covers 0 and negative values; this changes the caller's objects before the task is
            // queued.
            if (n.entryDate < 1) {
                n.entryDate = System.currentTimeMillis()/1000;
            }
        }

        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() { }

            @Override
            public void doInBackground() {
                AppDB db = AppDB.getInstance();
                // Ids follow the order of notifications; a row ignored on conflict yields -1.
                inserted.addAll(db.getNotifyDao().insertAll(notifications));
            }

            @Override
            public void onPostExecute() {
                if (callback != null) callback.onResult(inserted);
            }
        };
        BackgroundRunner runner = new BackgroundRunner(task);
        runner.runInBackground();
    }

    public static void update(Notification2 notification, final AppDB.Callback callback) {
        List<Notification2> list = new ArrayList<>();
        list.add(notification);
        updateAll(list, callback);
    }

    public static void updateAll(final List<Notification2> notifications, final AppDB.Callback callback) {
        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() { }

            @Override
            public void doInBackground() {
                AppDB db = AppDB.getInstance();
                // Rows are matched by id, so each notification must carry the id it was stored
                // with; one with no matching row changes nothing.
                db.getNotifyDao().updateAll(notifications);
            }

            @Override
            public void onPostExecute() {
                if (callback != null) callback.onResult(null);
            }
        };
        BackgroundRunner runner = new BackgroundRunner(task);
        runner.runInBackground();
    }

    public String formatEntryDate() {
        return AppUtils.timeAgo(entryDate);
    }

    public List<ActionItem> getActions() {
        List<ActionItem> actions = new ArrayList<>();

        if (!hasActions()) return actions;

        try {
            List<Map> aL = new ArrayList<>();
            Gson gson = new Gson();
            List<Map> actionRaw = gson.fromJson(action, aL.getClass());
            // Indexes start at 0 and follow array order, which updateAction relies on to find the
            // item to replace.
            int i=0;
            for (Map params : actionRaw) {
                ActionItem ai = new ActionItem(i++, this, params);
                actions.add(ai);
            }
        }
        catch (Exception e) {   }

        return actions;
    }

    public boolean hasActions() {
        return !AppUtils.isNullOrEmpty(action);
    }

    public void updateAction(ActionItem item) {
        List<ActionItem> actions = getActions();

        List<Object> newParams = new ArrayList<>();
        // Rebuilds the whole array, swapping in item's params at the slot whose index matches; the
        // other items are re-read from action, so changes held in other ActionItem objects are not
        // kept.
        for (ActionItem ai : actions) {
            newParams.add(item.getIndex() == ai.getIndex() ? item.getParams() : ai.getParams());
        }
        Gson gson = new Gson();
        this.action = gson.toJson(newParams);
        // Saves through the background runner with no callback; the in-memory action is already
        // updated when this returns.
        this.update(this, null);
    }
}
