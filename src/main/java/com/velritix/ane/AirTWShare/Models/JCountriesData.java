/*
 * Holds a list of countries as id and name pairs and lets callers translate between them.
 * parseJson fills the list from a "countries" array. The lookups scan it in order and return the
 * first match.
 */
package com.velritix.ane.AirTWShare.Models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCountriesData {
    public List<JCommonData> countries = new ArrayList<JCommonData>();

    /**
     * Appends to the existing list and never clears it, so parsing twice leaves every country in
     * it twice. An entry without an int "id" or a string "name" stops the loop, and the countries
     * read before it stay in the list.
     */
    public void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray country_array = obj.getJSONArray("countries");
            for (int i = 0; i < country_array.length(); i++) {
                JSONObject aobj = country_array.getJSONObject(i);
                int id = aobj.getInt("id");
                String name = aobj.getString("name");
                countries.add(new JCommonData(id, name));
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

    }
    /**
     * Matches names exactly, case included, through TextUtils.equals. A country with id 5 gives
     * "5", and an unmatched or null name gives "".
     */
    public final String getIdForCountry(String country) {
        String id="";
        for (JCommonData item:countries) {
            if (TextUtils.equals(country,item.name)) {
                id = String.valueOf(item.id);
                break;
            }
        }
        return id;
    }
    /**
     * The code is parsed as an int for each entry, so a non-numeric code throws
     * NumberFormatException, unless the list is empty. Comparing the boxed Integer with the int
     * field unboxes it, so this compares values and not references. No match gives "".
     */
    public final String getCountryForCode(String code) {
        String country="";
        for (JCommonData item:countries) {
            if (Integer.valueOf(code) == item.id) {
                country = item.name;
                break;
            }
        }
        return country;
    }

    public final List<String> getCountryNames()
    {
        List<String> list = new ArrayList<String>();
        for (JCommonData item:countries) {
            list.add(item.name);
        }
        return list;
    }

    /**
     * Both sides are lowercased before comparing, so "abc" matches a stored "ABC". The result is
     * the position in the list, or -1 when nothing matches. A null country argument throws.
     */
    public final int getIndexForCountry(String country)
    {
        int index = -1;
        for (int i=0;i<countries.size();i++)
        {
            JCommonData item = countries.get(i);
            if (TextUtils.equals(item.name.toLowerCase(Locale.getDefault()),country.toLowerCase()))
            {
                index = i;
                break;
            }
        }

        return index;
    }
}
