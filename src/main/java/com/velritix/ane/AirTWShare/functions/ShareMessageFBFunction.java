package com.velritix.ane.AirTWShare.functions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;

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

			shareWithFacebook(share);

        } catch (Exception e) {
            e.printStackTrace();
            Extension.log("shareMessageFB(): catch block: " +  e.getMessage());
            Extension.context.dispatchStatusEventAsync("SHARE_ERROR", e.getMessage());
        }
		return null;
	}
}
