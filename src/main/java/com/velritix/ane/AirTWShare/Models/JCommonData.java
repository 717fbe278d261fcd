package com.velritix.ane.AirTWShare.Models;

/**
 * An id and a name: a country (its phone code as id), religion, language or community.
 */
public class JCommonData {
    public int id;
    public String name;

    public JCommonData(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
