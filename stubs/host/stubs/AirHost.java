// Stand-in for the AIR app that hosts the extension (the AIR runtime can't run here). Under
// Robolectric it does the host's part: it loads Extension, creates the context, gives it the app's
// activity, calls functions by name, runs the activities they start and collects the status events.
// It also starts the other stand-ins: the community server and the contacts provider.
package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.ExtensionContext;
import com.velritix.ane.AirTWShare.util.Utils;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class AirHost {

    public final CommunityServer server;
    /** The device's contacts (the contacts provider stand-in). */
    public final ContactsProviderStub contacts;
    public final Extension extension = new Extension();
    public final ExtensionContext context;
    /** The AIR app's own activity. */
    public final Activity activity;
    /** The status events the extension dispatched, as "CODE level". */
    public final List<String> events = new ArrayList<String>();
    /** The intents handed to other apps, which next() can't run. */
    public final List<Intent> sentOut = new ArrayList<Intent>();
    /** Each started activity, with its parent and the intent that started it. */
    private final Map<Activity, Object[]> started = new HashMap<Activity, Object[]>();

    private AirHost() throws Exception {
        server = CommunityServer.start();
        contacts = Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        extension.initialize();
        context = (ExtensionContext) extension.createContext("");
        context.setActivity(activity);
        context.setStatusListener((code, level) -> events.add(code + " " + level));
    }

    public static AirHost launch() throws Exception {
        return new AirHost();
    }

    public void close() {
        context.dispose();
        extension.dispose();
        server.stop();
    }

    /** Acts as the server's registered member: its ids saved and its OTP verified, as registration leaves them. */
    public void signIn(String memberId) throws Exception {
        JSONArray individuals = server.data.getJSONArray("individuals");
        for (int i = 0; i < individuals.length(); i++) {
            if (individuals.getJSONObject(i).getString("id").equals(memberId)) {
                Utils.setMemberId(activity, memberId);
                Utils.setGlobalId(activity, individuals.getJSONObject(i).getString("global_id"));
                Utils.setOTPVerfied(activity, true);
            }
        }
    }

    /**
     * Calls a function by the name ActionScript uses. Arguments: String, Integer, Double, Boolean
     * or an FREObject as it is.
     */
    public FREObject call(String name, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            objects[i] = a instanceof FREObject ? (FREObject) a
                    : a instanceof Integer ? FREObject.newObject((Integer) a)
                    : a instanceof Number ? FREObject.newObject(((Number) a).doubleValue())
                    : a instanceof Boolean ? FREObject.newObject((Boolean) a)
                    : FREObject.newObject(String.valueOf(a));
        }
        return context.getFunctions().get(name).call(context, objects);
    }

    /** A BitmapData of one colour, as ActionScript hands one in. */
    public static FREBitmapData bitmap(int width, int height, int argb) throws Exception {
        return FREBitmapData.newBitmapData(width, height, argb);
    }

    /**
     * Runs the next activity that `from` started (created, started, resumed and visible), or
     * answers null when it started none. An intent for another app is kept in sentOut; the
     * screen-capture consent request is answered as the user allowing it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity from) throws Exception {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (ScreenCaptureConsent.isRequest(intent)) {
            // The system's screen-capture consent dialog: the user allows.
            ScreenCaptureConsent.allow(from);
            idle();
            return null;
        }
        if (intent.getComponent() == null) {
            // For another app (a chooser, WhatsApp, Facebook): it can't run here.
            sentOut.add(intent);
            return null;
        }
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        T child = (T) Robolectric.buildActivity(type, intent).setup().get();
        started.put(child, new Object[] {from, intent});
        idle();
        return child;
    }

    /** Hands a finished activity's result to the activity that started it, as Android does. */
    public void deliverResult(Activity child) {
        Object[] origin = started.get(child);
        shadowOf((Activity) origin[0]).receiveResult((Intent) origin[1], shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds, for 10 s at most: replies from the server
     * arrive on it. Fails when the condition never holds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Condition not met in 10 s");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** The texts an activity shows: its views' texts, then an open dialog's and the last toast. */
    public static List<String> texts(Activity a) {
        List<String> texts = new ArrayList<String>();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        collect(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
