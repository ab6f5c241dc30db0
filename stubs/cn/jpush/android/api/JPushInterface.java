// Stand-in for the JPush client SDK, which no reachable registry serves: it does the device side's
// part for real (registration id, alias, tags, push state, local notices) and keeps that state in its
// own preferences file. Results reach the app's JPushMessageReceiver by a broadcast to the package.
// There is no JPush server behind it, so no remote push ever arrives.
package cn.jpush.android.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Set;
import java.util.UUID;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static final String PREFS = "cn.jpush.android";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String ALIAS = "alias";
    private static final String TAGS = "tags";
    private static final String STOPPED = "push_stopped";
    private static final String CHANNEL = "jpush_local";
    /** The result code of an alias call that names no alias. */
    private static final int INVALID_ALIAS = 6001;

    private static boolean debug;
    private static int lastNotificationId;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /** Gives the install its registration id once and reports it to the app's receiver. */
    public static void init(Context context) {
        String registrationId = getRegistrationID(context);
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(REGISTRATION_ID, registrationId).apply();
        }
        send(context, report(context, JPushMessageReceiver.REGISTER)
                .putExtra(JPushMessageReceiver.REGISTRATION_ID, registrationId));
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString(REGISTRATION_ID, "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        int errorCode = INVALID_ALIAS;
        if (alias != null && !alias.isEmpty()) {
            prefs(context).edit().putString(ALIAS, alias).apply();
            errorCode = 0;
        }
        reportAlias(context, sequence, errorCode);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(ALIAS).apply();
        reportAlias(context, sequence, 0);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet(TAGS, tags).apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(STOPPED, false);
    }

    /** Posts the notice; a click on it reports onNotifyMessageOpened to the app's receiver. */
    public static void addLocalNotification(Context context, JPushLocalNotification notice) {
        int id = ++lastNotificationId;
        Intent opened = report(context, JPushMessageReceiver.OPENED)
                .putExtra(JPushMessageReceiver.TITLE, notice.getTitle())
                .putExtra(JPushMessageReceiver.CONTENT, notice.getContent());
        PendingIntent click = PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("JPush").build());
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(notice.getTitle())
                .setContentText(notice.getContent())
                .setContentIntent(click)
                .setAutoCancel(true)
                .build());
    }

    private static void reportAlias(Context context, int sequence, int errorCode) {
        send(context, report(context, JPushMessageReceiver.ALIAS_RESULT)
                .putExtra(JPushMessageReceiver.SEQUENCE, sequence)
                .putExtra(JPushMessageReceiver.ERROR_CODE, errorCode));
    }

    private static Intent report(Context context, String type) {
        return new Intent(JPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(JPushMessageReceiver.TYPE, type);
    }

    private static void send(Context context, Intent intent) {
        if (debug) {
            Log.d("JPush", "report " + intent.getExtras());
        }
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
