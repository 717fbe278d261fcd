// The start: AIR's part, done by the AirHost stand-in. It calls one function by name, runs the
// activities it starts and prints the answer, each screen's texts and the status events.
//   mvn -q test -Dtest=AirHostExample -Dfunction=NAME [-Dargs=a,b,...] [-Dmember=ID]
// Arguments that read as numbers are passed as Numbers, "bitmap" as a small BitmapData, the rest
// as Strings. -Dmember=ID acts as the server's registered member ID (its ids saved, OTP verified).
package stubs;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    @Test
    public void run() throws Exception {
        AirHost host = AirHost.launch();
        try {
            String member = System.getProperty("member", "");
            if (!member.isEmpty()) {
                host.signIn(member);
            }
            List<Object> args = new ArrayList<Object>();
            for (String a : System.getProperty("args", "").split(",")) {
                if (a.equals("bitmap")) {
                    args.add(AirHost.bitmap(4, 4, 0xFF3366CC));
                } else if (a.matches("-?\\d+(\\.\\d+)?")) {
                    args.add(Double.valueOf(a));
                } else if (!a.isEmpty()) {
                    args.add(a);
                }
            }
            String function = System.getProperty("function", "getAndroidVersion");
            System.out.println(function + " answered: " + host.call(function, args.toArray()));
            settle();
            for (Activity shown = host.next(host.activity); shown != null; shown = host.next(shown)) {
                settle();
                System.out.println("screen " + shown.getClass().getSimpleName() + ": " + AirHost.texts(shown));
            }
            for (Intent out : host.sentOut) {
                Intent shared = out.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println(shared == null ? "to another app: " + out.toUri(0) : "chooser for: " + shared.toUri(0));
            }
            if (!host.sentOut.isEmpty() && ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            System.out.println("events: " + host.events);
        } finally {
            host.close();
        }
    }

    /** Gives the server's replies two seconds to arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            AirHost.idle();
            Thread.sleep(20);
        }
    }
}
