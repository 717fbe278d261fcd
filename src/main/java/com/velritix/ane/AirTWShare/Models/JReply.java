/*
 * Holds one response to a question as public fields, set by the constructor in its argument order;
 * response_id comes third, between two strings.
 */
package com.velritix.ane.AirTWShare.Models;

/**
 * A response to a forum question.
 */
public class JReply {
    public String firstname;
    public String response;
    public int response_id;
    public String datestamp;
    public String response_type;

    public JReply(String firstname, String response, int response_id, String datestamp, String response_type) {
        this.firstname = firstname;
        this.response = response;
        this.response_id = response_id;
        this.datestamp = datestamp;
        this.response_type = response_type;
    }
}
