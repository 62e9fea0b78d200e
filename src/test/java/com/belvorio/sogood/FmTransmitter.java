/*
 * setUp puts the sandbox into that state and returns the application. serveBle, linkUp and
 * alertText are the steps tests then call, in that order during a bind. The GATT interceptor
 * builds the transmitter's services each time a connection is opened, and reset clears singletons
 * so that each test starts without an old link or dialog.
 */
package com.belvorio.sogood;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.TextView;

import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.BleManager;
import com.belvorio.sogood.service.ValidateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import localserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone as a user has it for the device screens: permissions granted, Bluetooth and GPS on,
 * the FM transmitter paired and connected (AA:BB:CC:DD:EE:FF), its BLE side (write service fff0
 * with fff2 / readable fff1, notify service ffe0) ready to serve once BleManager connects to it.
 * The system's part in binding: MainActivity is handed the real ValidateService's binder.
 */
final class FmTransmitter {
    /**
     * The transmitter's address in lower case without separators; tests store it as the bound
     * device id.
     */
    static final String DEVICE_ID = "aabbccddeeff";
    /**
     * The readable characteristic whose value is taken from frequency.
     */
    private static final UUID RESPONSE_CHAR = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Created by setUp; serveBle and linkUp both act on it.
     */
    static BluetoothDevice ble;
    /** What the transmitter answers when its frequency (fff1) is read: 98.5 MHz. */
    static byte[] frequency = {0x02, 98, 5};

    static Application setUp(boolean bleServing) {
        // Starts the local StubServer that the tests' server calls and play URLs go to.
        StubServer.start(18099);
        // Singletons are cleared first so that state from an earlier test cannot leak in.
        reset();
        Application app = RuntimeEnvironment.getApplication();
        // Grants the Bluetooth, location, storage, audio, contacts, phone and service permissions
        // up front so that no screen stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.FOREGROUND_SERVICE);
        // A bindService call for ValidateService is answered with the binder of a real service
        // instance created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ValidateService.class),
                Robolectric.buildService(ValidateService.class).create().get().onBind(new Intent()));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        // A connected headset profile, plus a bonded and connected device, makes the transmitter
        // appear linked over classic Bluetooth.
        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        BluetoothDevice fm = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(fm).setName("SOGOOD-FM");
        shadowOf(fm).setConnected(true);
        adapter.setBondedDevices(Collections.singleton(fm));
        // The BLE side is a separate device with its own address, and it only shows up once
        // serveBle runs.
        ble = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66");
        shadowOf(ble).setName("SOGOOD-BLE");
        // The interceptor runs each time a GATT connection is opened, so every connection gets new
        // service objects.
        shadowOf(ble).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService write = service("0000fff0");
            write.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(RESPONSE_CHAR,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            // The value is copied from frequency when a connection opens, so tests must change
            // frequency before connecting.
            response.setValue(frequency);
            write.addCharacteristic(response);
            BluetoothGattService notify = service("0000ffe0");
            notify.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
            // addDiscoverableService makes these services appear when the app runs service
            // discovery.
            shadowOf(gatt).addDiscoverableService(write);
            shadowOf(gatt).addDiscoverableService(notify);
        });
        // With bleServing false the BLE device is not yet connected, which makes the bind screen's
        // first search fail.
        if (bleServing) {
            serveBle(app);
        }
        return app;
    }

    static void serveBle(Application app) {
        // Lists the BLE device as connected under GATT_SERVER; the bind screen's search only finds
        // it after this.
        shadowOf(app.getSystemService(BluetoothManager.class))
                .addDevice(BluetoothProfile.GATT_SERVER, BluetoothProfile.STATE_CONNECTED, ble);
    }

    /** After BleManager.connect() opened the GATT: the link comes up and its services are found. */
    static BluetoothGatt linkUp() {
        // Idling first lets the app's connect call run, so the GATT exists before the state change
        // is simulated.
        ShadowLooper.idleMainLooper();
        shadowOf(ble).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // A second of looper time lets service discovery and the screen's follow-up steps finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first GATT opened on the BLE device, which is the one BleManager made.
        return shadowOf(ble).getBluetoothGatts().get(0);
    }

    /** Singletons outlive a test in the shared sandbox: BleManager holds the adapter and the link. */
    static void reset() {
        // The static fields are cleared by name through reflection, so renaming them in BleManager
        // or AppHelper breaks this method.
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BleManager.class, "gatt", null);
        ReflectionHelpers.setStaticField(AppHelper.class, "alertDialog", null);
    }

    /** The message of the dialog on screen, or null. */
    static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, and android.R.id.message is the TextView holding an
        // AlertDialog's message.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    private static BluetoothGattService service(String prefix) {
        // Each UUID is built by putting the prefix in front of the Bluetooth base UUID suffix.
        return new BluetoothGattService(UUID.fromString(prefix + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }
}
