/*
 * Native extension call that opens MainExActivity on top of the host activity and returns null to
 * ActionScript at once.
 */
package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.MainExActivity;

public class AddUserFunction extends BaseFunction {

    Activity mContext;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        Extension.log("AddUserFunction()");
        // The Intent is built from the activity held by the shared Extension.context, but it is
        // started from the activity of the context passed in.
        mContext = Extension.context.getActivity();
        Intent intent = new Intent(mContext, MainExActivity.class);
        context.getActivity().startActivity(intent);
        return null;
    }
}
