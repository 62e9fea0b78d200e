/*
 * Checks the nearby-places flow. Tapping tv_near opens NearbyFrag with one row per entry of
 * arr_poi_kind. Tapping a kind runs a search that replaces it with ChooseFrag, listing results
 * nearest first with a distance label on each row.
 */
package com.belvorio.sogood;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.fragment.ChooseFrag;
import com.belvorio.sogood.fragment.NearbyFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tall screen lets the RecyclerViews attach every row that the getChildAt reads below need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NearbyJobTest {

    @Test
    public void kindTapListsNearbyPlacesNearestFirst() throws Exception {
        MainActivity activity = VoiceCommandJobTest.launchVoice();
        activity.findViewById(R.id.tv_near).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(NavigationJobTest.current(activity) instanceof NearbyFrag);
        RecyclerView kinds = activity.findViewById(R.id.rv_kinds);
        assertEquals(activity.getResources().getStringArray(R.array.arr_poi_kind).length, kinds.getAdapter().getItemCount());
        TextView station = kinds.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("加油站", station.getText().toString());

        station.performClick();
        // Results come from the server off the main thread, so the test waits for both the
        // fragment switch and all three rows.
        TestSupport.await(() -> NavigationJobTest.current(activity) instanceof ChooseFrag
                && ((RecyclerView) activity.findViewById(R.id.rv_options)).getChildCount() == 3);
        RecyclerView options = activity.findViewById(R.id.rv_options);
        // Labels grow down the list, 759m < 2.3km < 3.0km, so the rows are sorted by distance from
        // the launch fix.
        String[][] expected = {{"东单加油站", "759m"}, {"朝阳门加油站", "2.3km"}, {"西单加油站", "3.0km"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], NavigationJobTest.name(options, i));
            assertEquals(expected[i][1], ((TextView) options.getChildAt(i).findViewById(R.id.tv_describe2)).getText().toString());
        }
        // The loading dialog must be gone once results are shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loadingDialog"));
        // Leaves the choose screen, so no pending work is left running when the test ends.
        activity.findViewById(R.id.tv_back).performClick();
        ShadowLooper.idleMainLooper();
    }
}
