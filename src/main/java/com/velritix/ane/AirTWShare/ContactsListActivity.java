/*
 * Shows the contact list fragment and, when the user taps a contact, looks up that contact's phone
 * numbers, asks for confirmation and reports the name and first number to the extension as a
 * CONTACT_SELECTED status event. The launching intent decides the mode. A select_single_contact
 * extra is handed to the fragment through isSelectSingleContact, and an ACTION_SEARCH intent turns
 * the screen into a search-results view that blocks further searches. Back-press handling depends
 * on that mode and on a referral flag read through Utils.
 */
package com.velritix.ane.AirTWShare;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.velritix.ane.AirTWShare.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsListActivity extends FragmentActivity implements
		ContactsListFragment.OnContactsInteractionListener {

	// TAG for logging
	private static final String TAG = "ContactsListActivity";

	// True when this activity shows search results; further searches are then not allowed.
	private boolean isSearchResultView = false;

	/**
	 * Read from the launching intent; when false, leaving by Back also requires
	 * Utils.getReferralsDone.
	 */
	private boolean _select_single_contact = false;
	
	public ExtensionContext _context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout, ids and strings are looked up by name through the context, so without it the
		// activity cannot build its screen and closes.
		_context = Extension.context;
		if (_context == null) {
			Extension.log("ExtensionContext is null! exiting...");
			finish();
		} else {
			// See if we were asked to pick a single contact
			Intent intent = getIntent();
			if (intent.hasExtra("select_single_contact")) {
				_select_single_contact = intent.getBooleanExtra("select_single_contact", false);
			}
			setContentView(_context.getResourceId("layout.activity_main"));
			if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
				String searchQuery = getIntent().getStringExtra(
						SearchManager.QUERY);
				// The fragment comes from the layout inflated just above, so setContentView must
				// run first or this lookup returns null.
				ContactsListFragment mContactsListFragment = (ContactsListFragment) getSupportFragmentManager()
						.findFragmentById(_context.getResourceId("id.contact_list"));
				isSearchResultView = true;
				mContactsListFragment.setSearchQuery(searchQuery);
				String title = getString(_context.getResourceId("string.contacts_list_search_results_title"), searchQuery);
				setTitle(title);
			}
		}
	}

	/**
	 * Handle a click from the {@link ContactsListFragment}: asks the user to
	 * confirm the contact and reports its name and first phone number.
	 */
	@Override
	public void onContactSelected(Uri contactUri, final String displayName) {
		List<String> phones = getPhoneNumbers(contactUri);
		for (String phone : phones) {
			Extension.log("PHONE NUMBER: " + phone);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ContactsListActivity.this);
		String msg = displayName;
		// Stays empty when the contact has no number; the payload then ends with the separator,
		// e.g. Name-$-.
		String _phone = "";
		if (phones.size() > 0) {
			_phone = phones.get(0);
			msg += "\n";
			msg += _phone;
		}
		final String contactNumber = _phone;
		builder.setTitle("Confirm?").setMessage(msg);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Name and number are joined with the -$- separator, so a contact shown as X whose
				// first number is N sends X-$-N.
				Extension.context.dispatchStatusEventAsync("CONTACT_SELECTED", displayName + "-$-"+contactNumber);
				finish();
			}
		});
		builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog msgbox = builder.create();
		msgbox.show();
	}

	
	/**
	 * Answers every phone number stored for the contact, in the order the phone query returns
	 * them, or an empty list when no contact row is found or it has no number. It first reads the
	 * contact's _ID and HAS_PHONE_NUMBER, then queries the phone table filtered by that id.
	 * HAS_PHONE_NUMBER is read as text and parsed to an int, and any value above zero counts.
	 */
	public List<String> getPhoneNumbers(Uri contactUri) {
		Log.e("ContactsListActivity", "getPhoneNumbers()-contactUri: " + contactUri.toString());
		List<String> phones = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(contactUri,
				new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER }, null,
				null, null);

		if (cursor.moveToFirst()) {
			String contact_id = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			int hasPhoneNumber = Integer
					.parseInt(cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

			if (hasPhoneNumber > 0) {

				Cursor phoneCursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?",
						new String[] { contact_id }, null);

				while (phoneCursor.moveToNext()) {
					String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phones.add(phoneNumber);
				}
				// Both cursors are closed on this early return; the close below covers the paths
				// with no numbers.
				phoneCursor.close();
				cursor.close();
				return phones;
			}
		}

		cursor.close();
		return phones;
	}

	
	
	@Override
	public void onSelectionCleared() {
	}

	@Override
	public boolean isSelectSingleContact() {
		return _select_single_contact;
	}
	
	@Override
	public boolean onSearchRequested() {
		// Don't allow another search if this activity is in the search results
		// mode.
		return !isSearchResultView && super.onSearchRequested();
	}

	@Override
	public void onBackPressed() {
		// In single-pick mode Back cancels the pick and reports it. Otherwise Back is swallowed
		// with a toast until the referral flag is set.
		if (isSelectSingleContact()) {
			// send cancel to AS3 and behave as usual
			Extension.context.dispatchStatusEventAsync("CONTACT_CANCELLED", "CANCELLED");
			super.onBackPressed();
		} else if (!Utils.getReferralsDone(this)) {
			Toast.makeText(this, "Please refer at least 5 contacts to proceed!", Toast.LENGTH_LONG).show();
		} else {
			super.onBackPressed();
		}
	}
	
}
