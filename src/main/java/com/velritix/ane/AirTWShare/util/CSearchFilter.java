/*
 * Keeps nine search-filter strings (location, plus religion, language and caste ids and names) in
 * memory and persists them in the "SEARCH_FILTERS" preferences file. loadFilters reads values from
 * disk, either when called directly or lazily on the first exists check; setProperty changes them
 * and saveFilters writes them back. updateFilters and clearFilters chain these steps. getProperty
 * reads only the in-memory copy and never loads, so it returns "" for every key until something
 * has loaded or set values.
 */
package com.velritix.ane.AirTWShare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class CSearchFilter {

    private static final String TAG = "CSearchFilter";

    /**
     * These strings are both the stored preference keys and the property names; changing one
     * leaves values saved under the old key unread.
     */
    public static final String KEY_SEARCH_CASTE_ID = "key_sarch_caste_id";
    public static final String KEY_SEARCH_RELIGION_ID = "key_search_rel_id";
    public static final String KEY_SEARCH_LANGUAGE_ID = "key_search_lang_id";
    public static final String KEY_SEARCH_CITY = "key_search_city";
    public static final String KEY_SEARCH_STATE = "key_search_state";
    public static final String KEY_SEARCH_COUNTRY = "key_search_country";
    public static final String KEY_SEARCH_LANGUAGE_NAME = "key_search_language_name";
    public static final String KEY_SEARCH_RELIGION_NAME = "key_search_religion_name";
    public static final String KEY_SEARCH_CASTE_NAME = "key_search_caste_name";

    private String _country = "";
    private String _state = "";
    private String _city = "";
    private String _rel_id = "";
    private String _lang_id = "";
    private String _caste_id = "";
    private String _rel_name = "";
    private String _lang_name = "";
    private String _caste_name = "";

    private Context _context = null;
    /**
     * Set by loadFilters and never reset, so the exists checks read from disk at most once per
     * instance and afterwards trust the in-memory fields.
     */
    private boolean _filtersLoaded = false;

    public CSearchFilter(Context context) {
        _context = context;
    }

    private SharedPreferences getSharedPreferences() {
        return _context.getSharedPreferences("SEARCH_FILTERS", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Overwrites all nine fields from disk, so any setProperty change not yet saved is lost; a
     * missing key reads as "".
     */
    public void loadFilters() {
        SharedPreferences prefs = getSharedPreferences();
        _country = prefs.getString(KEY_SEARCH_COUNTRY, "");
        _state = prefs.getString(KEY_SEARCH_STATE, "");
        _city = prefs.getString(KEY_SEARCH_CITY, "");
        _rel_id = prefs.getString(KEY_SEARCH_RELIGION_ID, "");
        _lang_id = prefs.getString(KEY_SEARCH_LANGUAGE_ID, "");
        _caste_id = prefs.getString(KEY_SEARCH_CASTE_ID, "");
        _rel_name = prefs.getString(KEY_SEARCH_RELIGION_NAME, "");
        _lang_name = prefs.getString(KEY_SEARCH_LANGUAGE_NAME, "");
        _caste_name = prefs.getString(KEY_SEARCH_CASTE_NAME, "");
        _filtersLoaded = true;
        Log.e(TAG, "loadFilters()-_rel_id: " + _rel_id);
    }

    public boolean isLocationFiltersExist() {
        if (!_filtersLoaded) {
            loadFilters();
        }

        // All three parts must be non-empty: with country and state set but city "", the result is
        // false. A field set to null through setProperty makes this throw NullPointerException.
        return !_country.isEmpty() && !_state.isEmpty() && !_city.isEmpty();
    }

    public boolean isCasteFiltersExist() {
        if (!_filtersLoaded) {
            loadFilters();
        }

        // Same all-or-nothing rule for the religion, language and caste ids; the name fields are
        // not checked.
        return !_rel_id.isEmpty() && !_lang_id.isEmpty() && !_caste_id.isEmpty();
    }

    /**
     * Unknown or null keys fall through every branch and yield "".
     */
    public String getProperty(String key) {
        String value = "";
        if (TextUtils.equals(key, KEY_SEARCH_COUNTRY)) {
            value = _country;
        } else if (TextUtils.equals(key, KEY_SEARCH_STATE)) {
            value = _state;
        } else if (TextUtils.equals(key, KEY_SEARCH_CITY)) {
            value = _city;
        } else if (TextUtils.equals(key, KEY_SEARCH_RELIGION_ID)) {
            value = _rel_id;
        } else if (TextUtils.equals(key, KEY_SEARCH_LANGUAGE_ID)) {
            value = _lang_id;
        } else if (TextUtils.equals(key, KEY_SEARCH_CASTE_ID)) {
            value = _caste_id;
        } else if (TextUtils.equals(key, KEY_SEARCH_RELIGION_NAME)) {
            value = _rel_name;
        } else if (TextUtils.equals(key, KEY_SEARCH_LANGUAGE_NAME)) {
            value = _lang_name;
        } else if (TextUtils.equals(key, KEY_SEARCH_CASTE_NAME)) {
            value = _caste_name;
        }
        return value;
    }

    /**
     * Reloads from disk first, so keys absent from the map keep their saved values and earlier
     * unsaved edits are dropped. Example: saved city "A", then setProperty(city, "B") without
     * saving, then updateFilters with only a state entry saves city "A".
     */
    public void updateFilters(Map<String, String> filters) {
        loadFilters();
        for (Map.Entry<String, String> entry: filters.entrySet()) {
            setProperty(entry.getKey(), entry.getValue());
        }
        saveFilters();
    }

    /**
     * Writes all nine fields every time, including empty ones, so the file mirrors the whole
     * in-memory state.
     */
    public void saveFilters() {
        Log.e(TAG, "saveFilters()-_rel_id: " + _rel_id);
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SEARCH_COUNTRY, _country);
        editor.putString(KEY_SEARCH_STATE, _state);
        editor.putString(KEY_SEARCH_CITY, _city);
        editor.putString(KEY_SEARCH_RELIGION_ID, _rel_id);
        editor.putString(KEY_SEARCH_LANGUAGE_ID, _lang_id);
        editor.putString(KEY_SEARCH_CASTE_ID, _caste_id);
        editor.putString(KEY_SEARCH_RELIGION_NAME, _rel_name);
        editor.putString(KEY_SEARCH_LANGUAGE_NAME, _lang_name);
        editor.putString(KEY_SEARCH_CASTE_NAME, _caste_name);
        editor.apply();
        editor.commit();
    }

    /**
     *
     * @param key Can be one of the following:<br/>
     * KEY_SEARCH_COUNTRY<br/>
     * KEY_SEARCH_STATE<br/>
     * KEY_SEARCH_CITY<br/>
     * KEY_SEARCH_RELIGION_ID<br/>
     * KEY_SEARCH_LANGUAGE_ID<br/>
     * KEY_SEARCH_CASTE_ID<br/>
     * KEY_SEARCH_RELIGION_NAME<br/>
     * KEY_SEARCH_LANGUAGE_NAME<br/>
     * KEY_SEARCH_CASTE_NAME
     */
    public void setProperty(String key, String value) {
        // An unrecognised key is silently ignored, so a misspelled key in an updateFilters map
        // changes nothing.
        if (TextUtils.equals(key, KEY_SEARCH_COUNTRY)) {
            _country = value;
        } else if (TextUtils.equals(key, KEY_SEARCH_STATE)) {
            _state = value;
        } else if (TextUtils.equals(key, KEY_SEARCH_CITY)) {
            _city = value;
        } else if (TextUtils.equals(key, KEY_SEARCH_RELIGION_ID)) {
            _rel_id = value;
        } else if (TextUtils.equals(key, KEY_SEARCH_LANGUAGE_ID)) {
            _lang_id = value;
        } else if (TextUtils.equals(key, KEY_SEARCH_CASTE_ID)) {
            _caste_id = value;
        } else if (TextUtils.equals(key, KEY_SEARCH_RELIGION_NAME)) {
            _rel_name = value;
        } else if (TextUtils.equals(key, KEY_SEARCH_LANGUAGE_NAME)) {
            _lang_name = value;
        } else if (TextUtils.equals(key, KEY_SEARCH_CASTE_NAME)) {
            _caste_name = value;
        }
    }

    /**
     * Empties both memory and disk. _filtersLoaded is left as is, which does no harm because a
     * later load would read the same empty values.
     */
    public void clearFilters() {
        _country = "";
        _state = "";
        _city = "";
        _rel_id = "";
        _lang_id = "";
        _caste_id = "";
        _rel_name = "";
        _lang_name = "";
        _caste_name = "";
        saveFilters();
    }
}
