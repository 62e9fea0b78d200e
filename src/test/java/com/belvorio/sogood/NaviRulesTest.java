/*
 * Tests navigation rules kept in PreferenceStore and the screens that use them: the
 * recent-destination history, the keyword search of AddressSetActivity, and starting a route
 * through MainActivity.showResult(7, ...) when an end has no coordinates. The route tests depend
 * on replies from the server at AppConfig.serverUrl. Those replies arrive off the main thread, so
 * each test either idles the main looper or polls with TestSupport.await before asserting.
 */
package com.belvorio.sogood;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belvorio.sogood.activity.AddressSetActivity;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.fragment.MapFrag;
import com.belvorio.sogood.player.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NaviRulesTest {

    @Test
    public void historyKeepsFiveNewestFirstWithoutDuplicates() {
        Application app = RuntimeEnvironment.getApplication();
        // This entry has no value1/value2. The expected list at the end contains only coordinate
        // entries, so it never appears in the history.
        PreferenceStore.getInstance().saveNaviHistory(app, new MultiOption(54, "火星基地", ""));   // no coordinates
        for (int i = 1; i <= 6; i++) {
            // Saves p1..p6 with latitudes "39.91".."39.96" and the longitude "116.4" that place()
            // sets. Six entries go into a history that keeps five.
            PreferenceStore.getInstance().saveNaviHistory(app, place("p" + i, "39.9" + i));
        }
        // The coordinates match p4 exactly but the name differs. The expected result still reads
        // "p4" in third place, so a coordinate match neither renames the stored entry nor moves it
        // to the front.
        MultiOption again = place("p4 again", "39.94");
        again.setChoose(true);
        PreferenceStore.getInstance().saveNaviHistory(app, again);

        List<String> names = new ArrayList<>();
        for (MultiOption option : PreferenceStore.getInstance().getNaviHistory(app)) {
            names.add(option.getName());
            // The stored entries never carry the choose flag, even though the last save had it set
            // to true.
            assertFalse(option.isChoose());
        }
        // Newest first: p6 down to p2. p1 fell off when p6 arrived, and the repeated p4 added
        // nothing.
        assertEquals(Arrays.asList("p6", "p5", "p4", "p3", "p2"), names);
    }

    @Test
    public void addressSearchIgnoresEmptyKeywordAndHidesLoadingWhenNothingFound() throws Exception {
        TestSupport.launch();
        ActivityController<AddressSetActivity> screen = Robolectric.buildActivity(AddressSetActivity.class).setup();
        AddressSetActivity picker = screen.get();
        RecyclerView options = picker.findViewById(R.id.rv_options);

        picker.findViewById(R.id.tv_search).performClick();
        // Advances the main clock by a second, so a loading dialog posted with a delay would
        // already be showing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(picker.getSupportFragmentManager().findFragmentByTag("loadingDialog"));
        assertEquals(0, options.getAdapter().getItemCount());

        ((EditText) picker.findViewById(R.id.edt_addr)).setText("火星基地");
        picker.findViewById(R.id.tv_search).performClick();
        ShadowLooper.idleMainLooper();
        // The search reply comes back on another thread, so the test polls until the dialog is
        // dismissed instead of asserting right away.
        TestSupport.await(() -> picker.getSupportFragmentManager().findFragmentByTag("loadingDialog") == null);
        assertEquals(0, options.getAdapter().getItemCount());
        assertFalse(picker.isFinishing());
        // Takes the picker through its lifecycle to the end so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void routeStartGeocodesStartAndDestinationWithoutCoordinates() throws Exception {
        MainActivity activity = TestSupport.launch();
        // The destination has only a name and no coordinates. The start has an address as well,
        // and both carry the same value4, so both must be geocoded before the map can open.
        MultiOption destination = new MultiOption(54, "北京西站", "");
        destination.setValue4("北京市");
        MultiOption start = new MultiOption(54, "机场", "首都国际机场");
        start.setValue4("北京市");
        Bundle args = new Bundle();
        args.putParcelable("dt_destination", destination);
        args.putParcelable("dt_start_position", start);

        activity.showResult(7, args);
        TestSupport.await(() -> NavigationJobTest.current(activity) instanceof MapFrag);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("guideinitfrag"));
        // The geocoded destination becomes the newest history entry. That means it was saved with
        // coordinates, since entries without them are not kept.
        assertEquals("北京西站", PreferenceStore.getInstance().getNaviHistory(activity).get(0).getName());
    }

    @Test
    public void routeStartEndsWithMessageWhenGeocodeFindsNothingOrFails() throws Exception {
        MainActivity activity = TestSupport.launch();
        // serverUrl is a shared static, so the finally block restores it even when an assertion
        // fails. Otherwise later tests would talk to a dead address.
        String server = AppConfig.serverUrl;
        try {
            // an unknown place, an error page, no server
            for (String url : new String[]{server, server + "/none", "http://127.0.0.1:1"}) {
                AppConfig.serverUrl = url;
                for (String end : new String[]{"dt_destination", "dt_start_position"}) {
                    MultiOption unknown = new MultiOption(54, "火星基地", "火星基地");
                    unknown.setValue4("北京市");
                    Bundle args = new Bundle();
                    // Gives the destination coordinates first. When end is "dt_destination", the
                    // next put replaces it under the same key, so in each round exactly one end
                    // needs geocoding.
                    args.putParcelable("dt_destination", place("天安门", "39.9"));
                    args.putParcelable(end, unknown);
                    // Clears earlier toasts, so the assertion below reads the message from this
                    // round only.
                    ShadowToast.reset();
                    activity.showResult(7, args);
                    ShadowLooper.idleMainLooper();
                    // Whatever the failure, the guide-init fragment must be gone and the
                    // locate_failed toast shown.
                    TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("guideinitfrag") == null);
                    assertEquals(activity.getString(R.string.locate_failed), ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            AppConfig.serverUrl = server;
        }
    }

    /**
     * Builds a history entry with the given latitude and a fixed longitude of "116.4". Two calls
     * with the same lat therefore give equal coordinates.
     */
    private static MultiOption place(String name, String lat) {
        MultiOption option = new MultiOption(54, name, "");
        option.setValue1(lat);
        option.setValue2("116.4");
        return option;
    }
}
