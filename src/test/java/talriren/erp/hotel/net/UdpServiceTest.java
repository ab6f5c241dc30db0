/*
 * Tests the UDP push path. OwnerPlugin.startUdpService configures UdpServerConfig and starts
 * UdpService. The service sends the uuid to a server, acknowledges each parsed message by its id
 * on a second port, and posts a notice for each message that has an id, title and text. Two
 * loopback sockets play the server and its reply port. UdpClient.isConnected is static and shared
 * between tests, so it is reset after each one.
 */
package talriren.erp.hotel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import talriren.erp.hotel.jpush.JPushActivity;
import talriren.erp.hotel.plugins.OwnerPlugin;
import talriren.erp.hotel.plugins.PluginHost;

@RunWith(RobolectricTestRunner.class)
public class UdpServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void disconnect() {
        UdpClient.isConnected = false;
    }

    @Test
    public void startUdpServiceResumesPushSetsTheServerAndStartsTheService() throws Exception {
        // Push is stopped first so the assertion below shows that startUdpService resumed it.
        JPushInterface.stopPush(app);
        PluginHost.Page page = new PluginHost.Page(Robolectric.buildActivity(Activity.class).setup().get());
        // Arguments after the callback id: uuid, server host, send port, reply port.
        new OwnerPlugin().startUdpService(page, new JSONArray("[\"cb\", \"uuid-8\", \"127.0.0.1\", 47001, 47002]"));

        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals("uuid-8", UdpServerConfig.uuid);
        // An empty payload is enough to read where the send packet is addressed.
        DatagramPacket ping = UdpServerConfig.getSendPacket(new byte[0]);
        assertEquals("127.0.0.1:47001", ping.getAddress().getHostAddress() + ":" + ping.getPort());
        // Replies go to the last argument's port, 47002.
        assertEquals(47002, UdpServerConfig.getReplyPacket(new byte[0]).getPort());
        // Robolectric only records the start; the service itself is not created by this call.
        assertEquals(UdpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void servicePingsThenAcknowledgesAndShowsEachCompleteMessage() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick free ports, so the test does not clash with anything already
        // bound.
        try (DatagramSocket server = new DatagramSocket(0, loopback); DatagramSocket replies = new DatagramSocket(0, loopback)) {
            // With these timeouts a packet that never comes fails the test after five seconds
            // instead of blocking it forever.
            server.setSoTimeout(5000);
            replies.setSoTimeout(5000);
            UdpServerConfig.reset("uuid-9", loopback.getHostAddress(), server.getLocalPort(), replies.getLocalPort());
            // Set true before the service is created, and left true so that the destroy check
            // below happens while still connected.
            UdpClient.isConnected = true;
            ServiceController<UdpService> service = Robolectric.buildService(UdpService.class).create();

            // The first packet the server sees is the uuid as UTF-8 text, and its source address
            // is where the service listens for messages.
            DatagramPacket ping = receive(server);
            assertEquals("uuid-9", text(ping));
            // This message has no Title, so it fails parsing and should get neither an
            // acknowledgement nor a notice.
            send(server, ping.getSocketAddress(), "{\"MessageId\":\"m-0\",\"Text\":\"no title\"}");
            send(server, ping.getSocketAddress(), "{\"MessageId\":\"m-1\",\"Title\":\"Room 305\",\"Text\":\"Two more towels\"}");
            // The first reply carries m-1, which shows that m-0 was not acknowledged; a reply is
            // just the bare MessageId.
            assertEquals("m-1", text(receive(replies)));

            List<Notification> notices = notices();
            // The notice arrives asynchronously, so this polls for about two seconds (100 tries of
            // 20 ms), idling the main looper each time.
            for (int i = 0; i < 100 && notices.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                notices = notices();
            }
            assertEquals(1, notices.size());
            assertEquals("Room 305", notices.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Two more towels", notices.get(0).extras.getString(Notification.EXTRA_TEXT));
            assertEquals(JPushActivity.class.getName(),
                    shadowOf(notices.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

            // Destroyed by the system while still connected: the socket is closed and the receive loop ends.
            service.destroy();
            // Waits up to about two seconds for the receive frame to disappear from every thread's
            // stack.
            for (int i = 0; i < 100 && receiving(); i++) {
                Thread.sleep(20);
            }
            assertFalse(receiving());
            // Binding the service's port again succeeds only once its socket is closed; while that
            // socket is open this throws.
            new DatagramSocket(ping.getPort()).close();
        }
    }

    /**
     * True while any live thread has UdpClient.receive on its stack, which means the service's
     * receive loop is still running.
     */
    private static boolean receiving() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(UdpClient.class.getName()) && frame.getMethodName().equals("receive"));
    }

    @Test
    public void parseNeedsIdTitleAndTextAndTakesDataOnlyWhenGiven() throws Exception {
        // A message without MessageId, Title or Text parses to null, and so does text that is not
        // JSON.
        assertNull(UdpService.parse("{\"Title\":\"t\",\"Text\":\"x\"}"));
        assertNull(UdpService.parse("{\"MessageId\":\"1\",\"Text\":\"x\"}"));
        assertNull(UdpService.parse("{\"MessageId\":\"1\",\"Title\":\"t\"}"));
        assertNull(UdpService.parse("not json"));
        assertNull(UdpService.parse("{\"MessageId\":\"1\",\"Title\":\"t\",\"Text\":\"x\"}").data);
        // An explicit JSON null for Data is treated like a missing one.
        assertNull(UdpService.parse("{\"MessageId\":\"1\",\"Title\":\"t\",\"Text\":\"x\",\"Data\":null}").data);
        UdpService.MessageModel<org.json.JSONObject> full =
                UdpService.parse("{\"MessageId\":\"1\",\"Title\":\"t\",\"Text\":\"x\",\"Data\":{\"Room\":\"305\"}}");
        // With every field present, each one is taken over and Data stays a JSONObject, here
        // holding Room 305.
        assertEquals("1 t x 305", full.messageId + " " + full.title + " " + full.text + " " + full.data.getString("Room"));
    }

    private List<Notification> notices() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Reads one packet, cut to 1024 bytes, and blocks until the socket's timeout.
     */
    private static DatagramPacket receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        socket.receive(packet);
        return packet;
    }

    private static String text(DatagramPacket packet) {
        // Only the received length is decoded; the rest of the buffer is ignored.
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    private static void send(DatagramSocket socket, SocketAddress to, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, to));
    }
}
