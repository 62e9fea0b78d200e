// Stand-in for iFlytek's location SDK (not served): the fix comes from Android's LocationManager
// (last known network fix, else GPS) and is posted to the main looper as a NetLocResult. With no
// fix the listener is not called.
package com.iflytek.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.location.result.NetLocResult;

public class PosLocator {

    private static PosLocator instance;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PosLocator(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized PosLocator getInstance(Context context) {
        if (instance == null) {
            instance = new PosLocator(context);
        }
        return instance;
    }

    /**
     * type is not read: the stand-in has one kind of fix.
     */
    public void asyncGetLocation(int type, final LocationListener listener) {
        Location fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (fix == null) {
            fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (fix != null) {
            final NetLocResult result = new NetLocResult(fix.getLatitude(), fix.getLongitude());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
        }
    }
}
