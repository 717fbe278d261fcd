/*
 * Runs screen recording through the host calls init, startCapture, stopCapture and
 * getCapturedFilepath. startCapture opens CaptureActivity to ask for screen-capture consent, and
 * the outcome comes back to the host as events. setUp sets the music volume to 4, so the tests can
 * see it raised to the maximum while recording and put back to 4 on stop. Two MediaRecorder
 * shadows, each enabled by @Config on a single test, make stop or prepare fail.
 */
package com.velritix.ane.AirTWShare.functions;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.velritix.ane.AirTWShare.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.AirHost;
import stubs.ScreenCaptureConsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private AirHost host;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        host = AirHost.launch();
        audio = host.activity.getSystemService(AudioManager.class);
        // 4 sits below the maximum, so both the raise to the maximum and the restore to 4 can be
        // seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void recordsFromConsentToStop() throws Exception {
        // init returns true when the recorder prepares; the failing prepare test expects false.
        assertTrue(host.call("init").getAsBool());
        host.call("startCapture");
        CaptureActivity capture = host.next(host.activity);
        // Granting consent lets CaptureActivity start recording; idling lets it finish and post
        // its event.
        ScreenCaptureConsent.allow(capture);
        AirHost.idle();

        assertTrue(capture.isFinishing());
        // Exactly one event is expected, with no error before or after the start.
        assertEquals(Arrays.asList("CAPTURE_STARTED OK"), host.events);
        MediaRecorder recorder = host.context.mMediaRecorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        String recording = shadowOf(recorder).getOutputPath();
        // The output file name must be Capture- followed by digits and dashes, with an .mp4
        // extension.
        assertTrue(recording, recording.matches(".*/Capture-[0-9-]+\\.mp4"));

        host.call("stopCapture");
        assertFalse(host.context.isCapturing());
        // Stopped, then prepared again with the next file.
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadowOf(recorder).getState());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After a good stop, the path returned is the file the recorder wrote.
        assertEquals(recording, host.call("getCapturedFilepath").getAsString());
    }

    /** A device's recorder: stop() throws when no data was recorded yet. */
    @Implements(MediaRecorder.class)
    public static class StoppedTooSoon extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Throwing from stop imitates a recorder that stops before any data was written.
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = StoppedTooSoon.class)
    public void stopWithNothingRecordedLeavesNoPath() throws Exception {
        host.call("startCapture");
        ScreenCaptureConsent.allow(host.next(host.activity));
        AirHost.idle();

        host.call("stopCapture");
        assertFalse(host.context.isCapturing());
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadowOf(host.context.mMediaRecorder).getState());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // When stop fails, the captured path is empty, while the recorder is still prepared again
        // and the volume restored.
        assertEquals("", host.call("getCapturedFilepath").getAsString());
    }

    /** A device's recorder whose microphone is busy: prepare() fails. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // With prepare failing, init returns false, and startCapture sends INIT_FAILED without
            // starting the consent screen, so host.next returns null.
            throw new IllegalStateException("prepare failed.");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recorderThatFailsToPrepareIsAnError() throws Exception {
        assertFalse(host.call("init").getAsBool());
        host.call("startCapture");

        assertEquals(null, host.next(host.activity));
        assertEquals(Arrays.asList("CAPTURE_ERROR INIT_FAILED"), host.events);
    }

    @Test
    public void deniedConsentIsAnError() throws Exception {
        // startCapture inits on its own when init wasn't called.
        host.call("startCapture");
        CaptureActivity capture = host.next(host.activity);
        ScreenCaptureConsent.deny(capture);
        AirHost.idle();

        // Denying consent finishes the activity all the same and records no capture path.
        assertTrue(capture.isFinishing());
        assertEquals(Arrays.asList("CAPTURE_ERROR PERMISSION_DENIED"), host.events);
        assertFalse(host.context.isCapturing());
        assertEquals("Screen Cast Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals("", host.call("getCapturedFilepath").getAsString());
    }
}
