/*
 * Exercises the home screen: its static content and clock, the permission request and its answer,
 * and the targets of the drawer menu. It also checks that singletons release their listeners, that
 * GPS and network changes are forwarded, and that BLE links which fail or drop are closed. Several
 * tests change static singleton state by reflection and restore it in finally blocks, because
 * those fields outlive a single test. select and hasReceiverFor are shared helpers, and
 * LeavingJobTest uses hasReceiverFor as well.
 */
package com.belvorio.sogood;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.belvorio.common.device.AppContextHolder;
import com.belvorio.common.device.BleManager;
import com.belvorio.common.device.DeviceChecker;
import com.belvorio.sogood.activity.DeviceInfoActivity;
import com.belvorio.sogood.activity.FreqSetActivity;
import com.belvorio.sogood.activity.HelpActivity;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.base.PicoApplication;
import com.belvorio.sogood.player.AudioPlayer;
import com.belvorio.sogood.player.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Test
    public void homeShowsAddVersionClockAndRecordsPermissionAnswers() throws Exception {
        MainActivity activity = TestSupport.launch();
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add).getVisibility());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        TextView clock = activity.findViewById(R.id.tv_time);
        // The clock is cleared first, so the pattern check proves the tick rewrote it and the
        // launch did not.
        clock.setText("");
        // A broadcast sent before the receiver is registered would be lost, so the test waits
        // until some registered filter accepts the tick action.
        TestSupport.await(() -> hasReceiverFor(app, Intent.ACTION_TIME_TICK));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        // Matches two digits, a colon and two digits, such as 09:05; the failure message is the
        // text actually shown.
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d\\d:\\d\\d"));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asked with request code 11, and the answer below uses the same code.
        assertEquals(11, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.BLUETOOTH));
        assertFalse(DeviceChecker.getInstance().allPermissionsGranted());
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Answering with every permission granted makes DeviceChecker report all granted; before
        // the answer it reports false.
        activity.onRequestPermissionsResult(11, request.requestedPermissions, granted);
        assertTrue(DeviceChecker.getInstance().allPermissionsGranted());
    }

    @Test
    public void drawerMenuOpensScreens() throws Exception {
        MainActivity activity = TestSupport.launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);

        // With no GATT stored in BleManager, the device entry opens the help screen, just as the
        // guide entry does.
        assertEquals(HelpActivity.class.getName(), select(activity, nav, R.id.nav_device));
        assertEquals(HelpActivity.class.getName(), select(activity, nav, R.id.nav_guide));
        assertEquals(DeviceInfoActivity.class.getName(), select(activity, nav, R.id.nav_set));

        Field gatt = BleManager.class.getDeclaredField("gatt");
        gatt.setAccessible(true);
        // A stored GATT stands for an open link, which makes the device entry open the frequency
        // screen instead.
        gatt.set(null, ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF")));
        try {
            assertEquals(FreqSetActivity.class.getName(), select(activity, nav, R.id.nav_device));
        } finally {
            // The static field is cleared in finally so that later tests in the same process see
            // no link.
            gatt.set(null, null);
        }
    }

    @Test
    public void screensLeftAreNotHeldBySingletons() {
        MainActivity activity = TestSupport.launch();
        // Each screen is shown, then screen 5; after each step the player's listener and the voice
        // controller's text callback must be null, and a renamed field makes ReflectionHelpers
        // throw.
        for (int screen : new int[]{1, 3, 4, 2}) {
            // media, phone, nearby, guide: each leaves home or a choice list behind
            activity.showResult(screen, null);
            ShadowLooper.idleMainLooper();
            assertNull(ReflectionHelpers.getField(AudioPlayer.getInstance(), "listener"));
            activity.showResult(5, null);
            ShadowLooper.idleMainLooper();
            assertNull(ReflectionHelpers.getField(AiuiController.getInstance(), "textCallback"));
        }
        // After all the switches, the application holds no time-tick listener.
        assertNull(ReflectionHelpers.getField(PicoApplication.getInstance(), "timeTickListener"));
    }

    @Test
    public void gpsAndNetworkChangesReachTheirListeners() {
        TestSupport.launch();
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        AppContextHolder.getInstance().setGpsListener(new AppContextHolder.GpsListener() {
            @Override
            public void onGpsStateChanged(boolean enable) {
                heard.add("gps " + enable);
            }
        });
        AppContextHolder.getInstance().setNetworkListener(new AppContextHolder.NetworkListener() {
            @Override
            public void onWifiConnected() {
                heard.add("wifi");
            }

            @Override
            public void onMobileConnected() {
                heard.add("mobile");
            }

            @Override
            public void onNetworkLost() {
                heard.add("lost");
            }
        });
        // The user turns GPS off (the shadow broadcasts the provider change), then the network goes.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With no active network, the connectivity broadcast must be reported as a loss, not as
        // wifi or mobile.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Order matters: the GPS change is heard before the loss, and no other callback fires.
        assertEquals(Arrays.asList("gps false", "lost"), heard);
    }

    @Test
    public void failedOrDroppedBleLinkIsClosed() throws Exception {
        Application app = FmTransmitter.setUp(true);
        PreferenceStore.getInstance().setDeviceId(app, FmTransmitter.DEVICE_ID);
        TestSupport.launch();
        BluetoothGatt first = FmTransmitter.linkUp();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF")).setConnected(false);   // the transmitter goes off
        // Reporting a disconnect on the first link must close that GATT.
        shadowOf(FmTransmitter.ble).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(first).isClosed());

        shadowOf(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF")).setConnected(true);     // back on: the retry reconnects
        // Two seconds of looper time let the retry run, and it creates a second GATT because the
        // device is reachable again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, shadowOf(FmTransmitter.ble).getBluetoothGatts().size());
        // A disconnect with a non-success status must close the newer GATT as well, so failed
        // links are not left open.
        shadowOf(FmTransmitter.ble).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(shadowOf(FmTransmitter.ble).getBluetoothGatts().get(1)).isClosed());
    }

    private static String select(MainActivity activity, NavigationView nav, int id) {
        nav.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity returns null if the menu action started nothing, and this line
        // then throws instead of returning a name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static boolean hasReceiverFor(Application app, String action) {
        // Scans every receiver the shadow application holds and reports whether any filter lists
        // the given action.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
