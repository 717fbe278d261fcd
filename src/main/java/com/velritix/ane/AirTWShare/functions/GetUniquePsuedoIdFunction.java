/*
 * Passes the string built by Utils.getUniquePsuedoID on to ActionScript; it takes no arguments and
 * reads nothing from the context. If newObject throws FREWrongThreadException, the error is logged
 * and null is returned, so a caller may get no id.
 */
package com.velritix.ane.AirTWShare.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.util.Utils;

/**
 * Answers an id made from the device's build values, the same on every call.
 */
public class GetUniquePsuedoIdFunction extends BaseFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        FREObject result = null;
        try {
            result = FREObject.newObject(Utils.getUniquePsuedoID());
        } catch (FREWrongThreadException wte) {
            wte.printStackTrace();
            Extension.log("Error while return value: " + wte.getMessage());
        }
        return result;
    }
}
