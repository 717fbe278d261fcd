/*
 * Extension call that opens ContactsListActivity in multi-select mode and returns null at once.
 */
package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.ContactsListActivity;
import com.velritix.ane.AirTWShare.Extension;

public class SelectContactsFunction extends BaseFunction {

    Activity mContext;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        Extension.log("SelectContacts ()");
        mContext = Extension.context.getActivity();
        Intent intent = new Intent(mContext, ContactsListActivity.class);
        // False in "select_single_contact" is what tells ContactsListActivity to allow more than
        // one pick.
        intent.putExtra("select_single_contact",false);
        context.getActivity().startActivity(intent);
        return null;
    }
}
