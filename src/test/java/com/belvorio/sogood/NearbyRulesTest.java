/*
 * Checks the nearby rules at two levels. Directly, it tests PreferenceStore.formatDistance and the
 * DistanceOrder comparator. Through voice commands, it tests the nearby search: no location fix
 * must end the loading with one spoken failure, a search with nothing found apologises exactly
 * once, and a fix far from the places still finds the nearest one.
 */
package com.belvorio.sogood;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.bean.DistanceOrder;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.fragment.ChooseFrag;
import com.belvorio.sogood.fragment.MainFrag;
import com.belvorio.sogood.player.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NearbyRulesTest {

    @Test
    public void distanceLabelsAndTheirOrder() {
        PreferenceStore store = PreferenceStore.getInstance();
        // 1234 metres becomes "1.2km", with one decimal place once the distance reaches 1000.
        // Below that it stays whole metres, so 999 becomes "999m".
        assertEquals("1.2km", store.formatDistance("1234"));
        assertEquals("1.0km", store.formatDistance("1000"));
        assertEquals("25.0km", store.formatDistance("25000"));
        assertEquals("999m", store.formatDistance("999"));
        assertEquals("5m", store.formatDistance("5"));

        List<MultiOption> options = new ArrayList<>();
        for (String label : new String[]{"2.3km", "759m", "1200", "", "3.0km", "80m"}) {
            // The label is passed in the position that getDescribe2 reads back below, so the
            // comparator sees exactly these strings.
            options.add(new MultiOption(54, label, "", label, null, null, 0, false));
        }
        Collections.sort(options, new DistanceOrder());
        List<String> order = new ArrayList<>();
        for (MultiOption option : options) {
            order.add(option.getDescribe2());
        }
        // The empty label sorts first. The bare "1200" counts as metres and lands between 759m and
        // 2.3km, so the order follows distance whether the unit is m or km.
        assertEquals(Arrays.asList("", "80m", "759m", "1200", "2.3km", "3.0km"), order);
    }

    @Test
    public void failedLocationEndsTheLoading() throws Exception {
        MainActivity activity = VoiceCommandJobTest.launchVoice();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With no last-known fix on either provider, the app cannot locate the user.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        VoiceCommandJobTest.say("附近的加油站");
        // Moves the main clock on 31 seconds, so a location wait or loading timeout posted on the
        // main looper has run by the time of the assertions.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // Exactly one phrase is spoken, locate_failed, and nothing else.
        assertEquals(Arrays.asList(activity.getString(R.string.locate_failed)), VoiceCommandJobTest.spoken);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loadingDialog"));
    }

    @Test
    public void nearbySearchWidensTheRadiusOrApologisesOnce() throws Exception {
        MainActivity activity = VoiceCommandJobTest.launchVoice();
        AiuiController.getInstance().sendText("搜索周边的外滩");
        TestSupport.await(() -> VoiceCommandJobTest.spoken.contains("抱歉，没有搜索到对应地点"));
        // Even after the search widens its radius, the apology is spoken only once.
        assertEquals(1, Collections.frequency(VoiceCommandJobTest.spoken, "抱歉，没有搜索到对应地点"));
        activity.findViewById(R.id.tv_back).performClick();
        TestSupport.await(() -> NavigationJobTest.current(activity) instanceof MainFrag);

        // This fix lies north of the launch fix at 39.91. The nearest station is then 14.1km away,
        // and only a wider search radius reaches it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.05);
        fix.setLongitude(116.41);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        AiuiController.getInstance().sendText("搜索周边的加油站");
        TestSupport.await(() -> NavigationJobTest.current(activity) instanceof ChooseFrag
                && ((RecyclerView) activity.findViewById(R.id.rv_options)).getChildCount() == 3);
        RecyclerView options = activity.findViewById(R.id.rv_options);
        assertEquals("朝阳门加油站", NavigationJobTest.name(options, 0));
        assertEquals("14.1km", ((TextView) options.getChildAt(0).findViewById(R.id.tv_describe2)).getText().toString());
        activity.findViewById(R.id.tv_back).performClick();
        ShadowLooper.idleMainLooper();
    }
}
