/*
 * Exercises the choice page for the playlist and for place results. Speech and taps move the
 * highlighted row, out-of-range ordinals are refused with the allowed range, cancel returns to
 * MainFrag, and yes on a place opens MapFrag. The h1000dp qualifier gives a screen tall enough
 * that the row counts checked here match the list lengths.
 */
package com.belvorio.sogood;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.fragment.ChooseFrag;
import com.belvorio.sogood.fragment.MainFrag;
import com.belvorio.sogood.fragment.MapFrag;
import com.belvorio.sogood.player.AudioPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.belvorio.sogood.MusicJobTest.playing;
import static com.belvorio.sogood.MusicJobTest.say;
import static com.belvorio.sogood.MusicJobTest.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ChooseJobTest {

    /**
     * Takes the last fragment the manager lists as the one on top.
     */
    static Fragment current(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /**
     * Finds the highlighted row by the drawable its background was made from. If several rows
     * match, the last one wins, and -1 means none matched.
     */
    static int chosenRow(MainActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.rv_options);
        int chosen = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shadowOf(rows.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.img_result_item_bg) {
                chosen = i;
            }
        }
        return chosen;
    }

    @After
    public void reset() {
        // Reuses MusicJobTest's reset for the shared player and activity state.
        new MusicJobTest().reset();
    }

    @Test
    public void playlistChosenBySpeechAndTapFollowsPlayingTrack() throws Exception {
        MainActivity activity = playing("");
        List<MultiOption> list = AudioPlayer.getInstance().getPlaylist();
        say("打开播放列表");
        assertTrue(current(activity) instanceof ChooseFrag);
        RecyclerView rows = activity.findViewById(R.id.rv_options);
        // Six rows are shown, with the first, playing track highlighted.
        assertEquals(6, rows.getChildCount());
        assertEquals(0, chosenRow(activity));

        // Spoken ordinals are 1-based and row indices 0-based, so the second track is list index 1
        // and row 1.
        say("第二首");
        assertSame(list.get(1), AudioPlayer.getInstance().getCurrentOption());
        assertEquals(1, chosenRow(activity));
        // A repeated tap on the same row still leaves track index 3 playing and highlighted.
        rows.getChildAt(3).performClick();
        rows.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(list.get(3), AudioPlayer.getInstance().getCurrentOption());
        assertEquals(3, chosenRow(activity));

        // The ninth track is past the six in the list, so the reply names the range 1 to 6.
        say("第九首");
        assertEquals("抱歉，数字范围只能选1到6", spoken(activity));
        say("取消");
        assertEquals("已取消", spoken(activity));
        // Cancelling returns to MainFrag with the music bar still visible.
        assertTrue(current(activity) instanceof MainFrag);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_music).getVisibility());
    }

    @Test
    public void placeListPreselectsFirstAsksAgainAndNavigatesOnYes() throws Exception {
        MainActivity activity = MusicJobTest.voice();
        // Place results arrive asynchronously, so the wait needs both ChooseFrag and all three
        // rows.
        say("附近的加油站");
        TestSupport.await(() -> current(activity) instanceof ChooseFrag
                && ((RecyclerView) activity.findViewById(R.id.rv_options)).getChildCount() == 3);
        assertEquals(0, chosenRow(activity));
        assertTrue(spoken(activity), spoken(activity).startsWith("将为您导航至东单加油站"));
        // Saying no keeps the list and asks which one. The fourth place is refused as outside 1 to
        // 3, and yes then opens MapFrag.
        say("不是");
        assertEquals(activity.getString(R.string.choose_which_one), spoken(activity));
        say("第四个");
        assertEquals("抱歉，数字范围只能选1到3", spoken(activity));
        say("好的");
        TestSupport.await(() -> current(activity) instanceof MapFrag);
    }
}
