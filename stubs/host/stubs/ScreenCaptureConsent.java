// Stand-in for the system's screen-capture consent dialog, which Robolectric doesn't have. It answers
// the consent request (MediaProjectionManager.createScreenCaptureIntent) that an activity started for
// result: allowed, with the projection token the system would hand over, or denied.
// Under Robolectric getMediaProjection(RESULT_OK, data) answers null unless data carries a binder under
// MediaProjectionManager.EXTRA_MEDIA_PROJECTION. The token here is a Binder holding a Proxy of the
// hidden IMediaProjection interface that allows everything, so the real MediaProjection then works.
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import static org.robolectric.Shadows.shadowOf;

public class ScreenCaptureConsent {

    private static final String IMEDIA_PROJECTION = "android.media.projection.IMediaProjection";
    private static final String EXTRA_MEDIA_PROJECTION = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";

    /** Whether the intent asks the user for screen-capture consent. */
    public static boolean isRequest(Intent intent) {
        return request().filterEquals(intent);
    }

    /** The user allows: the asking activity gets RESULT_OK and the projection token. */
    public static void allow(Activity asking) throws Exception {
        Binder binder = new Binder();
        Class<?> type = Class.forName(IMEDIA_PROJECTION);
        Object projection = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        case "getTaskId":
                            return -1;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "IMediaProjection (consent stand-in)";
                        default:
                            // isValid, canProjectVideo, canProjectAudio ...: yes; the rest: nothing.
                            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        binder.attachInterface((IInterface) projection, IMEDIA_PROJECTION);
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_MEDIA_PROJECTION, binder);
        shadowOf(asking).receiveResult(request(), Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    /** The user denies: the asking activity gets RESULT_CANCELED. */
    public static void deny(Activity asking) {
        shadowOf(asking).receiveResult(request(), Activity.RESULT_CANCELED, null);
    }

    private static Intent request() {
        return RuntimeEnvironment.getApplication().getSystemService(MediaProjectionManager.class)
                .createScreenCaptureIntent();
    }
}
