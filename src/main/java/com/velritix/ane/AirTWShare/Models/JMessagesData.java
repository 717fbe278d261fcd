/*
 * Fills messages from the "messages" array of JSON text. Each element supplies five required
 * string fields.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JMessagesData {
    public List<JMessage> messages = new ArrayList<JMessage>();

    public void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray msgarr = obj.getJSONArray("messages");
            // The list is replaced only after the array is found, so a failed root parse keeps the
            // old messages. A bad element keeps only those parsed before it.
            messages = new ArrayList<JMessage>();
            for (int i = 0; i < msgarr.length(); i++) {
                JSONObject item = msgarr.getJSONObject(i);
                String message = item.getString("message");
                String imagepath = item.getString("imagepath");
                String date = item.getString("date");
                String community_name = item.getString("community_name");
                String message_type = item.getString("message_type");
                // The JMessage argument order is message, message_type, imagepath, date,
                // community_name, which is not the order the fields were read.
                messages.add(new JMessage(message,message_type,imagepath,date,community_name));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
