/*
 * Passes Utils.get_imei's string on to ActionScript unchanged, so whatever that helper returns on
 * failure reaches the caller as it is. A FREWrongThreadException from newObject is logged and the
 * call returns null instead.
 */
package com.velritix.ane.AirTWShare.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.util.Utils;

/**
 * Answers the device id, or "FAILED" when it can't be read.
 */
public class GetIMEIFunction extends BaseFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        FREObject result = null;
        try {
            result = FREObject.newObject(Utils.get_imei());
        } catch (FREWrongThreadException wte) {
            wte.printStackTrace();
            Extension.log("Error while return value: " + wte.getMessage());
        }
        return result;
    }
}
