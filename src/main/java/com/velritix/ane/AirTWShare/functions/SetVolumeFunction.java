/*
 * Extension call that passes a number from ActionScript to Utils.setVolume.
 */
package com.velritix.ane.AirTWShare.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.util.Utils;

public class SetVolumeFunction extends BaseFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject retobj = super.call(context, args);
        // At least one argument is needed, because args[0] is read without a length check.
        double volume = getDoubleFromFREObject(args[0]);
        Utils.setVolume(volume);
        return retobj;
    }
}
