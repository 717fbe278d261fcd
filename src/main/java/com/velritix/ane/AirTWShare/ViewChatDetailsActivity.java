package com.velritix.ane.AirTWShare;

// SHELL: a compile-only placeholder, to be replaced by the real class.
public class ViewChatDetailsActivity extends android.app.Activity {
    public String getConversationId() { return null; }
    public void sendMsg(String s) {}
}
