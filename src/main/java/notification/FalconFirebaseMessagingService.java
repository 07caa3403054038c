/*
 * Receives Firebase Cloud Messaging callbacks: new tokens are uploaded to the backend through the
 * app's server function, and incoming data messages can post a local notification, trigger a
 * job-list refresh, or both. Token upload runs asynchronously. On success it records the refresh
 * time in shared preferences. On the first failure it updates the device info document and retries
 * once. refreshTokenManuallyIfRequired lets other code force a token upload when a preference flag
 * says one is due.
 */
package notification;

import com.seldafen.App;
import com.seldafen.util.GeneralUtil;
import com.seldafen.util.SharedPrefUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class FalconFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        GeneralUtil.Logd("FCMToken", "Refreshed token: " + token);
        // Passes true so a failed upload gets exactly one retry after the device info document is
        // refreshed.
        sendRegistrationToServer(token, true);
    }

    public static void refreshTokenManuallyIfRequired() {
        if (SharedPrefUtils.getTokenNeedsRefresh()) {
            // Fetches the current instance ID asynchronously; the upload runs in the completion
            // listener, so this method returns before any server call is made.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                // A failed fetch uploads nothing and records no refresh time.
                if (!task.isSuccessful()) {
                    return;
                }

                sendRegistrationToServer(task.getResult().getToken(), true);
            });
        }
    }

    /**
     * On error with tryAgainIfFailed set, it refreshes the device info document and then calls
     * itself with false, so the recursion stops after one retry: the first call (true) fails, the
     * retry (false) fails, and nothing further happens.
     */
    private static void sendRegistrationToServer(String token, boolean tryAgainIfFailed) {
        App.getInstance().getServerFunction().notificationTokenUpdateService(token, notificationTokenDocument -> {
            // A null document counts as no confirmation, so the refresh time stays unchanged.
            if (notificationTokenDocument != null) {
                SharedPrefUtils.setTokenLastRefreshTime();
            }
        }, e -> {
            if (tryAgainIfFailed) {
                App.getInstance().updateDeviceInfoDocument(deviceInfoDocument -> {
                    sendRegistrationToServer(token, false);
                });
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        GeneralUtil.Logd("FCMFrom", "From: " + remoteMessage.getFrom());

        // The custom keys come only in the data map; a message with an empty data map goes
        // straight to the notification-body log.
        if (remoteMessage.getData().size() > 0) {
            GeneralUtil.Logd("FCMPayload", "Message data payload: " + remoteMessage.getData());

            // The two keys are checked independently, so one message can both show a notification
            // and run an action.
            if (remoteMessage.getData().containsKey(REMOTE_MESSAGE_SHOW_NOTIFICATION)) {
                showNotification(remoteMessage);
            }

            if (remoteMessage.getData().containsKey(REMOTE_MESSAGE_ACTION)) {
                handleAction(remoteMessage);
            }
        }

        // Notification payloads are only logged here; no local notification is built from them.
        if (remoteMessage.getNotification() != null) {
            GeneralUtil.Logd("FCMBody", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Data-map key whose value selects the action in handleAction; only the newJobStart value is
     * acted on.
     */
    private static final String REMOTE_MESSAGE_ACTION = "actionId";
    private static final String REMOTE_MESSAGE_NEW_JOB_ACTION = "newJobStart";

    private static final String REMOTE_MESSAGE_SHOW_NOTIFICATION = "showNotification";

    /**
     * Unknown or missing action values are ignored; equals is called on the constant, so a null
     * value just fails the match.
     */
    private void handleAction(RemoteMessage remoteMessage) {
        String action = remoteMessage.getData().get(REMOTE_MESSAGE_ACTION);

        if (REMOTE_MESSAGE_NEW_JOB_ACTION.equals(action)) {
            App.getInstance().getServerFunction().refreshJobLists();
        }
    }


    private void showNotification(RemoteMessage remoteMessage) {
        // All five keys must be present or nothing is shown; only the presence of the
        // showNotification key matters, its value is never read.
        if (remoteMessage.getData().containsKey(REMOTE_MESSAGE_SHOW_NOTIFICATION) &&
                remoteMessage.getData().containsKey("notificationId") &&
                remoteMessage.getData().containsKey("notificationTitle") &&
                remoteMessage.getData().containsKey("notificationChannel") &&
                remoteMessage.getData().containsKey("notificationContent")) {

            String title = remoteMessage.getData().get("notificationTitle");
            String content = remoteMessage.getData().get("notificationContent");
            String channel = remoteMessage.getData().get("notificationChannel");
            // Stays 0 when the id cannot be parsed (for example "abc"), so all such notifications
            // share id 0 and replace one another.
            int notificationID = 0;

            try {
                notificationID = Integer.valueOf(remoteMessage.getData().get("notificationId"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationCreator.createGeneralInfoNotification(notificationID, title, content, channel);
        }
    }

    /**
     * Builds a new HashMap<String, Object> holding the same key/value entries as the input map.
     */
    private Map<String, Object> mapFrom(Map<String, String> stringMap) {
        Map<String, Object> result = new HashMap<>();

        for (String key : stringMap.keySet()) {
            result.put(key, stringMap.get(key));
        }

        return result;
    }
}
