/*
 * Starts the app from its launcher intent and checks where the splash and guide screens send the
 * user. The splash shows the guide when no version is stored. With the current version stored, it
 * goes to the main screen if a device is stored and to adding a device if not. The guide's
 * last-page button makes the same choice between adding a device and the main screen.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jallerex.bsyjhnsitd.ui.AddDeviceActivity;
import com.jallerex.bsyjhnsitd.ui.AndyViewPagerActivity;
import com.jallerex.bsyjhnsitd.ui.MainActivity;
import com.jallerex.bsyjhnsitd.ui.SplashActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.PackageUtils;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the splash routes, the guide enters the app. */
public class StartTest extends AppTestCase {

    private SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(SplashActivity.class, launcher);
    }

    @Test
    public void firstStartShowsGuideAfterFade() {
        SplashActivity splash = launch();
        assertNotNull(splash.findViewById(R.id.btn_jump));
        // Advancing the main looper three seconds lets the splash's delayed move to the guide run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(splash, AndyViewPagerActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedDeviceFetchesPersonalInfoThenMain() {
        // Storing the current version under "version" keeps the splash from showing the guide.
        PrefUtils.setString("version", PackageUtils.getVersion(RuntimeEnvironment.getApplication()));
        storeDevice(ESP_DEVICE);
        SplashActivity splash = launch();
        click(splash, R.id.btn_jump);
        waitFor(splash::isFinishing);
        next(splash, MainActivity.class);
        // By the time the splash finishes, the personal info has been fetched into CacheDataUtil.
        assertEquals("13800138000", CacheDataUtil.personalInfo.userPhone);
    }

    @Test
    public void noStoredDeviceGoesToAddDevice() {
        PrefUtils.setString("version", PackageUtils.getVersion(RuntimeEnvironment.getApplication()));
        SplashActivity splash = launch();
        click(splash, R.id.btn_jump);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(splash, AddDeviceActivity.class);
        // Nothing else was started after the add-device screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void guideEntersAddDeviceOrMain() {
        AndyViewPagerActivity guide = open(AndyViewPagerActivity.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The button shows on the second and last page.
        pager.setCurrentItem(1);
        assertEquals(android.view.View.VISIBLE, guide.findViewById(R.id.button).getVisibility());
        click(guide, R.id.button);
        next(guide, AddDeviceActivity.class);

        storeDevice(ESP_DEVICE);
        // A fresh guide is opened after the device is stored, and its button now leads to the main
        // screen.
        Activity again = open(AndyViewPagerActivity.class);
        click(again, R.id.button);
        next(again, MainActivity.class);
    }
}
