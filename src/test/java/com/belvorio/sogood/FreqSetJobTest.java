/*
 * Drives the frequency screen end to end under Robolectric. A simulated FM transmitter is linked
 * over BLE, and the settings icon on the home screen opens FreqSetActivity. The seek bar and the
 * typed-entry dialog are then checked against the label, the bar position and the bytes written to
 * the GATT. openDialog must run before enter, because enter reads views of the dialog fragment
 * that openDialog found by its tag.
 */
package com.belvorio.sogood;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvorio.sogood.activity.FreqSetActivity;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.player.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreqSetJobTest {

    @Test
    public void deviceFrequencyShownAndChangesSentOverBle() throws Exception {
        // FmTransmitter.setUp and linkUp prepare a shadowed BLE device; linkUp returns the
        // BluetoothGatt whose latest written bytes the assertions read.
        Application app = FmTransmitter.setUp(true);
        PreferenceStore.getInstance().setDeviceId(app, FmTransmitter.DEVICE_ID);
        PreferenceStore.getInstance().setAvailable(app, "key");
        MainActivity home = TestSupport.launch();
        BluetoothGatt gatt = FmTransmitter.linkUp();
        home.findViewById(R.id.img_set).performClick();
        FreqSetActivity screen = Robolectric.buildActivity(FreqSetActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Idling runs the screen's posted work, so the label and bar show the device frequency
        // before they are read.
        ShadowLooper.idleMainLooper();
        TextView label = screen.findViewById(R.id.tv_freq);
        SeekBar bar = screen.findViewById(R.id.sb_freq);
        assertEquals("98.5", label.getText().toString());
        // The bar counts tenths above 87.0: 98.5 gives (98.5 - 87.0) * 10 = 115, 88.5 gives 15 and
        // 101.7 gives 147.
        assertEquals(115, bar.getProgress());

        bar.setProgress(15);
        // Setting the progress alone sends nothing, because the write happens when tracking stops;
        // so the listener's stop call is made by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The command written is 0x01, then the whole megahertz, then the tenths digit: here 88
        // and 5 for progress 15.
        assertArrayEquals(new byte[]{0x01, 88, 5}, shadowOf(gatt).getLatestWrittenBytes());

        DialogFragment dialog = openDialog(screen);
        enter(dialog, "101.7");
        assertArrayEquals(new byte[]{0x01, 101, 7}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("101.7", label.getText().toString());
        assertEquals(147, bar.getProgress());
    }

    @Test
    public void changeBeforeServicesAreFoundIsNotSent() throws Exception {
        Application app = FmTransmitter.setUp(true);
        PreferenceStore.getInstance().setDeviceId(app, FmTransmitter.DEVICE_ID);
        MainActivity home = TestSupport.launch();
        ShadowLooper.idleMainLooper();
        shadowOf(FmTransmitter.ble).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        home.findViewById(R.id.img_set).performClick();   // at once, before discovery (300 ms)
        FreqSetActivity screen = Robolectric.buildActivity(FreqSetActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        SeekBar bar = screen.findViewById(R.id.sb_freq);
        bar.setProgress(15);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The connection is up but discovery has not finished, so the only GATT created has no
        // written bytes at all.
        assertNull(shadowOf(shadowOf(FmTransmitter.ble).getBluetoothGatts().get(0)).getLatestWrittenBytes());
    }

    @Test
    public void dialogTakesOnly87To108() {
        // No transmitter is linked here, so only the dialog and the label are checked, not BLE
        // writes.
        FmTransmitter.reset();
        FreqSetActivity screen = Robolectric.buildActivity(FreqSetActivity.class).setup().get();
        TextView label = screen.findViewById(R.id.tv_freq);
        DialogFragment dialog = openDialog(screen);
        String empty = screen.getString(R.string.empty_value), beyond = screen.getString(R.string.value_beyond);
        // Each pair is an input and the toast it must raise, and the dialog must still be showing
        // after every rejection.
        for (String[] rejected : new String[][]{{"", empty}, {".", beyond}, {"86.9", beyond}, {"108.1", beyond}}) {
            enter(dialog, rejected[0]);
            assertEquals(rejected[0], rejected[1], ShadowToast.getTextOfLatestToast());
            assertNotNull(dialog.getDialog());
        }
        enter(dialog, "108");
        // A null getDialog means the accepted value dismissed the dialog; 108 is shown as 108.0,
        // so whole numbers gain one decimal.
        assertNull(dialog.getDialog());
        assertEquals("108.0", label.getText().toString());
        enter(openDialog(screen), "87");
        assertEquals("87.0", label.getText().toString());
        enter(openDialog(screen), "87.05");
        EditText field = openDialog(screen).getView().findViewById(R.id.edt_cur);
        field.getText().append("1");
        // The appended digit is dropped, so the field accepts nothing beyond 87.05.
        assertEquals("87.05", field.getText().toString());
    }

    private static DialogFragment openDialog(FreqSetActivity screen) {
        screen.findViewById(R.id.tv_freq).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null if the click added no fragment with that tag, and callers would then fail
        // on getView.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("freqsetdialog");
    }

    private static void enter(DialogFragment dialog, String text) {
        ((EditText) dialog.getView().findViewById(R.id.edt_cur)).setText(text);
        dialog.getView().findViewById(R.id.tv_confirm).performClick();
        // The effects of confirm (toast, dismissal, label update) only become visible after the
        // main looper runs.
        ShadowLooper.idleMainLooper();
    }
}
