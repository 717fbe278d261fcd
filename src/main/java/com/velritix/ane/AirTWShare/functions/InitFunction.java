/*
 * Sets up screen capture on Lollipop and newer, then reports basicInited from the shared context.
 * On older versions the setup is skipped and the flag is returned as it stands. A
 * FREWrongThreadException from newObject is logged and null is returned.
 */
package com.velritix.ane.AirTWShare.functions;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velritix.ane.AirTWShare.Extension;

/**
 * Prepares screen capture (MediaProjection exists only from Lollipop on) and answers whether the
 * context is inited.
 */
public class InitFunction extends BaseFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);
		Extension.log("init()");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Extension.context.basicInitScreenCapture();
		}
		FREObject result = null;
		try {
			result = FREObject.newObject(Extension.context.basicInited);
		} catch (FREWrongThreadException wte) {
			wte.printStackTrace();
			Extension.log("Error while return value: " + wte.getMessage());
		}
		return result;
	}
}
