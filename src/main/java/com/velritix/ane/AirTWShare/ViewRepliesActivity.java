package com.velritix.ane.AirTWShare;

// SHELL: a compile-only placeholder, to be replaced by the real class.
public class ViewRepliesActivity extends android.app.Activity {
    public String getQuestionId() { return null; }
}
