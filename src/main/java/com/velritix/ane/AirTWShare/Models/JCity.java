package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * A city and its localities, which start out empty.
 */
public class JCity {
    public String city_name;
    public List<String> localities = new ArrayList<String>();
}
