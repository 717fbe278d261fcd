package com.velritix.ane.AirTWShare.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;

/**
 * Stops the recording, if one is running. getCapturedFilepath then answers its file.
 */
public class StopCaptureFunction extends BaseFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);
		Extension.log("stopCapture()");
		if (Extension.context.isCapturing()) {
			Extension.context.shareScreenOff();
		}
		return null;
	}
}
