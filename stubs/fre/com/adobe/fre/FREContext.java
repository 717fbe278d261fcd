// Stand-in for the AIR runtime (com.adobe.fre), which only the AIR host provides.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * The native side of an extension context. The AIR host gives it the app's activity and receives
 * the status events it dispatches.
 */
public abstract class FREContext {

    /** The host side of dispatchStatusEventAsync: where ActionScript's StatusEvents come from. */
    public interface StatusListener {
        void onStatus(String code, String level);
    }

    private Activity activity;
    private StatusListener statusListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Called by the host once its activity runs. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Called by the host to receive the events. */
    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    /** Looks up "type.name" (e.g. "layout.activity_main") in the app's resources. */
    public int getResourceId(String resourceName) {
        int dot = resourceName.indexOf('.');
        int id = activity.getResources().getIdentifier(resourceName.substring(dot + 1),
                resourceName.substring(0, dot), activity.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("No resource " + resourceName);
        }
        return id;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (statusListener != null) {
            statusListener.onStatus(code, level);
        }
    }
}
