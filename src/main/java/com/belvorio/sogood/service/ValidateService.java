/*
 * Bound service that, once startValidation is called, checks the connected device every five
 * minutes through DeviceBinder while a user id is set. A success marks the device available in
 * PreferenceStore and stops the timer. The seventh failure since the last reset clears the stored
 * device id, stops the timer and posts an ACTION_DEVICE_INVALID ScheduleAction on EventBus.
 * Clients in the same process reach the instance through LocalBinder, and unbinding stops
 * validation.
 */
package com.belvorio.sogood.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belvorio.common.device.BleManager;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.bean.eventbus.ScheduleAction;
import com.belvorio.sogood.player.DeviceBinder;
import com.belvorio.sogood.player.PreferenceStore;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ValidateService extends Service {
    private LocalBinder binder = new LocalBinder();
    private Timer timer;
    private TimerTask validateTask;
    /**
     * Static, so the count is shared by all instances and outlives a single service instance in
     * the process; it is reset to zero on success or once the limit is hit.
     */
    private static int failureCount;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets a client in the same process get the service object directly from the IBinder returned
     * by onBind.
     */
    public class LocalBinder extends Binder {
        public ValidateService getService(){
            return ValidateService.this;
        }
    }

    public void startValidation() {
        // The null check makes repeated calls do nothing while a timer is running, so only one
        // task is ever scheduled at a time.
        if (timer == null) {
            timer = new Timer();
            // 60 * 5 * 1000 = 300000 ms, five minutes between checks.
            int interval = 60 * 5 * 1000;
            validateTask = new TimerTask() {
                @Override
                public void run() {
                    // With no user id the round is skipped; the timer keeps firing and
                    // failureCount is left unchanged.
                    if (!TextUtils.isEmpty(DeviceBinder.getInstance().getUserId())) {
                        String deviceId = BleManager.getInstance().getTargetAddress();
                        // Strips colons and lowercases the address, e.g. AA:BB:CC:DD:EE:FF becomes
                        // aabbccddeeff.
                        deviceId = deviceId.replace(":", "").toLowerCase();
                        Logger.logInfo("ValidateService", "onConnectStateChanged: --准备请求-->");
                        DeviceBinder.getInstance().verifyDevice(ValidateService.this, deviceId, null, new DeviceBinder.ResultCallback() {
                            @Override
                            public void onSuccess(String deviceId) {
                                failureCount = 0;
                                stopValidation();
                                PreferenceStore.getInstance().setAvailable(ValidateService.this, deviceId);
                            }

                            @Override
                            public void onFailure(String error) {
                                failureCount++;
                                // Trips on the seventh failure: the counter goes 1 to 7 and only 7
                                // exceeds 6. Resetting it lets a later validation start counting
                                // from zero.
                                if (failureCount>6) {
                                    failureCount = 0;
                                    stopValidation();
                                    PreferenceStore.getInstance().setDeviceId((Context) ValidateService.this, (String) null);
                                    EventBus.getDefault().post(new ScheduleAction("ACTION_DEVICE_INVALID"));
                                }
                            }
                        });
                    }
                }
            };
            // A delay of 0 runs the first check immediately, then again every interval.
            timer.schedule(validateTask, 0, interval);
        }
    }

    /**
     * Does nothing when no timer exists. Both references are cleared so a later startValidation
     * passes its null check and builds a new timer.
     */
    public void stopValidation() {
        if (timer != null) {
            timer.cancel();
            validateTask.cancel();
            timer = null;
            validateTask = null;
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the periodic check when a client unbinds, so the timer does not keep running after
        // the binding ends.
        stopValidation();
        return super.onUnbind(intent);
    }
}
