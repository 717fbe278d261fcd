package com.velritix.ane.AirTWShare.Models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conversation of the member with its last message.
 */
public class JChatHead {
    public int conversation_id;
    public String name;
    public String message;
    public String datestamp;

    /**
     * Every key is required. One missing or mistyped key returns null.
     */
    public static JChatHead parseJsonObject(JSONObject obj) {
        try {
            JChatHead parsed = new JChatHead();
            parsed.conversation_id = obj.getInt("conversation_id");
            parsed.name = obj.getString("name");
            parsed.message = obj.getString("message");
            parsed.datestamp = obj.getString("datestamp");
            return parsed;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
