/*
 * Checks three device queries made through host.call: the pseudo id is a lowercase UUID that stays
 * the same across calls, the IMEI is read from the TelephonyManager, and the Android version is
 * returned as an int.
 */
package com.velritix.ane.AirTWShare.functions;

import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AirHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = AirHost.launch();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void answersTheDevicesFacts() throws Exception {
        String id = host.call("getUniquePsuedoId").getAsString();
        // The id must take the 8-4-4-4-12 form of lowercase hex digits.
        assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // A second call must return the same id.
        assertEquals(id, host.call("getUniquePsuedoId").getAsString());

        // The device id is set on the TelephonyManager shadow, so getIMEI must read it from that
        // manager.
        shadowOf(host.activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        assertEquals("356938035643809", host.call("getIMEI").getAsString());

        assertEquals(35, host.call("getAndroidVersion").getAsInt());
    }
}
