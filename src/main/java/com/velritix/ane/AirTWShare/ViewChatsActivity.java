package com.velritix.ane.AirTWShare;

// SHELL: a compile-only placeholder, to be replaced by the real class.
public class ViewChatsActivity extends android.app.Activity {

}
