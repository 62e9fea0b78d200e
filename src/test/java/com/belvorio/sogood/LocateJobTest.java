/*
 * Sends a locate request to the voice flow and checks that exactly one phrase is spoken: the fixed
 * prefix followed by the address Places.nearest gives for the fix. The expected address is
 * computed by the same lookup.
 */
package com.belvorio.sogood;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.belvorio.sogood.VoiceCommandJobTest.spoken;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocateJobTest {

    @Test
    public void whereAmISpeaksTheAddressOfTheFix() throws Exception {
        VoiceCommandJobTest.launchVoice();
        VoiceCommandJobTest.deliver("{\"service\":\"mapU\",\"text\":\"我在哪\",\"answer\":{\"text\":\"\"},"
                + "\"semantic\":[{\"intent\":\"LOCATE\",\"slots\":[]}]}");
        // The reply is spoken off the test thread, so the test waits until a phrase arrives.
        TestSupport.await(() -> !spoken.isEmpty());
        String address = Places.nearest(new LatLng(39.91, 116.41)).address;
        assertEquals(Arrays.asList("您的位置在：" + address), spoken);
    }
}
