package com.velritix.ane.AirTWShare;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The class the AIR runtime loads. Activities and functions reach the one live context through
 * the static field.
 */
public class Extension implements FREExtension {

	private static final String TAG = "AirTWShare";

	public static ExtensionContext context;

	@Override
	public FREContext createContext(String contextType) {
		context = new ExtensionContext();
		return context;
	}

	@Override
	public void dispose() {
		context = null;
	}

	@Override
	public void initialize() {
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
