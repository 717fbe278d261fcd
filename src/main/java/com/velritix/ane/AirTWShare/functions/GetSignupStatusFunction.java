package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.util.Utils;

/**
 * Answers true only for a registered member whose phone number is verified, as MainExActivity
 * checks before it shows its content.
 */
public class GetSignupStatusFunction extends BaseFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        Activity activity = context.getActivity();
        boolean signedUp = !Utils.getMemberId(activity).isEmpty() && !Utils.getGlobalId(activity).isEmpty()
                && Utils.getOTPVerified(activity);
        FREObject result = null;
        try {
            result = FREObject.newObject(signedUp);
        } catch (FREWrongThreadException wte) {
            wte.printStackTrace();
            Extension.log("Error while return value: " + wte.getMessage());
        }
        return result;
    }
}
