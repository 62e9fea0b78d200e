/*
 * Application entry that keeps a static reference to itself and sets up audio and telephony
 * services on the main thread. A worker thread then starts analytics, the connection manager and
 * the speech helper, and registers one broadcast receiver. That receiver turns Bluetooth SCO audio
 * changes, phone call state changes and minute ticks into calls on three single-slot listeners
 * that screens install through the setters; each setter replaces the previous listener, and null
 * disables it. SCO changes also switch the speakerphone and audio mode before the listener hears
 * of them. releaseResources unregisters the receiver and releases the audio, agent and speech
 * objects.
 */
package com.belvorio.sogood.base;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.belvorio.common.device.AppContextHolder;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.player.AudioPlayer;
import com.belvorio.sogood.player.ConnectionManager;
import com.belvorio.sogood.player.SpeechHelper;
import com.umeng.commonsdk.UMConfigure;

/**
 * 应用程序入口
 */
public class PicoApplication extends AppContextHolder {


    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static PicoApplication instance;
    private Context appContext;
    private BroadcastReceiver stateReceiver;
    private CallStateListener callStateListener;
    private TimeTickListener timeTickListener;
    private ScoStateListener scoListener;
    private static TelephonyManager telephonyManager;

    public void setScoListener(ScoStateListener scoListener) {
        this.scoListener = scoListener;
    }

    public void setCallStateListener(CallStateListener callStateListener) {
        this.callStateListener = callStateListener;
    }

    public void setTimeTickListener(TimeTickListener timeTickListener) {
        this.timeTickListener = timeTickListener;
    }

    public static PicoApplication getInstance() {
        return instance;
    }

    private AudioManager audioManager;
    private Handler handler;

    /**
     * 实例化
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the services and the worker thread start, so getInstance is non-null for
        // everything that follows.
        instance = this;

        appContext = getApplicationContext();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        SDKInitializer.initialize(getApplicationContext());

        // Registration happens on this thread, so no broadcast is handled until it finishes; the
        // receiver's callbacks are still delivered on the main thread, as registerReceiver does
        // when no Handler is given.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UMConfigure.init(appContext, 1, null);
                ConnectionManager.getInstance().init();
                registerStateReceiver();
                SpeechHelper.getInstance();
            }
        }).start();

    }



    private void registerStateReceiver(){
        // The null check stops a second registration; releaseResources clears the field after
        // unregistering.
        if(stateReceiver == null){
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);  // 监听SCO连接状态
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, so
            // it cannot arrive through a manifest receiver.
            filter.addAction(Intent.ACTION_TIME_TICK);

            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (!TextUtils.isEmpty(action)) {
                        if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                            // The default 0 equals SCO_AUDIO_STATE_DISCONNECTED, so an intent
                            // without the extra is handled as a disconnect; other states, such as
                            // connecting or error, match neither branch.
                            int extra = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                            Logger.logInfo("dev_log", "onReceive: ----收到SCO变化--->" + extra);
                            if (extra == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                                if (audioManager != null) {
                                    audioManager.setSpeakerphoneOn(false);
                                    // Before API 23 the communication mode is used while SCO is
                                    // up, and from 23 on the normal mode; in both cases the
                                    // speakerphone is switched off first.
                                    audioManager.setMode(Build.VERSION.SDK_INT < 23 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
                                }
                                // Listeners receive 1 for connected and 2 for disconnected, not
                                // the AudioManager constants.
                                if (scoListener != null) scoListener.onScoStateChanged(1);
                            } else if (extra == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                                if (audioManager != null) {
                                    audioManager.setMode(AudioManager.MODE_NORMAL);
                                    audioManager.setSpeakerphoneOn(true);
                                }
                                if (scoListener != null) scoListener.onScoStateChanged(2);
                            }

                        } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                            Logger.logInfo("dev_log", "onReceive: --acl state-->");
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (device != null) {
                                Logger.logInfo("dev_log", "onReceive: --device name-->" + device.getName());
                            }
                        } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                            // 监听电话状态是否发生变化
                            int state = telephonyManager.getCallState();
                            Logger.logInfo("dev_log", "onReceive: ---电话状态-->" + state);
                            if (callStateListener != null)
                                callStateListener.onCallStateChanged(state);
                        } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                            if (timeTickListener != null) {
                                timeTickListener.onTick();
                            }
                        }

                    }
                }
            };

            // 注册广播
            registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void releaseResources() {
        super.releaseResources();

        if (stateReceiver != null) {
            // Unregistering a receiver that is not registered throws, so the field is nulled; this
            // also lets registerStateReceiver register again.
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }

        AudioPlayer.getInstance().release();
        AiuiController.getInstance().destroyAgent();
        SpeechHelper.getInstance().release();
    }


    public interface CallStateListener {

        void onCallStateChanged(int state);
    }

    public interface ScoStateListener {

        void onScoStateChanged(int state);
    }

    public interface TimeTickListener {

        void onTick();
    }


    /**
     * AppConfig's static initializer reads a string through this, so AppConfig must not be loaded
     * before onCreate has set the instance and this context.
     */
    public Context getContext(){
        return appContext;
    }
}
