/*
 * Bookmark record for one saved question, with static helpers that run bookmark DAO work through
 * BackgroundRunner. Each helper reports to an optional AppDB.Callback once its work is done. save
 * wraps a single bookmark in a list and delegates to saveAll. The instance methods format the
 * entry date, hash the identifying fields and build a display breadcrumb.
 */
package com.qualera.db;

import com.qualera.gen.BackgroundRunner;
import com.qualera.gen.Crypto;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Bookmark{
    /**
     * Leaving this at 0 lets the database assign an id, because the insert maps 0 to NULL.
     */
    public long id;

    public String hash;

    public String contentName;

    public String examType;

    public String subject;

    public String season;

    public String questionId;

    public String questionNo;

    /**
     * Seconds since the epoch; getFormattedDate multiplies by 1000 to get milliseconds.
     */
    public long entryDate;

    public static void clearAll(final AppDB.Callback callback){
        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback(){
            @Override
            public void onPreExecute(){
            }

            @Override
            public void onPostExecute(){
                // The callback is optional; with null, the delete still runs and nothing is
                // reported.
                if(callback!=null){
                    callback.onResult(null);
                }
            }

            @Override
            public void doInBackground(){
                AppDB db = AppDB.getInstance();
                db.getBookmarkDao().deleteAll();
            }
        };
        BackgroundRunner backgroundRunner = new BackgroundRunner(task);
        backgroundRunner.runInBackground();
    }

    public static void deleteByIds(final List<Long> ids, final AppDB.Callback callback){
        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback(){
            @Override
            public void onPreExecute(){
            }

            @Override
            public void doInBackground(){
                AppDB db = AppDB.getInstance();
                db.getBookmarkDao().deleteByIds(ids);
            }

            @Override
            public void onPostExecute(){
                if(callback!=null){
                    callback.onResult(null);
                }
            }
        };
        BackgroundRunner backgroundRunner = new BackgroundRunner(task);
        backgroundRunner.runInBackground();
    }

    public static void save(final Bookmark bookmark, final AppDB.Callback callback) {
        final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        bookmarks.add(bookmark);
        Bookmark.saveAll(bookmarks, callback);
    }

    public static void saveAll(final List<Bookmark> bookmarks, final AppDB.Callback callback){
        // Filled on the background thread and read in onPostExecute. It holds one row id per
        // bookmark, in input order, and Room reports -1 for a row that INSERT OR IGNORE skipped.
        final List result = new ArrayList();
        BackgroundRunner.TaskCallback task = new BackgroundRunner.TaskCallback(){
            @Override
            public void onPreExecute(){
            }

            @Override
            public void doInBackground(){
                AppDB db = AppDB.getInstance();
                result.addAll(db.getBookmarkDao().insertAll(bookmarks));
            }

            @Override
            public void onPostExecute(){
                if(callback!=null){
                    callback.onResult(result);
                }
            }
        };
        BackgroundRunner backgroundRunner = new BackgroundRunner(task);
        backgroundRunner.runInBackground();
    }

    public String getFormattedDate() {
        // Seconds become milliseconds: an entryDate of 90 gives 90000 ms. The text uses the
        // device's default time zone and a 24-hour clock.
        Timestamp timestamp = new Timestamp(entryDate*1000);
        Date date = new Date(timestamp.getTime());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return simpleDateFormat.format(date);
    }

    public String computeHash() {
        // The fields are joined with no separator, and a null field becomes the text "null" before
        // hashing.
        return Crypto.digest(contentName + examType + subject + season + questionId);
    }

    public String getBreadcrumb(){
        // The last part is questionNo, the displayed number, not questionId, which goes into the
        // hash.
        return String.format("%s > %s > %s > %s > %s", contentName, examType, subject, season, questionNo);
    }

}
