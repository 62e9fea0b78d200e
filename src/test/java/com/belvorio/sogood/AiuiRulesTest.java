/*
 * Drives the voice assistant end to end under Robolectric. Recognised phrases go in through
 * VoiceCommandJobTest's say helper, and service results go in as JSON through deliver and sem.
 * Each test then checks what was spoken, which ChooseAction events were posted, which numbers were
 * dialled, which fragment is on top, or the music volume. Actions are recorded by subscribing this
 * test to the default EventBus.
 */
package com.belvorio.sogood;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.Fragment;

import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.bean.eventbus.ChooseAction;
import com.belvorio.sogood.fragment.ChooseFrag;
import com.belvorio.sogood.fragment.MainFrag;
import com.belvorio.sogood.player.AudioPlayer;
import com.iflytek.aiui.AIUIEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belvorio.sogood.VoiceCommandJobTest.deliver;
import static com.belvorio.sogood.VoiceCommandJobTest.say;
import static com.belvorio.sogood.VoiceCommandJobTest.sound;
import static com.belvorio.sogood.VoiceCommandJobTest.sounds;
import static com.belvorio.sogood.VoiceCommandJobTest.spoken;
import static com.belvorio.sogood.VoiceCommandJobTest.state;
import static com.belvorio.sogood.VoiceCommandJobTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AiuiRulesTest {

    /**
     * Filled by onAction in posting order, so comparing whole lists also checks the order of
     * events.
     */
    private final List<String> actions = new ArrayList<>();
    private MainActivity activity;

    @Subscribe
    public void onAction(ChooseAction action) {
        actions.add(action.getAction() + "/" + action.getIndex());
    }

    @Before
    public void setUp() throws Exception {
        // The playlist is emptied so that list commands find nothing to show.
        activity = VoiceCommandJobTest.launchVoice();
        AudioPlayer.getInstance().setPlaylist(new ArrayList<>());
        // Registered only after launch, so events posted while the activity starts are not
        // recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // optionsShown is static, and without this reset the choice-page mode would carry over
        // into the next test.
        AppConfig.optionsShown = false;
    }

    private static List<String> calls() {
        List<String> numbers = new ArrayList<>();
        // Drains every started activity intent and keeps only the tel: data of ACTION_CALL ones.
        // Calling it once before a step throws away intents from earlier steps.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                numbers.add(i.getDataString());
            }
        }
        return numbers;
    }

    /** A service result with one semantic intent and at most one slot. */
    private static void sem(String service, String intent, String... slot) {
        // With no slot arguments the slots array stays empty; otherwise slot[0] is the slot name
        // and slot[1] its value, and any further arguments are ignored.
        String slots = slot.length == 0 ? "" : "{\"name\":\"" + slot[0] + "\",\"value\":\"" + slot[1] + "\"}";
        deliver("{\"service\":\"" + service + "\",\"text\":\"\",\"semantic\":[{\"intent\":\"" + intent
                + "\",\"slots\":[" + slots + "]}]}");
    }

    private Fragment top() {
        // The fragment inside fl_container, which tests compare with MainFrag or ChooseFrag.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void localPhrasesNavigateHomeOrOfficeListsPlayerAndDialling() {
        say("导航回家");
        say("回公司");
        say("打开列表");
        say("关闭播放器");
        String unset = "抱歉，您还没有设置该信息，您可以在导航页面中进行设置";
        // Spoken replies and posted actions are checked as separate lists, each in order. Home and
        // office are unset, so both navigation phrases get the same reply.
        assertEquals(Arrays.asList(unset, unset, "暂无列表信息", "好的"), spoken);
        assertEquals(Arrays.asList("-5/0", "-8/0"), actions);

        say("关闭播放列表");
        // Closing the playlist posts -6 and leaves MainFrag on top.
        assertEquals("-6/0", actions.get(2));
        assertTrue(top() instanceof MainFrag);

        // Throws away intents started earlier, so each following check sees only its own call.
        calls();
        // Three phrasings of a dial request each start exactly one ACTION_CALL, with the spoken
        // digits as a tel: URI.
        say("拨打10086的号码");
        assertEquals(Arrays.asList("tel:10086"), calls());
        say("打给10010");
        assertEquals(Arrays.asList("tel:10010"), calls());
        say("拨打电话给10000");
        assertEquals(Arrays.asList("tel:10000"), calls());
        // A name with no matching contact ends in the no_contact reply.
        say("打给张三");
        assertEquals(str(R.string.no_contact), spoken.get(spoken.size() - 1));
    }

    @Test
    public void choicePageWordsPostOrdinalsYesNoCancel() {
        // In choice mode, ordinals in word or digit form post -7 with their 1-based number, and
        // yes, no and cancel post -1, -2 and -4. A word outside that set posts nothing and gets
        // the fallback reply.
        AppConfig.optionsShown = true;
        for (String word : new String[]{"第二个", "第3首", "好的", "不要", "取消", "天气"}) {
            say(word);
        }
        assertEquals(Arrays.asList("-7/2", "-7/3", "-1/0", "-2/0", "-4/0"), actions);
        assertEquals(Arrays.asList("非常抱歉，我不清楚"), spoken);
    }

    @Test
    public void promptsPlayDialNearbyAndFallback() throws Exception {
        // Starting navigation without a destination, playing without a song and dialling an
        // invalid number each prompt. Ending navigation posts -3 silently, and the last phrase
        // gets the fallback reply.
        for (String text : new String[]{"开始导航", "结束导航", "播放", "请拨打幺", "今天吃什么"}) {
            say(text);
        }
        assertEquals(Arrays.asList("请指定一个目的地，比如我要去北京天安门", "您想听点什么?",
                "无效号码，请说一个正确的号码，比如拨打幺零零八六", "非常抱歉，我不清楚"), spoken);
        assertEquals(Arrays.asList("-3/0"), actions);

        say("附近的加油站");
        // A nearby search answers asynchronously, so the test waits for ChooseFrag instead of
        // checking at once.
        TestSupport.await(() -> top() instanceof ChooseFrag);
    }

    @Test
    public void musicAndListServices() throws Exception {
        // Going back a track with an empty playlist reports already_first.
        sem("musicX", "INSTRUCTION", "insType", "past");
        assertEquals(Arrays.asList(str(R.string.already_first)), spoken);
        sem("musicX", "PLAY", "song", "无此歌");
        // The song search goes over the network, hence the wait for the not-found reply.
        TestSupport.await(() -> spoken.contains("对不起,没有找到有关歌曲"));

        // A result that carries its own data plays at once. Its first item becomes the current
        // option, with category stored as describe1.
        deliver("{\"service\":\"story\",\"text\":\"讲个故事\",\"answer\":{\"text\":\"好的\"},"
                + "\"semantic\":[{\"intent\":\"QUERY\",\"slots\":[]}],\"data\":{\"result\":["
                + "{\"name\":\"小红帽\",\"category\":\"童话\",\"playUrl\":\"http://127.0.0.1:18099/music/file/song.mp3\"}]}}");
        assertEquals("小红帽", AudioPlayer.getInstance().getCurrentOption().getName());
        assertEquals("童话", AudioPlayer.getInstance().getPlaylist().get(0).getDescribe1());
    }

    @Test
    public void repliesAppsAndUnknownServices() {
        // The bracketed markers are stripped from the answer before it is spoken.
        deliver("{\"service\":\"openQA\",\"answer\":{\"text\":\"[k3]你好[k0]呀\"}}");
        sem("app", "LAUNCH", "name", "无此应用");
        sem("app", "EXIT");
        deliver("{\"service\":\"lottery\"}");
        assertEquals(Arrays.asList("你好呀", str(R.string.app_open_failed), "抱歉,目前只支持打开指令", "非常抱歉，我不清楚"), spoken);
    }

    @Test
    public void phoneMapCommandAndVolumeServices() {
        calls();
        // The code slot of a telephone DIAL result is dialled just like a spoken number.
        sem("telephone", "DIAL", "code", "10086");
        assertEquals(Arrays.asList("tel:10086"), calls());
        // Closing the map posts -3, the same action as ending navigation.
        sem("mapU", "CLOSE_MAP");
        assertEquals(Arrays.asList("-3/0"), actions);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        sem("cmd", "INSTRUCTION", "insType", "volume_max");
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A series of 50 sets half the maximum volume, and the same value written in Chinese
        // numerals gives the same result.
        sem("cmd", "SET", "series", "50");
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        sem("cmd", "SET", "series", "五十");
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void errorEventsPlayTheTimeoutSound() throws Exception {
        // Error code 10001 plays no sound, while 10120 plays the timeout prompt and returns the
        // mic label to mic_normal.
        AiuiController.getInstance().createListener().onEvent(new AIUIEvent(2, 10001, "busy", null));
        // Idling the main looper runs whatever the listener posted before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(sounds.isEmpty());
        AiuiController.getInstance().createListener().onEvent(new AIUIEvent(2, 10120, "timeout", null));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(sound("timeout_prompt.wav")), sounds);
        assertEquals(str(R.string.mic_normal), state(activity));
    }
}
