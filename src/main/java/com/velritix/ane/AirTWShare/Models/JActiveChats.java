/*
 * Builds a list of chat heads from JSON text. parseJson reads the "messages" array, passes each
 * element to JChatHead.parseJsonObject and keeps only the non-null results.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JActiveChats {
    public List<JChatHead> messages = new ArrayList<JChatHead>();

    public static JActiveChats parseJson(String json) {
        JActiveChats chats = new JActiveChats();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray ar = obj.getJSONArray("messages");
            for(int i=0; i < ar.length(); i++) {
                JSONObject cobj = ar.getJSONObject(i);
                JChatHead chatHead = JChatHead.parseJsonObject(cobj);
                if (chatHead != null) {
                 chats.messages.add(chatHead);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chats;

    }
}
