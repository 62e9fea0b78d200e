/*
 * Shared setup for the tests. launch() resets static state left by earlier tests in the same
 * process and starts the server. It grants permissions, places both location providers at one fix,
 * and builds MainActivity. connectVoice() then stores a device id and key and brings up the FM
 * transmitter and BLE link. await() polls a condition while idling the main looper, for replies
 * that arrive on other threads.
 */
package com.belvorio.sogood;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belvorio.common.device.BleManager;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.player.AudioPlayer;
import com.belvorio.sogood.player.LocationHelper;
import com.belvorio.sogood.player.PreferenceStore;
import com.belvorio.sogood.service.ValidateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;
import localserver.StubServer;

import org.greenrobot.eventbus.EventBus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launches the app as a user would have it set up: permissions granted, a fix near the stub places. */
public final class TestSupport {

    /**
     * The device id that connectVoice stores.
     */
    public static final String DEVICE_ID = "aabbccddeeff";

    private TestSupport() {
    }

    public static MainActivity launch() {
        // The tests of one class share a process: the statics a new process would start without.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(AudioPlayer.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        // ButterKnife turns this flag off during a click and back on only through a posted reset.
        // If a test ends in between, the next test's first click would be dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Starts the failure count at zero again, so failures from earlier tests do not carry
        // over.
        ReflectionHelpers.setStaticField(ValidateService.class, "failureCount", 0);
        StubServer.start(18099);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
        // Both providers report the same point, so the result does not depend on which one the app
        // asks. The distance labels in the nearby tests are measured from here.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.41);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the startup work MainActivity posted, so callers get a settled screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Behind the licence check: the id and key a past validation stored, then the transmitter connects over BLE. */
    public static void connectVoice(MainActivity activity) throws Exception {
        // The id and key are stored first so the app treats the device as validated when the link
        // comes up.
        PreferenceStore.getInstance().setDeviceId(activity, DEVICE_ID);
        PreferenceStore.getInstance().setAvailable(activity, "key");
        FmTransmitter.setUp(true);
        // The listener is set before connect(), so the activity receives the connection callbacks.
        BleManager.getInstance().setListener(activity);
        BleManager.getInstance().connect();
        FmTransmitter.linkUp();
    }

    /** Idles the main looper until the condition holds (replies come from OkHttp's threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 50 ms of real time for other threads and advances the main clock by 50
        // ms. With 300 rounds, the wait gives up after about 15 seconds.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Checks the condition one last time, so a timeout fails the test instead of returning
        // quietly.
        assertTrue("condition not reached", condition.call());
    }
}
