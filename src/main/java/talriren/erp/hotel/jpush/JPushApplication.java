package talriren.erp.hotel.jpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.api.JPushInterface;

import io.dcloud.application.DCloudApplication;

/**
 * Registers JPush and creates the app's notification channels each time the process starts.
 */
public class JPushApplication extends DCloudApplication {

    public static final String OFFLINE = "offline";
    public static final String NEW_MESSAGE = "new_message";
    public static final String NEW_MESSAGE_SOUND = "new_message_sound";

    @Override
    public void onCreate() {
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
        // NotificationChannel exists only from API 26, so older devices get no channels.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getBaseContext());
            // Each channel id is also its display name and its raw sound name, so channel
            // "offline" plays res/raw/offline.
            notificationManagerCompat.createNotificationChannel(getChannel(OFFLINE, OFFLINE));
            notificationManagerCompat.createNotificationChannel(getChannel(NEW_MESSAGE, NEW_MESSAGE));
            notificationManagerCompat.createNotificationChannel(getChannel(NEW_MESSAGE_SOUND, NEW_MESSAGE_SOUND));

        }
    }

    private NotificationChannel getChannel(String channelId, String soundResName) {
        String channelName = channelId;       //渠道名称
        int importance = NotificationManager.IMPORTANCE_HIGH;    //优先
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setShowBadge(true);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        final Uri sound = Uri.parse("android.resource://" + "evvotix.erp.hotel" + "/raw/" + soundResName);
        // Once a channel exists, its sound and importance stay as first created, so changes here
        // only reach fresh installs or new ids.
        notificationChannel.setSound(sound, null);
        return notificationChannel;
    }
}
