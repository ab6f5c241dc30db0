/*
 * Drives the app's connectivity receiver by changing Robolectric's shadow network state and then
 * sending CONNECTIVITY_ACTION to the package, and reads back the notices it posted. With no active
 * network, exactly one offline notice appears, and clicking it starts JPushActivity in a new task.
 * A VPN-only network also posts a notice, while switching to Wi-Fi adds none.
 */
package talriren.erp.hotel.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class JPushConnectionReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);

    @Test
    public void losingTheNetworkPostsANoticeThatOpensJPushActivity() throws Exception {
        // A null active network info is the offline case; no network capabilities are set in this
        // test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        List<Notification> notices = networkChanged();
        assertEquals(1, notices.size());
        assertEquals("工作手机离线", notices.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的工作手机离线", notices.get(0).extras.getString(Notification.EXTRA_TEXT));

        // Firing the notice's PendingIntent, then idling the main looper, runs what the send
        // queued before the started activity is read.
        notices.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(JPushActivity.class.getName(), opened.getComponent().getClassName());
        // The flag is required because the activity is started from outside an activity context.
        assertNotEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void onlyWifiCellularEthernetAndBluetoothCountAsOnline() {
        NetworkCapabilities vpnOnly = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpnOnly).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpnOnly);
        // A VPN transport alone is none of the four counted transports, so the receiver treats the
        // device as offline and posts a notice.
        assertEquals(1, networkChanged().size());

        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // The count covers the whole test, so still one means the switch to Wi-Fi added no new
        // notice.
        assertEquals(1, networkChanged().size());
    }

    /**
     * Sends the broadcast to this package only, idles the main looper so the receiver runs, and
     * returns every notice posted so far, not only new ones.
     */
    private List<Notification> networkChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }
}
