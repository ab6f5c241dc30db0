/*
 * Robolectric test that JPushActivity, once created, starts whatever activity the package manager
 * reports as the package's launcher and then finishes itself. A launcher component and its MAIN
 * plus LAUNCHER filter are registered first, because JPushActivity starts nothing when the launch
 * intent comes back null.
 */
package talriren.erp.hotel.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class JPushActivityTest {

    @Test
    public void bringsTheAppsLaunchActivityToTheFrontAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The web-app runtime owns the launch activity; register one as it would.
        ComponentName launcher = new ComponentName(app.getPackageName(), "evvotix.erp.hotel.WebAppActivity");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shadow package manager resolves the launch intent through this filter, so the
        // component alone is not enough.
        packages.addIntentFilterForActivity(launcher, filter);

        JPushActivity activity = Robolectric.buildActivity(JPushActivity.class).create().get();
        // getNextStartedActivity pops the intent recorded by the startActivity call in onCreate;
        // its component must be the launcher registered above.
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }
}
