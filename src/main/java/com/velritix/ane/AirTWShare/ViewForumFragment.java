/*
 * Loads forum questions from a server with Volley POST requests, shows them in a list, lets the
 * user report questions not posted by an admin, and opens a question's replies when its row is
 * tapped. The adapter is created in onCreateView and attached in onActivityCreated, and onResume
 * starts a fetch when a connection is available. The response string goes through processData into
 * the adapter, which parses it and redraws the list. A report runs from the row icon through a
 * confirmation dialog to reportQuestion, and success fetches the list again. Both requests share
 * one lazily created queue and one tag, so onStop cancels whichever is still pending.
 */
package com.velritix.ane.AirTWShare;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velritix.ane.AirTWShare.Models.JQuestion;
import com.velritix.ane.AirTWShare.Models.JQuestionData;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.util.HashMap;
import java.util.Map;

// To view the posts/questions of the forum.
public class ViewForumFragment extends ListFragment implements AdapterView.OnItemClickListener {

	/**
	 * Built in onCreateView and attached in onActivityCreated, so it must exist before processData
	 * or onItemClick use it.
	 */
	ForumAdapter mAdapter;

	/**
	 * Stays null until the first send creates it, which is why onStop checks for null before
	 * cancelling.
	 */
	RequestQueue requestQ;

	/**
	 * Both the fetch and the report requests carry this tag, so one cancelAll call in onStop drops
	 * pending requests of either kind.
	 */
	private static final String TAG_REQUEST = "tag_request_get_posts";

	//---- api
	private static final String URL_get_posts = "http://server.example/heads/view_questions.php";

	private static final String URL_abuse_question = "http://server.example/heads/abuse_question.php";
	//---- /api

	public ViewForumFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Extension.log("ViewForumFragment.onCreateView()");

		View v = inflater.inflate(R.layout.fragment_forum, container, false);

		// Starts with no parsed data, so getCount returns 0 and the list is empty until the first
		// response arrives.
		mAdapter = new ForumAdapter(getActivity());

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Extension.log("ViewForumFragment.onActivityCreated()");

		super.onActivityCreated(savedInstanceState);

		// attach adapter to listview
		setListAdapter( mAdapter );

		// item click listener
		getListView().setOnItemClickListener(this);

