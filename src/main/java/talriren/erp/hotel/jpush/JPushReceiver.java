/*
 * Handles JPush callbacks. On registration it stores the device registration id in package-named
 * preferences under OwnerPlugin.JPUSHCID. It retries failed alias operations, and it opens
 * JPushActivity when a notification is tapped. SET_ALIAS and DELETE_ALIAS are passed as operation
 * sequence numbers, which lets the result callback tell which operation failed. A set-alias retry
 * reads the alias back from ALIAS_KEY, so any code that sets an alias must also save it there.
 */
package talriren.erp.hotel.jpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import talriren.erp.hotel.plugins.OwnerPlugin;

public class JPushReceiver extends JPushMessageReceiver {

    private static final String TAG = "jiguang";
    /**
     * This key is read from the same package-named preferences file that onRegister writes to.
     */
    public static final String ALIAS_KEY = "alias_key";
    /**
     * These are sequence numbers, not error codes; onAliasOperatorResult switches on them.
     */
    public static final int SET_ALIAS = 1;
    public static final int DELETE_ALIAS = 2;

    /**
     * 注册成功
     *
     * @param context        Context
     * @param registrationId 极光推送的设备注册id
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        // 将设备唯一标识存起来
        SharedPreferences.Editor sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        // Saved in the prefs file named after the package, under the key that getClientId reads.
        sp.putString(OwnerPlugin.JPUSHCID, registrationId);
        // apply writes the value asynchronously, so a read immediately afterwards from another
        // process may not see it yet.
        sp.apply();
        Log.d(TAG, "onRegister: 设备id " + registrationId);
    }

    /**
     * 设置别名结果回调
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.d(TAG, "onAliasOperatorResult: " + jPushMessage);
        Log.d(TAG, "onRegister: 设备id " + JPushInterface.getRegistrationID(context));
        int errorCode = jPushMessage.getErrorCode(); // 0 是成功
        // A retry is issued right away and uses the same sequence, so a failure that keeps
        // repeating returns to this callback each time.
        if (0 != errorCode && 6011 != errorCode) { // 失败时按操作序号重试，6011 不重试
            int sequence = jPushMessage.getSequence();
            switch (sequence) {
                case SET_ALIAS: {
                    SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    String alias = sp.getString(ALIAS_KEY, "");
                    // If no alias has been stored, there is nothing to resend and the failure is
                    // dropped.
                    if (!"".equals(alias)) {
                        JPushInterface.setAlias(context, SET_ALIAS, alias);
                    }
                    break;
                }
                case DELETE_ALIAS: {
                    JPushInterface.deleteAlias(context, DELETE_ALIAS);
                    break;
                }
                // Operations with any other sequence number are not retried.
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        //这里处理点击消息
        Log.d(TAG, "onNotifyMessageOpened: " + notificationMessage);

        Intent intent = new Intent(context, JPushActivity.class);
        // NEW_TASK is required because the activity is started from a receiver context rather than
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
