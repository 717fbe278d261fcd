package com.velritix.ane.AirTWShare.functions;

import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.util.Utils;

public class ShareVideoWhatsAppFunction extends BaseFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);

		// Any failure, including missing arguments, is reported through the SHARE_ERROR status
		// event rather than thrown.
		try {

			String shareMsg = getStringFromFREObject(args[0]);
			Extension.log("shareVideoWhatsApp(): Message to share: "+ shareMsg);

			String videoPath = getStringFromFREObject(args[1]);
			Extension.log("shareVideoWhatsApp(): Video to share: "+ videoPath);

			// The type comes from the file's extension, e.g. "mp4" gives "video/mp4".
			Intent share = shareIntent(Utils.getMimeType(videoPath), shareMsg, Uri.parse(videoPath));

			shareWithWhatsApp(share);

        } catch (Exception e) {
            e.printStackTrace();
            Extension.log("shareVideoWhatsApp(): catch block: " +  e.getMessage());
            Extension.context.dispatchStatusEventAsync("SHARE_ERROR", e.getMessage());
        }
		return null;
	}
}
