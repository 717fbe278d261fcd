/*
 * Opens MainActivity after the base call and a log line, starting it from the extension's shared
 * activity, which is also kept in a field.
 */
package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.MainActivity;

public class ViewMembersFunction extends BaseFunction {
    Activity activity;
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        Extension.log("ViewMembersFunction()");
        activity = Extension.context.getActivity();
        Intent intent = new Intent(activity, MainActivity.class);
        // The "function" extra is the only difference from the messages call, which sends
        // "view_messages" to the same activity.
        intent.putExtra("function", "view_members");
        activity.startActivity(intent);
        return null;
    }
}
