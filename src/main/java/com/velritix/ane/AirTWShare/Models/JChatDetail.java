package com.velritix.ane.AirTWShare.Models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a conversation.
 */
public class JChatDetail {
    public int sender_id;
    public String message;
    public String datestamp;

    /**
     * Every key is required. One missing or mistyped key returns null.
     */
    public static JChatDetail parseJsonObject(JSONObject obj) {
        try {
            JChatDetail parsed = new JChatDetail();
            parsed.sender_id = obj.getInt("sender_id");
            parsed.message = obj.getString("message");
            parsed.datestamp = obj.getString("datestamp");
            return parsed;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
