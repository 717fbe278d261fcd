/*
 * Holds a list of JState entries, empty until filled.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

public class JAddresses {
    public List<JState> states = new ArrayList<JState>();
}
