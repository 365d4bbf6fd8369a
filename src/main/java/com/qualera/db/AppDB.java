/*
 * Room database that gives access to every DAO through a single shared instance. getInstance
 * builds it from the application context on the first call and returns the same object afterwards.
 * It is built to allow queries on the main thread and to recreate its tables when the schema
 * changes without a migration.
 */
package com.qualera.db;

import androidx.room.RoomDatabase;
import androidx.room.Room;
import android.content.Context;

import com.gallatec.qualera.AppController;

public abstract class AppDB extends RoomDatabase {
    public abstract ScoreRecordDao getUsageDao();

    public abstract BookmarkDao getBookmarkDao();

    public abstract NotifyDao getNotifyDao();

    public abstract MessageDao getChatMessageDao();

    public abstract HistoryDao getHistoryDao();

    public abstract ScoreDao getScoreDao();

    public abstract RecordDao getRecordDao();

    public abstract RoundDao getRoundDao();

    public abstract UserDao getUserDao();

    static AppDB instance;

    public static AppDB getInstance() {
        return buildDatabase(AppController.getInstance().getApplicationContext());
    }

    // Builds the shared database on first use
    private static AppDB buildDatabase(Context appContext) {
        if (instance == null) {
            RoomDatabase.Builder<AppDB> builder = Room.databaseBuilder(
                    appContext.getApplicationContext(),
                    AppDB.class, "iafsawiicbtrepo");
            // If the schema version changes with no migration, Room drops and recreates the
            // tables, and stored rows are lost.
            builder.fallbackToDestructiveMigration();
            builder.allowMainThreadQueries();
            instance = builder.build();
        }
        return instance;
    }

    /**
     * Used by the model helpers to report the end of background work. It receives a result list,
     * or null when there is nothing to return.
     */
    public interface Callback {
        void onResult(Object result);
    }
}
