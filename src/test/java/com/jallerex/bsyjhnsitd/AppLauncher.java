/*
 * Runs the app from its launch intent and builds each started Activity in turn with Robolectric.
 * For every screen it prints the class, the title and each visible non-empty TextView, and it
 * stops when a screen starts nothing within about 15 s. Urls.SERVER_URL is pointed at an
 * AppServer, which is stopped in finally even if a screen throws. Between launches only the stored
 * ownDeviceId changes, so the later starts show the path taken with a stored device.
 */
package com.jallerex.bsyjhnsitd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallerex.bsyjhnsitd.config.Urls;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/**
 * Starts the app under Robolectric against the server stand-in and prints each screen it opens:
 * its title and visible texts. A first start (splash, guide, add device), then a start with a
 * stored device (splash, main). Not in the default test run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // Port 0 is passed and the URL read back from the server, so no port is fixed.
        AppServer server = AppServer.start(0);
        // Set before any launch so every screen's requests go to this server.
        Urls.SERVER_URL = server.baseUrl();
        try {
            System.out.println("### first start");
            enter(follow(launch()));
            System.out.println("### the device 322000021001 stored, the guide seen once more");
            // Written to the same preferences file the app reads, so the next launch finds a
            // device.
            PrefUtils.setString("ownDeviceId", "322000021001");
            enter(follow(launch()));
            System.out.println("### next start");
            follow(launch());
        } finally {
            server.stop();
        }
    }

    /** The guide's way into the app. */
    private static void enter(Activity guide) throws Exception {
        // Clicks the guide's button and follows whatever screens that opens.
        guide.findViewById(R.id.button).performClick();
        follow(guide);
    }

    private static Activity launch() {
        // The launcher intent names the app's entry Activity, the one a home screen would start.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return show(Robolectric.buildActivity(loadClass(intent), intent).setup().get());
    }

    /** Shows each screen the current one opens, until one opens none. */
    private static Activity follow(Activity screen) throws Exception {
        while (true) {
            Intent next = null;
            // Up to 150 rounds, each advancing the main looper by 100 ms and sleeping 20 ms for
            // background threads, which gives a screen about 15 s of looper time to start the
            // next.
            for (int i = 0; i < 150 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // followed once.
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                return screen;
            }
            // Only the newest screen is polled from here on; earlier ones stay built.
            screen = show(Robolectric.buildActivity(loadClass(next), next).setup().get());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> loadClass(Intent intent) {
        try {
            // Loads the component's class name directly, so each followed intent must name an
            // explicit component.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(Activity activity) {
        // 50 rounds of 50 ms of looper time plus a 20 ms sleep, about 2.5 s, let posted work and
        // background loads settle before printing.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        dump(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        return activity;
    }

    private static void dump(View v, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their texts are printed as well.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list rather than a tree.
                dump(g.getChildAt(i), indent);
            }
        }
    }
}
