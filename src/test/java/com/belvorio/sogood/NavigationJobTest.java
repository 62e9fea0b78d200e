/*
 * Walks one long user journey through MainActivity. The user opens the guide screen and sets the
 * home address through AddressSetActivity, started for a result. Navigating home opens MapFrag and
 * records the place in history. Voice commands then hide and quit navigation, and the route is
 * reopened from the history list. Each step relies on the fragment state the step before left
 * behind. The current() and name() helpers are shared with other test classes.
 */
package com.belvorio.sogood;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvorio.sogood.activity.AddressSetActivity;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.fragment.GuideFrag;
import com.belvorio.sogood.fragment.MainFrag;
import com.belvorio.sogood.fragment.MapFrag;
import com.belvorio.sogood.player.PreferenceStore;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {

    @Test
    public void homePickedFromSuggestionsIsNavigatedToAndQuit() throws Exception {
        MainActivity activity = VoiceCommandJobTest.launchVoice();
        activity.findViewById(R.id.tv_guide).performClick();
        ShadowLooper.idleMainLooper();
        // Idling the looper lets the fragment transaction from the click commit before the
        // container is read.
        assertTrue(current(activity) instanceof GuideFrag);

        activity.findViewById(R.id.tv_home_addr).performClick();
        // Robolectric only records the startActivityForResult call. The test builds the picker
        // itself from that intent and later hands its result back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<AddressSetActivity> pickerScreen = Robolectric.buildActivity(AddressSetActivity.class, request.intent).setup();
        AddressSetActivity picker = pickerScreen.get();
        ((EditText) picker.findViewById(R.id.edt_addr)).setText("天安门");
        picker.findViewById(R.id.tv_search).performClick();
        RecyclerView options = picker.findViewById(R.id.rv_options);
        // The search reply fills the list off the main thread, so the test waits until two rows
        // are laid out.
        TestSupport.await(() -> options.getChildCount() == 2);
        assertEquals("天安门东公共厕所", name(options, 0));
        assertEquals("816m", ((TextView) options.getChildAt(0).findViewById(R.id.tv_describe2)).getText().toString());
        // Tapping a row picks it and finishes the picker with RESULT_OK. The result intent is read
        // back from the picker's shadow after it is destroyed.
        options.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        pickerScreen.pause().stop().destroy();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("天安门", ((TextView) activity.findViewById(R.id.tv_home)).getText().toString());
        assertTrue(PreferenceStore.getInstance().getHomeAddress(activity).contains("天安门"));

        // Tapping the home row starts navigation. The map hides the mic button and puts the home
        // place at the head of the history.
        activity.findViewById(R.id.rl_home).performClick();
        TestSupport.await(() -> current(activity) instanceof MapFrag);
        assertEquals(View.GONE, activity.findViewById(R.id.img_mic).getVisibility());
        assertTrue(current(activity).getView() != null);
        assertEquals("天安门", PreferenceStore.getInstance().getNaviHistory(activity).get(0).getName());

        Fragment map = current(activity);
        AiuiController.getInstance().sendText("关闭播放列表");
        TestSupport.await(() -> current(activity) instanceof MainFrag);
        // The voice command brings MainFrag back but only hides the map, leaving it added. That is
        // why tv_guide returns the very same instance instead of building a new one.
        assertTrue(map.isAdded() && map.isHidden());
        activity.findViewById(R.id.tv_guide).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(activity) == map && !map.isHidden());

        AiuiController.getInstance().sendText("退出导航");
        // Quitting navigation removes the map state. MainFrag returns and the mic button shows
        // again.
        TestSupport.await(() -> current(activity) instanceof MainFrag
                && activity.findViewById(R.id.img_mic).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tv_guide).performClick();
        ShadowLooper.idleMainLooper();
        // The guide screen now lists history, with the place just navigated to in the first row.
        assertEquals("天安门", name(activity.findViewById(R.id.rv_list), 0));
        View row = ((RecyclerView) activity.findViewById(R.id.rv_list)).getChildAt(0);
        // Two taps in a row on the same history row must still end on a single MapFrag.
        row.performClick();
        row.performClick();
        TestSupport.await(() -> current(activity) instanceof MapFrag);
    }

    /**
     * Returns the fragment shown in fl_container, or null when that container holds none.
     */
    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Reads tv_name from a laid-out child. The row must be on screen, because getChildAt indexes
     * only the views the RecyclerView has attached, not adapter positions.
     */
    static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }
}
