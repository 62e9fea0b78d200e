package com.belvorio.sogood.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;

import com.belvorio.common.device.Logger;

/**
 * Continuously records audio and notifies the {@link VoiceRecorder.RecorderCallback} when voice (or any
 * sound) is heard.
 *
 * <p>The recorded audio format is always {@link AudioFormat#ENCODING_PCM_16BIT}
 * and {@link AudioFormat#CHANNEL_IN_MONO}.</p>
 */
public class VoiceRecorder {

    private static final int[] SAMPLE_RATES = {16000, 11025, 22050, 44100};

    /**
     * Sample rate used for recording.
     */
    public static int SAMPLE_RATE = 16000;

    /**
     * recorder and buffer are only touched while holding lock, so stop() cannot release the
     * recorder in the middle of a read.
     */
    private AudioRecord recorder;

    private Thread thread;

    private byte[] buffer;

    private final Object lock = new Object();

    private final RecorderCallback callback;

    /**
     * Long.MAX_VALUE means no utterance is in progress. Any other value is the time of the last
     * voiced chunk.
     */
    private long lastVoiceMillis = Long.MAX_VALUE;

    private long speechStartMillis;

    public VoiceRecorder(@NonNull RecorderCallback callback) {
        this.callback = callback;
    }

    /**
     * Start to record audio, stopping any recording in progress first.
     */
    public void start() {
        // Stopping first guarantees a single recorder and recording thread. It also ends any open
        // utterance with onSpeechEnd.
        stop();
        synchronized (lock) {
            recorder = openRecorder();
            if (recorder == null) {
                // Thrown when AudioRecord does not reach STATE_INITIALIZED at the current
                // SAMPLE_RATE.
                throw new RuntimeException("Cannot instantiate VoiceRecorder");
            }
            Logger.logInfo("VoiceRecorder","-- about 2 start---> exe1");
            recorder.startRecording();
            thread = new Thread(new RecordingTask());
            Logger.logInfo("VoiceRecorder","-- about 2 start---> exe2");
            thread.start();
        }
    }

    /**
     * Stop recording audio.
     */
    public void stop() {
        // On stop, onSpeechEnd fires here, before the recorder is released.
        endUtterance();
        if (thread != null) {
            thread.interrupt();
            thread = null;
            Logger.logInfo("VoiceRecorder","stop: --停止处理声音-->");
        }
        synchronized (lock) {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
                Logger.logInfo("VoiceRecorder","stop: --释放录音资源-->");
            }
            // Nulling the buffer makes any loop iteration that still gets the lock skip reading
            // from the released recorder.
            buffer = null;
        }
    }

    /**
     * 立即结束说话
     */
    public void endUtterance() {
        // Under the recording thread's lock, so the end fires once and never inside a chunk.
        synchronized (lock) {
            if (lastVoiceMillis != Long.MAX_VALUE) {
                lastVoiceMillis = Long.MAX_VALUE;
                callback.onSpeechEnd();
            }
        }
    }

    /**
     * Creates a new {@link AudioRecord}.
     *
     * @return A newly created {@link AudioRecord}, or null if it cannot be created
     */
    private AudioRecord openRecorder() {
        // SAMPLE_RATE is read on every open, so changing it takes effect on the next start().
        final int sizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, sizeInBytes);
        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            buffer = new byte[sizeInBytes];
            return recorder;
        }
        recorder.release();
        return null;
    }

    private class RecordingTask implements Runnable {
        @Override
        public void run() {
            // Callbacks run on this thread while lock is held, so a stop() from another thread
            // blocks until the current callback returns.
            while (true) {
                synchronized (lock) {
                    if (Thread.currentThread().isInterrupted()) {   //********************录音线程中断
                        break;
                    }
                    if (buffer != null) {
                        final int size = recorder.read(buffer, 0, buffer.length);
                        final long now = System.currentTimeMillis();
                        final int level = measureLevel(buffer, size);
                        // Chunks before the first voiced one are dropped. Once an utterance is
                        // open, quiet chunks are still forwarded with level 0.
                        if (level > 0) {
                            if (lastVoiceMillis == Long.MAX_VALUE) {   //说了第一个字
                                speechStartMillis = now;   //记录开始说话时间
                                callback.onSpeechStart();
                            }
                            // Level is 0-10 here and is passed on scaled to 0-100.
                            callback.onAudio(buffer, size, level * 10);//*****************回调处理数据类
                            lastVoiceMillis = now;
                            // An utterance lasts at most 30 s from its first voiced chunk, even
                            // without a pause. The next voiced chunk opens a new utterance.
                            if (now - speechStartMillis > 30 * 1000) {   //录音时间超过30s 会自动结束说话,方法体保持与下同
                                resetUtterance();
                            }
                        } else if (lastVoiceMillis != Long.MAX_VALUE) { //第一个字已经说完且处于说话状态的声音级别 静态时长
                            callback.onAudio(buffer, size, level * 10);//*******************仍然回调处理静态数据类
                            // 3 s without a voiced chunk ends the utterance.
                            if (now - lastVoiceMillis > 3000) {   //静音超过3s会自动结束说话
                                resetUtterance();
                            }
                        }
                    }
                }
            }
        }

        private void resetUtterance(){   //结束说话方法体
            lastVoiceMillis = Long.MAX_VALUE;
            callback.onSpeechEnd();
        }

        /**
         * Reads 16-bit little-endian samples as |high byte| * 256 + |low byte|. For the first
         * sample above 1500 (not the loudest one) it returns value / 1500, capped at 10: high 0x10
         * with low 0 gives 4096, which returns 2. Returns 0 when no sample exceeds 1500 or size is
         * not positive. An odd trailing byte is ignored.
         */
        private int measureLevel(byte[] buffer, int sizeInBytes) {
            int maxLevel = 0;
            for (int i = 0; i < sizeInBytes - 1; i += 2) {
                int level = buffer[i + 1];
                if (level < 0) {
                    level = level * -1;
                }
                level = (level << 8) + Math.abs(buffer[i]);
                if (level > 1500) {
                    maxLevel = level / 1500;
                    if (maxLevel <= 10) {
                        return maxLevel;
                    } else {
                        return 10;
                    }
                }
            }
            return 0;
        }
    }


    /**
     * Callback for audio recording.
     */
    public static abstract class RecorderCallback {

        /**
         * Called when the recorder starts hearing voice.
         */
        public void onSpeechStart() {
        }

        /**
         * Called when the recorder is hearing voice.
         *
         * @param data  The audio data in {@link AudioFormat#ENCODING_PCM_16BIT}.
         * @param size  The size of the actual data in {@code data}.
         * @param level The sound level of current audio
         */
        public void onAudio(byte[] data, int size, int level) {
        }

        /**
         * Called when the recorder stops hearing voice.
         */
        public void onSpeechEnd() {
        }

    }

}
