package com.velritix.ane.AirTWShare.functions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;

public class ShareMessageWhatsAppFunction extends BaseFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);

		// Any failure, including missing arguments, is reported through the SHARE_ERROR status
		// event rather than thrown.
		try {

			String shareMsg = getStringFromFREObject(args[0]);
			Extension.log("shareMessageWhatsApp(): Message to share: "+ shareMsg);

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");

			share.putExtra(Intent.EXTRA_TEXT, shareMsg);

			shareWithWhatsApp(share);

        } catch (Exception e) {
            e.printStackTrace();
            Extension.log("shareMessageWhatsApp(): catch block: " +  e.getMessage());
            Extension.context.dispatchStatusEventAsync("SHARE_ERROR", e.getMessage());
        }
		return null;
	}
}
