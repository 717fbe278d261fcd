/*
 * Holds religion entries as JCommonData, empty until filled.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

public class JReligionData {
    public List<JCommonData> religions = new ArrayList<JCommonData>();
}
