/*
 * Reads a "community" string and a "referrals" array of firstname and int status pairs into this
 * object.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JReferralData {
    public List<JReferral> referrals = new ArrayList<JReferral>();
    public String community;
    public void parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // The list is cleared before "community" is read. If that key is missing, referrals
            // ends up empty while community keeps its earlier value.
            referrals = new ArrayList<JReferral>();
            community = root.getString("community");
            JSONArray rar = root.getJSONArray("referrals");
            for (int i = 0; i < rar.length(); i++) {
                JSONObject ro = rar.getJSONObject(i);
                String firstname = ro.getString("firstname");
                int status = ro.getInt("status");
                referrals.add(new JReferral(firstname, status));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
