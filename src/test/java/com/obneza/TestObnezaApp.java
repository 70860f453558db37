package com.obneza;

/**
 * Robolectric uses this in place of ObnezaApp (its "Test" + application name rule). On a plain JVM there is no
 * default uncaught-exception handler, and Crashlytics' handler ends the process when it has none to pass to; here a
 * background thread's exception is printed, as the JVM would do, so one failure does not end the whole test run.
 */
public class TestObnezaApp extends ObnezaApp {

    @Override
    public void onCreate() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        super.onCreate();
    }
}
