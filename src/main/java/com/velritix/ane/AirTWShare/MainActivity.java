/*
 * Routes the user through search-filter setup to the member or message screens, keeping the
 * choices in a CSearchFilter loaded at creation. Viewing members needs both location and caste
 * filters. Whichever is missing is requested from its picker activity, each result is saved in
 * onActivityResult, and the next missing step or the member list follows. A function extra can
 * start the member or message flow at once, and the activity finishes once a child screen returns
 * or any child is cancelled.
 */
package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.velritix.ane.AirTWShare.util.CSearchFilter;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
	/**
	 * Request codes tell onActivityResult which child screen returned, and each code has its own
	 * handling there.
	 */
	private static final int REQUEST_LOCATION = 1;
	private static final int REQUEST_CASTE = 2;
	private static final int REQUEST_CONTACTS = 3;
	private static final int FROM_VIEW_MEMBERS = 4;
	private static final int FROM_VIEW_MESSAGES = 5;
	private CSearchFilter sf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// look for param 'function' if MainActivity is created for the requested function.
		String func = getIntent().getStringExtra("function");

		sf = new CSearchFilter(this);
		sf.loadFilters();

		// Run the requested function right away
		if (TextUtils.equals(func, "view_members")) {
			onClickViewMembers(null);
		} else if (TextUtils.equals(func, "view_messages")) {
			onClickViewMessages(null);
		}
	}

	public void onClickNewIndividual(View v) {
		startActivity(new Intent(this, AddIndividualActivity.class));
	}

	/**
	 * Opens the member list for the saved search filters.
	 */
	final void startViewMembersActivity() {
		Extension.log("startViewMembersActivity()");
		String country = sf.getProperty("key_search_country");
		String state = sf.getProperty("key_search_state");
		String city = sf.getProperty("key_search_city");
		// The key is spelled key_sarch_caste_id here, in the caste result and in the saved
		// filters, and all three must match for the id to pass through.
		String caste_id = sf.getProperty("key_sarch_caste_id");
		String rel_name = sf.getProperty("key_search_religion_name");
		String lang_name = sf.getProperty("key_search_language_name");
		String caste_name = sf.getProperty("key_search_caste_name");
		Intent intent = new Intent(this, ViewMembersActivity.class);
		intent.putExtra("key_search_country", country);
		intent.putExtra("key_search_state", state);
		intent.putExtra("key_search_city", city);
		intent.putExtra("key_sarch_caste_id", caste_id);
		intent.putExtra("key_search_religion_name", rel_name);
		intent.putExtra("key_search_language_name", lang_name);
		intent.putExtra("key_search_caste_name", caste_name);
		startActivityForResult(intent, FROM_VIEW_MEMBERS);
	}

	public void onClickViewMembers(View v) {
		Extension.log("onClickViewMembers()");

		// if Location filters or caste filters does not exist, get them now
		if (sf.isLocationFiltersExist() && sf.isCasteFiltersExist()) {
			startViewMembersActivity();
		} else if (!sf.isLocationFiltersExist()){
			startActivityForResult(new Intent(this, SelectLocationActivity.class), REQUEST_LOCATION);
		} else if (!sf.isCasteFiltersExist()) {
			startActivityForResult(new Intent(this, SelectCasteActivity.class), REQUEST_CASTE);
		}
	}

	/**
	 * Opens the contact list without the select_single_contact extra, so Back there is gated by
	 * the referral flag. REQUEST_CONTACTS matches no branch in onActivityResult, so only a non-OK
	 * result has an effect, and it finishes this activity.
	 */
	public void onClickReferContacts(View v) {
		startActivityForResult(new Intent(this, ContactsListActivity.class), REQUEST_CONTACTS);
	}

	/**
	 * Opens the message list.
	 */
	public void onClickViewMessages(View v) {
		Extension.log("onClickViewMessages()");
		startActivityForResult(new Intent(this, ViewMessagesActivity.class), FROM_VIEW_MESSAGES);
	}

	Handler mHandler = new Handler();

	/**
	 * Posted with a 100 ms delay after the filters are cleared; it re-runs onClickViewMembers on
	 * the UI thread, which reopens the pickers for the missing filters.
	 */
	Runnable startOver = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onClickViewMembers(null);
				}
			});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as the user backing out of a picker, finishes this activity.
		if (resultCode == RESULT_OK) {
			// save country/state/city data to CSearchFilter
			if (requestCode == REQUEST_LOCATION) {
				String country = data.getStringExtra("country");
				String state = data.getStringExtra("state");
				String city = data.getStringExtra("city");
				Log.e("MainActivity", String.format("Country: %s, state: %s, city: %s", country, state, city));
				Map<String, String> filters = new HashMap<String, String>();
				filters.put("key_search_country", country);
				filters.put("key_search_state", state);
				filters.put("key_search_city", city);
				sf.updateFilters(filters);

				// Now proceed to Caste Filters or all good
				if (!sf.isCasteFiltersExist()) {
					startActivityForResult(new Intent(this, SelectCasteActivity.class), REQUEST_CASTE);
				} else {
					// else all good continue to View Members of saved Filters
					startViewMembersActivity();
				}
			}

			// save caste data to CSearchFilter
			if (requestCode == REQUEST_CASTE) {
				// The six values are saved together, and isCasteFiltersExist below then decides
				// whether they were enough.
				String rel_id = data.getStringExtra("key_search_rel_id");
				String lang_id = data.getStringExtra("key_search_lang_id");
				String caste_id = data.getStringExtra("key_sarch_caste_id");
				String rel_name = data.getStringExtra("key_search_religion_name");
				String lang_name = data.getStringExtra("key_search_language_name");
				String caste_name = data.getStringExtra("key_search_caste_name");
				Map<String, String> caste_filters = new HashMap<String, String>();
				caste_filters.put("key_search_rel_id", rel_id);
				caste_filters.put("key_search_lang_id", lang_id);
				caste_filters.put("key_sarch_caste_id", caste_id);
				caste_filters.put("key_search_religion_name", rel_name);
				caste_filters.put("key_search_language_name", lang_name);
				caste_filters.put("key_search_caste_name", caste_name);
				sf.updateFilters(caste_filters);

				// Now proceed to View Members or start over
				if (sf.isCasteFiltersExist()) {
					// all good, continue to View Members of saved Filters
					startViewMembersActivity();
				} else {
					// caste filters still missing: clear them and start over
					sf.clearFilters();
					// The restart is posted rather than run here, so onActivityResult returns
					// before the flow starts again.
					mHandler.postDelayed(startOver, 100);
				}
			}

			// When control returns from ViewMembers or ViewMessages, just finish MainActivity.
			if (requestCode == FROM_VIEW_MEMBERS || requestCode == FROM_VIEW_MESSAGES) {
				finish();
			}
		} else {
			finish();
		}
	}
}
