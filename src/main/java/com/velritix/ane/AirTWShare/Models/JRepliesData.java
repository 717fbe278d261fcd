/*
 * Builds replies from the "responses" array of JSON text. Each element needs four strings and an
 * int response_id.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JRepliesData {
    public List<JReply> responses = new ArrayList<JReply>();

    public static JRepliesData parseJson(String data) {
        JRepliesData rd=new JRepliesData();
        try {
            JSONObject root = new JSONObject(data);
            JSONArray responses = root.getJSONArray("responses");
            for(int i =0;i<responses.length();i++) {
                JSONObject reply = responses.getJSONObject(i);
                String firstname = reply.getString("firstname");
                String response=reply.getString("response");
                String datestamp=reply.getString("datestamp");
                String response_type=reply.getString("response_type");
                int response_id = reply.getInt("response_id");
                // The JReply argument order is firstname, response, response_id, datestamp,
                // response_type, which differs from the read order.
                rd.responses.add(new JReply(firstname,response,response_id,datestamp,response_type));
            }


            return rd;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
