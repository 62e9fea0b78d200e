/*
 * Tests the rules VoiceRecorder applies to raw audio by feeding it fixed chunks of 16-bit samples
 * through ShadowAudioRecord. The first test checks the level passed to onAudio for each chunk. The
 * second checks that stopping while a chunk is being handled still ends the utterance exactly
 * once, as the last event.
 */
package com.belvorio.sogood;

import com.belvorio.sogood.player.VoiceRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderRulesTest {

    @Test
    public void levelIsTheFirstLoudSampleOver1500CappedAt10() throws Exception {
        // Little-endian samples per chunk; the recorder reports level * 10.
        final byte[][] chunks = {
                {0, 0, (byte) 0xDC, 0x05},        // 1500: silence before speech, dropped
                {0, 0x10, 0, 0},                  // 4096 -> 2
                {0, 0x08, 0, 0x70},               // 2048 first -> 1, though 0x7000 is louder
                {0, (byte) 0x80},                 // high byte -128 read as 128 -> 21, capped 10
                {(byte) 0xFF, (byte) 0xF5}};      // -11 high, -1 low: 11 * 256 + 1 = 2817 -> 1
        final AtomicInteger next = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int i = next.getAndIncrement();
                // This last read ends the source. Its callback reports level 0, and it moves next
                // past the chunk count, which ends the polling loop below.
                if (i >= chunks.length) {   // then nothing: silence after speech, level 0
                    Thread.currentThread().interrupt();
                    return 0;
                }
                System.arraycopy(chunks[i], 0, data, offset, chunks[i].length);
                return chunks[i].length;
            }
        });
        final List<Integer> levels = new ArrayList<>();
        VoiceRecorder recorder = new VoiceRecorder(new VoiceRecorder.RecorderCallback() {
            @Override
            public void onAudio(byte[] data, int size, int level) {
                levels.add(level);
            }
        });
        recorder.start();
        // Polls up to 100 times, 20 ms apart, until a read past the last chunk has happened, that
        // is, until next reaches 6.
        for (int i = 0; i < 100 && next.get() <= chunks.length; i++) {
            Thread.sleep(20);
        }
        recorder.stop();
        // The expected values fit this rule: the sample divided by 1500, rounded down, capped at
        // 10, then times 10. So 4096 gives 2 and then 20, 2048 gives 1 and then 10, and 32768
        // gives 21, which is capped to 10 and reported as 100.
        assertEquals(Arrays.asList(20, 10, 100, 10, 0), levels);
    }

    @Test
    public void stopDuringAChunkEndsTheUtteranceOnce() throws Exception {
        final AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (reads.getAndIncrement() < 2) {   // two voiced chunks (4096 -> 2), then silence
                    data[offset] = 0;
                    data[offset + 1] = 0x10;
                    return 2;
                }
                Thread.currentThread().interrupt();
                return 0;
            }
        });
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch secondChunk = new CountDownLatch(1);
        VoiceRecorder recorder = new VoiceRecorder(new VoiceRecorder.RecorderCallback() {
            @Override
            public void onAudio(byte[] data, int size, int level) {
                // reads equals 2 only while the second voiced chunk is being handled. Sleeping 300
                // ms there holds the recorder thread while the test calls stop.
                if (reads.get() == 2) {   // the user stops while this chunk is being handled
                    secondChunk.countDown();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                events.add("audio");
            }

            @Override
            public void onSpeechEnd() {
                events.add("end");
            }
        });
        recorder.start();
        // Waits at most 5 s for the second chunk, so that stop lands inside its handling.
        secondChunk.await(5, TimeUnit.SECONDS);
        recorder.stop();
        // Stop and the silence after it must not each end the utterance, and no audio may follow
        // the end. The assertion message lists the events on failure.
        assertEquals(events.toString(), 1, Collections.frequency(events, "end"));
        assertEquals(events.toString(), "end", events.get(events.size() - 1));
    }
}
