// Stand-in for Baidu speech's wake-up SDK (not served; it hears no audio, so it detects no word
// by itself). The "wp" engine starts on "wp.start" and on "wp.stop" stops and reports "wp.exit"
// to its listeners on the main looper.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    /**
     * Context and name are ignored: every call gives a new wake-up engine, though in Baidu's
     * speech SDK the name picks the engine, such as "wp" or "asr".
     */
    public static EventManager create(Context context, String name) {
        return new WakeupEngine();
    }

    private static class WakeupEngine implements EventManager {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private boolean running;

        @Override
        public synchronized void send(String name, String params, byte[] data, int offset, int length) {
            if ("wp.start".equals(name)) {
                running = true;
            } else if ("wp.stop".equals(name) && running) {
                running = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : listeners) {
                            listener.onEvent("wp.exit", null, null, 0, 0);
                        }
                    }
                });
            }
        }

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }
    }
}
