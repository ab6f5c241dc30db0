/*
 * Checks connectivity each time this receiver gets a broadcast. When no usable network is found,
 * it posts a local "work phone offline" notification through JPush. isNetworkAvailable inspects
 * the active network's capabilities on API 23 and later, and falls back to NetworkInfo on older
 * versions. customNotification builds a similar notification directly on the OFFLINE channel set
 * up by JPushApplication, with that channel's sound and a tap action that opens JPushActivity.
 */
package talriren.erp.hotel.jpush;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import evvotix.erp.hotel.BuildConfig;
import evvotix.erp.hotel.R;

/**
 * 监听网络状态
 */
public class JPushConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = "jiguang [网络发生变化]";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the offline case acts; a broadcast that finds a network does nothing. Each
        // broadcast that finds no network posts another notification.
        boolean available = isNetworkAvailable(context);
        if (!available) {
            notification(context);
        }
    }

    // 判断当前网络是否已经连接
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every branch below overwrites this default, so the initial true is never returned as is.
        boolean available = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = mgr.getActiveNetwork();
            if (network == null) {  //no default network is currently active
                available = false;
            } else {
                // Capabilities can come back null if the network drops between the two calls, and
                // that case counts as offline.
                NetworkCapabilities networkCapabilities = mgr.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    available = false;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    // Only Wi-Fi, cellular, Ethernet or Bluetooth transports count as connected. A
                    // network with any other transport set is reported as unavailable.
                    available = true;
                } else {
                    available = false;
                }
            }
        } else { // SDK<23
            // This path is for API levels below 23. A missing active network or a network that is
            // not connected both mean offline.
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                available = false;
            } else {
                available = true;
            }
        }

        return available;
    }

    private void notification(Context context) {
        //极光sdk Notification提供了addLocalNotification方法添加本地通知接口
        jPushNotification(context);
    }

    /**
     * 极光服务推送
     */
    private void jPushNotification(Context context) {
        JPushLocalNotification jPushLocalNotification = new JPushLocalNotification();
        jPushLocalNotification.setTitle("工作手机离线");
        jPushLocalNotification.setContent("您的工作手机离线");
        // Only a title and content are set, so JPush's defaults decide the notification id and
        // timing.
        JPushInterface.addLocalNotification(context, jPushLocalNotification);
    }

    /**
     * 自定义的通知推送
     */
    private void customNotification(Context context) {

        // This is the same sound URI that JPushApplication assigns to the OFFLINE channel.
        Uri soundUri = Uri.parse("android.resource://" + BuildConfig.APPLICATION_ID + "/raw/" + JPushApplication.OFFLINE);

        Intent intent = new Intent(context, JPushActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // On Android O and later the OFFLINE channel must already exist, which JPushApplication
        // ensures at startup.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, JPushApplication.OFFLINE);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        builder.setSmallIcon(R.drawable.push)
                .setContentTitle("工作手机离线")
                .setContentText("您的工作手机离线")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setNumber(2)
                .setSound(soundUri);


        // The fixed id 2 makes each repeated call replace the same notification instead of
        // stacking new ones.
        notificationManagerCompat.notify(2, builder.build());

    }

}
