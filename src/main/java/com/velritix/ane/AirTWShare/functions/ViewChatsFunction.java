/*
 * Starts ViewChatsActivity when the AIR runtime calls this function. After the base call, the
 * intent is built from the extension's shared activity but launched through the calling context's
 * activity, and null is returned.
 */
package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.Extension;
import com.velritix.ane.AirTWShare.ViewChatsActivity;

public class ViewChatsFunction extends BaseFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);

        Activity activity = Extension.context.getActivity();
        Intent intent = new Intent(activity, ViewChatsActivity.class);
        context.getActivity().startActivity(intent);
        return null;
    }

}
