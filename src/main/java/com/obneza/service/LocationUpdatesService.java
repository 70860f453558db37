package com.obneza.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

// TEMPORARY (issue 5 branch only): the members the money-transfer screens call, so that they compile until
// issue 3's LocationUpdatesService lands on main; on that merge, take issue 3's file and drop this one.
public class LocationUpdatesService extends Service {

    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void requestLocationUpdates() {
    }
}
