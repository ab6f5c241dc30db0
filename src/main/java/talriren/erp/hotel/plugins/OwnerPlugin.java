/*
 * Exposes methods that the hybrid web page calls through the DCloud feature bridge to drive JPush
 * and the UDP push service. Each method gets the web view and an argument array whose index 0 is
 * the callback id, so real parameters start at index 1. startUdpService stores the server
 * settings, sets UdpClient.isConnected and starts UdpService; stopUdpService clears the flag
 * before stopping the service so the ping and receive loops exit. Only getClientId answers through
 * the callback; the other methods send nothing back to the page.
 */
package talriren.erp.hotel.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.util.HashSet;
import java.util.Set;

import talriren.erp.hotel.jpush.JPushReceiver;
import talriren.erp.hotel.net.UdpClient;
import talriren.erp.hotel.net.UdpServerConfig;
import talriren.erp.hotel.net.UdpService;

import org.json.JSONArray;

public class OwnerPlugin extends StandardFeature {
    private static final String TAG = "jiguang";
    /**
     * Used as a SharedPreferences key, not called; a value stored under it wins over the live
     * registration id.
     */
    public static final String JPUSHCID = "JPushInterface.getRegistrationID";

    /**
     * 获取推送消息客户端ID
     */
    public void getClientId(final IWebview webview, final JSONArray args) {

        final Callback callback = new Callback(webview, args, false);
        // Polls on its own thread every 500 ms until either the stored id or the JPush
        // registration id is non-empty, then answers the page once; while neither exists, the page
        // gets no reply.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = webview.getContext();
                while (true) {
                    SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    String cid = shared.getString(JPUSHCID, JPushInterface.getRegistrationID(context));
                    try {
                        if (!TextUtils.isEmpty(cid)) {
                            callback.success(cid);
                            break;
                        } else {
                            Thread.sleep(500);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 给这个客户端设置别名
     */
    public void setAlias(final IWebview webview, final JSONArray args) {
        Callback callback = new Callback(webview, args, false);
        String alias = callback.getString(1);

        Log.d(TAG, "设置别名：" + alias);
        Context appContext = webview.getActivity().getApplicationContext();
        // JPushReceiver.SET_ALIAS is passed as the sequence number that marks this request in
        // JPush's result callback.
        JPushInterface.setAlias(appContext, JPushReceiver.SET_ALIAS, alias);

        // The alias is also kept in the preferences file named after the package, the same file
        // getClientId reads.
        SharedPreferences shared = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(JPushReceiver.ALIAS_KEY, alias);
        editor.apply();
    }

    /**
     * 给当前客户端设置标签
     */
    public void setTags(final IWebview webview, final JSONArray args) {
        Callback callback = new Callback(webview, args, false);
        Set<String> sets = new HashSet<>();
        // 0 是callbackId
        for (int i = 1; i < args.length(); i++) {
            String tag = callback.getString(i);
            if (!TextUtils.isEmpty(tag)) {
                sets.add(tag);
            }
        }
        Log.d(TAG, "设置标签：" + sets);
        Context appContext = webview.getActivity().getApplicationContext();
        // Sequence number 1 marks this request in JPush's result callback.
        JPushInterface.setTags(appContext, 1, sets);
    }

    public void toWork(final IWebview webview, final JSONArray args) {
        JPushInterface.resumePush(webview.getActivity().getApplicationContext());
    }

    public void offWord(final IWebview webview, final JSONArray args) {
        JPushInterface.stopPush(webview.getActivity().getApplicationContext());
    }

    /**
     * 停止服务
     */
    public void stopUdpService(final IWebview webview, final JSONArray args) {
        JPushInterface.deleteAlias(webview.getActivity().getApplicationContext(), JPushReceiver.DELETE_ALIAS);
        Log.d(TAG, "stopUdpService: 停止接收消息");
        Intent intent = new Intent(webview.getActivity(), UdpService.class);
        // Cleared before stopService, so the ping timer cancels itself and the receive loop stops
        // handling packets even before onDestroy closes the socket.
        UdpClient.isConnected = false;
        webview.getContext().stopService(intent);
    }


    /**
     * 启动服务
     */
    public void startUdpService(final IWebview webview, final JSONArray args) {
        Context context = webview.getActivity().getApplicationContext();
        // Push may have been stopped by offWord; starting the UDP service also resumes JPush.
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }

        Callback callback = new Callback(webview, args, false);
        // Arguments 1 to 4 are the client uuid, server host, send port and reply port; missing
        // ones become an empty string or 0.
        UdpServerConfig.reset(callback.getString(1), callback.getString(2)
                , callback.getInt(3), callback.getInt(4));

        // Must be true before the service starts, because onCreate's receive loop and ping check
        // it right away.
        UdpClient.isConnected = true;
        Intent intent = new Intent(webview.getActivity(), UdpService.class);
        webview.getContext().startService(intent);

        Log.d(TAG, "startUdpService: 启动服务: " + callback);
    }

}
