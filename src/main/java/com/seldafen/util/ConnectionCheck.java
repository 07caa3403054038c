/*
 * Reports whether the device has a connected active network. It reads the connectivity service
 * through the App instance, so App.onCreate must have run first; no active network counts as
 * offline.
 */
package com.seldafen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seldafen.App;

public class ConnectionCheck {

    /**
     * True when the active network is connected.
     */
    public static boolean checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
