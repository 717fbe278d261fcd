/*
 * Holds community entries as JCommonData, empty until filled.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

public class JCasteData {
    public List<JCommonData> communities = new ArrayList<JCommonData>();
}
