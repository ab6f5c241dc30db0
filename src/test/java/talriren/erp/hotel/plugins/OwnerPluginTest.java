/*
 * Calls OwnerPlugin's bridge methods directly with the test host's Page. Their effects are checked
 * in the JPush stub's preferences file, in the app's own preferences, and in Robolectric's record
 * of broadcasts and services. The arguments follow the bridge's shape: callback id first, then the
 * method's own arguments. Callbacks are read from the Page's queue with timeouts, because
 * getClientId may answer some time after the call.
 */
package talriren.erp.hotel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talriren.erp.hotel.jpush.JPushReceiver;
import talriren.erp.hotel.net.UdpClient;
import talriren.erp.hotel.net.UdpService;

@RunWith(RobolectricTestRunner.class)
public class OwnerPluginTest {
    private final OwnerPlugin plugin = new OwnerPlugin();
    private Application app;
    private PluginHost.Page page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh activity for each test gives each test its own callback queue.
        page = new PluginHost.Page(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void getClientIdCallsBackOnceWithTheRegistrationIdEvenWhenItComesLater() throws Exception {
        // Lets the registration broadcast from startup be handled, so that an id already exists.
        shadowOf(Looper.getMainLooper()).idle();
        String id = JPushInterface.getRegistrationID(app);
        plugin.getClientId(page, new JSONArray().put("cb-1"));
        // With an id already present, the callback carries status 1 and the id as data.
        assertEquals(callback("cb-1", id), page.callbacks.poll(5, TimeUnit.SECONDS));

        // Clearing both preference files removes every stored registration id, so getClientId has
        // none to return yet.
        appPrefs().edit().clear().commit();
        jpushPrefs().edit().clear().commit();
        plugin.getClientId(page, new JSONArray().put("cb-2"));
        // No callback arrives within 700 ms while no id exists.
        assertNull(page.callbacks.poll(700, TimeUnit.MILLISECONDS));
        // In the stub, init creates a new random id and broadcasts it; idling delivers it to the
        // receiver, after which the waiting callback fires.
        JPushInterface.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        String later = JPushInterface.getRegistrationID(app);
        assertNotEquals(id, later);
        assertEquals(callback("cb-2", later), page.callbacks.poll(5, TimeUnit.SECONDS));
        // A further wait shows that the callback was sent only once.
        assertNull(page.callbacks.poll(700, TimeUnit.MILLISECONDS));
    }

    @Test
    public void setAliasSetsItInJPushAndSavesIt() {
        plugin.setAlias(page, new JSONArray().put("cb").put("front-desk-01"));
        assertEquals("front-desk-01", jpushPrefs().getString("alias", null));
        // The alias is also kept under ALIAS_KEY in the app's preferences, where JPushReceiver
        // finds it when it retries a failed setAlias.
        assertEquals("front-desk-01", appPrefs().getString(JPushReceiver.ALIAS_KEY, null));
    }

    @Test
    public void setTagsSendsTheNonEmptyArgsAfterTheCallbackId() {
        plugin.setTags(page, new JSONArray().put("cb-tag").put("front-desk").put("").put("floor-3"));
        // The empty string is dropped, and the callback id is not sent as a tag.
        assertEquals(new HashSet<>(Arrays.asList("front-desk", "floor-3")), jpushPrefs().getStringSet("tags", null));
    }

    @Test
    public void offWordStopsPushAndToWorkResumesIt() {
        plugin.offWord(page, new JSONArray().put("cb"));
        assertTrue(JPushInterface.isPushStopped(app));
        plugin.toWork(page, new JSONArray().put("cb"));
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void stopUdpServiceDeletesTheAliasAndStopsTheService() {
        plugin.setAlias(page, new JSONArray().put("cb").put("front-desk-01"));
        // Set as a running service would leave it, so the test can see stopUdpService clear it.
        UdpClient.isConnected = true;
        plugin.stopUdpService(page, new JSONArray().put("cb"));

        assertNull(jpushPrefs().getString("alias", null));
        List<Intent> reports = shadowOf(app).getBroadcastIntents();
        // The last recorded broadcast is the stub's report of the deleteAlias call, which carries
        // DELETE_ALIAS as its sequence.
        assertEquals(JPushReceiver.DELETE_ALIAS, reports.get(reports.size() - 1).getIntExtra(JPushMessageReceiver.SEQUENCE, 0));
        assertFalse(UdpClient.isConnected);
        // Robolectric only records the stop request; no service instance exists here.
        assertEquals(UdpService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static String callback(String callbackId, String registrationId) {
        // The JSON getClientId sends (code 0, empty message, the id as data), framed the way
        // Page.onCallback prints it.
        return "callback " + callbackId + " status 1: {\"code\":0,\"message\":\"\",\"data\":\"" + registrationId + "\"}";
    }

    private SharedPreferences appPrefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private SharedPreferences jpushPrefs() {
        return app.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
    }
}
