package com.velritix.ane.AirTWShare.functions;

import android.content.Intent;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.util.Utils;

public class ShareMessageFBFunction extends BaseFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);

		// Any failure, including missing arguments, is reported through the SHARE_ERROR status
		// event rather than thrown.
		try {

			String shareMsg = getStringFromFREObject(args[0]);
			Extension.log("shareMessageFB(): Message to share: "+ shareMsg);

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");

			share.putExtra(Intent.EXTRA_TEXT, shareMsg);

			// Messenger is tried first, then the Facebook app. If neither is installed, the user
			// picks an app from a chooser.
			if (Utils.hasFBMessengerInstalled()){
				share.setPackage(Utils.getFBMessengerPackageName());
				Extension.context.getActivity().startActivity(share);
			}else if (Utils.hasFBAppInstalled()) {
				share.setPackage(Utils.getFBAppPackageName());
				Extension.context.getActivity().startActivity(share);
			} else {
				Toast.makeText(Extension.context.getActivity(), "Facebook/Messenger is not installed!\nChoose the app to share with.", Toast.LENGTH_LONG).show();
				Extension.context.getActivity().startActivity(Intent.createChooser(share, "Share via:"));
			}

        } catch (Exception e) {
            e.printStackTrace();
            Extension.log("shareMessageFB(): catch block: " +  e.getMessage());
            Extension.context.dispatchStatusEventAsync("SHARE_ERROR", e.getMessage());
        }
		return null;
	}
}
