package com.velritix.ane.AirTWShare;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the device's contacts by display name, or only those matching the search query, and
 * hands a clicked contact to the activity.
 */
public class ContactsListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	// Id of the loader of the contacts query
	private static final int QUERY_ID = 1;

	private static final String[] PROJECTION = new String[] {
			Contacts._ID,
			Contacts.DISPLAY_NAME };

	private SimpleCursorAdapter mAdapter;
	private OnContactsInteractionListener mOnContactSelectedListener;
	// The search query, or null when all contacts are listed
	private String mSearchTerm;

	/**
	 * Implemented by the activity holding this fragment.
	 */
	public interface OnContactsInteractionListener {
		void onContactSelected(Uri contactUri, String displayName);
		void onSelectionCleared();
		boolean isSelectSingleContact();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mOnContactSelectedListener = (OnContactsInteractionListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new SimpleCursorAdapter(getActivity(),
				Extension.context.getResourceId("layout.contact_list_item"), null,
				new String[] { Contacts.DISPLAY_NAME },
				new int[] { android.R.id.text1 }, 0);
		setListAdapter(mAdapter);
		getLoaderManager().initLoader(QUERY_ID, null, this);
	}

	/**
	 * Lists only the contacts matching the query. Called by the activity before the list loads.
	 */
	public void setSearchQuery(String query) {
		mSearchTerm = TextUtils.isEmpty(query) ? null : query;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = mAdapter.getCursor();
		cursor.moveToPosition(position);
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, cursor.getLong(cursor.getColumnIndex(Contacts._ID)));
		mOnContactSelectedListener.onContactSelected(uri, cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = mSearchTerm == null ? Contacts.CONTENT_URI
				: Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(mSearchTerm));
		return new CursorLoader(getActivity(), uri, PROJECTION, null, null, Contacts.DISPLAY_NAME);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
}
