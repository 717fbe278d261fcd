/*
 * Builds chat detail entries from JSON text. parseJson reads the "messages_details" array,
 * converts each element with JChatDetail.parseJsonObject and skips elements that come back null.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JChatDetailsData {
    public List<JChatDetail> messages_details = new ArrayList<JChatDetail>();

    public static JChatDetailsData parseJson(String json) {
        JChatDetailsData data = new JChatDetailsData();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray ar = obj.getJSONArray("messages_details");
            for (int i = 0; i < ar.length(); i++) {
                JSONObject cobj = ar.getJSONObject(i);
                JChatDetail detail = JChatDetail.parseJsonObject(cobj);
                if (detail != null) {
                    data.messages_details.add(detail);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;

    }
}
