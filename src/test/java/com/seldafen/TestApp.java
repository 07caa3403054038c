package com.seldafen;

import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part before the app starts, used by Robolectric in place of App for every test and
 * for Start: each starts as a fresh process (no singletons left from the one before), on a device
 * that has an ANDROID_ID.
 */
public class TestApp extends App {

    private static final String[][] SINGLETONS = {
            {"services.ServerFunctions", "serverFunctions"}, {"services.DataRepository", "instance"},
            {"services.RealtimeUpdateHandler", "instance"}, {"services.FirestoreHandler", "fireStoreHandler"},
            {"com.seldafen.inappbilling.BillingClientLifecycle", "instance"},
            {"com.google.firebase.auth.FirebaseAuth", "instance"}, {"com.google.firebase.firestore.FirebaseFirestore", "instance"},
            {"com.google.firebase.functions.FirebaseFunctions", "instance"}, {"com.google.firebase.storage.FirebaseStorage", "instance"},
            {"com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance"}};

    @Override
    public void onCreate() {
        for (String[] singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(), singleton[0]), singleton[1], null);
        }
        FirebaseApp.clearInstancesForTest();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        super.onCreate();
    }
}
