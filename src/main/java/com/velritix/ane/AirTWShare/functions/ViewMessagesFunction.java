/*
 * Opens MainActivity with the "function" extra set to "view_messages", starting it from the
 * extension's shared activity. Unlike its sibling calls, it passes back whatever the base call
 * returned instead of null.
 */
package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.MainActivity;

public class ViewMessagesFunction extends BaseFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject retobj = super.call(context, args);
        Extension.log("ViewMessagesFunction()");

        Activity activity = Extension.context.getActivity();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("function", "view_messages");
        activity.startActivity(intent);

        return retobj;
    }

}
