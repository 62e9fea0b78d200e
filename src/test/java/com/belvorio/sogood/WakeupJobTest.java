/*
 * Tests WakeupManager's wake-word handling and its engine life cycle. Wake-up results are injected
 * by calling the listeners registered on the engine, which WakeupManager keeps in a static field
 * read by reflection. The answer and hang-up words must write 0x10 and 0x11 to a test BLE
 * connection placed in BleManager, and an error code must appear as a toast. The second test
 * checks that stop, start and release toggle the engine, and that a start after release registers
 * exactly one listener.
 */
package com.belvorio.sogood;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.belvorio.common.device.BleManager;
import com.belvorio.sogood.player.WakeupManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WakeupJobTest {

    @After
    public void tearDown() {
        // Releasing the manager and clearing BleManager's static gatt keep this test's engine and
        // connection from reaching the next test.
        WakeupManager.getInstance().release();
        ReflectionHelpers.setStaticField(BleManager.class, "gatt", null);
    }

    private static EventManager engine() {
        return ReflectionHelpers.getStaticField(WakeupManager.class, "eventManager");
    }

    /** The engine reports a wake-up result to the listeners registered with it. */
    private static void hear(String params) {
        // Each listener gets a wp.data event carrying the JSON params.
        List<EventListener> listeners = ReflectionHelpers.getField(engine(), "listeners");
        for (EventListener listener : listeners) {
            listener.onEvent("wp.data", params, null, 0, 0);
        }
    }

    @Test
    public void wakeWordsAnswerAndHangUpTheCallOverBle() throws Exception {
        VoiceCommandJobTest.launchVoice();
        // The connection carries service fff0 with a writable characteristic fff2. After
        // discoverServices the service can be found, and the connection is then set as
        // BleManager's static gatt, so written bytes can be read back with getLatestWrittenBytes.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"));
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
        });
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();
        ReflectionHelpers.setStaticField(BleManager.class, "gatt", gatt);

        hear("{\"errorCode\":0,\"word\":\"接听电话\"}");
        assertArrayEquals(new byte[]{0x10}, shadowOf(gatt).getLatestWrittenBytes());
        hear("{\"errorCode\":0,\"word\":\"挂断电话\"}");
        assertArrayEquals(new byte[]{0x11}, shadowOf(gatt).getLatestWrittenBytes());
        hear("{\"errorCode\":3,\"word\":\"\"}");
        assertEquals("error code-->3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void engineStartsOnceStopsAndIsReleased() throws Exception {
        VoiceCommandJobTest.launchVoice();
        EventManager engine = engine();
        assertTrue(ReflectionHelpers.<Boolean>getField(engine, "running"));
        WakeupManager.getInstance().stopWakeup();
        assertFalse(ReflectionHelpers.<Boolean>getField(engine, "running"));
        WakeupManager.getInstance().startWakeup();
        assertTrue(ReflectionHelpers.<Boolean>getField(engine, "running"));

        WakeupManager.getInstance().release();
        // release nulls the static engine, stops the old one and empties its listeners; the local
        // variable still reaches the old engine.
        assertNull(engine());
        assertFalse(ReflectionHelpers.<Boolean>getField(engine, "running"));
        assertTrue(ReflectionHelpers.<List<?>>getField(engine, "listeners").isEmpty());
        WakeupManager.getInstance().startWakeup();
        // A start after release builds a new engine with exactly one listener.
        assertEquals(1, ReflectionHelpers.<List<?>>getField(engine(), "listeners").size());
    }
}
