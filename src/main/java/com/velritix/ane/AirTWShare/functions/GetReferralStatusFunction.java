/*
 * Reads the referral value through Utils, using the runtime's activity as context, and hands it
 * back to ActionScript as an FREObject. If newObject throws FREWrongThreadException, the error is
 * logged and null is returned.
 */
package com.velritix.ane.AirTWShare.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.util.Utils;

/**
 * Answers whether the member has referred enough contacts.
 */
public class GetReferralStatusFunction extends BaseFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        FREObject result = null;
        try {
            result = FREObject.newObject(Utils.getReferralsDone(context.getActivity()));
        } catch (FREWrongThreadException wte) {
            wte.printStackTrace();
            Extension.log("Error while return value: " + wte.getMessage());
        }
        return result;
    }
}
