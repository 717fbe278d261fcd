/*
 * Runs a form for registering a person: religion, language, country and the state-city-locality
 * address lists come from bundled JSON resources, while the community list is fetched by a Volley
 * POST keyed on the chosen religion and language. onCreateView binds the views, and
 * onActivityCreated parses the resources into rd, ld, countries and jad and wires the spinners so
 * that each state choice refills the cities and each city choice refills the localities. Photo and
 * gender arrive through the public photoAdded and genderSelected. submitForm validates the fields
 * and runs an AsyncTask that writes a multipart POST by hand. On a 200 response the ids parsed
 * from the reply go to the hosting AddIndividualActivity, and the chosen religion, language and
 * community are saved as search filters.
 */
package com.velritix.ane.AirTWShare;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.velritix.ane.AirTWShare.Models.JAddresses;
import com.velritix.ane.AirTWShare.Models.JCasteData;
import com.velritix.ane.AirTWShare.Models.JCity;
import com.velritix.ane.AirTWShare.Models.JCommonData;
import com.velritix.ane.AirTWShare.Models.JCountriesData;
import com.velritix.ane.AirTWShare.Models.JLanguageData;
import com.velritix.ane.AirTWShare.Models.JReligionData;
import com.velritix.ane.AirTWShare.Models.JState;
import com.velritix.ane.AirTWShare.util.CSearchFilter;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddIndividualFragment extends Fragment {
	
	public static final String TAG = "AddIndividualFragment";
	
	Spinner spinnerReligion;
	Spinner spinnerLanguage;
	Spinner spinnerCast;
	/**
	 * Set true only by a successful community response, and reset to false whenever religion or
	 * language changes. validateInputs reads the community spinner only while this is true, so a
	 * list that was never fetched or has gone stale fails validation.
	 */
	private boolean castePopulated = false;
	
	Spinner spinnerCountry;
	Spinner spinnerState;
	Spinner spinnerCity;
	Spinner spinnerLocality;
	
	EditText editFatherSurname;
	EditText editSurname;
	EditText editFathername;
	EditText editName;
	EditText editPhone;
	/**
	 * Empty until genderSelected is called; validateInputs accepts only M or F, and the upload
	 * writes the value as stored.
	 */
	private String gender = "";
    DatePicker datePicker;
    
    /**
     * Set by photoAdded once a bitmap is shown and cleared if loading fails; the upload reads the
     * image back from imageView only while this is true.
     */
    private boolean photoAdded = false;
    ImageView imageView;
    
    /**
     * Both ids stay empty until uploadDataToServer parses a reply with at least three
     * comma-separated parts; postDataSubmission then hands them to the host activity.
     */
    private String individual_id = "";
	private String global_id = "";
	
	/* Dependencies */
	RequestQueue requestQ;
	
	/* Data per selection from UI */
	private String submited_religion_id;
	/**
	 * The names are recorded as a side effect of getSelectedReligionId, getSelectedLanguageId and
	 * getSelectedCasteId, and the ids only during the upload; postDataSubmission writes all six
	 * into the search filters.
	 */
	private String submited_religion_name;
	private String submited_lang_id;
	private String submited_lang_name;
	private String submited_caste_id;
	private String submited_caste_name;
	
	
	/* Caste server request url & tags */
	private static final String URL_get_communities = 
		"http://api.community-registry.example/heads/get_communityjson.php";
	/**
	 * Tags community requests so that onStop cancels only those from the shared queue.
	 */
	private static final String request_tag_cast = "caste_request_tag";

	/**
	 * Target of the hand-written multipart upload; the community list comes from
	 * URL_get_communities through Volley instead.
	 */
	private static final String URL_submit_individual = 
		"http://api.community-registry.example/heads/save_community_individual.php";
		
	Handler mHandler = new Handler();
	
	/** Stores the current data about Religions. */
	JReligionData rd;
	
	/** Stores the current data about Languages. */
	JLanguageData ld;
	
	/** Stores the current data about Communities/Caste. */
	JCasteData cd;

	/** Stores the current data about States, Cities and Localities. */
	JAddresses jad = null;
	
	/** Data about countries. List containing names and phone extensions. */
	JCountriesData countries = null;
	

	public AddIndividualFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the framework adds the returned view to
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_add_individual, container, false);
		
		spinnerReligion = (Spinner) rootView.findViewById(R.id.spinner_religion);
		spinnerLanguage = (Spinner) rootView.findViewById(R.id.spinner_language);
		spinnerCast = (Spinner) rootView.findViewById(R.id.spinner_cast);
		
		spinnerCountry = (Spinner)rootView.findViewById(R.id.spinner_country);
		spinnerState = (Spinner)rootView.findViewById(R.id.spinner_state);
		spinnerCity = (Spinner)rootView.findViewById(R.id.spinner_city);
		spinnerLocality = (Spinner)rootView.findViewById(R.id.spinner_locality);
		
		// State and locality start disabled. The country listener and populateLocalitySpinner
		// decide later whether they become usable, and the getSelected* methods return empty text
		// for a disabled spinner.
		spinnerState.setEnabled(false);
		spinnerLocality.setEnabled(false);
		
		editFatherSurname = (EditText)rootView.findViewById(R.id.edit_fathersurname);
		editSurname = (EditText)rootView.findViewById(R.id.edit_surname);
		editFathername = (EditText)rootView.findViewById(R.id.edit_fathername);
		editName = (EditText)rootView.findViewById(R.id.edit_name);
		editPhone = (EditText)rootView.findViewById(R.id.edit_phoneno);
		
		datePicker = (DatePicker)rootView.findViewById(R.id.datePicker1);
		imageView = (ImageView)rootView.findViewById(R.id.imageview1);
			
		// Limit to today's date as the maximum date.
		datePicker.setMaxDate(new Date().getTime());
		
		return rootView;
	}

	/**
	 * Runs after onCreateView, so every spinner field is already bound. It fills them in this
	 * order: religion, language, community listeners, countries, then addresses.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// ***** Setup the Religion spinner *****
		
		{
			// The resource is read whole into a string and closed in finally. If reading fails,
			// json stays empty, parseReligionJson hits a JSONException, and the spinner shows only
			// its prompt.
			InputStream is = null;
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
			
			// Index 0 is the prompt, so spinner positions are one ahead of rd.religions;
			// selections are matched back by name in getSelectedReligionId, not by position.
			ArrayAdapter<String> religionAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item,
				getReligionList());
			religionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerReligion.setAdapter(religionAdapter);
		}
		
		// ***** Setup the Language spinner *****
		
		{
			// Same pattern as the religions block, except that a read failure is also passed to
			// Extension.log; on failure ld ends up empty.
			InputStream is = null;
			String langjson = "";
			try {
				is = getResources().openRawResource(R.raw.languages);
				langjson = loadTextFile(is);
			} catch (IOException e) {
				e.printStackTrace();
				Extension.log(e.getMessage());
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
			
			ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item,
				getLanguageList());
			langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerLanguage.setAdapter(langAdapter);
		}
		
		// ***** Setup the Caste spinner *****
		
		/* Communities are fetched per religion and language: a list fetched for another choice no longer applies. */
		AdapterView.OnItemSelectedListener casteOutdated = new AdapterView.OnItemSelectedListener() {
			// Each new religion or language choice removes the community adapter and clears
			// castePopulated, so the next touch on the community spinner fetches a fresh list.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				castePopulated = false;
				spinnerCast.setAdapter(null);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		};
		spinnerReligion.setOnItemSelectedListener(casteOutdated);
		spinnerLanguage.setOnItemSelectedListener(casteOutdated);
		// Touching the community spinner starts a server fetch instead of opening the spinner.
		// Returning true for ACTION_DOWN consumes the touch, and the response handler opens the
		// list with performClick once the adapter is set.
		spinnerCast.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isHandled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					fetchCasteData();
					isHandled = true;
				}
				return isHandled;
			}
		});
		
		{
			// ***** Setup the Country spinner *****
			
			/* Load data from countries.json into JCountries object. */
			if (countries == null) {
				// countries is filled lazily, here and in getCodeForCountry; loadCountries leaves
				// it null if the resource text is empty.
				loadCountries();
			}
			
			/* Setup the Country spinner */
			{
				ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_item,
					countries.getCountryNames());
				countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerCountry.setAdapter(countryAdapter);
				
				/* Select India from the list as telephone extension */
				spinnerCountry.setSelection(countries.getIndexForCountry("India"));
				// Runs on each country choice. India enables state and city, and enables locality
				// only when it holds real entries. Any other country disables all three, so their
				// values are left out of the upload.
				spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						/* Enable the State and City spinners only if "India" is selected */
						boolean india =
								spinnerCountry.getSelectedItem().toString().equalsIgnoreCase("india");
						spinnerState.setEnabled(india);
						spinnerCity.setEnabled(india);
						spinnerLocality.setEnabled(india && !"-- No localities --".equals(spinnerLocality.getSelectedItem()));
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) { }
				});
			}
			
			// ***** Setup the Address fields *****
		
			InputStream is = null;
			String addressJson = "";
			try {
				is = getResources().openRawResource(R.raw.addresses);
				addressJson = loadTextFile(is);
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
			// Expected shape: states, each with state_name and cities, each city with city_name
			// and a localities array of names. A JSONException stops parsing, and jad keeps only
			// the states that were added whole before the failure, since a state is appended after
			// all its cities.
			jad = new JAddresses();
			try {
				JSONObject obj = new JSONObject(addressJson);
				JSONArray state_array = obj.getJSONArray("states");
				for (int i=0; i<state_array.length(); i++) {
					JSONObject sto = state_array.getJSONObject(i);
					JState st = new JState();
					st.state_name = sto.getString("state_name");
					
					JSONArray city_array = sto.getJSONArray("cities");
					for (int x=0; x<city_array.length(); x++) {
						JSONObject cit = city_array.getJSONObject(x);
						JCity city = new JCity();
						city.city_name = cit.getString("city_name");
						JSONArray locality_array = cit.getJSONArray("localities");
						for (int l=0; l<locality_array.length(); l++) {
							city.localities.add(locality_array.getString(l));
						}
						st.cities.add(city);
					}
					
					jad.states.add(st);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			// Built after jad is filled, so the list holds the prompt plus every parsed state name
			// in file order.
			ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_item,
					this.getStatesList()
				);
			stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerState.setAdapter(stateAdapter);
			// Each state choice rebuilds the city list, which also resets the localities. Choosing
			// the prompt yields a city list holding only NOCITY_PROMPT.
			spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					final String selState =
							spinnerState.getSelectedItem().toString();
					Log.e("ADDRESS", "Selected State: " + selState);
					populateCitySpinner(selState);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
			
			// City and locality adapters start empty. populateCitySpinner and
			// populateLocalitySpinner later clear and refill these same adapter objects, and their
			// casts rely on them being ArrayAdapter<String>.
			ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_item,
					new ArrayList<String>()
				);
			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCity.setAdapter(cityAdapter);
			// Reads the state currently shown, so the locality lookup pairs the chosen city with
			// its own state.
			spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					final String selState =
							spinnerState.getSelectedItem().toString();
					final String selCity =
							spinnerCity.getSelectedItem().toString();
					Log.e("ADDRESS", "Selected City: " + selCity);
					populateLocalitySpinner(selState, selCity);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {	}
			});
			
			ArrayAdapter<String> localityAdapter = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_item,
					new ArrayList<String>());
			localityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerLocality.setAdapter(localityAdapter);
			
			// Both are disabled at the end; populateCitySpinner enables the city spinner again as
			// soon as a state selection arrives.
			spinnerCity.setEnabled(false);
			spinnerLocality.setEnabled(false);
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen while offline shows the warning
		// again.
		checkInternet();
	}
	
	/**
	 * Only warns: a non-cancelable dialog with one dismissing button. Nothing else is blocked, so
	 * callers that must not proceed offline test Utils.isInternetConnected themselves, as
	 * submitForm does.
	 */
	final void checkInternet() {
		// Warn the user when no internet connection is present.
		if (!Utils.isInternetConnected(getActivity())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Warning");
			builder.setMessage("No Internet Connection!\nTry again.");
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * Wraps performClick in runOnUiThread, so the religion dropdown opens on the UI thread
	 * whichever thread runs this Runnable.
	 */
	final Runnable openReligion = new Runnable() {
		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					spinnerReligion.performClick();
				}
			});
		}
	};

	@Override
	public void onStop() {
		// requestQ exists only after the first community fetch. The filter returns true only for
		// request_tag_cast, so other requests on the queue are kept.
		if (requestQ != null) {
			requestQ.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					// A cancelled request leaves no busy indicator behind.
					showBusy(false);
					return request_tag_cast.equals(request.getTag());
				}
			});
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Stops the queue's dispatcher threads. fetchCasteData creates a queue only while requestQ
		// is null, so a stopped queue is not replaced.
		if (requestQ != null) {
			requestQ.stop();
		}
		super.onDestroy();
	}

	/**
	 * Reads the bundled country list. countries is replaced only when the text is non-empty, so a
	 * failed read leaves the previous value, which is null on first use.
	 */
	final void loadCountries() {
		InputStream is = null;
		String json = "";
		try {
			is = getResources().openRawResource(R.raw.countries);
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
		if (!TextUtils.isEmpty(json)) {
			countries = new JCountriesData();
			countries.parseJson(json);
		}
	}

	/**
	 * If JCountry data is loaded in the memory, retrieves the phone
	 * extension code for the specified country text.
	 * @param country the country name
	 * @return the phone extension code, "263" if no country data is available
	 */
	final String getCodeForCountry(String country) {
		// Loads lazily. The upload calls this from its background thread, so loading can happen
		// there.
		if (countries == null) {
			loadCountries();
		}
		// With data loaded, the result is whatever countries.getIdForCountry gives for the name;
		// the fixed fallback applies only when loading failed.
		return countries != null ? countries.getIdForCountry(country) : "263";
	}

	/**
	 * Builds a fresh JReligionData, and each entry needs an integer id and a name. A
	 * JSONException, including one from empty input, returns the entries added before it, possibly
	 * none. Example: religions holding one object with id 3 and name A gives one JCommonData(3,
	 * A).
	 */
	private JReligionData parseReligionJson(String json) {
		JReligionData jd = new JReligionData();
		try {
			JSONObject obj = new JSONObject(json);
			
			JSONArray religion_array = obj.getJSONArray("religions");
			for(int i=0;i<religion_array.length();i++) {
			    JSONObject aobj = religion_array.getJSONObject(i);
			       
			    int id = aobj.getInt("id");
			    String name = aobj.getString("name");
			    
			    jd.religions.add(new JCommonData(id, name));
			}
			
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jd;
	}

	/**
	 * Same as parseReligionJson, but reads the languages array into a new JLanguageData.
	 */
	private JLanguageData parseLanguageJson(String json) {
		JLanguageData jl = new JLanguageData();
		try {
			JSONObject obj = new JSONObject(json);
			
			JSONArray lang_array = obj.getJSONArray("languages");
			for(int i=0;i<lang_array.length();i++) {
			    JSONObject aobj = lang_array.getJSONObject(i);
			       
			    int id = aobj.getInt("id");
			    String name = aobj.getString("name");
			    
			    jl.languages.add(new JCommonData(id, name));
			}
			
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jl;
	}

	/**
	 * Parses the server reply the same way from a communities array. A malformed or error reply
	 * yields an empty JCasteData, so the spinner then shows only its prompt.
	 */
	final JCasteData parseCasteJson(String json) {
		JCasteData jc = new JCasteData();
		try {
			JSONObject obj = new JSONObject(json);
			
			JSONArray cast_array = obj.getJSONArray("communities");
			for(int i=0;i<cast_array.length();i++) {
			    JSONObject aobj = cast_array.getJSONObject(i);
			       
			    int id = aobj.getInt("id");
			    String name = aobj.getString("name");
			    
			    jc.communities.add(new JCommonData(id, name));
			}
			
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jc;
	}
	
	/**
	 * Prompt first, then the states in file order; validateInputs rejects the prompt when India is
	 * chosen.
	 */
	private List<String> getStatesList() {
		final List<String> states = new ArrayList<String>();
		states.add(SELECT_PROMPT_STATE);
		for (final JState state : jad.states) {
			states.add(state.state_name);
		}
		return states;
	}
	
	/**
	 * These texts are compared case-insensitively with spinner values in getCityList and
	 * validateInputs, so a real state or city named the same would be treated as a prompt.
	 */
	private final String SELECT_PROMPT_STATE = "-- Select State --";
	private final String SELECT_PROMPT_CITY = "-- Select City --";
	private final String NOCITY_PROMPT = "STATE NOT SELECTED!"; 
	
	/**
	 * Three outcomes. The state prompt gives just NOCITY_PROMPT. A matching state gives
	 * SELECT_PROMPT_CITY followed by its cities. An unknown name gives an empty list. Example: a
	 * state with cities A and B gives the city prompt, A, B.
	 */
	private List<String> getCityList(String selected_state) {
		final List<String> cities = new ArrayList<String>();
		if (selected_state.equalsIgnoreCase(SELECT_PROMPT_STATE)) {
			cities.add(NOCITY_PROMPT);
			return cities;
		}
		
		for (int i=0; i<jad.states.size(); i++) {
			final JState state = jad.states.get(i);
			if (state.state_name.equalsIgnoreCase(selected_state)) {
				cities.add(SELECT_PROMPT_CITY);
				for (final JCity city : state.cities) {
					cities.add(city.city_name);
				}
				// Stops at the first case-insensitive match, so a later state with the same name
				// is never listed.
				break;
			}
		}
		
		return cities;
	}

	/**
	 * Returns the matched city's localities list itself, not a copy. When no state and city match,
	 * or the list is empty, the result holds just the no-localities entry, which
	 * populateLocalitySpinner treats as none.
	 */
	private List<String> getLocalityList(String selectedState, String selectedCity) {
		List<String> localities = new ArrayList<String>();
		
		for (int i=0; i<jad.states.size(); i++) {
			JState state = jad.states.get(i);
			if (state.state_name.equalsIgnoreCase(selectedState)) {
				for (int c=0; c<state.cities.size(); c++) {
					JCity city = state.cities.get(c);
					if (city.city_name.equalsIgnoreCase(selectedCity)) {
						localities = city.localities;
						break;
					}
				}
			}
		}
		if (localities.size() < 1) {
			localities.add("-- No localities --");
		}
		
		return localities;
	}

	/**
	 * Reads in 4096-byte chunks until read reports end of input, then decodes all bytes at once as
	 * UTF-8, so a multi-byte character split across two chunks still decodes correctly. The caller
	 * closes the stream.
	 */
	private String loadTextFile(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// load up the json as a string
		byte[] bytes = new byte[4096];
		while (true) {
			int len = inputStream.read(bytes);
			if (len <= 0) {
				break;
			}
			byteStream.write(bytes, 0, len);
		}
		return new String(byteStream.toByteArray(), "UTF8");
	}
	
	/**
	 * Order matters here. Localities are reset before the new city list goes in, and selecting
	 * position 0 puts the city prompt, or NOCITY_PROMPT, in view.
	 */
	private void populateCitySpinner(final String state) {
		spinnerCity.setEnabled(true);
		invalidateLocalitiesSpinner();
		
		ArrayAdapter<String> adapter =
				(ArrayAdapter<String>)spinnerCity.getAdapter();
		adapter.clear();
		adapter.addAll(getCityList(state));
		adapter.notifyDataSetChanged();
		spinnerCity.setSelection(0);
	}
	
	private void populateLocalitySpinner(
			final String selectedState,
			final String selectedCity
		) {
		// Refills the adapter installed in onActivityCreated instead of replacing it, then enables
		// the spinner only when the first entry is a real locality.
		ArrayAdapter<String> adapter = (ArrayAdapter<String>)spinnerLocality.getAdapter();
		adapter.clear();
		adapter.addAll(getLocalityList(selectedState, selectedCity));
		adapter.notifyDataSetChanged();
		// "-- No localities --" is no locality: a disabled spinner uploads none.
		spinnerLocality.setEnabled(!"-- No localities --".equals(adapter.getItem(0)));
	}

	/** Resets the localities to the "no localities" entry. */
	private void invalidateLocalitiesSpinner() {
		// These names match no state unless the address data has one by that name, so
		// getLocalityList falls through to the no-localities entry, which also disables the
		// spinner.
		populateLocalitySpinner("NOT SELECTED", "NOT SELECTED");
	}

	/**
	 * Prompt at index 0, then the religion names in parse order; getLanguageList and getCasteList
	 * follow the same layout.
	 */
	private List<String> getReligionList() {
		List<String> rels = new ArrayList<String>();
		
		rels.add("-- Select Religion --");
		for (JCommonData rel : rd.religions) {
			rels.add(rel.name);
		}
		return rels;
	}
	
	private List<String> getLanguageList() {
		List<String> ll = new ArrayList<String>();
		
		ll.add("-- Select Language --");
		for (JCommonData l : ld.languages) {
			ll.add(l.name);
		}
		return ll;
	}
	
	/**
	 * Needs cd to be set; only the community response handler calls this, right after assigning
	 * cd.
	 */
	final List<String> getCasteList() {
		List<String> ll = new ArrayList<String>();
		
		ll.add("-- Select Community --");
		for (JCommonData l : cd.communities) {
			ll.add(l.name);
		}
		return ll;
	}
	
	/**
	 * Returns the id of the first religion whose name equals the spinner text exactly, or 0 for
	 * the prompt or no match. It also records the shown text in submited_religion_name, so calling
	 * it is how that name gets captured.
	 */
	final String getSelectedReligionId() {
		String id = "0";
		String rel = spinnerReligion.getSelectedItem().toString();
		submited_religion_name = rel;
		for (JCommonData item : rd.religions) {
			if (TextUtils.equals(item.name, rel)) {
				id = String.valueOf(item.id);
				break;
			}
		}
		return id;
	}
	
	/**
	 * Same lookup for languages, but the prompt is excluded before matching; the prompt text still
	 * lands in submited_lang_name.
	 */
	final String getSelectedLanguageId() {
		String id = "0";
		String lang = spinnerLanguage.getSelectedItem().toString();
		submited_lang_name = lang;
		
		if (!lang.equalsIgnoreCase("-- Select Language --")) {
			for (JCommonData item : ld.languages) {
				if (TextUtils.equals(lang, item.name)) {
					id = String.valueOf(item.id);
					break;
				}
			}
		}
		
		return id;
	}
	
	/**
	 * The try covers a community spinner with no adapter, cleared by a religion or language
	 * change, and cd not yet set. The result is then 0, and submited_caste_name keeps its previous
	 * value.
	 */
	final String getSelectedCasteId() {
		String id = "0";
		try {
			String caste = spinnerCast.getSelectedItem().toString();
			submited_caste_name = caste;
			
			for (JCommonData cast : cd.communities) {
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
	
	final String getSelectedCountry() {
		return spinnerCountry.getSelectedItem().toString();
	}
	
	/**
	 * State, city and locality share one rule: a disabled spinner means the field does not apply,
	 * because of a non-India country or no locality data. An empty string is returned, and the
	 * upload leaves that part out.
	 */
	final String getSelectedState() {
		String state = "";
		if (spinnerState.isEnabled()) {
			state = spinnerState.getSelectedItem().toString();
		}
		return state;
	}
	
	final String getSelectedCity() {
		String city = "";
		if (spinnerCity.isEnabled()) {
			city = spinnerCity.getSelectedItem().toString();
		}
		return city;
	}
	
	final String getSelectedLocality() {
		String locality = "";
		if (spinnerLocality.isEnabled()) {
			locality = spinnerLocality.getSelectedItem().toString();
		}
		return locality;
	}
	
	final void setupRequestQueue() {
		// Built on the application context. fetchCasteData creates it on first use, and onDestroy
		// stops it.
		requestQ = Volley.newRequestQueue(getActivity().getApplicationContext());
	}
	
	/**
	 * Shown before a community fetch or an upload. The Volley listeners, onPostExecute and the
	 * cancel filter in onStop dismiss it.
	 */
	final void showBusy(boolean flag) {
		if (flag) {
			Progressor.show(getActivity(), "", "Please wait...");
		} else {
			Progressor.dismiss();
		}
	}


	/**
	 * <b>Triggered only by Castes field.</b><br>
	 * This makes an POST request to server and loads Castes according to
	 * selected Religion and Language.
	 */
	public void fetchCasteData() {
		
		// Religion is not required here: with its prompt selected, getSelectedReligionId sends 0.
		// Only the language prompt stops the fetch.
		String selected_religion = spinnerReligion.getSelectedItem().toString();
		String selected_language = spinnerLanguage.getSelectedItem().toString();
		
		// Get data ONLY if a valid language is selected by user.
		if (TextUtils.equals(selected_language, "-- Select Language --")) {
			showToast("Please select Language/Mother Tongue");
		} else {
		
			// Show Busy Indicator
			showBusy(true);
		
			if (requestQ == null) {
				setupRequestQueue();
			}
		
			// STRING POST REQUEST...
			StringRequest req = new StringRequest(Request.Method.POST, URL_get_communities,
				new Response.Listener<String>() {
					// Volley delivers responses on the main thread, so the adapter can be replaced
					// directly here.
					@Override
					public void onResponse(String response) {
						cd = parseCasteJson(response);
						
						ArrayAdapter<String> castAdapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_item,
							getCasteList());
						castAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerCast.setAdapter(castAdapter);
						
						showBusy(false);
						// Opens the newly filled list, since the touch that started the fetch was
						// consumed. castePopulated is set last, after the adapter is in place.
						spinnerCast.performClick();
						castePopulated = true;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure castePopulated and the adapter are left unchanged, so a later
						// touch simply tries again.
						Extension.log("ERROR-RESPONSE: " + error.getMessage());
						showToast("Error getting community data!");
						showBusy(false);
					}
				}) {
				
				// Volley calls getParams when it builds the request body, so the ids reflect the
				// spinners at send time, not at construction. Both lookups also record the names
				// in the submited name fields.
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					
					params.put("religion_id", getSelectedReligionId());
					params.put("language_id", getSelectedLanguageId());
					params.put("get", "communities");
					
					return params;
				}
			};
			
			// Only warns when offline; the request is still queued, and its retries decide the
			// outcome.
			checkInternet();
			req.setTag(request_tag_cast);
			// The timeout starts at 10 s and grows by twice itself on each retry: 10 s, 30 s, 90 s
			// and 270 s across the first try and three retries, after which the error listener
			// runs.
			req.setRetryPolicy(new DefaultRetryPolicy(
	    		10000, // 10 sec
	    		3, // retry 3 times
	    		2.0f // exponential backoff
	    		));
	    	requestQ.add(req);
		}
	}

	final void showToast(final String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Scales the picked bitmap down to fit within 1200 wide by 1600 high, keeping its aspect
	 * ratio, then shows it; an image within both bounds is shown unchanged. Any failure, including
	 * a null bitmap, shows a toast and clears photoAdded.
	 */
	public final void photoAdded(Bitmap picked) {
		try {
			Bitmap bitmap = picked;
			float actualHeight = bitmap.getHeight();
		    float actualWidth = bitmap.getWidth();
				
		    // Examples: 3000×2000 has ratio 1.5, above 0.75, so it scales by 1200/3000 = 0.4 to
		    // 1200×800. 1000×2000 has ratio 0.5, so it scales by 1600/2000 = 0.8 to 800×1600.
		    if(actualHeight > 1600  || actualWidth > 1200){
				float imgRatio = actualWidth / actualHeight;
			    float maxRatio = 3.0f / 4.0f;

				if(imgRatio != maxRatio){
					// An image narrower than 3:4 is limited by height, a wider one by width, so
					// the other side ends up inside its bound as well.
					if(imgRatio < maxRatio){
						imgRatio = 1600 / actualHeight;
						actualWidth = imgRatio * actualWidth;
						actualHeight = 1600;
					}else{
						imgRatio = 1200 / actualWidth;
						actualHeight = imgRatio * actualHeight;
						actualWidth = 1200;
					}
				}
					
				bitmap = Bitmap.createScaledBitmap(bitmap, (int)actualWidth, (int)actualHeight, true);
			}
			// The upload later reads this same bitmap back out of imageView.
			imageView.setImageBitmap(bitmap);
			photoAdded = true;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("Error while loading image!");
			photoAdded=false;
		}
	}
	
	/**
	 * Stores the gender selected by the user.
	 * @param selection "M" or "F" is accepted.
	 */
	public final void genderSelected(String selection) {
		// Stored as given; validateInputs is where values other than M or F are rejected.
		gender = selection;
	}
	
	/**
	 * Checks run in form order and stop at the first failure, which gets its own toast; the result
	 * is true only when every check passes. Locality, date of birth and photo are not checked.
	 */
	final boolean validateInputs() {
		// Religion.
		String religion = spinnerReligion.getSelectedItem().toString().trim();
		if (religion == null || religion.isEmpty() ||
			religion.equalsIgnoreCase("-- Select Religion --")) {
			showToast("Please select a Religion!");
			return false;
		}
		// Language
		String lang = spinnerLanguage.getSelectedItem().toString();
		if (lang == null || lang.isEmpty() ||
			lang.equalsIgnoreCase("-- Select Language --")) {
			showToast("Please select Mother Tongue!");
			return false;
		}
		// Caste
		String caste = "";
		// A community list that was never fetched, or was cleared by a religion or language
		// change, leaves caste empty and fails the next check.
		if (castePopulated) {
			caste = spinnerCast.getSelectedItem().toString().trim();
		}
		if (caste == null || caste.isEmpty() ||
			caste.equalsIgnoreCase("-- Select Community --")) {
			showToast("Please select a Community/Caste/Division");
			return false;
		}
		// Address --> Check only if "India" is selected as country.
		String country = spinnerCountry.getSelectedItem().toString().trim();
		// State and city are required only for India; other countries go straight to the name
		// fields.
		if (country.equalsIgnoreCase("india")) {
			// State
			String state = spinnerState.getSelectedItem().toString().trim();
			if (state == null || state.isEmpty() ||
				state.equalsIgnoreCase(SELECT_PROMPT_STATE)) {
				showToast("Please select a state!");
				return false;
			}
			// City
			String city = spinnerCity.getSelectedItem().toString().trim();
			// NOCITY_PROMPT is rejected too, which covers a city list built while the state prompt
			// was selected.
			if (city == null || city.isEmpty() ||
				city.equalsIgnoreCase(SELECT_PROMPT_CITY) ||
				city.equalsIgnoreCase(NOCITY_PROMPT)) {
				showToast("Please select a city!");
				return false;
			}
		}
		
		
		String father_surname = editFatherSurname.getText().toString().trim();
		if (father_surname == null || father_surname.isEmpty()) {
			showToast("Please enter Father's Surname!");
			return false;
		}
		String fathername = editFathername.getText().toString().trim();
		if (fathername == null || fathername.isEmpty()) {
			showToast("Please enter Father's First Name");
			return false;
		}
		String surname = editSurname.getText().toString().trim();
		if (surname == null || surname.isEmpty()) {
			showToast("Please enter Surname!");
			return false;
		}
		String name = editName.getText().toString().trim();
		if (name == null || name.isEmpty()) {
			showToast("Please enter Your First Name!");
			return false;
		}
		// Accepts M or F in either case; the empty check covers genderSelected never having been
		// called.
		if (gender.isEmpty() || (!gender.equalsIgnoreCase("M") &&
			!gender.equalsIgnoreCase("F"))) {
			showToast("Please select your Gender");
			return false;
		}
		String phone = editPhone.getText().toString().trim();
		if (phone == null || phone.isEmpty()) {
			showToast("Please enter Phone Number!");
			return false;
		}
		// Digits only, then length: 98765 passes the digit check but fails the minimum of 10
		// characters. There is no upper limit.
		if (!TextUtils.isDigitsOnly(phone)) {
			showToast("Please enter only numbers in Phone Number!");
			return false;
		}
		if (phone.length() < 10) {
			showToast("Invalid phone number!\nPlease enter correct phone number.");
			return false;
		}
		
		return true;
	}

	/**
	 * Validates the inputs and, when online, uploads the form in the background.
	 */
	public final void submitForm() {
		// The upload starts only when validation passes and a connection is present. Offline,
		// checkInternet shows its warning and nothing is sent.
		if (validateInputs()) {
			checkInternet();
			if (Utils.isInternetConnected(getActivity())) {
				// The single argument reaches uploadDataToServer as its filename parameter.
				new UploadAsyncTask().execute("");
			}
		}
	}
	
	/** Performed at UI Thread, post data submission. */
	public void postDataSubmission() {
		((AddIndividualActivity)getActivity()).setPersonId(individual_id);
		((AddIndividualActivity)getActivity()).setGlobalId(global_id);
		
		((AddIndividualActivity)getActivity()).dataSubmitted();
		
	    // Update the local search filters
	    CSearchFilter sf = new CSearchFilter(getActivity());
		// CSearchFilter gets the keys exactly as written here, with the names captured by the
		// getSelected*Id calls and the ids captured in uploadDataToServer.
		sf.loadFilters();
		Map<String, String> filters = new HashMap<String, String>();
		filters.put("key_search_religion_name", submited_religion_name);
		filters.put("key_search_language_name", submited_lang_name);
		filters.put("key_search_caste_name", submited_caste_name);
		
		filters.put("key_search_rel_id", submited_religion_id);
		filters.put("key_search_lang_id", submited_lang_id);
		filters.put("key_sarch_caste_id", submited_caste_id);
		
		sf.updateFilters(filters);
	}
	
	/**
	 * UPLOAD ASYNC TASK - START
	 */
	
	private class UploadAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			// Runs off the UI thread; the empty string passed to execute arrives as params[0].
			String result = uploadDataToServer(params[0], URL_submit_individual);
			
			Log.e(TAG, "uploadDataToServer():result: " + result);
			
			return result;
		} // end doInBackground()
		
		/**
		 * Runs on the UI thread before doInBackground, so the indicator stays up for the whole
		 * upload.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Show Progressor.
			showBusy(true);
		} // end onPreExecute()
		
		/**
		 * Back on the UI thread. The indicator is dismissed whatever the result, and only the
		 * exact string success continues.
		 */
		@Override
		protected void onPostExecute(String result) {
			// Cancel Progressor.
			showBusy(false);
			
			// Continue post data submission at UI thread, once the server took the data.
			if ("success".equals(result)) {
				// postDataSubmission casts the host to AddIndividualActivity, hands it
				// individual_id and global_id, calls dataSubmitted, and then updates the search
				// filters.
				postDataSubmission();
			} else {
				showToast("Error submitting data!\nCheck your internet connection and try again.");
			}
		} // end onPostExecute()
		
	} // end class UploadAsyncTask

	/**
	 * UPLOAD ASYNC TASK - END
	 */
	
	/**
	 * Uploads the form data as a multipart POST request and stores the
	 * individual and global ids from the server response.
	 * @param filename unused
	 * @param targetUrl the url to post the data to
	 * @return "success" if the server answered with HTTP 200, "error" otherwise
	 */
	public String uploadDataToServer(String filename, String targetUrl) {
        // Multipart framing: a delimiter line is -- plus the boundary, the closing delimiter adds
        // -- after it, and every line ends in CRLF.
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";

        DataOutputStream outputStream = null;
        HttpURLConnection connection = null;

      try {

             URL url = new URL(targetUrl);

             connection = (HttpURLConnection) url.openConnection();
             connection.setDoInput(true);
             connection.setDoOutput(true);
             connection.setUseCaches(false);
             // Chunked streaming lets the body be written without knowing its total length in
             // advance; 1024 is the chunk size.
             connection.setChunkedStreamingMode(1024);

             connection.setRequestMethod("POST");
             connection.setRequestProperty("Connection", "Keep-Alive");
             connection.setRequestProperty("ENCTYPE", "multipart/form-data");

             // The boundary given here is the one the server splits the parts on, so it must match
             // the delimiter lines written below.
             connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);


             // From here the body is written part by part in a fixed order. Each part is headers,
             // a blank line, then the value followed by CRLF.
             outputStream = new DataOutputStream(connection.getOutputStream());

             
			// Parameter: FATHER_SURNAME
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			String father_surname = editFatherSurname.getText().toString();
			Log.e(TAG, "FatherSurname=" + father_surname);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"father_surname\""+ lineEnd);
			outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
			// For the four name fields, Content-Length counts UTF-8 bytes, and the value is
			// written as UTF-8, so names with non-ASCII letters are measured correctly.
			outputStream.writeBytes("Content-Length: " + father_surname.getBytes("UTF-8").length + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.write((father_surname+lineEnd).getBytes("UTF-8"));
			
			// Parameter: FATHERNAME
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			String fathername = editFathername.getText().toString();
			Log.e(TAG, "fathername=" + fathername);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"fathername\""+ lineEnd);
			outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
			outputStream.writeBytes("Content-Length: " + fathername.getBytes("UTF-8").length + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.write((fathername+lineEnd).getBytes("UTF-8"));
			
			// Parameter: SURNAME
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			String surname = editSurname.getText().toString();
			Log.e(TAG, "surname=" + surname);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"surname\""+ lineEnd);
			outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
			outputStream.writeBytes("Content-Length: " + surname.getBytes("UTF-8").length + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.write((surname+lineEnd).getBytes("UTF-8"));
			
			// Parameter: FIRSTNAME
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			String firstname = editName.getText().toString();
			Log.e(TAG, "firstname=" + firstname);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"firstname\""+ lineEnd);
			outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
			outputStream.writeBytes("Content-Length: " + firstname.getBytes("UTF-8").length + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.write((firstname+lineEnd).getBytes("UTF-8"));
			// This delimiter opens the gender part. From here on each part writes the next
			// delimiter after itself instead of before.
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			
			// Parameter: GENDER
			{
				Log.e(TAG, "gender=" + this.gender);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"gender\""+ lineEnd);
				outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				// Gender and the ids below use String.length() for Content-Length, which equals
				// the byte count while the value is ASCII, as M, F and digit ids are.
				outputStream.writeBytes("Content-Length: " + this.gender.length() + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(gender+lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			
			// Parameter: DOB
			{
				// DatePicker months are 0-based, hence the +1. For example, month index 0 and day
				// 5 produce -01-05 after the four-digit year.
				String dobdata = String.format(Locale.getDefault(), "%04d-%02d-%02d",
					datePicker.getYear(), (datePicker.getMonth()+1), datePicker.getDayOfMonth());
				Log.e(TAG, "dob=" + dobdata);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"dob\""+ lineEnd);
				outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				outputStream.writeBytes("Content-Length: " + dobdata.length() + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(dobdata+lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			
			// Parameter: PHONENUMBER
			{
				// The phone value is the country code, a dash and the digits as typed: with code C
				// and phone 9876543210 it is C-9876543210. The code is also sent separately as
				// countrycode.
				String phonedata = getCodeForCountry(getSelectedCountry())
					+ "-" + editPhone.getText().toString();
				Log.e(TAG, "phonenumber=" + phonedata);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"phonenumber\""+ lineEnd);
				outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				outputStream.writeBytes("Content-Length: " + phonedata.length() + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(phonedata+lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			
			// Parameter: RELIGION_ID
			{
				// Calling the id lookups here also refreshes the submited name fields, and the ids
				// are kept for postDataSubmission.
				String religion_id = getSelectedReligionId();
				submited_religion_id = religion_id;
				Log.e(TAG, "religion_id=" + religion_id);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"religion_id\""+ lineEnd);
				outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				outputStream.writeBytes("Content-Length: " + religion_id.length() + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(religion_id+lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			
			// Parameter: LANGUAGE_ID
			{
				String language_id = getSelectedLanguageId();
				submited_lang_id = language_id;
				Log.e(TAG, "language_id=" + language_id);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"language_id\""+ lineEnd);
				outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				outputStream.writeBytes("Content-Length: " + language_id.length() + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(language_id+lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			
			// Parameter: COMMUNITY_ID
			{
				// Sends 0 when no community list is loaded, though validateInputs has already
				// required one.
				String community_id = getSelectedCasteId();
				submited_caste_id = community_id;
				Log.e(TAG, "community_id=" + community_id);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"community_id\""+ lineEnd);
				outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				
				outputStream.writeBytes("Content-Length: " + community_id.length() + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(community_id+lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			
			// Parameter: COUNTRYCODE
			{
				String countrycode = getCodeForCountry(getSelectedCountry());
				Log.e(TAG, "countrycode=" + countrycode);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"countrycode\""+ lineEnd);
				outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				
				outputStream.writeBytes("Content-Length: " + countrycode.length() + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(countrycode+lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			
			// Parameter: STATE
			{
				// State, city and locality parts are left out entirely when their spinner is
				// disabled, rather than sent empty.
				String state = getSelectedState();
				Log.e(TAG, "state=" + state);
				if (!TextUtils.isEmpty(state)) {
					outputStream.writeBytes("Content-Disposition: form-data; name=\"state\"" + lineEnd);
					outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
					outputStream.writeBytes("Content-Length: " + state.length() + lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(state+lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}
			}
			
			// Parameter: CITY
			{
				String city = getSelectedCity();
				Log.e(TAG, "city=" + city);
				if (!TextUtils.isEmpty(city)) {
					outputStream.writeBytes("Content-Disposition: form-data; name=\"city\"" + lineEnd);
					outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
					outputStream.writeBytes("Content-Length: " + city.length() + lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(city+lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}
			}
			
			// Parameter: LOCALITY
			{
				String locality = getSelectedLocality();
				Log.e(TAG, "locality=" + locality);
				if (!TextUtils.isEmpty(locality)) {
					outputStream.writeBytes("Content-Disposition: form-data; name=\"locality\"" + lineEnd);
					outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
					outputStream.writeBytes("Content-Length: " + locality.length() + lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(locality+lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}
			}
			
			// Parameter: USER_ID
			{
				// A fixed value; the form has no field for it.
				String user_id = "1";
				Log.e(TAG, "user_id=" + user_id);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\""+ lineEnd);
				outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				
				outputStream.writeBytes("Content-Length: " + user_id.length() + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(user_id+lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			
			// Parameter: ACTUAL_DEVICE_ID
			{
				String device_id = Utils.getUniquePsuedoID();
				Log.e(TAG, "actual_device_id=" + device_id);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"actual_device_id\""+ lineEnd);
				outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				outputStream.writeBytes("Content-Length: " + device_id.length() + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(device_id+lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			
			/*
			 * Parameter: Photo / Image.
			 */
			Bitmap bitmap = null;
			// photoAdded guards the cast: only then does imageView hold the bitmap that photoAdded
			// set, which setImageBitmap wraps in a BitmapDrawable.
			if (photoAdded) {
				bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			}
			if (bitmap != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Re-encoded as JPEG at quality 70, then as Base64 text, so the photo travels as a
				// plain text part. Base64.DEFAULT inserts line breaks every 76 characters, and
				// these are counted in Content-Length.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
				byte[] bitmapdata = stream.toByteArray();
				String base64_image_string = Base64.encodeToString(bitmapdata, Base64.DEFAULT);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"photo\""+ lineEnd);
				outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				outputStream.writeBytes("Content-Length: " + base64_image_string.length() + lineEnd);
				outputStream.writeBytes(lineEnd);  
				outputStream.writeBytes(base64_image_string+lineEnd); 
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			
			// Each part above ends by opening the next one: the last stays empty and the closing
			// delimiter ends the body.
			outputStream.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);

			String success_msg;

	         outputStream.flush();
	         outputStream.close();
	         // getResponseCode finishes sending the body and waits for the status. Only 200 counts
	         // as success; any other code, other 2xx codes included, gives error.
	         int serverResponseCode = connection.getResponseCode();


	 if(serverResponseCode == HttpURLConnection.HTTP_OK){
           success_msg = "success";
	 }
	 else {
	   success_msg = "error";
	 }

                   
         // getInputStream throws for status codes of 400 and above, which lands in the catch and
         // returns error. A non-200 code below that still has its body read.
         InputStream is = connection.getInputStream();

         // retrieve the response from server
         long start_time = Calendar.getInstance().getTime().getTime();
         
         // Reads one byte at a time and casts each to char, so a multi-byte UTF-8 character
         // arrives as separate characters. Reading stops at end of stream or once 5000 ms have
         // passed since start_time, keeping whatever has arrived.
         StringBuffer b = new StringBuffer();
                 
         int ch;
         
         while ((ch = is.read()) != -1) {
             long current_time = Calendar.getInstance().getTime().getTime();
             
             if (current_time - start_time > 5000) {
            	 break;
             } else {
            	 // Get the character and add it to the buffer.
                 b.append( (char) ch );
             }
         }
         
         is.close();
         String responseString = b.toString();
 				 
         Log.e(TAG, "responseString: " + responseString);
         
         // Response format: status,individual_id,global_id
         String[] parts = TextUtils.split(responseString, ",");
         // Example: ok,12,345 sets individual_id to 12 and global_id to 345. The status part is
         // only logged; success was decided by the HTTP code. Fewer than three parts leave both
         // ids as they were.
         if (parts.length >= 3) {
        	 String status = parts[0];
        	 String ind_id = parts[1];
        	 String global_id = parts[2];
        	 Log.e(TAG, String.format("STATUS: %s, IND.ID: %s, GLOB.ID: %s", status, ind_id, global_id));
        	 
        	 individual_id = ind_id;
        	 this.global_id = global_id;
         }


        return success_msg;

        }
        catch (Exception ex)
        {
    	// Any exception from connecting, writing or reading is reported as error, and
    	// onPostExecute then shows the retry toast.
    	ex.printStackTrace();
    	return "error";
        }
        finally {
        	// Disconnect runs on success and failure alike.
        	if (connection != null) connection.disconnect();
        }

	}
	
}
