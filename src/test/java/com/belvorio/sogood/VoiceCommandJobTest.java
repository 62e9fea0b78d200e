/*
 * Exercises MainActivity's voice command flow under Robolectric: the mic key, recording from
 * simulated audio, the thinking state, the spoken reply, refusals of the mic button and the
 * splitting of long replies for speech. The static helpers launchVoice, say, deliver and state are
 * shared with other test classes. launchVoice must run first: it resets speech, answers
 * permissions, connects the device and waits for the agent. It then installs record's hooks, which
 * fill the static lists spoken, statesWhenSpoken and sounds that the assertions read.
 */
package com.belvorio.sogood;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.belvorio.common.device.AppHelper;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.conversation.ConversationPresenter;
import com.belvorio.sogood.player.PreferenceStore;
import com.belvorio.sogood.player.SpeechHelper;
import com.belvorio.sogood.view.WaveBars;
import com.iflytek.aiui.AIUIEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandJobTest {

    /**
     * Holds the text at the head of the synthesizer queue each time speech starts, in order.
     */
    static final List<String> spoken = new ArrayList<>();
    /**
     * Holds the mic state at each of those starts, so index i here matches index i of spoken.
     */
    static final List<String> statesWhenSpoken = new ArrayList<>();
    /**
     * Holds every data source a MediaPlayer loaded, so a test can tell which prompt sound played.
     */
    static final List<DataSource> sounds = new ArrayList<>();

    /** TTS without an earlier test's queue; permissions answered, id+key stored, device connected, agent created; speech and prompt sounds recorded. */
    static MainActivity launchVoice() throws Exception {
        SpeechHelper.getInstance().release();
        MainActivity activity = TestSupport.launch();
        answerPermissions(activity, true);
        // Clearing the static agent first makes the await below see the agent created by this
        // connect, not one left over from an earlier test.
        AiuiController.getInstance().setAgent(null);
        TestSupport.connectVoice(activity);
        TestSupport.await(() -> ReflectionHelpers.getStaticField(AiuiController.class, "agent") != null);
        // record clears the three lists, so nothing produced during launch stays in them.
        record(activity);
        return activity;
    }

    /**
     * Answers the activity's latest permission request with request code 11, either all granted
     * (0) or all denied (-1). These are Android's PERMISSION_GRANTED and PERMISSION_DENIED values.
     * On grant the permissions are also granted in the shadow application, so later permission
     * checks agree with the answer. The activity must already have asked, or there is no request
     * to read.
     */
    static void answerPermissions(MainActivity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? 0 : -1);
        activity.onRequestPermissionsResult(11, request.requestedPermissions, results);
    }

    /** What the TTS engine starts to speak (its queue head) and the mic state then; the prompt sounds loaded. */
    private static void record(final MainActivity activity) {
        spoken.clear();
        statesWhenSpoken.clear();
        sounds.clear();
        // Asset descriptors are named by their start offset, so sound() can build an equal data
        // source for a given asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            // Each loaded sound reports a 300 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        // This replaces SpeechHelper's callback and forwards every event to the activity, so the
        // activity still reacts to speech while the speech is being recorded.
        SpeechHelper.getInstance().setCallback(new SpeechHelper.SpeechCallback() {
            @Override
            public void onSpeechStart() {
                LinkedList<String[]> queue = ReflectionHelpers.getField(SpeechSynthesizer.getInstance(), "queue");
                // Element 1 of the queue head is the text being spoken, which the assertions on
                // spoken rely on.
                spoken.add(queue.peek()[1]);
                statesWhenSpoken.add(state(activity));
                activity.onSpeechStart();
            }

            @Override
            public void onSpeechProgress(int progress) {
                activity.onSpeechProgress(progress);
            }

            @Override
            public void onSpeechFinish() {
                activity.onSpeechFinish();
            }

            @Override
            public void onError() {
                activity.onError();
            }
        });
    }

    static DataSource sound(String asset) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opens the asset only to learn its offset, which gives the same asset@offset key the
        // transform produced, so sounds.contains matches it.
        return DataSource.toDataSource("asset@" + app.getAssets().openFd(asset).getStartOffset());
    }

    /** The agent understood this text (the stand-in answers a text write with {"intent":{"text":…}}). */
    static void say(String text) {
        AiuiController.getInstance().sendText(text);
        // Idling 400 ms of main looper time lets the reply be handled and its speech start before
        // the caller asserts.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** The result event the agent delivers for this NLP intent, built as the stand-in builds its own. */
    static void deliver(String intent) {
        Bundle data = new Bundle();
        // The payload key "0" must equal the cnt_id in the event's description, and sub nlp marks
        // the event as an understanding result.
        data.putByteArray("0", ("{\"intent\":" + intent + "}").getBytes(StandardCharsets.UTF_8));
        AiuiController.getInstance().createListener().onEvent(new AIUIEvent(1, 0,
                "{\"data\":[{\"params\":{\"sub\":\"nlp\"},\"content\":[{\"cnt_id\":\"0\"}]}]}", data));
        ShadowLooper.idleMainLooper();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String state(MainActivity activity) {
        // The activity keeps its mic state in the content description of img_mic, and the tests
        // compare it with the mic_* strings.
        return ((ImageView) activity.findViewById(R.id.img_mic)).getContentDescription().toString();
    }

    @Test
    public void micKeyRecordsThinksAndSpeaksTheReply() throws Exception {
        MainActivity activity = launchVoice();
        final AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 0);
                // Every chunk is silent except byte 1 of the first three reads. That byte is 0x30,
                // the high byte of a little-endian sample, which makes those reads loud. The 20 ms
                // sleep paces the reads.
                data[offset + 1] = reads.incrementAndGet() <= 3 ? (byte) 0x30 : 0;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        WaveBars bars = activity.findViewById(R.id.wb_record);

        // These are the bytes the device sends for its mic key: handling them plays
        // start_recording.mp3 and starts recording.
        activity.onDataReceived(new byte[]{0x01, -124});
        assertTrue(sounds.contains(sound("start_recording.mp3")));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(str(R.string.mic_recording), state(activity));
        assertEquals(View.VISIBLE, bars.getVisibility());
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Recording must not launch the home screen.
        assertFalse(started != null && Intent.ACTION_MAIN.equals(started.getAction()) && started.hasCategory(Intent.CATEGORY_HOME));
        TestSupport.await(() -> bars.getCurPercent() == 0.8f);
        // The recorder runs on its own thread in real time, so each round both sleeps and advances
        // the looper by 50 ms, for at most 200 rounds.
        for (int i = 0; i < 200 && !state(activity).equals(str(R.string.mic_thinking)); i++) {   // 3 s of silence
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(str(R.string.mic_thinking), state(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_think).getVisibility());

        // 导航 alone names no destination, so the reply asks for one. It is spoken in the speaking
        // state, and afterwards the mic is back to normal.
        say("导航");
        assertEquals(Arrays.asList("请指定一个目的地，比如我要去北京天安门"), spoken);
        assertEquals(Arrays.asList(str(R.string.mic_speaking)), statesWhenSpoken);
        assertEquals(str(R.string.mic_normal), state(activity));
    }

    @Test
    public void commandStartsTwiceFromOneWorkerThread() throws Exception {
        launchVoice();
        List<Throwable> crashes = new ArrayList<>();
        // An exception on the worker thread would not fail the test by itself, so it is collected
        // and asserted empty after join.
        Thread worker = new Thread(() -> {
            try {
                ConversationPresenter.getInstance().startCommand();
                ConversationPresenter.getInstance().startCommand();
            } catch (Throwable e) {
                crashes.add(e);
            }
        });
        worker.start();
        worker.join();
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void micButtonRefusesWithoutConnectionPermissionsOrNetwork() throws Exception {
        MainActivity activity = TestSupport.launch();
        // The id and key are stored but the device is not connected, so the click gives only the
        // please_connect_first toast and the mic stays normal.
        PreferenceStore.getInstance().setDeviceId(activity, TestSupport.DEVICE_ID);
        PreferenceStore.getInstance().setAvailable(activity, "key");
        View mic = activity.findViewById(R.id.img_mic);
        mic.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(str(R.string.please_connect_first), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.mic_normal), state(activity));

        TestSupport.connectVoice(activity);
        // Once connected with permissions denied, the click shows authority_not_complete. After
        // granting and removing the active network, it shows no_network.
        answerPermissions(activity, false);
        assertEquals(str(R.string.authority_not_complete), hintOnClick(activity, mic));

        answerPermissions(activity, true);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(str(R.string.no_network), hintOnClick(activity, mic));
    }

    /**
     * Dismisses any earlier snackbar and idles a second so it is gone, then clicks. Returns the
     * text of the snackbar the click shows, or null if the window has none.
     */
    private static String hintOnClick(MainActivity activity, View mic) {
        AppHelper.getInstance().dismissSnackbar();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mic.performClick();
        ShadowLooper.idleMainLooper();
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void longReplyIsSpokenInPartsSplitAtPunctuation() throws Exception {
        MainActivity activity = launchVoice();
        String a = repeat('甲', 300);
        String b = repeat('乙', 400);
        String c = repeat('丙', 200);
        // Strings of 300, 400 and 200 characters joined by ， and 。 are spoken in three parts: the
        // text is split at both marks and the marks are left out.
        activity.showMessage(12, a + "，" + b + "。" + c, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(a, b, c), spoken);

        spoken.clear();
        String d = repeat('丁', 1100);
        activity.showMessage(12, d, 0);
        ShadowLooper.idleMainLooper();
        // Without punctuation, the 1100 characters are cut every 510, giving parts of 510, 510 and
        // 80.
        assertEquals(Arrays.asList(d.substring(0, 510), d.substring(510, 1020), d.substring(1020)), spoken);
    }

    private static String repeat(char ch, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, ch);
        return new String(chars);
    }
}
