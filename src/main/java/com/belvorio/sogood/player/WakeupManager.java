/*
 * Drives a Baidu speech wake-word engine (event manager type "wp") from a lazily created singleton
 * whose state is all static. On first use, startWakeup creates and registers the engine, then
 * sends wp.start with a keyword file from assets and the app id. The listener built in the
 * constructor reacts to wp.data results. A recognised word either posts a ChooseAction through
 * EventBus or sends a one-byte command over BLE for the answer-call and hang-up labels. The
 * running flag stops repeated starts and stopWakeup clears it; release also unregisters the
 * listener and drops the engine so the next start rebuilds it.
 */
package com.belvorio.sogood.player;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.BleManager;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.base.PicoApplication;
import com.belvorio.sogood.bean.eventbus.ChooseAction;
import com.belvorio.sogood.conversation.ConversationPresenter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WakeupManager {

    private static WakeupManager instance;

    private static String TAG = "WakeupManager";

    public static WakeupManager getInstance() {
        if (instance == null) {
            instance = new WakeupManager();
        }
        return instance;
    }


    private static EventManager eventManager;

    private static boolean enabled = true; //是否开启
    /**
     * True from wp.start until a stop or release; while set, startWakeup returns at once so
     * wp.start is not sent twice.
     */
    private static boolean running = false;

    private static EventListener listener;

    private WakeupManager() {
        listener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                Logger.logInfo(TAG, "wakeListener onevent -->" + name + " " + params);
                if (name.equals("wp.data")) {
                    try {
                        JSONObject json = new JSONObject(params);
                        // Both fields are required; a missing one throws JSONException, which is
                        // caught and only printed.
                        int errorCode = json.getInt("errorCode");
                        String word = json.getString("word");
                        Logger.logInfo(TAG, " wakeup errorCode" + errorCode);
                        if (errorCode == 0) {
                            // This phrase only acts when the file_name string resource matches;
                            // otherwise it falls through to the call-label comparisons.
                            if (word.equals("你好小乐") && PicoApplication.getInstance().getContext().getString(R.string.file_name).equals("ledrive")) {
                                //可以唤醒
                                ConversationPresenter.useLongDelay = true;
                                EventBus.getDefault().post(new ChooseAction(-9));
                            } else if (word.equals(AppConfig.answerCallLabel)) {
                                //接听电话
                                BleManager.getInstance().sendMessage(new byte[]{0x10});
                            } else if (word.equals(AppConfig.hangUpLabel)) {
                                //挂断电话
                                BleManager.getInstance().sendMessage(new byte[]{0x11});
                            }
                        } else {
                            // Any nonzero error code is shown to the user as a toast with the raw
                            // code.
                            AppHelper.getInstance().showToast(PicoApplication.getInstance().getContext(), "error code-->" + errorCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("wp.exit".equals(name)) {

                }
            }
        };
    }

    public synchronized void startWakeup() {
        if (!enabled) return;
        if (running) return;
        running = true;
        if (eventManager == null) {
            initEventManager();
        }
        Logger.logInfo(TAG, "startWakeup  exe");
        Map<String, Object> params = new HashMap<String, Object>();
        String words = "ledrive_wakeup_word.bin";
        params.put("kws-file", "assets:///" + words);
        String appId = PicoApplication.getInstance().getContext().getString(R.string.bd_tts_key);
        params.put("appid", appId);
        String json = new JSONObject(params).toString();
        eventManager.send("wp.start", json, null, 0, 0);
    }

    private void initEventManager() {
        eventManager = EventManagerFactory.create(PicoApplication.getInstance().getContext(), "wp");
        eventManager.registerListener(listener);
    }

    public synchronized void stopWakeup() {
        if (!enabled) return;
        Logger.logInfo(TAG, "stopWakeup  exe");
        if (null != eventManager) {
            // running is cleared only when an engine exists, so a later startWakeup resends
            // wp.start on the same engine without recreating it.
            running = false;
            eventManager.send("wp.stop", null, null, 0, 0);
        }
    }

    public void release() {
        if (null != eventManager) {
            running = false;
            eventManager.send("wp.stop", null, null, 0, 0);
            eventManager.unregisterListener(listener);
            // Nulling the engine makes the next startWakeup create and register a fresh one via
            // initEventManager.
            eventManager = null;
        }
    }

}
