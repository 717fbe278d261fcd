package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * A state and its cities, which start out empty.
 */
public class JState {
    public String state_name;
    public List<JCity> cities = new ArrayList<JCity>();
}
