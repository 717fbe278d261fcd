package com.velritix.ane.AirTWShare.functions;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velritix.ane.AirTWShare.ContactsListActivity;
import com.velritix.ane.AirTWShare.Extension;

/**
 * Opens the contacts list in referral mode. ViewReferralsActivity's "Refer now" calls
 * showContacts() directly.
 */
public class SuggestMembersFunction extends BaseFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        super.call(context, args);
        showContacts();
        return null;
    }

    public void showContacts() {
        Extension.log("SuggestMembers ()");
        Activity activity = Extension.context.getActivity();
        Intent intent = new Intent(activity, ContactsListActivity.class);
        intent.putExtra("select_single_contact", false);
        activity.startActivity(intent);
    }
}
