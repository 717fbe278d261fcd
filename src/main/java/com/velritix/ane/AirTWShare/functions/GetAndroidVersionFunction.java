/*
 * Wraps Build.VERSION.SDK_INT, for example 21 on Lollipop, in an FREObject for ActionScript. If
 * newObject throws FREWrongThreadException, the error is logged and null goes back to the caller.
 */
package com.velritix.ane.AirTWShare.functions;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velritix.ane.AirTWShare.Extension;

/**
 * Answers the device's API level.
 */
public class GetAndroidVersionFunction extends BaseFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        FREObject result = null;
        try {
            result = FREObject.newObject(Build.VERSION.SDK_INT);
        } catch (FREWrongThreadException wte) {
            wte.printStackTrace();
            Extension.log("Error while return value: " + wte.getMessage());
        }
        return result;
    }
}
