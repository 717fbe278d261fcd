/*
 * Holds one message as plain public fields, all filled by the constructor in the order it lists
 * them; nothing here parses or checks the values.
 */
package com.velritix.ane.AirTWShare.Models;

/**
 * A message of the member's global organisation.
 */
public class JMessage {
    public String message;
    public String message_type;
    public String imagepath;
    public String date;
    public String community_name;

    public JMessage(String message, String message_type, String imagepath, String date, String community_name) {
        this.message = message;
        this.message_type = message_type;
        this.imagepath = imagepath;
        this.date = date;
        this.community_name = community_name;
    }
}
