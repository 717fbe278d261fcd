/*
 * Fills members from the "members" array of JSON text. Each element goes through
 * JMember.parseJsonObject, and elements that give null are skipped.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JMembersData {
    public List<JMember> members = new ArrayList<JMember>();

    public void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arobj = obj.getJSONArray("members");
            // The list is replaced only after the root and array parse. Bad JSON therefore keeps
            // the previous members, while a successful parse discards them instead of appending.
            members = new ArrayList<JMember>();
            for (int i = 0; i < arobj.length(); i++) {
                JSONObject mobj = arobj.getJSONObject(i);
                JMember member = JMember.parseJsonObject(mobj);
                if (member!=null) {
                    members.add(member);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



}
