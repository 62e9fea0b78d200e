/*
 * Drives a single Baidu LocationClient that delivers location fixes to a LocationCallback. The
 * client and its listener are built once, when the first getInstance call runs the constructor.
 * startLocation checks permission, stores the callback and autoStop flag in static fields, and
 * then starts or restarts the client. Each fix sets located, resets the retry count, forwards
 * latitude, longitude, city and address, and stops the client when autoStop was set. With autoStop
 * on, a 5-second timer starts location again if no fix has come in, and calls onFailure after five
 * such retries.
 */
package com.belvorio.sogood.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.base.PicoApplication;

public class LocationHelper {

    private LocationManager locationManager;
    /**
     * These static fields are shared between startLocation and the listener, so only the callback
     * from the latest startLocation call receives fixes.
     */
    private static boolean stopAfterFix;
    /**
     * Counts attempts that timed out. It resets to 0 on any fix and after the final onFailure.
     */
    private static int retryCount;
    private static BDAbstractLocationListener locationListener;
    private static LocationCallback callback;
    private static LocationClient locationClient;
    private static LocationHelper instance;
    private LocationHelper() {
        initLocationClient(PicoApplication.getInstance().getContext());
    }

    private static boolean located = false;

    public void startLocation(final Context context, final LocationCallback callbackParam, final boolean autoStop) {

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // first check the permission state
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            // Either fine or coarse permission is enough. If neither is granted, onFailure is
            // called at once and no timer or retry is scheduled.
            if (null != callbackParam) {
                callbackParam.onFailure();
            }
            return;
        }
        LocationHelper.stopAfterFix = autoStop;
        LocationHelper.callback = callbackParam;
        Logger.logInfo("LocationUtil", "startBaiduLocationListener: --准备定位2-->");

        // A client that is already running is restarted instead of being started a second time.
        if (locationClient.isStarted()) {
            locationClient.restart();
        } else {
            locationClient.start();
        }

        // The flag is cleared only after the client is started. The timer below reads it to decide
        // whether this attempt got a fix.
        located = false;
        if (autoStop) {
            // 5秒后定位失败
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!located) {
                        if (null != callbackParam) {
                            if (retryCount == 5) {
                                callbackParam.onFailure();
                                retryCount = 0;
                            } else {
                                retryCount ++;
                                LocationHelper.this.startLocation(context, callbackParam, autoStop);
                            }
                        }
                    }
                }
            }, 5000);
        }
    }

    /**
     * Created lazily. The first call also builds and configures the location client with the
     * application context.
     */
    public static LocationHelper getInstance() {
        if (null == instance) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Asks for bd09ll coordinates with a scan span of 2000 ms, in high-accuracy mode with GPS, and
     * with the address included, which supplies the city and address strings. Because the scan
     * span is periodic, fixes keep arriving until the client is stopped when autoStop is off.
     */
    private void initLocationClient(Context context) {
        locationClient = new LocationClient(context);
        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置定位模式 高精度，低功耗， 仅设备
        // 定位时间间隔
        option.setScanSpan(2000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setPriority(1);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        locationListener = new BDAbstractLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
                //以下只列举部分获取经纬度相关（常用）的结果信息
                double latitude = location.getLatitude();    //获取纬度信息
                double longitude = location.getLongitude();    //获取经度信息
                String city = location.getCity();
                Logger.logInfo("LocationUtil", "startBaiduLocationListener: --收到定位-->"+latitude+"\n--->"+longitude);
                located = true;
                retryCount = 0;
                if (null != callback) {
                    callback.onLocation(latitude, longitude, city, location.getAddrStr());
                }
                if (stopAfterFix) {
                    locationClient.stop();
                    Logger.logInfo("LocationUtil", "onReceiveLocation: ---暂停定位-->");
                }
            }
        };
        locationClient.registerLocationListener(locationListener);
    }

    /**
     * An abstract class with empty default methods, so callers override only the events they need.
     */
    public abstract static class LocationCallback {
        public void onLocation(double latitude, double longitude, String city, String address) {

        }
        public void onFailure() {

        }
    }
}
