package com.velritix.ane.AirTWShare.Models;

/**
 * A referred contact. status is 1 once the contact has joined.
 */
public class JReferral {
    public String firstname;
    public int status;

    public JReferral(String firstname, int status) {
        this.firstname = firstname;
        this.status = status;
    }
}
