package com.velritix.ane.AirTWShare.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;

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
}
