// Stand-in for iFlytek's AIUI SDK agent (not served; no cloud semantics here). A wake-up
// (msgType 7) answers with a wake-up event (4). A text write (msgType 2 with data_type=text)
// answers with a result event (1) whose NLP content is {"intent":{"text":<the text>}}: info
// {"data":[{"params":{"sub":"nlp"},"content":[{"cnt_id":"0"}]}]} and the UTF-8 payload in data
// under "0". Audio is not recognised, so audio writes get no answer. Events are posted to the
// main looper.
package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class AIUIAgent {

    private static final Charset UTF8 = Charset.forName("utf-8");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AIUIListener listener;

    private AIUIAgent(AIUIListener listener) {
        this.listener = listener;
    }

    /**
     * params (the app's aiui config text) is not read: the stand-in has no settings.
     */
    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        return new AIUIAgent(listener);
    }

    public void sendMessage(AIUIMessage message) {
        if (message.msgType == 7) {
            report(new AIUIEvent(4, 0, "", null));
        } else if (message.msgType == 2 && ("," + message.params + ",").contains(",data_type=text,")) {
            String text = new String(message.data, UTF8);
            Bundle data = new Bundle();
            data.putByteArray("0", ("{\"intent\":{\"text\":" + JSONObject.quote(text) + "}}").getBytes(UTF8));
            report(new AIUIEvent(1, 0,
                    "{\"data\":[{\"params\":{\"sub\":\"nlp\"},\"content\":[{\"cnt_id\":\"0\"}]}]}", data));
        }
    }

    /**
     * Events still queued are dropped and no more are sent.
     */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void report(final AIUIEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        });
    }
}
