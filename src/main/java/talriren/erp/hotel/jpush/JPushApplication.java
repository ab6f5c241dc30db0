/*
 * Initializes the JPush SDK when the process starts, with debug logging turned off. On Android O
 * and later it also registers three high-importance notification channels. Each channel uses one
 * string as its id, its name and the name of its raw sound resource in this package. The constants
 * therefore serve as both channel ids and sound file names, and JPushConnectionReceiver relies on
 * OFFLINE for both.
 */
package talriren.erp.hotel.jpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.api.JPushInterface;

import io.dcloud.application.DCloudApplication;

import evvotix.erp.hotel.BuildConfig;

public class JPushApplication extends DCloudApplication {

    /**
     * Each value must match a file in res/raw, because getChannel builds the channel's sound URI
     * from it.
     */
    public static final String OFFLINE = "offline";
    public static final String NEW_MESSAGE = "new_message";
    public static final String NEW_MESSAGE_SOUND = "new_message_sound";

    @Override
    public void onCreate() {
        // The base application's onCreate runs before the push SDK is initialized.
        super.onCreate();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
        // 初始化推送通知
        initNotificationChannel();
    }

    /**
     * 初始化推送通知
     */
    private void initNotificationChannel() {
        // Notification channels exist only from API 26, so older devices register nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getBaseContext());
            notificationManagerCompat.createNotificationChannel(getChannel(OFFLINE, OFFLINE));
            notificationManagerCompat.createNotificationChannel(getChannel(NEW_MESSAGE, NEW_MESSAGE));
            notificationManagerCompat.createNotificationChannel(getChannel(NEW_MESSAGE_SOUND, NEW_MESSAGE_SOUND));

        }
    }

    private NotificationChannel getChannel(String channelId, String soundResName) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setShowBadge(true);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        final Uri sound = Uri.parse("android.resource://" + BuildConfig.APPLICATION_ID + "/raw/" + soundResName);
        // Android fixes a channel's sound and importance when the channel is first created.
        // Changing them later for an existing id has no effect until the app is reinstalled or the
        // channel is deleted.
        notificationChannel.setSound(sound, null);
        return notificationChannel;
    }
}
