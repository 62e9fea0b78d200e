/*
 * Runs a foreground service that posts a notification, and tapping that notification opens
 * MainActivity. On Android O and later it first registers a notification channel whose id is the
 * package name, and the builder reuses that same id. onStartCommand also starts a background
 * thread that loops until onDestroy sets the shared stopped flag. onDestroy then removes the
 * notification.
 */
package com.belvorio.sogood.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.activity.MainActivity;

public class MusicService extends Service {
    /**
     * Written by onDestroy on the main thread and read by the worker thread's loop; volatile makes
     * that write visible to the loop so it can end.
     */
    private volatile boolean stopped;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String CHANNEL_ONE_NAME = "channel one";
        NotificationChannel notificationChannel = null;
        // NotificationChannel exists only on API 26 and later, so channel creation is guarded; on
        // older versions notificationChannel stays null and no channel is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(getPackageName(),
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    notificationChannel);
        }
        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id created above, getPackageName(), so the notification is
            // posted to that channel on O and later.
            builder.setChannelId(getPackageName());
        }
        builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(getString(R.string.app_name)+" " + getString(R.string.is_playing))
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND; // 设置为默认的声音
        // Promotes the service to the foreground under id 111 with this notification;
        // stopForeground in onDestroy takes it down again.
        startForeground(111, notification);

        // Keeps a thread busy until the service is destroyed
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped){

                }
            }
        }).start();
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
        Logger.logInfo("MusicService", "onDestroy: ---->");
        super.onDestroy();
    }
}
