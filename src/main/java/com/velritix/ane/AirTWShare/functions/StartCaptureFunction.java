package com.velritix.ane.AirTWShare.functions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.CaptureActivity;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.ExtensionContext;

/**
 * Inits screen capture when init was not called, then starts CaptureActivity, which asks the user
 * for permission. Recording starts once it is granted (CAPTURE_STARTED). Does nothing while
 * already capturing; a recorder that fails to prepare is a CAPTURE_ERROR.
 */
public class StartCaptureFunction extends BaseFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);
		Extension.log("startCapture()");
		ExtensionContext ctx = Extension.context;
		if (!ctx.basicInited) {
			ctx.basicInitScreenCapture();
		}
		if (!ctx.basicInited) {
			ctx.dispatchStatusEventAsync("CAPTURE_ERROR", "INIT_FAILED");
		} else if (!ctx.isCapturing()) {
			Intent intent = new Intent(context.getActivity(), CaptureActivity.class);
			context.getActivity().startActivity(intent);
		}
		return null;
	}
}
