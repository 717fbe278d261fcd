/*
 * Lets the user pick a religion, a language and a community from three spinners, and returns the
 * chosen ids and labels to the caller as the activity result. Religion and language lists are
 * parsed from raw JSON resources in onStart. The community list comes from a Volley POST that
 * sends the selected religion and language ids; the POST starts when the community spinner is
 * touched or a saved selection is restored. Changing religion or language empties the community
 * spinner and clears castePopulated, so validation needs a fresh fetch. Saved ids from
 * CSearchFilter are reapplied on each start, and _applyCasteId carries the saved community id
 * until the response arrives.
 */
package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.Models.JCasteData;
import com.velritix.ane.AirTWShare.Models.JCommonData;
import com.velritix.ane.AirTWShare.Models.JLanguageData;
import com.velritix.ane.AirTWShare.Models.JReligionData;
import com.velritix.ane.AirTWShare.util.CSearchFilter;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCasteActivity extends Activity {

	private static final String TAG = "SelectCasteActivity";
	private static final String URL_get_communities = "http://api.community.example/heads/get_communityjson.php";
	private static final String request_tag_cast = "caste_request_tag";

	Spinner spinnerReligion, spinnerLanguage, spinnerCast;
	/**
	 * True only once a community response has been put into spinnerCast; both selection listeners
	 * clear it. validateInputs reads it before calling getSelectedItem on spinnerCast, which may
	 * have no adapter.
	 */
	private boolean castePopulated = false;
	/**
	 * Cleared at the start of applyLastSelection and never cleared in onResponse, so every later
	 * fetch during the same start reselects the saved community if it is in the new list.
	 */
	private String _applyCasteId = ""; // set it to the ID of caste when changing the spinner contents.
	/**
	 * rd and ld are parsed in onStart; cd is replaced by each community response and stays null
	 * until the first one, so getCasteForId and getCasteList are only safe after a fetch.
	 */
	JReligionData rd;
	JLanguageData ld;
	JCasteData cd;

	/**
	 * Created lazily by setupRequestQueue on the first fetch; onDestroy checks for null because no
	 * fetch may have happened.
	 */
	RequestQueue requestQ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_caste);

		spinnerReligion = (Spinner) findViewById(R.id.spinner_religion);
		spinnerLanguage = (Spinner) findViewById(R.id.spinner_language);
		// The religion listener enables this spinner only when the selected religion label is
		// "hindu" in any case.
		spinnerLanguage.setEnabled(false);
		spinnerCast = (Spinner) findViewById(R.id.spinner_cast);
	}

	@Override
	protected void onStart() {
		super.onStart();

		InputStream is = null;
		// If the read fails, json stays empty, parseReligionJson catches the JSONException, and
		// the spinner shows only the placeholder.
		String json = "";
		try {
			is = getResources().openRawResource(R.raw.religions);
			json = loadTextFile(is);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		rd = parseReligionJson(json);

		ArrayAdapter<String> religionAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getReligionList());
		religionAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerReligion.setAdapter(religionAdapter);
		spinnerReligion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// position 0 is the "-- Select Religion --" placeholder.
				if (position > 0) {
					Log.e(TAG, "Selected Religion ID: " + rd.religions.get(position - 1).id);
				}
				spinnerLanguage.setEnabled(spinnerReligion
						.getSelectedItem().toString()
						.equalsIgnoreCase("hindu"));
				// Communities are fetched per religion and language: a list fetched for another
				// choice no longer applies.
				castePopulated = false;
				spinnerCast.setAdapter(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The same stream variable is reused; the earlier finally block has already closed the
		// religion stream.
		String langjson = "";
		try {
			is = getResources().openRawResource(R.raw.languages);
			langjson = loadTextFile(is);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		ld = parseLanguageJson(langjson);

		ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getLanguageList());
		langAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLanguage.setAdapter(langAdapter);
		spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				castePopulated = false;
				spinnerCast.setAdapter(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Consuming ACTION_DOWN stops the spinner from opening its own drop-down on stale or empty
		// data. onResponse opens it with performClick once the list arrives. Every touch starts a
		// new request, even when castePopulated is already true.
		spinnerCast.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					fetchCasteData();
					return true;
				}
				return false;
			}
		});

		// load last selection from search filters.
		applyLastSelection();
	}

	@Override
	protected void onDestroy() {
		// A community request still pending is cancelled, and its busy indicator with it, so no
		// late response reaches this screen; the queue's threads end with it.
		if (requestQ != null) {
			requestQ.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					showBusy(false);
					return true;
				}
			});
			requestQ.stop();
		}
		super.onDestroy();
	}

	/**
	 * The saved religion id must be present and match a spinner label before anything else is
	 * applied. The language is restored only when that religion is "hindu". A saved community id
	 * is stored in _applyCasteId and fetched at once; onResponse does the actual selection, and it
	 * opens the drop-down too.
	 */
	final void applyLastSelection () {
		CSearchFilter sf = new CSearchFilter(this);
		sf.loadFilters();

		_applyCasteId = "";

		String rel_id = sf.getProperty("key_search_rel_id");
		String lang_id = sf.getProperty("key_search_lang_id");
		String caste_id = sf.getProperty("key_sarch_caste_id");

		if (!TextUtils.isEmpty(rel_id)) { // Religion ID is mandatory.
			// set index of selected religion.
			int index = getIndexForReligionId(rel_id);
			if (index > -1) {
				spinnerReligion.setSelection(index);
				if (spinnerReligion.getSelectedItem().toString().equalsIgnoreCase("hindu")) {
					// apply language
					if (!TextUtils.isEmpty(lang_id)) {
						// get index of saved language id from spinner contents.
						index = getIndexForLanguageId(lang_id);
						if (index > -1) { // ID exists. select from spinner.
							spinnerLanguage.setSelection(index);
						}
					}
				}

				// apply caste.
				if (!TextUtils.isEmpty(caste_id)) {
					_applyCasteId = caste_id;
					fetchCasteData();
				}

			} // religion ID was valid, we set it successfully.
		}
	}

	/**
	 * Maps the id to a name through ld, then scans the adapter labels. Because of the placeholder,
	 * a match is never below 1. With languages [(2,"A"),(5,"B")], id "5" gives "B" and index 2; an
	 * unknown id gives "", which matches no label, so -1. A non-numeric id makes Integer.valueOf
	 * throw NumberFormatException, which is not caught.
	 */
	final int getIndexForLanguageId (String id) {
		String lang = getLanguageForId(id);
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerLanguage.getAdapter();
		for (int i = 0; i < adapter.getCount(); i ++) {
			if (TextUtils.equals(lang, adapter.getItem(i)))
				return i;
		}
		return -1;
	}

	final String getLanguageForId (String id) {
		int lid = Integer.valueOf(id);
		for (JCommonData item : ld.languages) {
			if (item.id == lid) {
				return item.name;
			}
		}
		return "";
	}

	/**
	 * Same lookup against cd and spinnerCast; only called from onResponse, after cd and the
	 * adapter have been set from the same response.
	 */
	final int getIndexForCasteId (String id) {
		String caste = getCasteForId(id);
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerCast.getAdapter();
		for (int i = 0; i < adapter.getCount(); i ++) {
			if (TextUtils.equals(caste, adapter.getItem(i)))
				return i;
		}
		return -1;
	}

	final String getCasteForId (String id) {
		int cid = Integer.valueOf(id);
		for (JCommonData item : cd.communities) {
			if (item.id == cid) {
				return item.name;
			}
		}
		return "";
	}

	/**
	 * Same lookup against rd; with duplicate names, the first matching position is returned.
	 */
	final int getIndexForReligionId (String id) {
		String rel = getReligionForId(id);
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerReligion.getAdapter();
		for (int i = 0; i < adapter.getCount(); i ++) {
			if (TextUtils.equals(rel, adapter.getItem(i)))
				return i;
		}
		return -1;
	}

	final String getReligionForId (String id) {
		int rid = Integer.valueOf(id);
		for (JCommonData item : rd.religions) {
			if (item.id == rid) {
				return item.name;
			}
		}
		return "";
	}

	/**
	 * Items parsed before a malformed element stay in the result, because the catch only ends the
	 * loop. Bad input yields a partial or empty list, never null.
	 */
	private JReligionData parseReligionJson(String json) {
		JReligionData jd = new JReligionData();
		try {
			JSONObject jObj = new JSONObject(json);

			JSONArray religion_array = jObj.getJSONArray("religions");
			for (int i = 0; i < religion_array.length(); i++) {
				JSONObject aobj = religion_array.getJSONObject(i);
				int id = aobj.getInt("id");
				String name = aobj.getString("name");

				JCommonData cd = new JCommonData(id, name);
				jd.religions.add(cd);
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jd;
	}

	private JLanguageData parseLanguageJson(String json) {

		JLanguageData jl = new JLanguageData();
		try {
			JSONObject jObj = new JSONObject(json);

			JSONArray lang_array = jObj.getJSONArray("languages");
			for (int i = 0; i < lang_array.length(); i++) {
				JSONObject aobj = lang_array.getJSONObject(i);
				int id = aobj.getInt("id");
				String name = aobj.getString("name");

				JCommonData cd = new JCommonData(id, name);
				jl.languages.add(cd);
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jl;
	}

	/**
	 * Used on the server response body, so a non-JSON or error body leaves an empty community list
	 * and only the placeholder is shown.
	 */
	final JCasteData parseCasteJson(String json) {
		JCasteData jc = new JCasteData();
		try {
			JSONObject jObj = new JSONObject(json);

			JSONArray cast_array = jObj.getJSONArray("communities");
			for (int i = 0; i < cast_array.length(); i++) {
				JSONObject aobj = cast_array.getJSONObject(i);
				int id = aobj.getInt("id");
				String name = aobj.getString("name");

				JCommonData cd = new JCommonData(id, name);
				jc.communities.add(cd);
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jc;
	}

	/**
	 * Reads in 4 KB chunks until read returns zero or less, then decodes all bytes as UTF-8 at
	 * once, so multibyte characters split across chunks stay intact. Closing the stream is left to
	 * the caller.
	 */
	private String loadTextFile(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024 * 4];
		int len;
		while ((len = inputStream.read(buf)) > 0) {
			outputStream.write(buf, 0, len);
		}
		return new String(outputStream.toByteArray(), "UTF8");
	}

	/**
	 * Placeholder first, then names in JSON order; the position - 1 arithmetic and the index
	 * lookups depend on this order.
	 */
	private List<String> getReligionList() {
		List<String> rels = new ArrayList<String>();
		rels.add("-- Select Religion --");
		for (JCommonData rel : this.rd.religions) {
			rels.add(rel.name);
		}
		return rels;
	}

	private List<String> getLanguageList() {
		List<String> ll = new ArrayList<String>();
		ll.add("-- Select Language --");
		for (JCommonData l : this.ld.languages) {
			ll.add(l.name);
		}
		return ll;
	}

	final List<String> getCasteList() {
		List<String> ll = new ArrayList<String>();
		ll.add("-- Select Community --");
		for (JCommonData l : this.cd.communities) {
			ll.add(l.name);
		}
		return ll;
	}

	/**
	 * Matches the selected label against names; the placeholder matches none, so the result is
	 * "0". With duplicate names, the first id wins.
	 */
	final String getSelectedReligionId() {
		String id = "0";
		String rel = spinnerReligion.getSelectedItem().toString();
		for (JCommonData item : this.rd.religions) {
			if (TextUtils.equals(item.name, rel)) {
				id = String.valueOf(item.id);
				break;
			}
		}
		return id;
	}

	/**
	 * The language spinner keeps a selection while disabled, so a non-Hindu religion still sends
	 * whatever language is selected, "0" if it is the placeholder.
	 */
	final String getSelectedLanguageId() {
		String id = "0";
		String lang = spinnerLanguage.getSelectedItem().toString();
		if (lang.equalsIgnoreCase("-- Select Language --"))
			return id; // default 0, no language selected.

		for (JCommonData item : this.ld.languages) {
			if (TextUtils.equals(lang, item.name)) {
				id = String.valueOf(item.id);
				break;
			}
		}
		return id;
	}

	final String getSelectedCasteId() {
		String id = "0";

		// Before a fetch for the selected religion and language succeeds spinnerCast has no adapter
		// and getSelectedItem returns null. The exception is caught and "0" is returned.
		try {
			String caste = spinnerCast.getSelectedItem().toString();
			for (JCommonData cast : this.cd.communities) {
				if (TextUtils.equals(cast.name, caste)) {
					id = String.valueOf(cast.id);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Built on the application context; onDestroy stops it.
	 */
	final void setupRequestQueue() {
		requestQ = Volley.newRequestQueue(getApplicationContext());
	}

	/**
	 * Paired calls: after showBusy(true), fetchCasteData ends in onResponse or onErrorResponse,
	 * each calling showBusy(false), or in onDestroy's cancel filter.
	 */
	final void showBusy(final boolean flag) {
		if (flag) {
			Progressor.show(Extension.context.getActivity(), "", "Please wait...");
		} else {
			Progressor.dismiss();
		}
	}

	/**
	 * The language check compares "Hindu" exactly and runs before showBusy(true), so the early
	 * return leaves no indicator to dismiss.
	 */
	public void fetchCasteData() {
		// make sure language is selected, if the Hindu religion is selected.
		if (TextUtils.equals(
				spinnerReligion.getSelectedItem().toString(), "Hindu") &&
				TextUtils.equals(spinnerLanguage.getSelectedItem().toString(),
						"-- Select Language --")) {
			showToast("Please select Language/Mother Tongue");
			return;
		}

		showBusy(true);
		if (requestQ == null)
			setupRequestQueue();

		// getParams is read when Volley builds the request body, so the ids sent reflect the
		// spinner state at that moment, not at this call.
		StringRequest req = new StringRequest(Request.Method.POST,
				URL_get_communities, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						cd = parseCasteJson(response);
						ArrayAdapter<String> castAdapter = new ArrayAdapter<String>(
								SelectCasteActivity.this,
								android.R.layout.simple_spinner_item,
								getCasteList());
						castAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerCast.setAdapter(castAdapter);
						showBusy(false);
						// Opens the drop-down that the touch listener suppressed; on the restore
						// path it opens as well.
						spinnerCast.performClick();

						castePopulated = true;
						if (!_applyCasteId.isEmpty()) {
							int index = getIndexForCasteId(_applyCasteId);
							if (index > -1)
								spinnerCast.setSelection(index);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "ERROR-RESPONSE: " + error.getMessage());
						showToast("Error getting community data!");
						showBusy(false);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("religion_id", getSelectedReligionId());
				params.put("language_id", getSelectedLanguageId());
				params.put("get", "communities");
				return params;
			}
		};

		// check for internet connection
		checkInternet();
		req.setTag(request_tag_cast);
		// The timeout grows by timeout × 2 after each try: 10 s, 30 s, 90 s, 270 s over four
		// attempts, up to about 400 s before the error listener runs.
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2.0f));
		requestQ.add(req);
	}

	final void showToast(final String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each failing step shows its own toast. Before a successful fetch, caste stays "" and fails.
	 * Switching religion after a fetch clears castePopulated, so submit demands a new fetch.
	 */
	final boolean validateInputs() {
		String religion = spinnerReligion.getSelectedItem().toString();
		if (religion != null && !religion.isEmpty()) {
			if (religion.equalsIgnoreCase("-- Select Religion --")) {
				showToast("Please select a Religion!");
				return false;
			}

			if (TextUtils.equals("Hindu", religion)) {
				String lang = spinnerLanguage.getSelectedItem().toString();
				if (lang == null || lang.isEmpty()
						|| lang.equalsIgnoreCase("-- Select Language --")) {
					showToast("Please select Mother Tongue!");
					return false;
				}
			}

			String caste = "";
			if (castePopulated) {
				caste = spinnerCast.getSelectedItem().toString();
			}
			if (caste == null || caste.isEmpty() || caste.equalsIgnoreCase("-- Select Community --")) {
				showToast("Please select a Community/Caste/Division");
				return false;
			}

		} else {
			showToast("Please select a Religion!");
			return false;
		}
		return true;
	}

	final void checkInternet() {
		if (!Utils.isInternetConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
			builder.setMessage("No Internet Connection!\nTry again.");
			builder.setCancelable(false);
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * The three id extras use the same keys applyLastSelection reads from CSearchFilter. The
	 * language label is the placeholder whenever none was chosen.
	 */
	public void onClickSubmit(final View v) {
		if (validateInputs()) {
			Intent data = new Intent();
			data.putExtra("key_search_rel_id", getSelectedReligionId());
			data.putExtra("key_search_lang_id", getSelectedLanguageId());
			data.putExtra("key_sarch_caste_id", getSelectedCasteId());
			data.putExtra("key_search_religion_name", spinnerReligion.getSelectedItem().toString());
			data.putExtra("key_search_language_name", spinnerLanguage.getSelectedItem().toString());
			data.putExtra("key_search_caste_name", spinnerCast.getSelectedItem().toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
