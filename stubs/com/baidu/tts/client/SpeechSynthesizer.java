// Stand-in for Baidu TTS's SpeechSynthesizer (not served; no sound is made). Utterances are
// queued and "spoken" one after another on the main looper: for each the listener hears
// onSynthesizeStart, onSynthesizeFinish, onSpeechStart, onSpeechProgressChanged (the whole text)
// and then, in a later message, onSpeechFinish. pause holds the queue, resume goes on, stop
// empties it.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class SpeechSynthesizer {

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** {utteranceId, text}; the head is the one being spoken. */
    private final LinkedList<String[]> queue = new LinkedList<>();
    private Context context;
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode ttsMode;
    private SpeechSynthesizerListener listener;
    private int nextId;
    /** The next step of the head utterance, null while idle. */
    private Runnable pending;
    private boolean paused;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /**
     * Stored only, and like setAppId and setApiKey it always answers 0: nothing here reads the
     * context, app id or keys.
     */
    public int setContext(Context context) {
        this.context = context;
        return 0;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    /**
     * Always succeeds (0): the stand-in checks no key.
     */
    public int initTts(TtsMode ttsMode) {
        this.ttsMode = ttsMode;
        return 0;
    }

    public synchronized int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public synchronized int speak(String text) {
        queue.add(new String[]{String.valueOf(nextId++), text});
        if (pending == null) {
            speakHead();
        }
        return 0;
    }

    public synchronized int pause() {
        paused = true;
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public synchronized int resume() {
        paused = false;
        if (pending != null) {
            handler.post(pending);
        }
        return 0;
    }

    public synchronized int stop() {
        queue.clear();
        pending = null;
        paused = false;
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public synchronized void release() {
        stop();
        listener = null;
        instance = null;
    }

    private void speakHead() {
        final String[] utterance = queue.peek();
        if (utterance == null) {
            pending = null;
            return;
        }
        step(new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    if (queue.peek() != utterance) {
                        return; // stopped meanwhile
                    }
                    // onSynthesizeDataArrived and onError are never called, since no audio is made
                    // and nothing can fail, whereas Baidu's synthesizer hands audio chunks to
                    // onSynthesizeDataArrived while it synthesizes.
                    if (listener != null) {
                        listener.onSynthesizeStart(utterance[0]);
                        listener.onSynthesizeFinish(utterance[0]);
                        listener.onSpeechStart(utterance[0]);
                        listener.onSpeechProgressChanged(utterance[0], utterance[1].length());
                    }
                    if (queue.peek() != utterance) {
                        return; // stopped by the listener
                    }
                    step(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (SpeechSynthesizer.this) {
                                if (queue.peek() != utterance) {
                                    return; // stopped meanwhile
                                }
                                queue.poll();
                                pending = null;
                                if (listener != null) {
                                    listener.onSpeechFinish(utterance[0]);
                                }
                                if (pending == null) {
                                    speakHead(); // unless the listener's speak started it
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void step(Runnable next) {
        pending = next;
        if (!paused) {
            handler.post(next);
        }
    }
}
