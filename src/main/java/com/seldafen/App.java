/*
 * Sets up the process-wide services once the application is created and hands them out through a
 * static instance. onCreate stores the instance first, then initializes Firebase and loads the
 * remote config defaults. It then builds ServerFunctions on a single-thread executor with
 * Firestore and auth, and only after that subscribes to billing purchase updates, so each reported
 * purchase token and sku is sent to the server. Screens and utilities reach these same objects
 * through getInstance() and the getters, so they depend on onCreate having run.
 */
package com.seldafen;

import android.app.Application;
import android.content.pm.PackageManager;

import com.android.billingclient.api.Purchase;
import com.seldafen.inappbilling.BillingClientLifecycle;
import com.seldafen.util.RateAppPopup;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;

import java.util.concurrent.Executors;

import notification.NotificationCreator;
import services.ObjectInterface;
import services.ServerFunctions;
import services.model.output.DeviceInfoDocument;

/**
 * Application entry point. It sets up the Firebase services and the server functions that the
 * screens reach through getInstance(), the notification channels and the rate popup.
 */
public class App extends Application {

    private static App instance;

    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseAuth mFirebaseAuth;
    private ServerFunctions serverFunction;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this assignment runs, so it comes before any step that
        // could reach code calling it.
        instance = this;

        FirebaseApp.initializeApp(this);
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // These are the values remote config reports before any fetch, taken from the bundled
        // defaults resource.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Whatever ServerFunctions submits to this executor runs one task at a time, in submission
        // order.
        serverFunction = ServerFunctions.getInstance(this, Executors.newSingleThreadExecutor(), FirebaseFirestore.getInstance(), mFirebaseAuth);

        // Purchases that billing reports are registered with the server, which adds their credits.
        getBillingClientLifecycle().purchaseUpdateEvent.observeForever(purchases -> {
            // observeForever has no lifecycle owner, so this subscription lasts as long as the
            // process; a null list is skipped.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Each purchase in the list makes its own server call, and the result callback
                    // ignores the outcome.
                    serverFunction.purchasesRegisterService(purchase.getPurchaseToken(), purchase.getSku(), result -> {});
                }
            }
        });

        NotificationCreator.createNotificationChannels();
        RateAppPopup.initSettings(this);
    }

    public FirebaseAuth getmFirebaseAuth() {
        return mFirebaseAuth;
    }

    public ServerFunctions getServerFunction() {
        return serverFunction;
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.getInstance();
    }

    public FirebaseStorage getFirebaseStorage() {
        return FirebaseStorage.getInstance();
    }

    /**
     * Sends this device's details with the app version and the signed-in user, if any.
     */
    public void updateDeviceInfoDocument(ObjectInterface<DeviceInfoDocument> objectInterface) {
        // version stays null if the package lookup fails, and that null is sent on as it is.
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // getUid() is null when no user is signed in, so the server then receives a null user.
        serverFunction.deviceInfoUpdateService(version, mFirebaseAuth.getUid(), objectInterface);
    }
}
