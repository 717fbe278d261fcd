package com.velritix.ane.AirTWShare;

// SHELL: a compile-only placeholder, to be replaced by the real class.
public class AddIndividualActivity extends android.app.Activity {
    public void setPersonId(String s) {}
    public void setGlobalId(String s) {}
    public void dataSubmitted() {}
    public String getUserId_2() { return null; }
    public void otpVerificationSuccess() {}
}
