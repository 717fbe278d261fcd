package com.velritix.ane.AirTWShare.functions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.util.Utils;

public class ShareWhatsappFunction extends BaseFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);

		// Any failure, including missing arguments or a failed image lookup, is reported through
		// the SHARE_ERROR status event rather than thrown.
		try {

			String shareMsg = getStringFromFREObject(args[0]);
			Extension.log("shareWhatsApp(): Message to share: "+ shareMsg);

			Intent share = shareIntent("image/*", shareMsg, Utils.getImageUri(args[1]));

			shareWithWhatsApp(share);

        } catch (Exception e) {
            e.printStackTrace();
            Extension.log("shareWhatsApp(): catch block: " +  e.getMessage());
            Extension.context.dispatchStatusEventAsync("SHARE_ERROR", e.getMessage());
        }
		return null;
	}
}
