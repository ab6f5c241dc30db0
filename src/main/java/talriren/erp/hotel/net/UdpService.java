/*
 * Runs as an Android service that keeps a UDP link to a push server. On creation it starts one
 * timer that sends the client uuid as a ping every 30 seconds, and a second timer whose thread
 * blocks in UdpClient.receive. Each received text is parsed as JSON; a valid message is
 * acknowledged by sending its MessageId to the reply port and is then shown as a notification on
 * the main thread. Both loops depend on the shared UdpClient.isConnected flag that OwnerPlugin
 * sets, and onDestroy cancels the timers and closes the socket.
 */
package talriren.erp.hotel.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

import talriren.erp.hotel.jpush.JPushActivity;

import evvotix.erp.hotel.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1. udp 客户端 -> 并循环接收服务端信息
 * 2. 解析数据
 * 3. 弹窗通知 (点击后打开 JPushActivity)
 * 4. 回复服务端
 * 5. 心跳
 */
public class UdpService extends Service implements UdpClient.OnReceive {
    private static final String CHANNEL_ID = "UDP_CHANNEL_ID";
    private static final String CHANNEL_NAME = "UDP_CHANNEL";
    private Timer pingTimer = new Timer();
    private Timer receiveTimer = new Timer();
    /**
     * Built during field initialisation with this service as its receiver; the client constructor
     * can throw SocketException, which is why the service constructor declares it.
     */
    private UdpClient udp = new UdpClient(this);
    /**
     * A Handler made with no looper binds to the creating thread, and services are created on the
     * main thread, so posted notifications run there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Static, so the count carries on across service restarts in the same process and each
     * notification gets a new id instead of replacing an earlier one.
     */
    private static int notificationId = 0;

    public UdpService() throws SocketException {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pingTimer.purge();
        receiveTimer.purge();

        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The ping stops itself once the flag is cleared; it first runs after 1 ms, then
                // every 30000 ms.
                if (UdpClient.isConnected) {
                    udp.send(UdpServerConfig.uuid.getBytes());
                } else {
                    pingTimer.cancel();
                    pingTimer.purge();
                }
            }
        }, 1, 30000);

        // Runs receive once on this timer's own thread; the loop inside keeps that thread busy
        // until the flag clears or the socket closes.
        receiveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                udp.receive();
            }
        }, 0);
    }
    /**
     * 收到服务端消息: 解析后回复server, 并弹窗通知
     */
    @Override
    public void handler(String receiveMessage) {
        // Malformed JSON or a missing MessageId, Title or Text gives null, and the message is
        // dropped with no reply.
        MessageModel<JSONObject> model = parse(receiveMessage);
        if (model == null) {
            return;
        }
        // 这里回复 给server
        udp.sendReply(model.messageId);
        // 打开弹窗
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showNotification(model);
            }
        });
    }

    /**
     * 弹窗消息通知
     */
    private void showNotification(MessageModel<JSONObject> message) {
        // 点击通知打开 JPushActivity
        Context appContext = getApplicationContext();
        Intent intent = new Intent(appContext, JPushActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
        // 构造Notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.push)
                .setContentTitle(message.title)
                .setContentText(message.text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setNumber(notificationId)
                .build();

        // Notification channels exist only from Android 8.0 (API 26), so the channel is created
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知通道
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }

        // The number set on the builder was read before this increment, so the first notification
        // has id 0 and number 0, and the next has id 1.
        notificationManager.notify(notificationId++, notification);
    }

    /**
     * 解析json数据
     */
    public static MessageModel<JSONObject> parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            MessageModel<JSONObject> dto = new MessageModel<>();
            dto.messageId = jsonObject.getString("MessageId");
            dto.title = jsonObject.getString("Title");
            dto.text = jsonObject.getString("Text");
            // Data is optional: when it is absent or JSON null, data stays null; a value that is
            // not an object makes getJSONObject throw, and the whole message is rejected.
            if (!jsonObject.isNull("Data")) {
                dto.data = jsonObject.getJSONObject("Data");
            }
            return dto;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Closing the socket makes a blocked receive throw; once the socket is closed, the receive
        // loop ends.
        pingTimer.cancel();
        receiveTimer.cancel();
        udp.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null refuses any binding.
        return null;
    }


    public static class MessageModel<T> {
        public String messageId;
        public String title;
        public String text;
        public T data;
    }
}
