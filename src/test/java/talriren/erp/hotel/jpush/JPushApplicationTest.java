/*
 * Checks that the Robolectric application is a JPushApplication and that its startup left behind
 * three notification channels with sounds and a JPush registration id.
 */
package talriren.erp.hotel.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.net.Uri;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JPushApplicationTest {

    @Test
    public void startCreatesTheChannelsWithTheirSoundsAndStartsJPush() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this holds only while
        // the manifest names JPushApplication.
        assertTrue(app instanceof JPushApplication);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (String id : new String[] {"offline", "new_message", "new_message_sound"}) {
            // Each channel's sound is the raw resource of the same name under the
            // evvotix.erp.hotel package, and the next check requires that raw resource to exist in
            // this app's resources.
            assertEquals(Uri.parse("android.resource://evvotix.erp.hotel/raw/" + id),
                    manager.getNotificationChannel(id).getSound());
            assertNotEquals(0, app.getResources().getIdentifier(id, "raw", app.getPackageName()));
        }
        // In the JPush stub only init stores an id, so a non-empty id shows init ran during
        // startup.
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
    }
}
