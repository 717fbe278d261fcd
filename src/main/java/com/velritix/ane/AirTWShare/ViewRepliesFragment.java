/*
 * Lists the replies to one question and lets the user report a reply as inappropriate. The
 * question id comes from the host activity, which must be a ViewRepliesActivity. fetchData posts
 * that id through a lazily created Volley queue with caching off, and the private RepliesAdapter
 * parses the response text and draws one row per reply. Tapping a row's report icon opens a
 * confirmation dialog; only Yes sends the abuse report, and a successful report triggers a fresh
 * fetch so the list matches the server. Both kinds of request share one tag, so onStop cancels
 * either, and onDestroy stops the queue.
 */
package com.velritix.ane.AirTWShare;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velritix.ane.AirTWShare.Models.JRepliesData;
import com.velritix.ane.AirTWShare.Models.JReply;
import com.velritix.ane.AirTWShare.util.Progressor;
import com.velritix.ane.AirTWShare.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ViewRepliesFragment extends ListFragment  {
	
	private static final String URL_get_replies = "http://server.example/heads/view_responses.php";
	/**
	 * Set on both the replies fetch and the abuse report, so a single cancelAll covers both.
	 */
	private static final String TAG_REQUEST = "tag_request_get_replies";
	private static final String URL_abuse_response = "http://server.example/heads/abuse_response.php";

	/**
	 * Null until the first fetch or report creates it through setupRequestQueue.
	 */
	RequestQueue requestQ;
	RepliesAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_replies, container, false);
		// Created here so it exists before onActivityCreated attaches it and before onResume fills
		// it.
		mAdapter = new RepliesAdapter(getActivity());		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(mAdapter);

		this.checkInternet();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume while online, so returning to the screen always reloads the
		// replies and replaces the adapter's data.
		if (Utils.isInternetConnected(getActivity())) {
			fetchData();
		}
	}
	
	@Override
	public void onStop() {
		// cancel outstanding req(s)
		if (requestQ != null) {
			// Volley delivers no response for cancelled requests, so their listeners do not run
			// after the fragment stops.
			requestQ.cancelAll(TAG_REQUEST);
		}		
		super.onStop();
	}	

	@Override
	public void onDestroy() {
		if (requestQ != null) {
			// Shuts down the queue's worker threads once the fragment is destroyed.
			requestQ.stop();
		}
		super.onDestroy();
	}
	
    /**
     * Only warns when offline; the dialog can be closed only with Ok and does not retry anything.
     */
    final void checkInternet() {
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

	final void processData(String data) {
		// The adapter replaces its data with the newly parsed set, then the notify call makes the
		// list re-read its count and rows.
		mAdapter.parseJson(data);
		mAdapter.notifyDataSetChanged();
	}	

	final void setupRequestQueue() {
		// The application context keeps the queue from holding a reference to the activity.
		requestQ = Volley.newRequestQueue(getActivity().getApplicationContext());
	}

	final void showBusy(boolean status) {
		if (status)
			Progressor.show(getActivity(), "", "Please wait...");
		else
			Progressor.dismiss();
	}

	final String getUserId() {
		return Utils.getMemberId(getActivity());
	}
	
	final String getGlobalId() {
		return Utils.getGlobalId(getActivity());
	}
	
	final String getQuestionId() {
		// Casts the host activity, so this fragment works only inside a ViewRepliesActivity; any
		// other host throws ClassCastException here.
		return ((ViewRepliesActivity)getActivity()).getQuestionId();
	}

	/**
	 * Posts question_id and viewresp=yes as form fields. The busy indicator is shown first and
	 * hidden in both listeners.
	 */
	final void fetchData() {
	showBusy(true);
	if (requestQ == null) {
		setupRequestQueue();
	}
	StringRequest req = new StringRequest(Request.Method.POST,
			URL_get_replies,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					showBusy(false);
					Extension.log("SUCCESS: RESPONSE: " + response);
					processData(response);
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showBusy(false);
					Extension.log("Error RESPONSE: " + error.getMessage());
					Toast.makeText(getActivity(),
							"Error getting data from server!\nCheck your internet connection and try again.",
							Toast.LENGTH_LONG).show();
				}
			}) {
		@Override
		protected Map<String, String> getParams()
				throws AuthFailureError {
			Map<String, String> params = new HashMap<String, String>();
			params.put("question_id", getQuestionId());
			params.put("viewresp", "yes");
			return params;
		}
	};
	req.setTag(TAG_REQUEST);
	// Initial timeout 10000 ms, 3 retries, multiplier 2: each retry adds timeout times 2, giving
	// waits of 10 s, 30 s, 90 s and 270 s.
	req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2f));
	// Bypasses Volley's response cache, so a refetch after a report returns the server's current
	// list instead of a stored copy.
	req.setShouldCache(false);
	requestQ.add(req);
	}
	
    /**
     * The dialog cannot be cancelled, so the user must answer. Only Yes goes on to reportReply; No
     * just closes the dialog.
     */
    final void confirmReport(final JReply reply) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("Confirm!");
    	builder.setMessage("Do you find this response inappropriate?");
    	builder.setCancelable(false);
    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			reportReply(reply);
    		}
    	});
    	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
    	builder.create().show();
    }   
	
	/**
	 * Posts the reply's response_id, the user id and abuseresp=yes. On success the replies are
	 * fetched again; on failure a toast is shown and the list stays as it is.
	 */
	final void reportReply(final JReply reply) {
		showBusy(true);
		if (requestQ == null) {
			setupRequestQueue();
		}
		StringRequest req = new StringRequest(Request.Method.POST,
				URL_abuse_response,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						showBusy(false);
						Extension.log("REPORT ABUSE SUCCESS: RESPONSE: " + response);
						fetchData();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showBusy(false);
						Extension.log("Error AbuseQuestion RESPONSE: " + error.getMessage());
						Toast.makeText(getActivity(),
								"Error communicating with server!\nCheck your internet connection and try again.",
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("response_id", String.valueOf(reply.response_id));
				params.put("user_id", getUserId());
				params.put("abuseresp", "yes");
				return params;
			}
		};
		req.setTag(TAG_REQUEST);
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2f));
		requestQ.add(req);
	}
	
	/**
	 * Holds the parsed JRepliesData. Data starts null, and getCount reports 0 until a response has
	 * been parsed.
	 */
	private class RepliesAdapter extends BaseAdapter {

		private class ViewHolder {
			public TextView name; 
			public TextView datestamp;
			public TextView response;
			public ImageView iv_report;
		}		
		
		LayoutInflater inflater;
		JRepliesData data;

		public RepliesAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			data = null;
		}
		
		public void parseJson(String data) {
			// Replaces the previous data rather than merging. If the parser returns null, the null
			// checks below make the list show no rows.
			this.data = JRepliesData.parseJson(data);					
		}
		
		public Object getData() {
			return this.data;
		}

		@Override
		public int getCount() {
			return null != this.data? this.data.responses.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null != this.data? this.data.responses.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per newly inflated row and kept in a ViewHolder on
			// the row's tag for reuse.
			if (null == v) {
				v = inflater.inflate(R.layout.item_list_reply, parent, false);
				
				holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.text_name);
				holder.datestamp = (TextView) v.findViewById(R.id.text_datestamp);
				holder.response = (TextView) v.findViewById(R.id.text_response);
				holder.iv_report = (ImageView)v.findViewById(R.id.imageview_report);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			JReply r = (JReply) getItem(position);
			
			if (null != r) {
				holder.name.setText(r.firstname);
				holder.datestamp.setText(r.datestamp);
				holder.response.setText(r.response);
				// Stores the row's position on the icon so the shared listener can find the right
				// reply when it is tapped.
				holder.iv_report.setTag(Integer.valueOf(position));
				holder.iv_report.setOnClickListener(onClickReport);
			}

			return v;
		}
		
		/**
		 * One listener is shared by every row. It finds the reply from the position tag at click
		 * time rather than holding a reference to it.
		 */
		final View.OnClickListener onClickReport = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int pos = ((Integer)v.getTag()).intValue();
				JReply reply = (JReply)getItem(pos);
				Extension.log(String.format("REPORT: resp.id: %d, Reply: %s",
						reply.response_id, reply.response));
				confirmReport(reply);
			}
		};
	}
	
}
