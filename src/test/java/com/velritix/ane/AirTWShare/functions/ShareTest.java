/*
 * Checks the share calls. When the target app is installed, the send intent is addressed to its
 * package. Without it, the call starts a chooser and shows a toast. The install helper adds a
 * package to the shadow package manager, and started reads the next activity started from the host
 * activity. Failures are reported as SHARE_ERROR events.
 */
package com.velritix.ane.AirTWShare.functions;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.AirHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = AirHost.launch();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * A PackageInfo with only a package name is enough for the package manager to list the app as
     * installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(host.activity.getPackageManager()).installPackage(info);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the intent of the
     * most recent share, or null if nothing was started.
     */
    private Intent started() {
        return shadowOf(host.activity).getNextStartedActivity();
    }

    @Test
    public void sharesAnImageMessageWithWhatsApp() throws Exception {
        install("com.whatsapp");
        // AirHost.bitmap builds a 4x2 image of one colour, and its size is checked again after it
        // has been saved as a file.
        host.call("shareWhatsApp", "hello", AirHost.bitmap(4, 2, 0xFF3366CC));

        Intent sent = started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The BitmapData as a JPEG in the external storage.
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri is a file path. Decoding it back and getting 4 by 2 shows the whole
        // bitmap was written as a JPEG.
        Bitmap jpeg = BitmapFactory.decodeFile(image.getPath());
        assertEquals(4, jpeg.getWidth());
        assertEquals(2, jpeg.getHeight());
        // A successful share sends no event.
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void withoutTheAppAChooserAndAToast() throws Exception {
        host.call("shareWhatsApp", "hello", AirHost.bitmap(4, 2, 0xFF3366CC));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The inner intent has no package, so any app can take it from the chooser.
        assertNull(sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("WhatsApp is not installed!\nChoose the app to share with.", ShadowToast.getTextOfLatestToast());

        // share always asks the user.
        install("com.whatsapp");
        // Even with the messaging package installed, share opens a chooser.
        host.call("share", "hi", AirHost.bitmap(1, 1, 0xFF000000));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        host.call("shareMessageFB", "text only");
        chooser = started();
        sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A share with text only uses the text/plain type.
        assertEquals("text/plain", sent.getType());
        assertEquals("text only", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Facebook/Messenger is not installed!\nChoose the app to share with.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesAVideoWithMessengerThenFacebook() throws Exception {
        // The mp4 type is registered with the MimeTypeMap, so the video's type can be found from
        // its file extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        String video = new File(host.activity.getFilesDir(), "Capture-1.mp4").getPath();
        install("com.facebook.katana");
        host.call("shareVideoFB", "watch", video);
        Intent sent = started();
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("video/mp4", sent.getType());
        assertEquals("watch", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the plain file path parsed as a Uri, with no content provider.
        assertEquals(Uri.parse(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once both packages are installed, shareVideoFB chooses the orca package over katana.
        install("com.facebook.orca");
        host.call("shareVideoFB", "watch", video);
        assertEquals("com.facebook.orca", started().getPackage());

        install("com.whatsapp");
        host.call("shareVideoWhatsApp", "watch", video);
        assertEquals("com.whatsapp", started().getPackage());
    }

    @Test
    public void aFailureIsAShareError() throws Exception {
        // No BitmapData.
        host.call("share", "hi");
        assertEquals(1, host.events.size());
        assertTrue(host.events.get(0).startsWith("SHARE_ERROR "));
        assertNull(started());
    }
}
