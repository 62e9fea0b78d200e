/*
 * Keeps one process-wide application object and turns system broadcasts into calls on three
 * optional listener slots. onCreate stores the instance, then registers a single receiver with
 * both the system and LocalBroadcastManager. onReceive picks a handler by action. Each handler
 * reads an intent extra or queries a system service, then calls the matching listener if one is
 * set. The exit action, sent locally by AppHelper.sendExitBroadcast, leads to releaseResources.
 * That method disconnects BleManager and removes the receiver from both registrations.
 */
package com.belvorio.common.device;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Application subclass: onCreate publishes itself as the instance and registers one receiver
 * that forwards bluetooth, connectivity, location-provider and exit broadcasts to the listeners.
 */
public class AppContextHolder extends Application {
    /**
     * Set only in onCreate, so getInstance() returns null before the application is created.
     */
    public static AppContextHolder instance;

    /**
     * getClass() returns the runtime class, so a subclass logs under its own name.
     */
    private final String logTag = getClass().getName();

    /**
     * Each slot holds at most one listener. A setter call replaces the previous listener, and
     * passing null stops those callbacks; events that find a null slot are dropped.
     */
    private BluetoothListener bluetoothListener;
    private GpsListener gpsListener;
    private NetworkListener networkListener;

    /**
     * Non-null from registration until releaseResources() clears it. registerDeviceStateReceiver()
     * checks for null so it never registers a second receiver.
     */
    private BroadcastReceiver deviceStateReceiver;

    /**
     * Nulling the field lets registerDeviceStateReceiver() register a new receiver later, and a
     * second call skips unregisterReceiver, which throws IllegalArgumentException for a receiver
     * that is no longer registered.
     */
    public void releaseResources() {
        // Runs on every call, even when the receiver was already released by an earlier call.
        BleManager.getInstance().disconnect();

        if (deviceStateReceiver != null) {
            // The same receiver object was registered with both the system and
            // LocalBroadcastManager, so it has to be removed from each.
            unregisterReceiver(deviceStateReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStateReceiver);
            deviceStateReceiver = null;
        }

        Logger.logInfo(logTag, "releaseResources: --释放app资源-->");

    }

    public void setBluetoothListener(BluetoothListener listener) {
        bluetoothListener = listener;
    }

    public void setGpsListener(GpsListener listener) {
        gpsListener = listener;
    }

    public void setNetworkListener(NetworkListener listener) {
        networkListener = listener;
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the receiver is registered, so getInstance() already returns this object
        // when the first broadcast arrives.
        instance = this;

        registerDeviceStateReceiver();
    }

    // Registers the receiver for bluetooth, network, location and exit broadcasts
    private void registerDeviceStateReceiver() {
        if (deviceStateReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

            // Both registrations deliver on the main thread. A null or empty action is ignored,
            // and an action that matches no branch does nothing.
            deviceStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    String action = intent.getAction();

                    if (AppHelper.getInstance().isNotEmpty(action)) {
                        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                            handleBluetoothState(intent);
                        } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                            Logger.logInfo(logTag, "onReceive: ---蓝牙连接变化-->");

                            handleBluetoothConnection(intent);
                        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            handleNetworkChange();
                        } else if (action.equals("com.belvorio.common.exitapp")) {
                            // Unregisters this very receiver from inside its own onReceive, so no
                            // later broadcast reaches any of the listeners.
                            releaseResources();
                        } else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                            // The handler ignores the intent and reads the GPS provider's current
                            // state, so a change to any location provider produces a GPS report.
                            notifyGpsState();
                        }
                    }
                }
            };

            registerReceiver(deviceStateReceiver, intentFilter);
            // Sent by AppHelper.sendExitBroadcast inside this process only, so no other app can
            // send it; receiving it releases resources, including this receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(deviceStateReceiver, new IntentFilter("com.belvorio.common.exitapp"));
        }
    }

    // Notifies the GPS listener whether the GPS provider is enabled
    private void notifyGpsState() {
        // A missing location service is reported as GPS off. With no listener set, the provider is
        // never queried.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (gpsListener != null) {
            if (locationManager == null) {
                gpsListener.onGpsStateChanged(false);
            } else {
                boolean gpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                gpsListener.onGpsStateChanged(gpsOpen);
            }
        }
    }

    private void handleBluetoothState(Intent intent) {
        // A missing extra yields 0, which matches neither STATE_OFF nor STATE_ON. The turning-on
        // and turning-off states also fall to default, so only the two settled states reach the
        // listener.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                Logger.logInfo(logTag, "onReceive: --蓝牙是关闭的--->");

                if (bluetoothListener != null) {
                    bluetoothListener.onBluetoothStateChanged(false);
                }
                break;
            case BluetoothAdapter.STATE_ON:
                Logger.logInfo(logTag, "onReceive: --蓝牙是打开的--->");

                if (bluetoothListener != null) {
                    bluetoothListener.onBluetoothStateChanged(true);
                }
                break;
            default:
                break;
        }
    }

    private void handleBluetoothConnection(Intent intent) {
        // A missing extra yields 0, which equals BluetoothProfile.STATE_DISCONNECTED, so it is
        // reported as a disconnect. Connecting and disconnecting states are ignored.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);

        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                Logger.logInfo(logTag, "onReceive: ---蓝牙未连接-->");

                if (bluetoothListener != null) {
                    bluetoothListener.onBluetoothConnectionChanged(false);
                }
                break;
            case BluetoothProfile.STATE_CONNECTED:
                Logger.logInfo(logTag, "onReceive: ---蓝牙有连接-->");

                if (bluetoothListener != null) {
                    bluetoothListener.onBluetoothConnectionChanged(true);
                }
                break;
            default:
                break;
        }
    }

    private void handleNetworkChange() {
        // Reads the active network at broadcast time rather than the intent's extras. No active
        // network calls onNetworkLost(). An active network of another type, such as ethernet,
        // calls nothing, and a missing connectivity service reports nothing at all.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo == null) {
                if (networkListener != null) {
                    networkListener.onNetworkLost();
                }
            } else {
                if (networkListener != null) {
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            networkListener.onMobileConnected();
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            networkListener.onWifiConnected();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public interface BluetoothListener {
        void onBluetoothStateChanged(boolean enable);

        void onBluetoothConnectionChanged(boolean connect);
    }

    /**
     * No deduplication takes place: each connectivity broadcast with an active wifi or mobile
     * network calls the matching method again.
     */
    public interface NetworkListener {
        void onWifiConnected();

        void onMobileConnected();

        void onNetworkLost();
    }

    /**
     * enable is isProviderEnabled(GPS_PROVIDER) at the time of any provider change, or false when
     * the device has no location service.
     */
    public interface GpsListener {
        void onGpsStateChanged(boolean enable);
    }
}
