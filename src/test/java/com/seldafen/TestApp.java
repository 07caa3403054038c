package com.seldafen;

import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part before the app starts, used by Robolectric in place of App for every test and
 * for Start: each starts as a fresh process (no singletons left from the one before), on a device
 * that has an ANDROID_ID and draws its frames every 16 ms of the clock (the Choreographer paused:
 * otherwise each frame runs at once inside the call that asks for it, and an endless animation,
 * such as a spinner under a dialog, never lets the looper go on).
 */
public class TestApp extends App {

    private static final String[][] SINGLETONS = {
            {"services.ServerFunctions", "serverFunctions"}, {"services.DataRepository", "instance"},
            {"services.RealtimeUpdateHandler", "instance"}, {"services.FirestoreHandler", "fireStoreHandler"},
            {"com.seldafen.inappbilling.BillingClientLifecycle", "instance"},
            {"com.google.firebase.auth.FirebaseAuth", "instance"}, {"com.google.firebase.firestore.FirebaseFirestore", "instance"},
            {"com.google.firebase.functions.FirebaseFunctions", "instance"}, {"com.google.firebase.storage.FirebaseStorage", "instance"},
            {"com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance"}, {"com.vorlonsoft.android.rate.AppRate", "singleton"}};

    @Override
    public void onCreate() {
        for (String[] singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(), singleton[0]), singleton[1], null);
        }
        FirebaseApp.clearInstancesForTest();
        ShadowChoreographer.setPaused(true);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        super.onCreate();
    }
}
