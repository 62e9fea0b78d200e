/*
 * Checks that, with a home stored in preferences, saying 我要回家 makes the activity add the fragment
 * tagged mapfrag and hide the mic image. The launch and the utterance come from
 * VoiceCommandJobTest's helpers.
 */
package com.belvorio.sogood;

import android.view.View;

import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.player.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UnderstandingJobTest {

    @Test
    public void goingHomeStartsGuidanceToTheStoredHome() throws Exception {
        MainActivity activity = VoiceCommandJobTest.launchVoice();
        MultiOption home = new MultiOption();
        home.setName("天安门");
        home.setValue1("39.908");
        home.setValue2("116.397");
        PreferenceStore.getInstance().setHomeAddress(activity, home);

        VoiceCommandJobTest.say("我要回家");
        // This is awaited rather than asserted at once, because say idles the main looper for only
        // 400 ms and the fragment can be added later.
        TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("mapfrag") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.img_mic).getVisibility());
    }
}
