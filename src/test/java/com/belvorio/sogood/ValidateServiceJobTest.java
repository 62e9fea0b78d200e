/*
 * Drives ValidateService through repeated validation rounds and checks what happens to the device
 * binding as failures pile up. The device id is stored before launch and the voice device is
 * connected, so binding the service sends a validate request that carries that id. The static
 * failureCount, read by reflection, must rise by one per round. Through six failures nothing else
 * changes. The seventh clears the stored id and key, shows the add view and the 未连接 state, resets
 * the count to 0 and drops the timer.
 */
package com.belvorio.sogood;

import android.view.View;
import android.widget.TextView;

import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.player.PreferenceStore;
import com.belvorio.sogood.service.ValidateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import localserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ValidateServiceJobTest {

    @Test
    public void sevenRefusalsClearDeviceAndRefreshHome() throws Exception {
        PreferenceStore.getInstance().setDeviceId(RuntimeEnvironment.getApplication(), TestSupport.DEVICE_ID);
        MainActivity activity = TestSupport.launch();
        TestSupport.connectVoice(activity);
        View add = activity.findViewById(R.id.tv_add);
        TextView state = activity.findViewById(R.id.tv_state);
        assertEquals(View.GONE, add.getVisibility());
        assertEquals("已连接", state.getText().toString());

        // On connect MainActivity bound the service, which checks with the binding server at once.
        TestSupport.await(() -> StubServer.bindingRequests.stream()
                .anyMatch(r -> r.contains("\"validate\"") && r.contains("\"deviceId\":\"" + TestSupport.DEVICE_ID + "\"")));
        Field failures = ValidateService.class.getDeclaredField("failureCount");
        failures.setAccessible(true);
        TestSupport.await(() -> failures.getInt(null) == 1);
        ValidateService service = ReflectionHelpers.getField(activity, "validateService");
        // Each stop/start pair runs one more check at once. Waiting for the count to reach i
        // before the next restart keeps the rounds from overlapping, so the loop ends with exactly
        // six failures.
        for (int i = 2; i <= 6; i++) {
            final int count = i;
            service.stopValidation();
            service.startValidation();
            TestSupport.await(() -> failures.getInt(null) == count);
        }
        assertEquals(TestSupport.DEVICE_ID, PreferenceStore.getInstance().getDeviceId(activity));
        assertEquals(View.GONE, add.getVisibility());

        service.stopValidation();
        service.startValidation();
        TestSupport.await(() -> add.getVisibility() == View.VISIBLE);
        assertNull(PreferenceStore.getInstance().getDeviceId(activity));
        assertEquals("", PreferenceStore.getInstance().getAvailable(activity));
        assertEquals("未连接", state.getText().toString());
        assertEquals(0, failures.getInt(null));
        Field timer = ValidateService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNull(timer.get(service));
    }
}
