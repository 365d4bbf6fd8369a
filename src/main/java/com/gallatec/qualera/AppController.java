package com.gallatec.qualera;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.qualera.gen.AppConfig;
import com.qualera.gen.HttpClient;

public class AppController extends Application {
    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the calls below can already use getInstance().
        instance = this;
        FirebaseApp.initializeApp(this);
        AppConfig.loadConfig();
    }

    public void cancelPendingRequests(String tag) {
        HttpClient.cancel(tag);
    }
}
