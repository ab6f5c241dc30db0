/*
 * Runs OwnerPlugin outside the web-app runtime for manual trials. Each line of the calls file
 * becomes a reflective call made with a Page that records callbacks. After each call, runAndroid
 * drains the main looper, creates or destroys the services the plugin started or stopped, and
 * prints new notices. The service map and the printed-notice count are fields kept across lines,
 * so a service started by one line runs until a later line stops it.
 */
package talriren.erp.hotel.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import io.dcloud.common.DHInterface.IWebview;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The example of the web-app runtime's part, not a test: plain `mvn test` does not run it.
 * `mvn -q test -Dtest=PluginHost -Dcalls=FILE` reads FILE, one JSON array a line,
 * ["method", "callbackId", arg, ...], and calls OwnerPlugin's method of that name with
 * ["callbackId", arg, ...], as the runtime's bridge does; ["wait", seconds] keeps it running.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {

    /** The page: prints and keeps each callback that reaches it. */
    public static class Page implements IWebview {
        /**
         * The queue is unbounded, so onCallback never blocks; tests poll it with timeouts.
         */
        public final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
        private final Activity activity;

        public Page(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void onCallback(String callbackId, String payload, int status, boolean keepCallback) {
            // OwnerPluginTest compares callbacks against this exact line format.
            String line = "callback " + callbackId + " status " + status + ": " + payload;
            System.out.println(line);
            callbacks.add(line);
        }
    }

    /**
     * Live services by class name: one controller per class, as Android keeps one instance of each
     * service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Index into getAllNotifications of the first notice not yet printed.
     */
    private int notificationsShown;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Page page = new Page(Robolectric.buildActivity(Activity.class).setup().get());
        OwnerPlugin plugin = new OwnerPlugin();
        // Blank lines are skipped; every other line must be a JSON array.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            JSONArray call = new JSONArray(line);
            if ("wait".equals(call.getString(0))) {
                // Seconds may be fractional: 1.5 gives 1500 ms, spent running Android in steps of
                // 50 ms.
                long end = System.currentTimeMillis() + (long) (call.getDouble(1) * 1000);
                while (System.currentTimeMillis() < end) {
                    runAndroid(app);
                    Thread.sleep(50);
                }
                continue;
            }
            // The method name is dropped, so the plugin sees the callback id at index 0, as it
            // would from the bridge.
            JSONArray args = new JSONArray();
            for (int i = 1; i < call.length(); i++) {
                args.put(call.get(i));
            }
            System.out.println("call " + call.getString(0) + " " + args);
            // Any public OwnerPlugin method taking (IWebview, JSONArray) can be called by name; an
            // unknown name throws NoSuchMethodException and ends the run.
            OwnerPlugin.class.getMethod(call.getString(0), IWebview.class, JSONArray.class).invoke(plugin, page, args);
            runAndroid(app);
        }
    }

    /** Android's part that Robolectric leaves to the caller: the main looper, services, notices. */
    private void runAndroid(Application app) throws Exception {
        // The first idle runs queued work so that any start or stop requests the plugin made are
        // recorded before they are drained.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        // Each loop pops recorded requests until none remain.
        for (Intent started; (started = shadowApp.getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            // A repeated start of a running service only consumes its intent; a new service is
            // only created, and onStartCommand is not run.
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
                System.out.println("service created " + name);
            }
        }
        for (Intent stopped; (stopped = shadowApp.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
            // A stop for a service that was never created here is ignored.
            if (service != null) {
                service.destroy();
                System.out.println("service destroyed " + stopped.getComponent().getClassName());
            }
        }
        // Idles again because creating or destroying services may have queued more work, such as
        // posting notices.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Prints only the notices past those already printed: with 3 posted and 2 printed, only
        // index 2 is printed.
        for (; notificationsShown < posted.size(); notificationsShown++) {
            Notification notice = posted.get(notificationsShown);
            System.out.println("notification " + notice.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notice.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
