package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.util.Utils;

/**
 * Common base of the extension's functions. call() returns null, which subclasses pass on to
 * ActionScript when they have nothing to answer.
 */
public class BaseFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		return null;
	}

	/** The argument as a String, or null when it is not one. */
	protected String getStringFromFREObject(FREObject object) {
		try {
			return object.getAsString();
		} catch (Exception e) {
			Extension.log("getStringFromFREObject(): " + e.getMessage());
			return null;
		}
	}

	/** The argument as a Number, or 0 when it is not one. */
	protected double getDoubleFromFREObject(FREObject object) {
		try {
			return object.getAsDouble();
		} catch (Exception e) {
			Extension.log("getDoubleFromFREObject(): " + e.getMessage());
			return 0;
		}
	}

	/**
	 * A share of the text with the stream. Without the read grant the target app cannot read a
	 * content URI passed as the stream.
	 */
	protected Intent shareIntent(String type, String text, Uri stream) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);
		share.putExtra(Intent.EXTRA_TEXT, text);
		share.putExtra(Intent.EXTRA_STREAM, stream);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return share;
	}

	/**
	 * WhatsApp gets the share intent directly. If it is not installed, the user picks an app from
	 * a chooser.
	 */
	protected void shareWithWhatsApp(Intent share) {
		Activity activity = Extension.context.getActivity();
		if (Utils.whatsappInstalled()) {
			share.setPackage(Utils.getWhatsAppPackageName());
			activity.startActivity(share);
		} else {
			Toast.makeText(activity, "WhatsApp is not installed!\nChoose the app to share with.", Toast.LENGTH_LONG).show();
			activity.startActivity(Intent.createChooser(share, "Share via:"));
		}
	}

	/**
	 * Messenger is tried first, then the Facebook app. If neither is installed, the user picks an
	 * app from a chooser.
	 */
	protected void shareWithFacebook(Intent share) {
		Activity activity = Extension.context.getActivity();
		if (Utils.hasFBMessengerInstalled()) {
			share.setPackage(Utils.getFBMessengerPackageName());
			activity.startActivity(share);
		} else if (Utils.hasFBAppInstalled()) {
			share.setPackage(Utils.getFBAppPackageName());
			activity.startActivity(share);
		} else {
			Toast.makeText(activity, "Facebook/Messenger is not installed!\nChoose the app to share with.", Toast.LENGTH_LONG).show();
			activity.startActivity(Intent.createChooser(share, "Share via:"));
		}
	}
}
