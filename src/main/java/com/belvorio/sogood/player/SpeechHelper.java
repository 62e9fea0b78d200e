/*
 * Wraps the Baidu SpeechSynthesizer in online mode and sends its playback events to one
 * replaceable SpeechCallback. The constructor builds the listener and configures the synthesizer
 * with the app id, API key and secret from resources. getInstance builds a new helper when none
 * exists or when release has set the static synthesizer to null, so the first call after release
 * initializes again. speak attaches the listener each time before speaking. pause, resume, stop
 * and release do nothing while the synthesizer is null.
 */
package com.belvorio.sogood.player;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.PicoApplication;

public class SpeechHelper {

    private final String tag = getClass().getName();

    private static SpeechHelper instance;

    /**
     * Replaced each time a helper is constructed. Its events reach the callback of the helper that
     * created it.
     */
    private static SpeechSynthesizerListener listener;

    private static SpeechSynthesizer synthesizer;

    /**
     * Not carried over when getInstance builds a new helper after release, so setCallback must be
     * called again on the new instance.
     */
    private SpeechCallback callback;

    public interface SpeechCallback {

        void onSpeechStart();

        void onSpeechProgress(int progress);

        void onSpeechFinish();

        void onError();

    }

    public void setCallback(SpeechCallback callback) {
        this.callback = callback;
    }

    private SpeechHelper() {
        synthesizer = SpeechSynthesizer.getInstance();
        // Speech start, progress, finish and error go to the current callback. Synthesis events
        // are only logged.
        listener = new SpeechSynthesizerListener() {

            @Override
            public void onSynthesizeStart(String utteranceId) {
                Logger.logInfo(tag, "onSynthesizeStart: ---->");
            }

            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress) {

            }

            @Override
            public void onSynthesizeFinish(String utteranceId) {
                Logger.logInfo(tag, "onSynthesizeFinish: ----->");
            }

            @Override
            public void onSpeechStart(String utteranceId) {
                Logger.logInfo(tag, "onSpeechStart: ---exe-->");
                if (null != callback) {
                    callback.onSpeechStart();
                }
            }

            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {
                if (null != callback) {
                    callback.onSpeechProgress(progress);
                }
            }

            @Override
            public void onSpeechFinish(String utteranceId) {
                Logger.logInfo(tag, "onSpeechFinish: ---exe-->");
                if (null != callback) {
                    callback.onSpeechFinish();
                }
            }

            @Override
            public void onError(String utteranceId, SpeechError speechError) {
                Logger.logInfo(tag, "onError: --TTS 失败-->" + speechError.code + " reason "+speechError.description);
                if (null != callback) {
                    callback.onError();
                }
            }
        };
        initSynthesizer();
    }

    public static SpeechHelper getInstance() {
        // For example, after release() sets synthesizer to null, the next call here builds a fresh
        // helper and runs initSynthesizer again.
        if (null == instance || null == synthesizer) {
            instance = new SpeechHelper();
        }
        return instance;
    }

    private void initSynthesizer() {
        synthesizer.setContext(PicoApplication.getInstance().getContext());
        synthesizer.setAppId(PicoApplication.getInstance().getContext().getString(R.string.bd_tts_key));
        synthesizer.setApiKey(PicoApplication.getInstance().getContext().getString(R.string.bd_tts_api_key), PicoApplication.getInstance().getContext().getString(R.string.bd_tts_secret_key));
        // initTts is called only after the context, app id and keys have been set.
        synthesizer.initTts(TtsMode.ONLINE);

    }


    public void pauseSpeech() {
        if (null != synthesizer) {
            synthesizer.pause();
        }
    }

    public void resumeSpeech() {
        if (null != synthesizer) {
            synthesizer.resume();
        }
    }

    public void stopSpeech() {
        if (null != synthesizer) {
            synthesizer.stop();
        }
    }

    /**
     * After this runs, speak and the other controls do nothing until getInstance builds a new
     * helper.
     */
    public void release() {
        if (null != synthesizer) {
            synthesizer.release();
            synthesizer = null;
        }
    }

    public void speak(String text) {
        if (null != synthesizer) {
            // The listener is attached again before every utterance, so events always go to this
            // class's listener.
            synthesizer.setSpeechSynthesizerListener(listener);
            synthesizer.speak(text);
        }
    }

}
