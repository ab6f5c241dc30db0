/*
 * Checks JPushReceiver against the JPush stub in two ways. Registration must store the id in the
 * app's own preferences. A failed alias result must repeat the matching call. Repeats are seen as
 * the ALIAS_RESULT broadcasts the stub sends for each setAlias or deleteAlias, told apart by their
 * sequence numbers.
 */
package talriren.erp.hotel.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationStoresTheRegistrationId() {
        // Idling lets the register broadcast sent at startup reach JPushReceiver before its stored
        // copy is read.
        shadowOf(Looper.getMainLooper()).idle();
        String id = JPushInterface.getRegistrationID(app);
        assertFalse(id.isEmpty());
        // The receiver keeps the id under this key in the preferences file named after the
        // package, apart from the stub's own file.
        assertEquals(id, appPrefs().getString("JPushInterface.getRegistrationID", null));
    }

    @Test
    public void failedAliasCallsAreRetriedBySequence() {
        JPushReceiver receiver = new JPushReceiver();
        SharedPreferences jpush = app.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);

        // Error 6002 with no alias saved yet leaves nothing to retry with, so no call is made.
        receiver.onAliasOperatorResult(app, new JPushMessage(JPushReceiver.SET_ALIAS, 6002));
        appPrefs().edit().putString(JPushReceiver.ALIAS_KEY, "front-desk-01").commit();
        receiver.onAliasOperatorResult(app, new JPushMessage(JPushReceiver.SET_ALIAS, 0));
        // Neither a success code nor 6011 leads to a retry, even now that an alias is saved.
        receiver.onAliasOperatorResult(app, new JPushMessage(JPushReceiver.SET_ALIAS, 6011));
        assertEquals(Arrays.asList(), aliasCallSequences());

        // 6002 with a saved alias repeats setAlias with that alias, which the stub records in its
        // own preferences.
        receiver.onAliasOperatorResult(app, new JPushMessage(JPushReceiver.SET_ALIAS, 6002));
        assertEquals("front-desk-01", jpush.getString("alias", null));
        // The same code under the delete sequence repeats deleteAlias, which removes the stored
        // alias.
        receiver.onAliasOperatorResult(app, new JPushMessage(JPushReceiver.DELETE_ALIAS, 6002));
        assertNull(jpush.getString("alias", null));
        // Only the two retried calls produced alias reports, in call order.
        assertEquals(Arrays.asList(JPushReceiver.SET_ALIAS, JPushReceiver.DELETE_ALIAS), aliasCallSequences());
    }

    private SharedPreferences appPrefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Robolectric records every broadcast whether or not it was delivered, so this lists the
     * sequence of each alias report the stub has sent so far.
     */
    private List<Integer> aliasCallSequences() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> JPushMessageReceiver.ALIAS_RESULT.equals(intent.getStringExtra(JPushMessageReceiver.TYPE)))
                .map(intent -> intent.getIntExtra(JPushMessageReceiver.SEQUENCE, 0))
                .collect(Collectors.toList());
    }
}
