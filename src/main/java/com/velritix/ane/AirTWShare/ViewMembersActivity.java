/*
 * Shows a list of community members fetched from a server by location and community filters, and
 * lets the user change either filter or message a member. onCreate reads the starting filters from
 * the launching intent and the saved search filters, then calls fetchMembers. fetchMembers saves
 * the current filters, posts them with Volley and hands the JSON reply to MembersAdapter, which
 * parses it and refreshes the list. Picking a location or community in a child activity updates
 * the fields and button labels and calls reloadMembers, which maps the country name to a code
 * before fetching again. Every request carries one tag so onDestroy can cancel them together.
 */
package com.velritix.ane.AirTWShare;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.Models.JCountriesData;
import com.velritix.ane.AirTWShare.Models.JMember;
import com.velritix.ane.AirTWShare.Models.JMembersData;
import com.velritix.ane.AirTWShare.util.CSearchFilter;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ViewMembersActivity extends ListActivity {
	
	private static final String URL_get_members = "http://api.example/heads/get_community_members.php";

	/**
	 * Tag shared by every member request, so onDestroy can cancel all that are still queued or in
	 * flight with one call.
	 */
	private static final String request_tag = "members_request_tag";
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell apart the
	 * location picker, the community picker and the message screen.
	 */
	private static final int REQUEST_LOCATION = 1;
	private static final int REQUEST_CASTE = 2;
	private static final int REQUEST_SEND_MSG = 3;
	
	ListView mListView;
	MembersAdapter mAdapter;
	
	String country, state, city;
	
	ImageLoader mImageLoader;
	
	Button btnLocation, btnCaste;
	
	RequestQueue requestQ;
	
	String caste_name, lang_name, rel_name;
	/**
	 * Only caste_id has an initializer here, and onCreate replaces it with the intent's value;
	 * religion_id and language_id start null until the saved filters are read.
	 */
	String religion_id, language_id, caste_id = "0";
	
	/**
	 * Parsed country list, loaded from a raw resource on the first getCodeForCountry call and
	 * reused after that.
	 */
	JCountriesData countries = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_view_members);
	    
	    btnLocation = (Button) findViewById(R.id.btn_select_location);
	    btnCaste = (Button) findViewById(R.id.btn_select_caste);
	    
	    mListView = getListView();
	    mAdapter = new MembersAdapter();
	    mListView.setAdapter(mAdapter);
	    
	    Intent data = getIntent();

	    country = data.getStringExtra("key_search_country");
	    state = data.getStringExtra("key_search_state");
	    city = data.getStringExtra("key_search_city");
	    caste_id = data.getStringExtra("key_sarch_caste_id");
		// The request sends a country code rather than the name, so the name from the intent is
		// mapped first.
		String countrycode = getCodeForCountry(country);
	    
	    rel_name = data.getStringExtra("key_search_religion_name");
	    lang_name = data.getStringExtra("key_search_language_name");
	    caste_name = data.getStringExtra("key_search_caste_name");

	    btnLocation.setText(String.format("Location\n%s,%s,%s", city, state, country));
	    
	    CSearchFilter sf = new CSearchFilter(this);
	    sf.loadFilters();
	    
	    // The intent carries only the religion and language names, so their ids come from the
	    // saved filters.
	    religion_id = sf.getProperty("key_search_rel_id");
	    language_id = sf.getProperty("key_search_lang_id");
	    
	    fetchMembers(caste_id, countrycode, state, city);
	    
	    StringBuilder sb = new StringBuilder();
	    sb.append("Community:\n");
	    sb.append(rel_name);
	    
	    // A language name starting with "--" is left out of the label, so religion "A", language
	    // "--Any--" and caste "B" give "Community:\nA,B".
	    if(!lang_name.startsWith("--"))
	    	sb.append("," + lang_name);

	    sb.append(",");
	    sb.append(caste_name);

	    btnCaste.setText(sb.toString());
	}
	
	/**
	 * Only warns: with no connection a modal dialog is shown, but fetchMembers still queues its
	 * request, so the retry policy and error listener handle the failure.
	 */
	final void checkInternet() {
		
		boolean isAvail = Utils.isInternetConnected(this);
		
		if(!isAvail) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("Warning");
			dlg.setMessage("No Internet Connection!\nTry again.");
			dlg.setCancelable(false);
			dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			dlg.create().show();
		}

	}
	
    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
    	// Cancelling by tag keeps Volley from delivering responses to this activity after it is
    	// destroyed; the null check covers a queue that was never set up.
    	if(requestQ != null)
    		requestQ.cancelAll(request_tag);
    	
    	super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		// The caller gets RESULT_OK on every back press, whether or not any filter changed here.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * Persists the location and community now shown so later searches start from them; it runs at
	 * the start of every fetch, before the request is built.
	 */
	final void updateSearchFilter() {
	    CSearchFilter sf = new CSearchFilter(this);
	    sf.loadFilters();
	    
	    Map<String, String> m = new HashMap<String, String>();
	    
	    m.put("key_search_country", country);
	    m.put("key_search_state", state);
	    m.put("key_search_city", city);

	    m.put("key_search_religion_name", rel_name);
	    m.put("key_search_rel_id", religion_id);

	    m.put("key_search_language_name", lang_name);

	    m.put("key_search_caste_name", caste_name);
	    m.put("key_sarch_caste_id", caste_id);
	    
	    sf.updateFilters(m);
	}
	
	final void loadCountries() {
		InputStream is = null;
		
		String json = "";
		
		try {
			is = getResources().openRawResource(R.raw.countries);
			json = loadTextFile(is);
		} catch (IOException e) {
			// A read failure is only logged and leaves json empty, so countries stays null and
			// getCodeForCountry falls back to its fixed code.
			e.printStackTrace();
		} finally {
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		if(!TextUtils.isEmpty(json)) {
			countries = new JCountriesData();
			countries.parseJson(json);
		}
	}

	final String getCodeForCountry(String country) {
		
		// If an earlier load failed, countries is still null, so every later call tries the
		// resource again.
		if(countries == null)
			loadCountries();

		if(countries != null) {
			return countries.getIdForCountry(country);
		} else {
			// Fixed code returned when the country list couldn't be loaded or parsed into an
			// object.
			return "263";
		}
	}
	
	/**
	 * Copies the stream in 4096-byte chunks until read returns -1 at end of stream, then decodes
	 * the bytes as UTF-8; the caller closes the stream.
	 */
	private String loadTextFile(InputStream inputStream) throws IOException  
	{                                                    
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();                
		byte buf[] = new byte[4096];                                            
		int len;                                                              
		
		while((len = inputStream.read(buf)) > 0)            
			outputStream.write(buf, 0, len);                
		
		return new String(outputStream.toByteArray(),"UTF8");      
	}

	public void onClickSelectLocation(View v) {
		Intent locIntent = new Intent(this, SelectLocationActivity.class);
		startActivityForResult(locIntent, REQUEST_LOCATION);
	}
	
	public void onClickSelectCaste(View v) {
		Intent casteIntent = new Intent(this, SelectCasteActivity.class);
		startActivityForResult(casteIntent, REQUEST_CASTE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker returns RESULT_CANCELED, so every filter and the current list stay as
		// they were.
		if(resultCode == RESULT_OK) {
			
			if(requestCode == REQUEST_LOCATION) {

				String country = data.getStringExtra("country");
				String state = data.getStringExtra("state");
				String city = data.getStringExtra("city");

				Log.e("ViewMembersActivity", String.format("Country: %s, state: %s, city: %s", country, state, city));
				
				// All three parts must be non-empty; a partial pick is only logged and the old
				// location and list remain.
				if(!TextUtils.isEmpty(country) && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(city)) {

					this.country = country;
					this.state = state;
					this.city = city;

					btnLocation.setText(String.format("Location\n%s,%s,%s", city, state, country));
					
					reloadMembers();
				}
			}
			
			if(requestCode == REQUEST_CASTE) {
				
				religion_id = data.getStringExtra("key_search_rel_id");
				language_id = data.getStringExtra("key_search_lang_id");
				caste_id = data.getStringExtra("key_sarch_caste_id");
				
				rel_name = data.getStringExtra("key_search_religion_name");
				lang_name = data.getStringExtra("key_search_language_name");
				caste_name = data.getStringExtra("key_search_caste_name");
				
				// An empty caste id has already overwritten the ids and names above, but skips the
				// label update, the reload and the save.
				if(!TextUtils.isEmpty(caste_id)) {
					StringBuilder sb = new StringBuilder();
					
					sb.append("Community:\n");

					sb.append(rel_name);

					if(!lang_name.startsWith("--"))
						sb.append("," + lang_name);
					
					sb.append(",");
					sb.append(caste_name);
					
					btnCaste.setText(sb.toString());
					
					// reloadMembers already saves filters through updateSearchFilter; the block
					// below also stores language_id, which that method does not.
					reloadMembers();
					
					// store caste_name and filters for next use...
				    CSearchFilter sf = new CSearchFilter(this);
				    sf.loadFilters();
				    
				    Map<String, String> m = new HashMap<String, String>();
				    
				    m.put("key_search_rel_id", religion_id);
				    m.put("key_search_lang_id", language_id);
				    m.put("key_sarch_caste_id", caste_id);
				    m.put("key_search_religion_name", rel_name);
				    m.put("key_search_language_name", lang_name);
				    m.put("key_search_caste_name", caste_name);
				    
				    sf.updateFilters(m);
				}
			}
			
			// Returning from the message screen with RESULT_OK fetches the list again.
			if(requestCode == REQUEST_SEND_MSG) {
				reloadMembers();
			}
		}
	}
	
	/**
	 * Reads the current fields, so it must run only after onActivityResult has stored the new
	 * picks.
	 */
	final void reloadMembers() {
		String countrycode = getCodeForCountry(country);
		fetchMembers(caste_id, countrycode, state, city);
	}

	final void dataLoaded(String response_json) {
		mAdapter.parseMembersJson(response_json);
	}

	final void setupRequestQueue() {
		// One queue per activity, created by the first fetch; the image loader shares it.
		requestQ = Volley.newRequestQueue(getApplicationContext());

		mImageLoader = new ImageLoader(requestQ, new ImageLoader.ImageCache() {
			// With no sizeOf override the LruCache counts entries, so it holds at most 20 bitmaps
			// and evicts the least recently used first.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
			
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	final void showBusy(boolean flag) {
		if (flag) {
			Progressor.show(this, "", "Please wait...");
		} else {
			Progressor.dismiss();
		}
	}
	
	final String getMemberId() {
		return Utils.getMemberId(this);
	}

	final void dumpParams(Map<String, String> params) {
		Set<Entry<String, String>> set = params.entrySet();
		for(Entry<String, String> e : set) {
			Extension.log(String.format("%s=%s", e.getKey(), e.getValue()));
		}
	}

	final void fetchMembers(final String community_id, final String countrycode, final String state, final String city) {
		// The progress dialog is dismissed by both the success and the error listener.
		showBusy(true);

		updateSearchFilter();
		
		if(requestQ == null)
			setupRequestQueue();

		StringRequest req = new StringRequest(Request.Method.POST, URL_get_members,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Extension.log("RESPONSE-SUCCESS: " + response);
						showBusy(false);
						dataLoaded(response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showBusy(false);
						Extension.log("Error-" + error.getMessage());
						Toast.makeText(ViewMembersActivity.this, "Error while getting member data!", Toast.LENGTH_SHORT).show();
					}
				}){
					@Override
					protected Map<String, String> getParams()
					throws AuthFailureError {
						// Volley calls getParams when it sends the request, reading the final
						// arguments captured by the anonymous class.
						Map<String, String> params = new HashMap<String, String>();
						params.put("user_id", getMemberId());
						// Only non-empty filters are added to the form; user_id and get=members
						// are always sent.
						if(!community_id.isEmpty())
							params.put("community_id", community_id);
						if(!countrycode.isEmpty())
							params.put("countrycode", countrycode);
						if(!state.isEmpty())
							params.put("state", state);
						if(!city.isEmpty())
							params.put("city", city);
						params.put("get", "members");
						
						dumpParams(params);
						
						return params;
					}
		};
		
		checkInternet();
		
		req.setTag(request_tag);
		// Initial timeout of 10 s, 3 retries, backoff multiplier 2: Volley adds timeout×2 on each
		// retry, giving 10 s, 30 s, 90 s, then 270 s.
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2.0f));
		requestQ.add(req);
	}

	final void sendMessage(JMember member) {
		Intent msgIntent = new Intent(this, SendMsgActivity.class);
		// putExtra accepts the member only as a Serializable or Parcelable, so JMember must be one
		// of these.
		msgIntent.putExtra("key_member", member);
		startActivityForResult(msgIntent, REQUEST_SEND_MSG);
	}

	/**
	 * Keeps a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		
		public NetworkImageView profileimageview;
		public TextView name;
		public TextView fathername;
		public TextView locality;
		public Button btnSendMsg;
	}
	
	private class MembersAdapter extends BaseAdapter {

		JMembersData jd = null;

		/**
		 * One listener shared by all rows; each button's tag holds its row position, set in
		 * getView, and that position picks the member.
		 */
		final View.OnClickListener onClickSendMsg = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				JMember member = (JMember) getItem(pos);
				if(member != null)
					sendMessage(member);
			}
		};

		/**
		 * Each reply replaces the whole data set rather than adding to it.
		 */
		public void parseMembersJson(String json) {
			jd = new JMembersData();
			jd.parseJson(json);
			
			notifyDataSetChanged();
		}

		LayoutInflater inflater = LayoutInflater.from(ViewMembersActivity.this);
		
		@Override
		public int getCount() {
			// Zero until the first reply has been parsed.
			return (jd != null ? jd.members.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return (jd != null ? jd.members.get(position) : null);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			ViewHolder holder;
			
			if(v == null) {

				v = inflater.inflate(R.layout.item_list_member, parent, false);
				
				holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.text_name);
				holder.fathername = (TextView) v.findViewById(R.id.text_fathername);
				holder.locality = (TextView) v.findViewById(R.id.text_locality);
				holder.profileimageview = (NetworkImageView) v.findViewById(R.id.profile_imageview);
				holder.btnSendMsg = (Button) v.findViewById(R.id.btn_send_msg);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			JMember member = (JMember) getItem(position);
			
			holder.name.setText(member.name);
			holder.fathername.setText(member.fathername);
			holder.locality.setText(member.locality);
			
			// The age is added only when positive, so name "X" with age 30 shows "X (30 yrs)".
			if(member.age > 0)
				holder.name.setText(String.format("%s (%d yrs)", member.name, member.age));
			
			// Clearing the image for members without a picture stops a recycled row from showing
			// the previous member's photo.
			if(!TextUtils.isEmpty(member.profileimage)) {
				holder.profileimageview.setImageUrl(member.profileimage, mImageLoader);
			} else {
				holder.profileimageview.setImageDrawable(null);
				holder.profileimageview.invalidate();
			}
			
			// A negative receiver_id hides the button and removes its listener, so a recycled row
			// can't message the wrong member.
			if(member.receiver_id > -1) {
				holder.btnSendMsg.setOnClickListener(onClickSendMsg);
				holder.btnSendMsg.setTag(position);
				holder.btnSendMsg.setVisibility(View.VISIBLE);
			} else {
				holder.btnSendMsg.setOnClickListener(null);
				holder.btnSendMsg.setVisibility(View.GONE);
			}
			
			return v;
		}
		
	}
}
