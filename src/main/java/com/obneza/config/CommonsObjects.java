/*
 * A shared NetworkCheck reports whether the device has a connected network at the moment of the
 * call, reading the connectivity service each time; if that service is missing, the device counts
 * as offline.
 */
package com.obneza.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonsObjects {

    public static NetworkCheck networkCheck = new NetworkCheck();

    public static class NetworkCheck {
        /** True when the device has a connected network. */
        public boolean checkNow(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
