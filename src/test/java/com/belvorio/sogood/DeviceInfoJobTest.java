/*
 * Checks DeviceInfoActivity before and after a device is bound. An unbound device hides the SIM
 * choice. A bound one shows a derived MAC text, a 36-character user id and two SIM radio buttons
 * whose choice is saved. Its unbind request is refused by the server, so the binding stays.
 */
package com.belvorio.sogood;

import android.app.Application;
import android.content.ComponentName;
import android.support.v7.app.AlertDialog;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvorio.sogood.activity.DeviceInfoActivity;
import com.belvorio.sogood.player.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJobTest {

    @Test
    public void showsBoundDeviceSavesSimAndShowsUnbindRefusal() throws Exception {
        Application app = FmTransmitter.setUp(false);
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        assertEquals(app.getString(R.string.not_bound), text(info, R.id.tv_bind));
        assertEquals(View.GONE, info.findViewById(R.id.rl_sims).getVisibility());

        // Registers and enables two phone accounts so that the screen has two SIMs to offer.
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        for (String sim : new String[]{"sim1", "sim2"}) {
            PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(app, "Sim"), sim);
            telecom.registerPhoneAccount(PhoneAccount.builder(handle, sim).build());
            shadowOf(telecom).enablePhoneAccount(handle, true);
        }
        PreferenceStore.getInstance().setDeviceId(app, FmTransmitter.DEVICE_ID);
        // The activity is built again so it reads the newly stored id and accounts.
        info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        // The expected MAC text is the MD5 of the device id as 32 zero-padded hex digits, followed
        // by DDEEFF and upper-cased: 38 characters in all.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(FmTransmitter.DEVICE_ID.getBytes())));
        assertEquals((md5 + "DDEEFF").toUpperCase(), text(info, R.id.tv_mac));
        assertEquals(36, text(info, R.id.tv_user_id).length());
        assertEquals(app.getString(R.string.bound), text(info, R.id.tv_bind));
        assertEquals(View.VISIBLE, info.findViewById(R.id.rl_sims).getVisibility());
        // The first SIM is checked by default, and clicking the second stores 2, so SIMs are
        // numbered from 1.
        assertTrue(((RadioButton) info.findViewById(R.id.rb_sim_1)).isChecked());
        info.findViewById(R.id.rb_sim_2).performClick();
        assertEquals(2, PreferenceStore.getInstance().getDefaultSim(app));

        info.findViewById(R.id.rl_unbind).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_unbind), FmTransmitter.alertText());
        // Confirming sends the unbind request; the refusal shows unbind_failed and keeps both the
        // bound label and the stored id.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> app.getString(R.string.unbind_failed).equals(FmTransmitter.alertText()));
        assertEquals(app.getString(R.string.bound), text(info, R.id.tv_bind));
        assertEquals(FmTransmitter.DEVICE_ID, PreferenceStore.getInstance().getDeviceId(app));
    }

    private static String text(DeviceInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
