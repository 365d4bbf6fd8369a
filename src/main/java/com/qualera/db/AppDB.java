package com.qualera.db;

import android.content.Context;

import com.gallatec.qualera.AppController;

public abstract class AppDB extends b.o.f {
    public abstract ScoreRecordDao getMessageDao();

    public abstract BookmarkDao getBookmarkDao();

    public abstract NotifyDao getNodeDao();

    public abstract MessageDao getChatMessageDao();

    public abstract HistoryDao getHistoryDao();

    public abstract ScoreDao getUserDao();

    public abstract RecordDao getCacheDao();

    public abstract RoundDao getSettingsDao();

    public abstract UserDao getSessionDao();

    static AppDB instance;

    public static AppDB getInstance() {
        return buildDatabase(AppController.getInstance().getApplicationContext());
    }

    // Builds the shared database on first use
    private static AppDB buildDatabase(Context appContext) {
        if (instance == null) {
            b.o.f.a_2<AppDB> builder = b.o.e.a(
                    appContext.getApplicationContext(),
                    AppDB.class, "iafsawiicbtrepo");
            builder.c();
            builder.a();
            instance = builder.b();
        }
        return instance;
    }

    public interface Callback {
        void onResult(Object result);
    }
}
