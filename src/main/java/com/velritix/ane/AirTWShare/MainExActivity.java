/*
 * Acts as the extension's entry screen. Each time it resumes, it checks locally stored
 * registration data. It then either shows its own content or launches AddIndividualActivity to
 * complete registration or OTP verification. The outcome of that activity goes back to the
 * extension as a USER_REGISTERED status event, and then this activity finishes. It needs
 * Extension.context to be set before it starts, and it resolves its layout and views by name
 * through that context.
 */
package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velritix.ane.AirTWShare.util.Utils;

public class MainExActivity extends Activity {


    /**
     * Copied from the static Extension.context in onCreate, so it reflects whatever context exists
     * at creation time.
     */
    public ExtensionContext _context;

    private static final String TAG = "MainExActivity";

    /**
     * Content container. It is hidden in onCreate and only made visible by showMainView once all
     * registration data is present.
     */
    ViewGroup   view;

    private static final int REQUEST_NEW = 11;

    String  mMemberId,
            mGlobalId;
    boolean mOTPVerified;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Extension.log("MainExActivity.onCreate()");
        super.onCreate(savedInstanceState);

        _context  = Extension.context;

        // Without a context there is no way to resolve the layout or report results, so the
        // activity closes before calling setContentView.
        if (_context == null) {
            Extension.log("ExtensionContext is null! exiting...");
            finish();
        } else {
            setContentView(_context.getResourceId("layout.activity_mainex"));

            view = (ViewGroup) findViewById(_context.getResourceId("id.content"));
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        Extension.log("onResume ()");
        super.onResume();

        mMemberId   = Utils.getMemberId(this);
        mGlobalId   = Utils.getGlobalId(this);
        mOTPVerified= Utils.getOTPVerified(this);

        // Runs on every resume, so stored data is re-read each time. Empty strings count as
        // missing, just like null.
        if (mMemberId==null || mMemberId.isEmpty() || mGlobalId==null || mGlobalId.isEmpty() || !mOTPVerified ) {

            Intent i = new Intent(this, AddIndividualActivity.class);

            // Missing ids take priority: even when the OTP flag is also unset, the full form is
            // requested and no ids are passed.
            if (mMemberId == null || mMemberId.isEmpty() || mGlobalId == null || mGlobalId.isEmpty()) {

                Log.e(TAG, "REQUIRED: Full Data!");
                i.putExtra("otp_only", false);
            } else if (!mOTPVerified ) {

                Log.e(TAG, "REQUIRED: OTP only!");
                i.putExtra("otp_only", true);
                i.putExtra("user_id", mMemberId);
                i.putExtra("global_id", mGlobalId);
            }
            startActivityForResult(i, REQUEST_NEW);
        } else showMainView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Extension.log("onActivityResult()");

        if (requestCode == REQUEST_NEW) {
            // Result codes other than OK and CANCELED send no event, but the activity still
            // finishes below.
            switch (resultCode) {
                case RESULT_OK:
                    Extension.context.dispatchStatusEventAsync("USER_REGISTERED", "SUCCESS");
                    break;
                case RESULT_CANCELED:
                    Extension.context.dispatchStatusEventAsync("USER_REGISTERED", "CANCELED");
                    break;
            }
            Extension.log("finishing MainExActivity...");
            finish();
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    void showMainView() {
        view.setVisibility(View.VISIBLE);
    }

    public void onClickSuggestMembers(View v) {
        startActivity(new Intent(this, ContactsListActivity.class));
    }
}
