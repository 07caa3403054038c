package com.seldafen;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services, as Robolectric's host gives them (shadows-playservices stops at
 * 4.13, which does not load with Robolectric 4.18.1): missing, as on a device without them, unless
 * a run or a test says otherwise.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {

    public static int status = ConnectionResult.SERVICE_MISSING;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
