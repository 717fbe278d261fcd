/*
 * Holds one forum question, built from a JSON object by parseJsonObject.
 */
package com.velritix.ane.AirTWShare.Models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A forum question.
 */
public class JQuestion {
    public int question_id;
    public String question;
    public String firstname;
    public String datestamp;
    public String user_type;

    /**
     * Every key is required. One missing or mistyped key returns null.
     */
    public static JQuestion parseJsonObject(JSONObject obj) {
        // getInt and getString throw JSONException on a missing key or an unconvertible value, so
        // a half-filled object never escapes; the trace is printed and null returned instead.
        try {
            JQuestion parsed = new JQuestion();
            parsed.question_id = obj.getInt("question_id");
            parsed.question = obj.getString("question");
            parsed.firstname = obj.getString("firstname");
            parsed.datestamp = obj.getString("datestamp");
            parsed.user_type = obj.getString("user_type");
            return parsed;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
