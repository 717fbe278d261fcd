/*
 * Checks the music-stream volume calls through the host: setVolume takes a fraction of the
 * maximum, fullVolume raises the volume to the maximum, and restoreVolume puts back the level that
 * was set before fullVolume.
 */
package com.velritix.ane.AirTWShare.functions;

import android.media.AudioManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AirHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {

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
    public void setsFullAndRestoresTheMusicVolume() throws Exception {
        AudioManager audio = host.activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // A fraction of the maximum, truncated to an index.
        host.call("setVolume", 0.5);
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max / 2, host.call("getVolume").getAsInt());

        host.call("fullVolume");
        assertEquals(max, host.call("getVolume").getAsInt());

        // Restoring gives back max / 2, the level set before fullVolume, and not the volume the
        // device had at the start.
        host.call("restoreVolume");
        assertEquals(max / 2, host.call("getVolume").getAsInt());
    }
}
