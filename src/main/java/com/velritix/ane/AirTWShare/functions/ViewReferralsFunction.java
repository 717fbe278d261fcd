/*
 * Starts ViewReferralsActivity when called from AIR. After the base call it stores the extension's
 * shared activity in a field, builds the intent from it, launches through the calling context's
 * activity and returns null.
 */
package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.ViewReferralsActivity;

public class ViewReferralsFunction extends BaseFunction {
    Activity mContext;
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);

        mContext = Extension.context.getActivity();
        Intent intent = new Intent(mContext, ViewReferralsActivity.class);
        context.getActivity().startActivity(intent);
        return null;
    }

}
