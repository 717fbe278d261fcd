/*
 * Holds language entries as JCommonData, empty until filled.
 */
package com.velritix.ane.AirTWShare.Models;

import java.util.ArrayList;
import java.util.List;

public class JLanguageData {
    public List<JCommonData> languages = new ArrayList<JCommonData>();
}
