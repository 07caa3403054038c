/*
 * Builds and posts notifications and registers the app's notification channels.
 * createGeneralInfoNotification posts a notification on a caller-supplied channel; tapping it
 * opens the splash screen. createNotificationChannels turns the static channelInfos table into
 * NotificationChannel objects on API 26 and above. On those versions a notification only appears
 * if its channel ID names a channel that has already been created, so channel creation has to come
 * first.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.publicpage.SplashActivity;

public class NotificationCreator {

    public static void createGeneralInfoNotification(int notificationID, String title, String content, String channelID) {
        Intent intent = new Intent(App.getInstance(), SplashActivity.class);

        // Clear any activities above the splash screen if it is already in the task
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated in place; the intent has no extras, so every tap leads to the
        // same screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // BigTextStyle repeats the content so long text can expand beyond the single-line content
        // text; setAutoCancel dismisses the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), channelID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.getInstance());

        // Posting with an ID that is already showing replaces that notification instead of adding
        // another.
        notificationManager.notify(notificationID, builder.build());
    }

    /**
     * Channels to create. The general channel has lights and, at DEFAULT importance, vibration;
     * the service channel runs at LOW importance without lights. The pre-N IMPORTANCE_MIN branch
     * is never used for a real channel, because channels are only built on API 26 and above, where
     * the N-or-later values apply.
     */
    private static final ChannelInfo[] channelInfos = new ChannelInfo[] {
            new ChannelInfo(R.string.not_channel_general_id, R.string.not_channel_general_name, R.string.not_channel_general_description, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_MIN, true),
            new ChannelInfo(R.string.not_channel_service_id, R.string.not_channel_service_name, R.string.not_channel_service_description, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_MIN, false)
    };

    /**
     * Stores string resource IDs, resolved only when the channel object is built, plus an
     * importance level and a lights flag.
     */
    private static class ChannelInfo {

        /**
         * All of these except channelImportance are string resource IDs, not the strings
         * themselves.
         */
        int channelName, channelDescription, channelImportance, channelID;
        boolean lightsEnabled;

        public ChannelInfo(@StringRes int channelID, @StringRes int channelName, @StringRes int channelDescription, int channelImportance, boolean lightsEnabled) {
            this.channelID = channelID;
            this.channelName = channelName;
            this.channelDescription = channelDescription;
            this.channelImportance = channelImportance;
            this.lightsEnabled = lightsEnabled;
        }

        /**
         * Resolves resources through the App instance, so it must run after App exists; sound is
         * always disabled, and vibration is enabled only for IMPORTANCE_DEFAULT channels.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        public NotificationChannel createChannelObject() {
            String name = App.getInstance().getString(channelName);
            String description = App.getInstance().getString(channelDescription);
            String id = App.getInstance().getString(channelID);

            NotificationChannel notificationChannel = new NotificationChannel(id, name, channelImportance);
            notificationChannel.setDescription(description);
            notificationChannel.setSound(null, null);

            if (lightsEnabled) {
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
            }

            if (channelImportance == NotificationManager.IMPORTANCE_DEFAULT) {
                notificationChannel.enableVibration(true);
            }

            return notificationChannel;
        }
    }

    public static void createNotificationChannels() {
        // NotificationChannel exists only from API 26; below that nothing is registered, and
        // NotificationCompat ignores the channel ID given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Iterate through channel infos and create each of them as NotificationChannel object
            for (ChannelInfo channelInfo : channelInfos) {
                NotificationManager notificationManager = App.getInstance().getSystemService(NotificationManager.class);
                // Creating a channel whose ID already exists only updates its name and
                // description, so repeated calls keep the user's settings for that channel.
                notificationManager.createNotificationChannel(channelInfo.createChannelObject());
            }
        }
    }
}
