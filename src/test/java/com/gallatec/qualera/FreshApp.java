package com.gallatec.qualera;

import com.google.firebase.FirebaseApp;
import com.qualera.db.AppDB;
import com.qualera.db.User;
import com.qualera.gen.AppConfig;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.Preferences;

import java.lang.reflect.Field;

// The app started as a new process: Robolectric keeps static singletons from one test to the next, a phone starts them empty
public class FreshApp extends AppController {
    @Override
    public void onCreate() {
        try {
            for (Class<?> c : new Class<?>[]{AppDB.class, Preferences.class, User.class}) {
                Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.configLoaded = false;
        NumberUtils.reset();
        FirebaseApp.clearInstancesForTest();
        super.onCreate();
    }
}
