/*
 * Holds one stored test attempt and offers static helpers that insert, load and delete attempts
 * through the record DAO. Each helper builds a BackgroundRunner.TaskCallback whose doInBackground
 * does the database call and whose onPostExecute hands the outcome to the caller's AppDB.Callback,
 * which may be null. Results pass from doInBackground to onPostExecute through effectively final
 * locals captured by the anonymous class, such as a list filled in one method and read in the
 * other.
 */
package com.qualera.db;

import com.qualera.gen.BackgroundRunner;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Attempt {
    public long id;

    public double score;

    public String examType;
    public String contentName;

    public int totalTimeSpent;
    public int timeProvided;

    public double totalMark;

    public int totalAttempted;
    public int userId;

    public String examMode;
    public String subjects;
    public String scores;
    public String marks;
    public String timeSpents;
    public String numberQuestions;


    public String attempteds;

    public String correctlyAttempteds;

    public String scoreByTopics;

    /**
     * Defaults to an empty string rather than null, as gradableQuestions does.
     */
    public String views = "";

    public String gradableQuestions = "";

    /**
     * Seconds since the epoch; formatDate multiplies it by 1000 to get milliseconds.
     */
    public long timestamp;

    public Attempt(){}

    public String formatDate(){
        // Converts seconds to milliseconds and formats in the device's default time zone; for
        // example 86400 gives 1970/01/02 00:00 when that zone is UTC.
        Timestamp stamp = new Timestamp(timestamp * 1000);
        Date date = new Date(stamp.getTime());
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
    }


    public static void deleteAll(AppDB.Callback callback){
        BackgroundRunner.TaskCallback taskCallback =  new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {
                // The callback is optional; with null the delete still runs and nothing is
                // reported.
                if(callback != null){
                    callback.onResult(null);
                }
            }

            @Override
            public void doInBackground() {
                AppDB.getInstance().getRecordDao().deleteAll();
            }
        };
        BackgroundRunner runner = new BackgroundRunner(taskCallback);
        runner.runInBackground();
    }

    public static void deleteByIds(List<Long> ids, AppDB.Callback callback){

        BackgroundRunner.TaskCallback taskCallback =  new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                AppDB.getInstance().getRecordDao().deleteByIds(ids);
            }

            @Override
            public void onPostExecute() {
                if(callback != null){
                    callback.onResult(null);
                }
            }


        };
        BackgroundRunner runner = new BackgroundRunner(taskCallback);
        runner.runInBackground();

    }

    public static void loadById(long id, AppDB.Callback callback) {
        // Holds the loaded row, because the anonymous callback cannot assign a captured local; it
        // stays empty when getById returns null.
        List<Attempt> attempts = new ArrayList<>();
        BackgroundRunner.TaskCallback taskCallback = new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                Attempt attempt = AppDB.getInstance().getRecordDao().getById(id);
                if (attempt != null) {
                    attempts.add(attempt);
                }
            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    // An empty holder means no row had that id, so the caller gets null rather
                    // than an Attempt.
                    callback.onResult(attempts.size() == 0 ? null : attempts.get(0));
                }
            }
        };

        BackgroundRunner runner = new BackgroundRunner(taskCallback);
        runner.runInBackground();

    }

    /**
     * Wraps one attempt in a list, so the callback receives the id list from insertAll, not the
     * attempt itself.
     */
    public static void insert(Attempt attempt, AppDB.Callback callback) {
        List<Attempt> list = new ArrayList<>();
        list.add(attempt);
        insertAll(list, callback);
    }

    public static void insertAll(List<Attempt> list, AppDB.Callback callback) {

        // Filled in doInBackground and read in onPostExecute, where it is handed to the callback.
        List<Long> ids = new ArrayList<>();

        BackgroundRunner.TaskCallback taskCallback =  new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                AppDB db = AppDB.getInstance();
                ids.addAll(db.getRecordDao().insertAll(list));

                // Pairs the i-th returned id with the i-th attempt, so this relies on the DAO
                // returning ids in input order; the caller's Attempt objects are changed in place
                // and carry their new ids afterwards.
                for (int i = 0; i < ids.size(); i++) {
                    Attempt attempt = list.get(i);
                    attempt.id = ids.get(i);
                }
            }

            @Override
            public void onPostExecute() {
                if(callback != null){
                    callback.onResult(ids);
                }
            }


        };
        BackgroundRunner runner = new BackgroundRunner(taskCallback);
        runner.runInBackground();

    }

}
