/*
 * Tests music playback driven by voice semantics: a play request fetches a playlist, plays it
 * through a foreground service and shows a player bar. Later tests cover a failed fetch, song
 * numbering under concurrent fetches, the ends of the list, audio focus, pause and resume, an
 * unknown song, closing the bar and volume commands. voice() prepares a launched, foreground,
 * permitted activity with a live voice agent, and playing() adds a play request on top of it.
 * deliver, say and click feed input, and because AudioPlayer and AppConfig are shared static
 * state, reset runs after every test.
 */
package com.belvorio.sogood;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.conversation.ConversationPresenter;
import com.belvorio.sogood.player.AudioPlayer;
import com.belvorio.sogood.player.GeocodeClient;
import com.belvorio.sogood.service.MusicService;
import com.google.android.exoplayer2.ExoPlayer;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.belvorio.sogood.VoiceCommandJobTest.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {

    static String music(String intent, String slots) {
        // Builds a musicX result with the given intent; slots is inserted raw, so it must be zero
        // or more JSON objects separated by commas.
        return "{\"text\":\"音乐\",\"service\":\"musicX\",\"semantic\":[{\"intent\":\"" + intent + "\",\"slots\":[" + slots + "]}]}";
    }

    static String command(String value) {
        // Builds a cmd INSTRUCTION result whose insType slot holds the given value, such as next
        // or volume_plus.
        return "{\"text\":\"指令\",\"service\":\"cmd\",\"semantic\":[{\"intent\":\"INSTRUCTION\",\"slots\":[{\"name\":\"insType\",\"value\":\"" + value + "\"}]}]}";
    }

    /** The text last given to the speech engine (MainActivity splits it into these parts). */
    static String spoken(MainActivity activity) {
        // The reflection read fails if the field is renamed.
        List<String> parts = ReflectionHelpers.getField(activity, "contentParts");
        return String.join("", parts);
    }

    /** Launched in the foreground, permissions answered, connected, the agent created. */
    static MainActivity voice() throws Exception {
        MainActivity activity = TestSupport.launch();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);
        // The shadow ActivityManager is made to list this process as running in the foreground
        // before the voice agent is connected.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Zero equals PackageManager.PERMISSION_GRANTED, so a fresh int array answers every
        // permission as granted, under the code 11 the activity asked with.
        activity.onRequestPermissionsResult(11, asked, new int[asked.length]);
        // Clearing the static agent first means the wait below sees the agent this connection
        // creates, not one left by an earlier test.
        AiuiController.getInstance().setAgent(null);
        TestSupport.connectVoice(activity);
        TestSupport.await(() -> ReflectionHelpers.getStaticField(AiuiController.class, "agent") != null);
        return activity;
    }

    static void say(String text) {
        AiuiController.getInstance().sendText(text);
        // 400 ms of looper time let the posted handling of the text run.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** ButterKnife lets the next click through only after its posted re-enable has run. */
    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static MainActivity playing(String slots) throws Exception {
        MainActivity activity = voice();
        deliver(music("PLAY", slots));
        // Waits until the player has picked its first song, which shows the request was handled.
        TestSupport.await(() -> AudioPlayer.getInstance().getCurrentOption() != null);
        return activity;
    }

    /** Static state outlives the test: music stopped, no choice list left listening. */
    @After
    public void reset() {
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().release();
        // The flag is static, so it is cleared as well.
        AppConfig.optionsShown = false;
    }

    @Test
    public void playRequestFetchesListPlaysInServiceAndShowsBar() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads would otherwise go unnoticed, so they are collected
        // here and there must be none at the end.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            MainActivity activity = playing("");
            AudioPlayer player = AudioPlayer.getInstance();
            List<MultiOption> list = player.getPlaylist();
            // The list fills asynchronously until it holds six songs.
            TestSupport.await(() -> list.size() == 6);
            assertSame(list.get(0), player.getCurrentOption());
            assertEquals("将为您播放歌曲", spoken(activity));
            TextView name = activity.findViewById(R.id.tv_song_name);
            assertEquals(list.get(0).getName(), name.getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_music).getVisibility());
            // While playing, the play/pause button's description is the play string; after a pause
            // it becomes the pause string.
            assertEquals(activity.getString(R.string.play), activity.findViewById(R.id.img_play_pause).getContentDescription());

            // MainActivity also binds ValidateService on connect, which Robolectric lists among the started.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                    .filter(i -> "com.belvorio.sogood.service.MusicService".equals(i.getAction())).findFirst().orElse(null);
            assertNotNull(started);
            // The service is started by hand from the recorded intent, with start id 1, to read
            // the notification it puts in the foreground.
            ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
            Notification notification = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals("SoGood 正在播放", shadowOf(notification).getContentText().toString());
            service.destroy();

            // The player then moves to the second song on its own, and the bar's name follows.
            TestSupport.await(() -> player.getCurrentOption() == list.get(1));
            TestSupport.await(() -> name.getText().toString().equals(list.get(1).getName()));
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            // Restored in finally so that a failing assertion does not leave the handler set for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void songsPlayWhenTheLastFetchFails() throws Exception {
        GeocodeClient geocodeClient = GeocodeClient.getInstance();
        OkHttpClient client = ReflectionHelpers.getField(geocodeClient, "client");
        // The geocode client's OkHttpClient is swapped for one whose interceptor fails the request
        // with id 1006, so one of the six fetches fails.
        ReflectionHelpers.setField(geocodeClient, "client", client.newBuilder().addInterceptor(chain -> {
            if ("1006".equals(chain.request().url().queryParameter("id"))) {
                throw new IOException("offline");
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            playing("");
            // The other five songs still make a playlist of five.
            TestSupport.await(() -> AudioPlayer.getInstance().getPlaylist().size() == 5);
        } finally {
            // The singleton keeps the swapped client unless it is put back.
            ReflectionHelpers.setField(geocodeClient, "client", client);
        }
    }

    /** Songs are numbered by their place, in whatever order the fetches' threads add them. */
    @Test
    public void songNumbersAreTheirPlaces() throws Exception {
        voice();
        ConversationPresenter presenter = ConversationPresenter.getInstance();
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        // Holding the presenter's lock blocks each fetch thread inside songEnded, so all five
        // stall while adding their songs.
        synchronized (presenter) {
            deliver(music("PLAY", ""));
            // OkHttp runs five calls to one host at once: five songs wait on the lock to be added.
            TestSupport.await(() -> Arrays.stream(threads.getThreadInfo(threads.getAllThreadIds(), 1))
                    .filter(t -> t != null && t.getStackTrace().length > 0
                            && t.getStackTrace()[0].getMethodName().equals("songEnded")).count() == 5);
        }
        // Once the lock is released they add their songs in any order, with the sixth song after
        // them, and the list must still reach six.
        TestSupport.await(() -> AudioPlayer.getInstance().getPlaylist().size() == 6);
        List<MultiOption> list = AudioPlayer.getInstance().getPlaylist();
        for (int i = 0; i < list.size(); i++) {
            // Indexes are one-based and follow list position; for example, the third entry has
            // index 3.
            assertEquals(i + 1, list.get(i).getIndex());
        }
    }

    @Test
    public void searchBoundsPauseSourcesAndResume() throws Exception {
        // The artist slot gives a list of two songs, which lets the test reach both ends.
        MainActivity activity = playing("{\"name\":\"artist\",\"value\":\"古韵乐坊\"}");
        AudioPlayer player = AudioPlayer.getInstance();
        List<MultiOption> list = player.getPlaylist();
        TestSupport.await(() -> list.size() == 2);

        click(activity, R.id.img_prev);
        // Going back from the first song is refused with a toast.
        assertEquals(activity.getString(R.string.already_first), ShadowToast.getTextOfLatestToast());
        deliver(music("INSTRUCTION", "{\"name\":\"insType\",\"value\":\"next\"}"));
        // A next from the music service and one from the command service both step forward; at the
        // last song the command is refused by speech and the song stays.
        assertSame(list.get(1), player.getCurrentOption());
        deliver(command("next"));
        assertSame(list.get(1), player.getCurrentOption());
        assertEquals(activity.getString(R.string.already_last), spoken(activity));
        // past steps back to the first song.
        deliver(command("past"));
        assertSame(list.get(0), player.getCurrentOption());

        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // Losing audio focus pauses playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(player.isPaused());
        deliver(command("pause"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // A user pause outranks regained focus, so playback stays paused.
        assertTrue(player.isPaused());
        assertEquals(activity.getString(R.string.pause), activity.findViewById(R.id.img_play_pause).getContentDescription());
        click(activity, R.id.img_play_pause);
        assertFalse(player.isPaused());
        // The button resumes both the player's own state and the ExoPlayer's playWhenReady.
        assertTrue(((ExoPlayer) ReflectionHelpers.getField(player, "player")).getPlayWhenReady());

        deliver(music("PLAY", "{\"name\":\"song\",\"value\":\"没有这首歌\"}"));
        // A song that cannot be found yields a spoken apology and no change of song.
        TestSupport.await(() -> "对不起,没有找到有关歌曲".equals(spoken(activity)));

        click(activity, R.id.img_close_music);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_music).getVisibility());
        assertEquals(null, player.getCurrentOption());
        // Closing the bar clears the current song and stops the music service, seen as the next
        // stopped service intent.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals("com.belvorio.sogood.service.MusicService", stopped.getAction());
    }

    @Test
    public void volumeCommandsAndDucking() throws Exception {
        MainActivity activity = playing("");
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        deliver(command("volume_plus"));
        // Each volume_plus or volume_minus moves the music stream by one step: 5 to 6, then down
        // twice to 4.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        deliver(command("volume_minus"));
        deliver(command("volume_minus"));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        deliver(command("volume_max"));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        deliver(command("volume_min"));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        deliver("{\"text\":\"音量调到50\",\"service\":\"cmd\",\"semantic\":[{\"intent\":\"SET\",\"slots\":[{\"name\":\"series\",\"value\":\"50\"}]}]}");
        // A SET with series 50 sets half the maximum using integer division; with a maximum of 15
        // that is 7.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ExoPlayer exo = ReflectionHelpers.getField(AudioPlayer.getInstance(), "player");
        AudioPlayer.getInstance().setDucked(true);
        // Ducked volume is 0.3 times the stream's share of the maximum: with a maximum of 15 and
        // stream 7 that is 0.3 * 7 / 15 = 0.14.
        assertEquals(0.3f * (max / 2) / max, exo.getVolume(), 0.001f);
        AudioPlayer.getInstance().setDucked(false);
        // Unducking restores full player volume even though the stream stays at half.
        assertEquals(1f, exo.getVolume(), 0.001f);
    }
}
