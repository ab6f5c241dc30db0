// Stand-in for the JPush client SDK's receiver base class: it hands what the JPushInterface stand-in
// reports by broadcast to the callbacks below, which do nothing unless overridden.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String TYPE = "type";
    public static final String REGISTER = "register";
    public static final String ALIAS_RESULT = "alias_result";
    public static final String OPENED = "opened";
    public static final String REGISTRATION_ID = "registration_id";
    public static final String SEQUENCE = "sequence";
    public static final String ERROR_CODE = "error_code";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = String.valueOf(intent.getStringExtra(TYPE));
        // Only registration, alias results and opened notices are dispatched here; the JPush SDK's
        // receiver also delivers custom messages, tag results, connection changes and notification
        // arrivals, which this stub never calls.
        switch (type) {
            case REGISTER:
                onRegister(context, intent.getStringExtra(REGISTRATION_ID));
                break;
            case ALIAS_RESULT:
                onAliasOperatorResult(context, new JPushMessage(intent.getIntExtra(SEQUENCE, 0),
                        intent.getIntExtra(ERROR_CODE, 0)));
                break;
            case OPENED:
                onNotifyMessageOpened(context, new NotificationMessage(intent.getStringExtra(TITLE),
                        intent.getStringExtra(CONTENT)));
                break;
            default:
                break;
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }
}
