/*
 * Drives the app's messaging service with hand-built RemoteMessage payloads and checks what
 * follows: notifications posted through the system NotificationManager and read back through
 * Robolectric's shadow, token and device documents written to Firestore, and a job-list refresh on
 * the server functions object shared through App. Each call to service() builds a new service, so
 * no service state carries from one message to the next. The message helper turns alternating key
 * and value strings into the data bundle the service receives.
 */
package com.seldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.seldafen.activities.publicpage.SplashActivity;
import com.seldafen.util.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import notification.FalconFirebaseMessagingService;

/** Push messages and notifications, handed to the app's messaging service as FCM would. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Robolectric runs onCreate before returning, so the service has the lifecycle it would have
     * when the platform starts it.
     */
    private static FalconFirebaseMessagingService service() {
        return Robolectric.buildService(FalconFirebaseMessagingService.class).create().get();
    }

    /**
     * The argument count must be even, because each pair's value is read from index i + 1.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // For example, message("actionId", "newJobStart") gives a bundle with the single entry
            // actionId=newJobStart.
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /**
     * Fetched from the App singleton on each call; shadowOf on it exposes posted notifications by
     * their id.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aFullMessagePostsANotificationThatOpensTheSplash() {
        // Both channels must exist before any message arrives: general at default importance and
        // service at low.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications().getNotificationChannel("general").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications().getNotificationChannel("service").getImportance());
        service().onMessageReceived(message("showNotification", "true", "notificationId", "7", "notificationTitle", "Job done",
                "notificationChannel", "general", "notificationContent", "Your job has ended"));
        // The notificationId value "7" becomes the id the notification is posted under.
        Notification notification = shadowOf(notifications()).getNotification(7);
        assertEquals("general", notification.getChannelId());
        assertEquals("Job done", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your job has ended", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is a PendingIntent, and its shadow gives back the wrapped Intent,
        // whose component must be the splash.
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMissingKeyShowsNothingAndABadIdFallsBackToZero() {
        // This is the same payload without notificationContent, so nothing is posted and the count
        // stays 0.
        service().onMessageReceived(message("showNotification", "true", "notificationId", "7", "notificationTitle", "Job done",
                "notificationChannel", "general"));
        assertEquals(0, shadowOf(notifications()).size());
        // "12a" does not parse as a number, and the notification is still expected, posted under
        // id 0.
        service().onMessageReceived(message("showNotification", "true", "notificationId", "12a", "notificationTitle", "Job done",
                "notificationChannel", "general", "notificationContent", "Your job has ended"));
        assertEquals("Job done", shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aNewTokenIsSentAgainOnceTheDeviceIsRegistered() {
        String deviceId = App.getInstance().getServerFunction().getDeviceId();
        // A fresh install must flag the token as needing a refresh before onNewToken runs.
        assertTrue(SharedPrefUtils.getTokenNeedsRefresh());
        service().onNewToken("token-1");
        // The flag clears only after the upload finishes, so reading Firestore before then could
        // find no document.
        Device.until(() -> !SharedPrefUtils.getTokenNeedsRefresh());
        // The token document is keyed by the device id read at the start, not by a user id.
        Map<String, Object> token = FirebaseFirestore.getInstance().collection("notification_tokens").document(deviceId).get().getResult().getData();
        assertEquals("token-1", token.get("token"));
        // device_info under the same id is expected to hold currentVersion "1.0" alongside the
        // token.
        assertEquals("1.0", FirebaseFirestore.getInstance().collection("device_info").document(deviceId).get().getResult().getData().get("currentVersion"));
    }

    @Test
    public void newJobStartRefreshesTheJobList() {
        // Sign-in comes first, because the job list is expected to load only for a signed-in user.
        FirebaseAuth.getInstance().signInAnonymously();
        assertEquals(null, App.getInstance().getServerFunction().getJobList().getValue());
        // A payload with only actionId has no showNotification key, so it triggers the refresh and
        // posts nothing, as the last assertion checks.
        service().onMessageReceived(message("actionId", "newJobStart"));
        Device.until(() -> App.getInstance().getServerFunction().getJobList().getValue() != null);
        assertFalse(notifications().getActiveNotifications().length > 0);
    }
}
