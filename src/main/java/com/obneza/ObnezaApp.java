package com.obneza;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The application. On a device the manifest's FirebaseInitProvider initialises Firebase (Crashlytics) at process
 * start; a host that creates no content providers (Robolectric) gets it here. A second call is a no-op.
 */
public class ObnezaApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
