/*
 * Walks the back key through its cases on the home screen. It closes an open drawer, pops a media
 * page back to the main page, asks for a second press at home, and on a second press in time shuts
 * the app down. Shutting down calls System.exit, so the test swaps in a SecurityManager that turns
 * the exit into an exception. It then checks that the activity finishes, the BLE link is gone, and
 * the exit-app and time-tick receivers are unregistered.
 */
package com.belvorio.sogood;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;

import com.belvorio.common.device.BleManager;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.fragment.MainFrag;
import com.belvorio.sogood.fragment.MediaFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LeavingJobTest {

    @Test
    public void backClosesDrawerReturnsHomeAndTwiceExits() throws Exception {
        MainActivity activity = TestSupport.launch();
        Application app = RuntimeEnvironment.getApplication();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        activity.findViewById(R.id.img_menu).performClick();
        // Opening the drawer is animated, so frames are drawn before its state is checked.
        drawFrames(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        back(activity);
        drawFrames(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Closing the drawer consumes the back press without showing the exit toast.
        assertEquals(0, ShadowToast.shownToastCount());

        activity.findViewById(R.id.tv_media).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(activity) instanceof MediaFrag);
        back(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(top(activity) instanceof MainFrag);
        assertFalse(activity.isFinishing());

        back(activity);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // The sleep is real time, so a press 1.6 s later no longer counts as the second one and
        // only shows the toast again; the activity stays open.
        Thread.sleep(1600);
        back(activity);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        Field gatt = BleManager.class.getDeclaredField("gatt");
        gatt.setAccessible(true);
        // A stored GATT makes the shut-down path also disconnect BLE, which isGattConnected checks
        // below.
        gatt.set(null, ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF")));
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning the exit into an exception keeps the test JVM alive and carries the
                // status, which must be 1.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(activity);
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
            // Idling after the restore lets the finishing activity's posted teardown run before
            // the checks.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertFalse(BleManager.getInstance().isGattConnected());
        assertFalse(HomeJobTest.hasReceiverFor(app, "com.belvorio.common.exitapp"));
        assertFalse(HomeJobTest.hasReceiverFor(app, Intent.ACTION_TIME_TICK));
    }

    private static void back(MainActivity activity) {
        // A back press is a down event followed by an up event, sent as a real key press would
        // send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void drawFrames(MainActivity activity) {
        // Thirty frames 16 ms apart advance about 480 ms of looper time, drawing the window each
        // time so the drawer's animation makes progress.
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }
}
