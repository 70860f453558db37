package com.obneza.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obneza.appsession.SessionManager;

/**
 * A bound service that follows the device's location (platform LocationManager, GPS and network providers)
 * and writes each fix's latitude and longitude into the session.
 */
public class LocationUpdatesService extends Service {

    private static final String TAG = LocationUpdatesService.class.getSimpleName();
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    private final IBinder mBinder = new LocalBinder();
    private LocationManager mLocationManager;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }
    };

    /** What a bound client receives: it hands out the service itself. */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    /** Starts the updates on every enabled provider; the last known fix is written at once. The caller holds the permission. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_IN_MILLISECONDS, 0, mLocationListener, Looper.getMainLooper());
                    Location last = mLocationManager.getLastKnownLocation(provider);
                    if (last != null) onNewLocation(last);
                }
            }
        } catch (SecurityException e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onNewLocation(Location location) {
        SessionManager session = new SessionManager(this);
        session.put(SessionManager.KEY_LATITUDE, String.valueOf(location.getLatitude()));
        session.put(SessionManager.KEY_LONGITUDE, String.valueOf(location.getLongitude()));
    }
}
