/*
 * Runs a two-step sign-up in one container view: first a form fragment, then an OTP fragment. The
 * form fragment reports the ids through setPersonId and setGlobalId and then calls dataSubmitted,
 * which saves both ids through Utils and swaps in the OTP step. otpVerificationSuccess stores the
 * verified flag and ends the screen with RESULT_OK. Layout click handlers and the picked photo are
 * forwarded to whatever fragment is in the container, cast to the form.
 */
package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.velritix.ane.AirTWShare.util.Utils;

import java.io.IOException;

public class AddIndividualActivity extends Activity {

    /**
     * Request code that onActivityResult matches to tell the photo pick apart from other results.
     */
    private static final int REQUEST_PHOTO = 21;

    private String  mPersonId,
                    mGlobalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_individual);

        // Only on a fresh start: after recreation the fragment manager restores the shown fragment
        // itself, and adding again would stack a second one.
        if (savedInstanceState == null) {
            // With "otp_only" the form is skipped and both ids come straight from the intent
            // extras.
            if (getIntent().getBooleanExtra("otp_only", false)) {
                mPersonId = getIntent().getStringExtra("user_id");
                mGlobalId = getIntent().getStringExtra("global_id");
                getFragmentManager().beginTransaction().add(R.id.container, new OTPFragment()).commit();
            } else {
                getFragmentManager().beginTransaction().add(R.id.container, new AddIndividualFragment()).commit();
            }
        }
    }

    public void setPersonId(String id) {
        mPersonId = id;
    }

    public void setGlobalId(String id) {
        mGlobalId = id;
    }

    /** Called by AddIndividualFragment once the form was uploaded: on to the OTP. */
    public void dataSubmitted() {
        // Both ids must be set before the OTP step; if either is null or empty nothing is stored
        // and the form stays shown.
        if (TextUtils.isEmpty(mPersonId) || TextUtils.isEmpty(mGlobalId)) {
            Toast.makeText(this, "Error submitting data!\nCheck your internet connection and try again.",
                    Toast.LENGTH_LONG).show();
        } else {
            Utils.setMemberId(this, mPersonId);
            Utils.setGlobalId(this, mGlobalId);
            getFragmentManager().beginTransaction().replace(R.id.container, new OTPFragment()).commit();
        }
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void otpVerificationSuccess() {
        Utils.setOTPVerfied(this, true);
        setResult(RESULT_OK);
        finish();
    }

    AddIndividualFragment getForm() {
        return (AddIndividualFragment) getFragmentManager().findFragmentById(R.id.container);
    }

    public void onClickAddPhoto(View v) {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_PHOTO);
    }

    public void onClickGender(View v) {
        // Any view other than rbtn_male counts as female, so a tap on the female button gives "F".
        getForm().genderSelected(v.getId() == R.id.rbtn_male ? "M" : "F");
    }

    public void onClickSubmit(View v) {
        getForm().submitForm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PHOTO) {
            // A cancelled pick, or one with no URI, is ignored without any message.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                try {
                    Bitmap picked = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    getForm().photoAdded(picked);
                } catch (IOException e) {
                    Extension.log("Error while loading image: " + e.getMessage());
                    Toast.makeText(this, "Error while loading image!", Toast.LENGTH_SHORT).show();
                }
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }
}
