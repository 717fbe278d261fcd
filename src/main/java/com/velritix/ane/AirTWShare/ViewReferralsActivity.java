/*
 * Shows the referral screen, whose button starts SuggestMembersFunction to display contacts.
 */
package com.velritix.ane.AirTWShare;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velritix.ane.AirTWShare.functions.SuggestMembersFunction;

public class ViewReferralsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_view_referrals);
    }
    
    public void onClickReferNow(View v) {
    	
    	// A new SuggestMembersFunction is created for each tap.
    	SuggestMembersFunction sm = new SuggestMembersFunction();
    	sm.showContacts();
    	
    }

}
