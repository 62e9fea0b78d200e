/*
 * Points serverUrl at a closed local port and checks how DeviceBinder reports the failure through
 * its callback. Unbinding gives the fixed reason net, and verifying gives an error text naming the
 * host. The result helper turns the asynchronous callback into a string prefixed ok: or fail:.
 */
package com.belvorio.sogood;

import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.player.DeviceBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The licence server out of reach (its refusals, 1003 from the stand-in, are shown by the bind and
 * device-info screens): unlink reports "net", validate the connection error the bind screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBinderRulesTest {
    /**
     * Captured when the test instance is built so that restore can undo the change, because
     * serverUrl is static and shared with other tests.
     */
    private final String server = AppConfig.serverUrl;

    @After
    public void restore() {
        AppConfig.serverUrl = server;
    }

    @Test
    public void unreachableServer() throws Exception {
        // Port 1 on the loopback address normally refuses the connection at once, so both calls
        // fail quickly.
        AppConfig.serverUrl = "http://127.0.0.1:1";
        DeviceBinder binder = DeviceBinder.getInstance();
        assertEquals("fail:net", result(cb -> binder.unbindDevice("user", FmTransmitter.DEVICE_ID, cb)));
        String reason = result(cb -> binder.verifyDevice(RuntimeEnvironment.getApplication(), FmTransmitter.DEVICE_ID, null, cb));
        // Only the host is matched, because the rest of the error text depends on the network
        // stack.
        assertTrue(reason, reason.matches("fail:.*127\\.0\\.0\\.1.*"));
    }

    /**
     * Lets each test pass a DeviceBinder call as a lambda that receives the callback.
     */
    private interface Call {
        void run(DeviceBinder.ResultCallback callback);
    }

    private static String result(Call call) throws InterruptedException {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        call.run(new DeviceBinder.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                results.add("ok:" + result);
            }

            @Override
            public void onFailure(String reason) {
                results.add("fail:" + reason);
            }
        });
        // Waits up to 5 seconds for the first result; null means no callback arrived in time.
        return results.poll(5, TimeUnit.SECONDS);
    }
}
