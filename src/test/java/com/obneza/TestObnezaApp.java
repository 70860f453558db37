package com.obneza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;

import com.obneza.service.LocationUpdatesService;

import org.robolectric.Robolectric;

/**
 * Robolectric uses this in place of ObnezaApp (its "Test" + application name rule) and plays two parts of the
 * system here:
 * - the user has allowed notifications (POST_NOTIFICATIONS), so the home screen asks for nothing and no permission
 *   screen lands among the activities a test reads;
 * - bindService: a screen that binds LocationUpdatesService receives a real, created service's LocalBinder
 *   (Robolectric would hand it a null binder);
 * - on a plain JVM there is no default uncaught-exception handler, and Crashlytics' handler ends the process when it
 *   has none to pass to; here a background thread's exception is printed, as the JVM would do, so one failure does
 *   not end the whole test run.
 */
public class TestObnezaApp extends ObnezaApp {

    /** The service the screens of this test are bound to. */
    public static LocationUpdatesService locationService;

    @Override
    public void onCreate() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        super.onCreate();
        shadowOf(this).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent intent = new Intent(this, LocationUpdatesService.class);
        locationService = Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, LocationUpdatesService.class), locationService.onBind(intent));
    }
}
