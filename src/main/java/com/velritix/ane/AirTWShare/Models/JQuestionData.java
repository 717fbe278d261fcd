/*
 * Builds questions from the "questions" array of JSON text through JQuestion.parseJsonObject,
 * skipping null results.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JQuestionData {
    public List<JQuestion> questions = new ArrayList<JQuestion>();


    public static JQuestionData parseJson(String data) {
        JQuestionData qd=new JQuestionData();
        try {
            JSONObject root = new JSONObject(data);
            JSONArray ques_array = root.getJSONArray("questions");
            for(int i =0;i<ques_array.length();i++) {
                JSONObject q = ques_array.getJSONObject(i);
                JQuestion ques = JQuestion.parseJsonObject(q);
                if (ques!=null) qd.questions.add(ques);
            }
            return qd;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
