/*
 * Tracks the grant state of a fixed set of permissions in a static map and checks that network,
 * GPS and bluetooth are both permitted and switched on. requestPermissions refreshes every entry
 * from the system and asks the user only for those denied. allPermissionsGranted then reads the
 * map without querying the system, so its answer reflects the last refresh. Each check method
 * returns false at the first failed condition and reports a message through notifyError.
 */
package com.belvorio.common.device;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.belvorio.sogood.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceChecker {

    //region field
    private static DeviceChecker instance;
    private final String tag = getClass().getName();
    private MessageListener listener;
    /**
     * Static and shared by every caller, with permission names as keys. Values start at 2 and are
     * replaced by PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) in requestPermissions().
     */
    private static HashMap<String, Integer> permissionStatus;
    //endregion

    //region 构造函数
    private DeviceChecker() {
        permissionStatus = new HashMap<>();

        String[] perms = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_PHONE_STATE
        };

        List<String> permList = new ArrayList<>();
        for (String s : perms) {
            permList.add(s);
        }

        // FOREGROUND_SERVICE exists as a permission only from API 28, so it is tracked only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permList.add(Manifest.permission.FOREGROUND_SERVICE);
        }

        for (String s : permList) {
            // 2 equals neither GRANTED nor DENIED, so before the first refresh
            // allPermissionsGranted() returns true.
            permissionStatus.put(s, 2);
        }
    }
    //endregion

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public static DeviceChecker getInstance() {
        if (instance == null) {
            instance = new DeviceChecker();
        }

        return instance;
    }

    public HashMap<String, Integer> getPermissionStatus() {
        return permissionStatus;
    }

    public boolean allPermissionsGranted() {
        // Only an explicit DENIED entry fails this check.
        for (int status : permissionStatus.values()) {
            if (status == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The context must be an Activity because of the cast below. Example: with CALL_PHONE and
     * READ_CONTACTS denied, the builder holds both names, each followed by a comma. The trailing
     * comma is cut, and the split gives two names in HashMap order. With none denied, nothing is
     * requested. The user's answer is not written back; the next call refreshes the map.
     */
    public void requestPermissions(Context context, int requestCode) {
        if (permissionStatus != null) {
            StringBuilder stringBuilder = new StringBuilder();

            for (String permission : permissionStatus.keySet()) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionStatus.put(permission, PackageManager.PERMISSION_DENIED);
                    stringBuilder.append(permission).append(",");
                } else {
                    permissionStatus.put(permission, PackageManager.PERMISSION_GRANTED);
                }
            }

            String temp = new String(stringBuilder);
            if (temp.length() > 1) {
                String target = temp.substring(0, temp.length() - 1);

                if (target.length() > 0) {
                    String[] temps;
                    if (target.contains(",")) {
                        temps = target.split(",");
                    } else {
                        temps = new String[]{target};
                    }

                    ActivityCompat.requestPermissions(((Activity) context), temps, requestCode);
                }
            }
        }
    }

    public boolean checkNetwork(Context context) {
        // Checks the INTERNET permission first, then that an active network exists and is
        // available. Each failure is reported and returns false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            notifyError(context, context.getString(R.string.no_network_permission));
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            notifyError(context, context.getString(R.string.no_network));

            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isAvailable()) {
            notifyError(context, context.getString(R.string.no_network));

            return false;
        }

        return true;
    }

    public boolean checkGps(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            notifyError(context, context.getString(R.string.no_gps_permission));

            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            notifyError(context, context.getString(R.string.no_gps));

            return false;
        }

        // Only the GPS provider counts, so network-based location alone fails this check.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            notifyError(context, context.getString(R.string.no_gps));
            return false;
        }

        return true;
    }

    public boolean checkBluetooth(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {
            notifyError(context, context.getString(R.string.no_bt_permission));

            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager)
                context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        // Fails when the device has no bluetooth adapter as well as when bluetooth is switched
        // off.
        if (bluetoothManager == null || bluetoothManager.getAdapter() == null
                || !bluetoothManager.getAdapter().isEnabled()) {
            notifyError(context, context.getString(R.string.no_bt));

            return false;
        }

        return true;
    }

    /**
     * Messages go to the listener when one is set, otherwise to AppHelper.showAlert. That method
     * shows a dialog for an Activity and a toast for any other context.
     */
    private void notifyError(Context context, String msg) {
        if (listener != null) {
            listener.onMessage(msg);
        } else {
            AppHelper.getInstance().showAlert(context, msg);
        }
    }

    public interface MessageListener {
        void onMessage(String message);
    }
}
