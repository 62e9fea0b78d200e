/*
 * Drives phone calls by voice. A content provider registered under the contacts authority serves
 * three fixed contacts, and sims() registers enabled call-capable accounts with TelecomManager.
 * phone() combines both with MusicJobTest.voice() to give a ready activity, and call() pops the
 * next started activity and checks it is an ACTION_CALL. The tests cover dialling a number,
 * dialling a contact by a name that only sounds the same, choosing among several matches, choosing
 * the SIM, failing calls, and pausing music while the phone rings.
 */
package com.belvorio.sogood;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.fragment.ChooseFrag;
import com.belvorio.sogood.player.AudioPlayer;
import com.belvorio.sogood.player.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import static com.belvorio.sogood.MusicJobTest.say;
import static com.belvorio.sogood.MusicJobTest.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PhoneJobTest {

    /** The phone's contacts: id, name, number. */
    public static class Contacts extends ContentProvider {
        /**
         * Both "张三" and "张三丰" contain the name "张三", which is what produces the two-row choice
         * list in the first test.
         */
        static final String[][] ROWS = {{"1", "张三", "13800000001"}, {"2", "李四", "13900000002"}, {"3", "张三丰", "13700000003"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A query on the contacts table returns every row, each marked as having a number.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (String[] row : ROWS) {
                    cursor.addRow(new Object[]{row[0], row[1], 1});
                }
                return cursor;
            }
            // Any other URI is treated as a phone-number lookup. The selection must be non-null
            // and read exactly "contact_id = <id>", or no row matches.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : ROWS) {
                if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + row[0])) {
                    cursor.addRow(new Object[]{row[2]});
                }
            }
            return cursor;
        }

        /**
         * Only query does anything. Every other operation returns null or 0 and changes nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Registers count accounts named sim1..simN and returns their handles in the same order.
     * handles[1] is therefore the second SIM.
     */
    static PhoneAccountHandle[] sims(int count) {
        TelecomManager telecom = (TelecomManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle[] handles = new PhoneAccountHandle[count];
        for (int i = 0; i < count; i++) {
            handles[i] = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), "sim" + (i + 1));
            telecom.registerPhoneAccount(PhoneAccount.builder(handles[i], "SIM" + (i + 1))
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        }
        return handles;
    }

    static MainActivity phone(int simCount) throws Exception {
        // The provider is registered before the activity starts, so any contact lookup the app
        // does already reaches it.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        sims(simCount);
        return MusicJobTest.voice();
    }

    static Intent call() {
        // Robolectric removes the intent it returns, so each call() reads the next call in the
        // order calls were made.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent;
    }

    @After
    public void reset() {
        // Delegates to MusicJobTest's cleanup, since these tests launch through its helpers.
        new MusicJobTest().reset();
    }

    @Test
    public void callsNumberOrContactByPinyinAndListsSeveralMatches() throws Exception {
        MainActivity activity = phone(1);
        say("拨打10086");
        assertEquals(Uri.parse("tel:10086"), call().getData());

        say("打电话给李思");
        // "李思" matches no contact exactly but sounds like "李四", whose number is dialled.
        assertEquals(Uri.parse("tel:13900000002"), call().getData());

        say("打电话给张三");
        assertTrue(ChooseJobTest.current(activity) instanceof ChooseFrag);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_options)).getChildCount());
        assertTrue(spoken(activity), spoken(activity).startsWith("找到多个联系人，将拨打号码"));
        say("第二个");
        // "第二个" picks the second listed match, 张三丰, at 13700000003.
        assertEquals(Uri.parse("tel:13700000003"), call().getData());
    }

    @Test
    public void simChoiceFailuresAndCallStatePauseMusic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two SIMs are registered before the activity starts.
        PhoneAccountHandle[] handles = sims(2);
        MainActivity activity = MusicJobTest.playing("");
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        // The default SIM is set as 2, and the call uses handles[1]. The setting counts from 1
        // while the array counts from 0.
        PreferenceStore.getInstance().setDefaultSim(activity, 2);
        say("拨打10086");
        assertEquals(handles[1], call().getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        // Placing a call pauses the music that was playing.
        assertTrue(AudioPlayer.getInstance().isPaused());

        MusicJobTest.click(activity, R.id.img_play_pause);
        assertFalse(AudioPlayer.getInstance().isPaused());
        say("打电话给王五");
        assertEquals(activity.getString(R.string.no_contact), spoken(activity));
        // With CALL_PHONE denied, the app must speak call_failed instead of dialling.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        say("拨打10086");
        assertEquals(activity.getString(R.string.call_failed), spoken(activity));
        // Drains every started activity and checks that none of them was a call.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(started.getAction()));
        }

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The broadcast is sent again on each poll until the player reacts to the ringing state.
        TestSupport.await(() -> {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            ShadowLooper.idleMainLooper();
            return AudioPlayer.getInstance().isPaused();
        });
        // When the state goes back to idle, the music resumes.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertFalse(AudioPlayer.getInstance().isPaused());
    }
}
