/*
 * Chat message record with static helpers that hand DAO work to BackgroundRunner and report to an
 * optional AppDB.Callback. saveUserText marks the text as a user message, stamps it with the
 * current time in seconds, and passes it through saveMessage to saveAll. saveAll inserts the list
 * and gives the callback the returned ids.
 */
package com.qualera.db;

import com.qualera.gen.BackgroundRunner;

import java.util.ArrayList;
import java.util.List;

public class ChatMessage {
    public long id;
    public String text;
    public boolean isBot;
    /**
     * Seconds since the epoch, from System.currentTimeMillis() / 1000. For example, 1500 ms stores
     * 1.
     */
    public long timestamp;

    public static void saveMessage(final ChatMessage message, AppDB.Callback callback) {
        final List<ChatMessage> messages = new ArrayList<ChatMessage>();
        messages.add(message);
        ChatMessage.saveAll(messages, callback);
    }

    public static void saveUserText(String text, AppDB.Callback callback) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.text = text;
        chatMessage.timestamp = System.currentTimeMillis() / 1000;
        chatMessage.isBot = false;
        saveMessage(chatMessage, callback);
    }

    public static void saveAll(final List<ChatMessage> messages, final AppDB.Callback callback) {
        // Filled on the background thread with the ids from insertAll, then handed to the callback
        // in onPostExecute.
        final List result = new ArrayList();
        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback() {
            @Override
            public void doInBackground() {
                AppDB db = AppDB.getInstance();
                result.addAll(db.getChatMessageDao().insertAll(messages));
            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onPreExecute() {
            }
        };
        new BackgroundRunner(task).runInBackground();
    }

    /**
     * Passes the list to the DAO's updateAll in the background; the callback, if any, receives
     * null.
     */
    public static void deleteAll(final List<ChatMessage> messages, final AppDB.Callback callback) {
        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback() {
            @Override
            public void doInBackground() {
                AppDB.getInstance().getChatMessageDao().updateAll(messages);
            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onPreExecute() {
            }
        };
        new BackgroundRunner(task).runInBackground();
    }
}
