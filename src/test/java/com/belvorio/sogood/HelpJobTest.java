/*
 * Checks that the help screen reports the BLE link as connected and lists every setup step from
 * the string array, numbered from one.
 */
package com.belvorio.sogood;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belvorio.common.device.BleManager;
import com.belvorio.sogood.activity.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HelpJobTest {

    @Test
    public void numberedStepsAndConnectionState() {
        FmTransmitter.setUp(true);
        BleManager.getInstance().connect();
        FmTransmitter.linkUp();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(help.getString(R.string.connected), ((TextView) help.findViewById(R.id.tv_state)).getText().toString());
        String[] steps = help.getResources().getStringArray(R.array.arr_setup_step);
        RecyclerView list = help.findViewById(R.id.rv_steps);
        assertEquals(steps.length, list.getChildCount());
        for (int i = 0; i < steps.length; i++) {
            // Numbers are shown one-based: the first step displays 1.
            assertEquals(String.valueOf(i + 1), ((TextView) list.getChildAt(i).findViewById(R.id.tv_index)).getText().toString());
            assertEquals(steps[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_step_describe)).getText().toString());
        }
    }
}
