/*
 * Follows the bind flow from MainActivity's add button. DeviceBindActivity searches for the
 * transmitter's BLE side, offers a retry after a timeout, and lists the device once found. It
 * warns about an already bound device, shows the server's refusal, and falls back to step 1 when
 * Bluetooth turns off.
 */
package com.belvorio.sogood;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvorio.sogood.activity.DeviceBindActivity;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.player.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceBindJobTest {

    @Test
    public void bindScreenFollowsBluetoothAndShowsRefusal() throws Exception {
        // false leaves the BLE side unserved, so the first search finds nothing.
        Application app = FmTransmitter.setUp(false);
        MainActivity home = TestSupport.launch();
        home.findViewById(R.id.tv_add).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceBindActivity.class.getName(), next.getComponent().getClassName());

        DeviceBindActivity bind = Robolectric.buildActivity(DeviceBindActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.group_step_2).getVisibility());
        // Advancing the clock by 30 seconds lets the search time out, which shows the retry group
        // step_2_1.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.group_step_2_1).getVisibility());

        // The BLE side is served before retry so that the new search can find it.
        FmTransmitter.serveBle(app);
        bind.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.group_step_2).getVisibility());
        // Once the link is up, the list shows one row named from the FM device name plus the last
        // two bytes of its address.
        FmTransmitter.linkUp();
        RecyclerView list = bind.findViewById(R.id.rv_list);
        assertEquals(1, list.getChildCount());
        assertEquals("SOGOOD-FM EEFF", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // A stored device id makes connect first ask whether to replace the old device.
        PreferenceStore.getInstance().setDeviceId(app, "001122334455");
        list.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        assertEquals(app.getString(R.string.has_old_device), FmTransmitter.alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog runs validation against the server. Its refusal shows
        // device_invalid and clears the stored id.
        TestSupport.await(() -> app.getString(R.string.device_invalid).equals(FmTransmitter.alertText()));
        assertNull(PreferenceStore.getInstance().getDeviceId(app));

        // A Bluetooth-off broadcast sends the screen back to step 1 and hides step 2.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // The receiver runs on the main looper, which is idled before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.group_step_1).getVisibility());
        assertEquals(View.GONE, bind.findViewById(R.id.group_step_2).getVisibility());
    }
}