		// Only warns the user; the fetch itself is started from onResume, which runs after this.
		checkInternet();
	}

	@Override
	public void onResume() {
		Extension.log("ViewForumFragment.onResume()");

		super.onResume();

		// When offline nothing is requested and the list keeps whatever data it last parsed.
		if ( Utils.isInternetConnected(getActivity()) ) {
			// fetch the questions
			fetchData();
		}
	}

	@Override
	public void onStop() {
		Extension.log("ViewForumFragment.onStop()");

		//---- cancel the volley requests
		if ( requestQ != null ) {
			// Volley does not deliver responses for cancelled requests, so no callback touches the
			// fragment after it stops.
			requestQ.cancelAll(TAG_REQUEST);
		}
		//---- /cancel Volley requests

		super.onStop();
	}

	final void checkInternet() {
		
		// The dialog only informs the user and starts no retry; a new fetch happens on the next
		// onResume with a connection.
		if ( !Utils.isInternetConnected(getActivity()) ) {
			// alert the user of no internet connection
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle( "Warning" );
			builder.setMessage( "No Internet Connection!\nTry again." );
			builder.setCancelable(false);

			builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			} );

			builder.create().show();
		}
	}

	final void processData(String json) {
		// Replaces the whole question set with the newly parsed response instead of appending to
		// it.
		mAdapter.parseJson(json);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Built on the application context, so the queue is tied to the application rather than to the
	 * activity.
	 */
	final void setupRequestQueue() { requestQ = Volley.newRequestQueue( getActivity().getApplicationContext() ); }

	/**
	 * Every send calls this with true, and both of that request's listeners call it with false, so
	 * the indicator closes on success and on error.
	 */
	final void showBusy(boolean show) {
		if (show) {
			Progressor.show(getActivity(), "", "Please wait...");
		} else {
			Progressor.dismiss();
		}
	}

	final String getUserId() { return Utils.getMemberId(getActivity()); }

	final String getGlobalId() { return Utils.getGlobalId(getActivity()); }

	final void fetchData() {
		showBusy(true);

		// Created lazily and shared with reportQuestion, so whichever request runs first sets up
		// the queue.
		if ( requestQ == null ) { setupRequestQueue(); }

		StringRequest req = new StringRequest(
			Request.Method.POST,
			URL_get_posts,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					showBusy(false);

					Extension.log( "SUCCESS: RESPONSE: " + response );
					processData( response );
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showBusy(false);

					Extension.log( "Error RESPONSE: " + error.getMessage() );

					Toast.makeText(
						getActivity(),
						"Error getting data from server!\nCheck your internet connection and try again.",
						Toast.LENGTH_LONG
					).show();

				}
			}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Both values are sent as the form body of the POST.
				params.put( "global_id", getGlobalId() );
				params.put( "viewques", "yes" );
				return params;
			}
		};

		req.setTag(TAG_REQUEST);

		// The timeout starts at 10000 ms, and each retry adds the current timeout times 2.0:
		// 10000, then 30000, then 90000, then 270000 ms, for up to 4 attempts in all.
		req.setRetryPolicy( new DefaultRetryPolicy(
			10000,
			3,
			2.0F
		));

		// With caching off, every resume and every refresh after a report gets a fresh list from
		// the server.
		req.setShouldCache(false);

		requestQ.add(req);
	}

	// Adapter for the forum questions.
	private class ForumAdapter extends BaseAdapter {

		// Listens for the report button click of the question.
		final View.OnClickListener onClickReport = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the row position written in getView, which maps the clicked icon
				// back to its question.
				int pos = ((Integer)v.getTag()).intValue();

				JQuestion ques = (JQuestion) getItem(pos); // current question

				Extension.log( String.format("REPORT: id: %d, Question: %s", ques.question_id, ques.question) );

				confirmReport(ques);
			}
		};

		LayoutInflater inflater;

		JQuestionData data;

		public ForumAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			data = null;
		}

		public void parseJson(String json) { data = JQuestionData.parseJson(json); }

		// get the parsed server data
		public Object getData() { return data; }

		/**
		 * Returns 0 before the first parse, so an empty list is shown.
		 */
		@Override public int getCount() { return (data != null) ? data.questions.size() : 0; }

		@Override public Object getItem(int position) {
			return (data != null) ? data.questions.get(position) : null;
		}

		@Override public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			ViewHolder holder;

			if ( v == null ) {
				v = inflater.inflate(R.layout.item_list_question, parent, false);

				holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.text_name);
				holder.datestamp = (TextView) v.findViewById(R.id.text_datestamp);
				holder.question = (TextView) v.findViewById(R.id.text_question);
				holder.iv_report = (ImageView) v.findViewById(R.id.imageview_report);

				// Storing the holder in the row's tag lets recycled rows skip the findViewById
				// lookups.
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}

			// current question
			final JQuestion q = (JQuestion) getItem(position);

			// The question is null only when no data has been parsed.
			if ( q != null ) {
				holder.name.setText( q.firstname );
				holder.datestamp.setText( q.datestamp );
				holder.question.setText( q.question );

				// hide the report icon of admin's question
				if ( !TextUtils.equals(q.user_type, "admin") ) {
					// report icon
					holder.iv_report.setTag( Integer.valueOf(position) );
					// The position tag is rewritten on each bind because a recycled row still
					// carries its old position, and the single shared listener relies on that tag.
					holder.iv_report.setOnClickListener(onClickReport);

					// Visibility is set in both branches because a recycled row may come from an
					// admin question whose icon was GONE.
					holder.iv_report.setVisibility(View.VISIBLE);
				} else {
					// hide the report icon
					holder.iv_report.setVisibility(View.GONE);
				}
			}

			return v;
		}

		private class ViewHolder {
			public TextView name;
			public TextView datestamp;
			public TextView question;
			public ImageView iv_report;
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick Yes or No.
	 */
	final void confirmReport(final JQuestion ques) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle( "Confirm!" );
		builder.setMessage( "Do you find this question inappropriate?" );
		builder.setCancelable(false);

		builder.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// send to server
				reportQuestion(ques);
			}
		} );

		builder.setNegativeButton( "No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// don't send to server
			}
		} );

		builder.create().show();
	}

	final void reportQuestion(final JQuestion ques) {
		showBusy(true);

		// Uses the same shared queue as fetchData, creating it here if no fetch has run yet.
		if ( requestQ == null ) { setupRequestQueue(); }

		StringRequest req = new StringRequest(
			Request.Method.POST,
			URL_abuse_question,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The busy indicator is hidden here, and the fetchData call that follows shows
					// it again straight away.
					showBusy(false);

					Extension.log( "REPORT ABUSE SUCCESS: RESPONSE: " + response );

					// just fetch the data from server again
					fetchData();
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showBusy(false);

					Extension.log( "Error AbuseQuestion RESPONSE: " + error.getMessage() );

					Toast.makeText(
						getActivity(),
						"Error communicating with server!\nCheck your internet connection and try again.",
						Toast.LENGTH_LONG
					).show();
				}
			}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The numeric id is turned into a string for the form body.
				params.put( "question_id", String.valueOf(ques.question_id) );
				params.put( "user_id", getUserId() );
				params.put( "abuseques", "yes" );
				return params;
			}
		};

		// Uses the same tag as the fetch, so onStop also cancels a report that is still pending.
		req.setTag(TAG_REQUEST);

		req.setRetryPolicy( new DefaultRetryPolicy(
			10000,
			3,
			2.0F
		));

		requestQ.add(req);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// current question
		JQuestion q = (JQuestion) mAdapter.getItem(position);

		// getItem returns null when no data has been parsed, so a tap does nothing then.
		if ( q != null ) {
			// The id is passed as a String extra under "question_id", so the replies activity has
			// to read it as a String.
			String questionId = "" + q.question_id;	// pass this to intent

			Intent intent = new Intent( getActivity(), ViewRepliesActivity.class );
			intent.putExtra( "question_id", questionId );
			startActivity(intent);
		}
	}

}
